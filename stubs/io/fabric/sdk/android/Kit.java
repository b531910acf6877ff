// Stands in for Kit of the Fabric SDK, a crash and analytics service that is not rebuilt here:
// a service that Fabric.with starts.
package io.fabric.sdk.android;

public abstract class Kit {
}
