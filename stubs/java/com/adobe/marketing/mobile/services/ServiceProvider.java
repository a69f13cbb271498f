// Stand-in for the Adobe mobile SDK's service provider, services.ServiceProvider (com.adobe.marketing.mobile:core is served by no registry).
package com.adobe.marketing.mobile.services;

/** The SDK's services; only the app context service, which knows the activity in front. */
public final class ServiceProvider {
    private static final ServiceProvider INSTANCE = new ServiceProvider();

    private final AppContextService appContextService = new AppContextService();

    private ServiceProvider() {
    }

    /** The shared provider. */
    public static ServiceProvider getInstance() {
        return INSTANCE;
    }

    /** The app context service. */
    public AppContextService getAppContextService() {
        return appContextService;
    }
}
