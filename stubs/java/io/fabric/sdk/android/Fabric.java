// Stand-in for the Fabric crash-reporting host (service not available here): keeps the first instance, sends nothing.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
    private static Fabric singleton;

    public static Fabric with(Fabric fabric) {
        if (singleton == null)
            singleton = fabric;
        return singleton;
    }

    public static class Builder {
        public Builder(Context context) {
        }

        public Builder kits(Kit... kits) {
            return this;
        }

        public Builder appIdentifier(String identifier) {
            return this;
        }

        public Fabric build() {
            return new Fabric();
        }
    }
}
