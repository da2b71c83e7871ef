// Plain stand-in for Google Mobile Ads: an ad request; the mediation extras it is given have no
// ad network to go to here.
package com.google.android.gms.ads;

import android.os.Bundle;

public class AdRequest {
    public static final int ERROR_CODE_NO_FILL = 3;

    public static class Builder {
        /**
         * The adapter class and extras are ignored here; the real builder adds the extras to the
         * request it builds.
         */
        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle extras) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
