/*
 * Contract for checking server credentials and fetching collected server data as bytes.
 */
package com.vmware.licenseenforcement;

public interface DataCollector {

    boolean validate(int serverType, String address, String user, String passwd);

    byte[] collectData(int serverType, String address, String user, String passwd);
}
