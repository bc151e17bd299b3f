/*
 * Chains validators so that credentials pass only if every validator that accepts them succeeds.
 */
package com.vmware.vlat.validator;

import com.vmware.vlat.logging.LoggerUtils;
import com.vmware.vlat.model.Credentials;

import java.util.LinkedHashSet;
import java.util.Objects;
import java.util.Set;
import java.util.logging.Logger;

public final class Validators {
   private static final Logger logger = LoggerUtils.getLogger(Validators.class);
   /**
    * Insertion order sets the run order; adding a validator equal to one already present has no
    * effect.
    */
   private Set<Validator> validators = new LinkedHashSet<>();

   private Validators() {
   }

   public static Validators instance() {
      return new Validators();
   }

   public Validators add(Validator validator) {
      Objects.requireNonNull(validator);
      this.validators.add(validator);
      return this;
   }

   public boolean validate(Credentials credentials) {
      logger.info(String.format("Validating %s %s", credentials.getServerType(), credentials.getAddress()));
      // allMatch stops at the first failing validator and returns true when no validator accepts,
      // e.g. vCenter credentials with only a host validator added.
      boolean passed = this.validators.stream().filter((v) -> {
         return v.accept(credentials);
      }).allMatch((v) -> {
         return v.validate(credentials);
      });
      logger.info(String.format("%s %s passed validation: %s", credentials.getServerType(), credentials.getAddress(), passed));
      return passed;
   }
}
