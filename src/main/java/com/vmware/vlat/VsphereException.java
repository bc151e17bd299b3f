/*
 * Unchecked exception whose message is an ErrorCode template filled with the given strings.
 */
package com.vmware.vlat;

public class VsphereException extends RuntimeException {

    /**
     * Each template's %s placeholders are filled in order; for example VC_INSUFFICIENT_PRIVILEGES
     * with "admin" and "vc1" reads "User admin of vCenter vc1 doesn't have sufficient privileges".
     */
    public static enum ErrorCode {
        SERVER_UNAVAILABLE("Server %s is unavailable"),
        VC_INSUFFICIENT_PRIVILEGES("User %s of vCenter %s doesn't have sufficient privileges"),
        NO_TRUST_ENVIRONMENT("Trust environment cannot be built: %s"),
        LOOKUP_SERVICE_NOT_SUPPORTED("LookupService is not supported: %s"),
        LOOKUP_SERVICE_UNAVAILABLE("LookupService %s is unavailable: %s"),
        LOOKUP_SERVICE_URL_MALFORMED("LookupService URL %s is malformed"),
        LOOKUP_SERVICE_OPERATION_FAILED("Operation on LookupService %s failed: %s");

        private String template;

        ErrorCode(String template) {
            this.template = template;
        }
    }

    /**
     * Too few arguments for the template make String.format throw MissingFormatArgumentException
     * instead.
     */
    public VsphereException(ErrorCode code, String... message) {
        super(String.format(code.template, message));
    }

    public VsphereException(ErrorCode code, Throwable cause, String... message) {
        super(String.format(code.template, message), cause);
    }
}
