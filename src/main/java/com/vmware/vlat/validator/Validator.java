/*
 * Contract where accept picks the credentials a check applies to and validate runs it.
 */
package com.vmware.vlat.validator;

import com.vmware.vlat.model.Credentials;

public interface Validator {
   boolean accept(Credentials credentials);

   boolean validate(Credentials credentials);
}
