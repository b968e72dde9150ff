package io.dcloud.feature.uniapp.common;

/**
 * Stand-in for the uni-app host's module base class (DCloud's runtime, served by no registry
 * here). The host sets mUniSDKInstance to the page that the module serves before JS calls it.
 */
public class UniModule {
    public UniSDKInstance mUniSDKInstance;
}
