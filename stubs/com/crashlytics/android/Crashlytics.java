// Stand-in for com.crashlytics.android.Crashlytics, written for this project: a no-op kit that
// reports no crashes.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
