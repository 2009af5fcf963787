// Stand-in for Fabric (io.fabric.sdk.android.Fabric): a no-op kit registry.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
    /**
     * Starts no kits, unlike the real call.
     */
    public static Fabric with(Fabric fabric) { return fabric; }

    public static class Builder {
        public Builder(Context context) {}
        public Builder kits(Object... kits) { return this; }
        public Builder debuggable(boolean debuggable) { return this; }
        public Fabric build() { return new Fabric(); }
    }
}
