/*
 * Stand-in for the Gimbal SDK's entry point (the SDK is not served, and it fronts beacon hardware
 * and a cloud service): it takes the API key.
 */
package com.gimbal.android;

import android.app.Application;

public final class Gimbal {

    /** The key is for the cloud service, which the stand-in does not reach. */
    public static void setApiKey(Application application, String apiKey) {
    }
}
