/*
 * Checks ESXi credentials by opening a host connection and closing it at once.
 */
package com.vmware.vlat.validator;

import com.vmware.vlat.HostManager;
import com.vmware.vlat.logging.LoggerUtils;
import com.vmware.vlat.model.Credentials;
import com.vmware.vlat.model.ServerType;

import java.util.logging.Logger;

public class HostConnectionValidator implements Validator {
   private static final Logger logger = LoggerUtils.getLogger(HostConnectionValidator.class);

   public boolean accept(Credentials credentials) {
      return credentials.getServerType() == ServerType.ESXi;
   }

   public boolean validate(Credentials credentials) {
      // Try-with-resources closes the manager; an exception from opening or closing is logged and
      // turns the result into false.
      try (HostManager hostManager = new HostManager(credentials)) {
         // A successful connection is all that is checked for hosts
         return true;
      } catch (Exception e) {
         logger.warning(e.getMessage());
         return false;
      }
   }
}
