/*
 * Logs the tools package's module name, SDK version and gcid under the same tag the community
 * module uses; failures are swallowed.
 */
package kg.sdk.tools;

import android.util.Log;

public final class Version {
    public static void print() {
        try {
            final String message = "module: " + BuildConfig.SDK_NAME + "; " +
                "sdkVersion: " + BuildConfig.SDK_VERSION + "; " +
                "gcid: " + BuildConfig.GCID;
            Log.d("sdk-log-version", message);
        } catch (Throwable ignored) {
        }
    }
}
