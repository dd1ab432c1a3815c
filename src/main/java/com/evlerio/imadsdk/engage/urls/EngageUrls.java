package com.evlerio.imadsdk.engage.urls;

/**
 * Holds the syndication base URL and picks the demo or the production asset host depending on
 * testing mode.
 */
public abstract class EngageUrls {

    public final static String syndBaseUrl = "https://serve.adnetwork.example/synd/";

    public static String getServerHost(boolean testingMode) {
        if (testingMode) {
            return "https://demo.sdkvendor.example";
        } else {
            return "https://assets.adnetwork.example";
        }
    }

}
