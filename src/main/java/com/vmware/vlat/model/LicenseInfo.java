/*
 * Immutable holder for license data: evaluation info, license assignments and license entries.
 * Each value is stored as passed to the constructor, not copied, so later changes the caller makes
 * to the lists show through the getters. Only the two lists have getters.
 */
package com.vmware.vlat.model;

import com.vmware.vim25.LicenseAssignmentManagerLicenseAssignment;
import com.vmware.vim25.LicenseManagerEvaluationInfo;
import com.vmware.vim25.LicenseManagerLicenseInfo;

import java.util.List;

public class LicenseInfo {

    private final LicenseManagerEvaluationInfo evaluation;
    private final List<LicenseAssignmentManagerLicenseAssignment> licenseAssignment;
    private final List<LicenseManagerLicenseInfo> licenseInfo;

    public LicenseInfo(LicenseManagerEvaluationInfo evaluation,
                       List<LicenseAssignmentManagerLicenseAssignment> licenseAssignment,
                       List<LicenseManagerLicenseInfo> licenseInfo) {
        this.evaluation = evaluation;
        this.licenseAssignment = licenseAssignment;
        this.licenseInfo = licenseInfo;
    }

    public List<LicenseAssignmentManagerLicenseAssignment> getLicenseAssignment() {
        return licenseAssignment;
    }

    public List<LicenseManagerLicenseInfo> getLicenseInfo() {
        return licenseInfo;
    }
}
