/*
 * Logs this package's module name, SDK version and gcid as one debug line; any Throwable is
 * caught, so print never throws.
 */
package kg.sdk.community;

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
