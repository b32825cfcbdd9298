// Stand-in for the Fabric kit base type (crash-reporting service not available here).
package io.fabric.sdk.android;

public abstract class Kit {
}
