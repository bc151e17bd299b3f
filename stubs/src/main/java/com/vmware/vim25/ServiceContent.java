/* Stand-in for VMware's vim25 SDK binding (stubs/): only the members that this project calls. */
package com.vmware.vim25;

/**
 * Unlike the SDK class, this stub has no setters and few service references; JAXB fills its fields
 * directly.
 */
public class ServiceContent {

    protected AboutInfo about;
    protected ManagedObjectReference rootFolder;
    protected ManagedObjectReference propertyCollector;
    protected ManagedObjectReference viewManager;
    protected ManagedObjectReference setting;
    protected ManagedObjectReference sessionManager;
    protected ManagedObjectReference authorizationManager;
    protected ManagedObjectReference licenseManager;

    public AboutInfo getAbout() {
        return about;
    }

    public ManagedObjectReference getRootFolder() {
        return rootFolder;
    }

    public ManagedObjectReference getPropertyCollector() {
        return propertyCollector;
    }

    public ManagedObjectReference getViewManager() {
        return viewManager;
    }

    public ManagedObjectReference getSetting() {
        return setting;
    }

    public ManagedObjectReference getSessionManager() {
        return sessionManager;
    }

    public ManagedObjectReference getAuthorizationManager() {
        return authorizationManager;
    }

    public ManagedObjectReference getLicenseManager() {
        return licenseManager;
    }
}
