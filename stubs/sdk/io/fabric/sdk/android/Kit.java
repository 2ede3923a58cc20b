package io.fabric.sdk.android;

/**
 * Stand-in for the Fabric SDK's kit type, which no registry serves: the base of what
 * Fabric.with is given (here only the Crashlytics kit).
 */
public abstract class Kit {
}
