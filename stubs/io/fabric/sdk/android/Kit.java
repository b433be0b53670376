// Stand-in for Fabric's io.fabric.sdk.android.Kit, written for this project: the base type of the
// no-op Crashlytics and Answers kits. Analytics is a service, so nothing is sent anywhere.
package io.fabric.sdk.android;

/**
 * No abstract members here, unlike Fabric's Kit.
 */
public abstract class Kit {
}
