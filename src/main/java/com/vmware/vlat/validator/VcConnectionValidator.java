/*
 * Checks vCenter credentials by connecting, reading the reported version and accepting only a
 * major.minor between 5.5 and 8.0.
 */
package com.vmware.vlat.validator;

import com.vmware.vlat.VcManager;
import com.vmware.vlat.logging.LoggerUtils;
import com.vmware.vlat.model.Credentials;
import com.vmware.vlat.model.ServerType;

import java.util.logging.Level;
import java.util.logging.Logger;

public class VcConnectionValidator implements Validator {
   private static final Logger logger = LoggerUtils.getLogger(VcConnectionValidator.class);
   private static final int VERSION_STR_LEN = 3;
   /**
    * Bounds are compared as floats: 5.49 lets a parsed 5.5 pass, and 8.1 keeps 8.0 in while
    * rejecting 8.1.
    */
   private static final float VERSION_5_5 = 5.49F;
   private static final float VERSION_8 = 8.1F;

   public boolean accept(Credentials credentials) {
      return credentials.getServerType() == ServerType.vCenter;
   }

   public boolean validate(Credentials credentials) {
      try {
         VcManager vcManager = new VcManager(credentials);

         String versionString;
         try {
            versionString = vcManager.retrieveAboutInfo().getVersion();
         } finally {
            vcManager.close();
         }

         logger.info("Supported vCenter version: [5.5, 8.0]. Current version is " + versionString);
         // Only the leading "major.minor" part of the version is compared
         float version;
         // E.g. "6.7.0" is cut to "6.7" and parses to 6.7, which passes; "10.0.0" becomes "10."
         // and parses to 10.0, which fails.
         if (versionString.length() > VERSION_STR_LEN) {
            version = Float.parseFloat(versionString.substring(0, VERSION_STR_LEN));
         } else {
            version = Float.parseFloat(versionString);
         }

         return version >= VERSION_5_5 && version < VERSION_8;
      } catch (Exception e) {
         logger.log(Level.WARNING, String.format("Failed to validate vCenter %s: %s", credentials.getAddress(), e.getMessage()), e);
         return false;
      }
   }
}
