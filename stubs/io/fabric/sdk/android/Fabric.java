// Stand-in for Fabric's io.fabric.sdk.android.Fabric, written for this project: with() only
// records that it was called; no kit starts, nothing is sent anywhere.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    private static Fabric instance;

    private Fabric() {
    }

    /**
     * Ignores context and kits; Fabric.with starts the kits.
     */
    public static synchronized Fabric with(Context context, Kit... kits) {
        if (instance == null) {
            instance = new Fabric();
        }
        return instance;
    }

    public static synchronized boolean isInitialized() {
        return instance != null;
    }
}
