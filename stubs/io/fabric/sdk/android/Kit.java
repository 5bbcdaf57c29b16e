package io.fabric.sdk.android;

/**
 * Stand-in for a Fabric kit: a part handed to Fabric.with. It records nothing.
 */
public abstract class Kit {
}
