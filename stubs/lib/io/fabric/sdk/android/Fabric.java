/*
 * Stand-in for Fabric's io.fabric.sdk.android.Fabric, a crash-reporting service that is not
 * served here: it only lets the application start.
 */
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
    public static Fabric with(Context context, Object... kits) {
        return new Fabric();
    }
}
