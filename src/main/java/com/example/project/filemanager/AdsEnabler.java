/*
 * Loads the ad preferences, then removes any pending toggle request.
 */
package com.example.project.filemanager;

import android.content.Context;

public class AdsEnabler {
    public static void enable(Context context) {
        AdPrefs.init(context);
        AdPrefs.disable(context);
    }
}
