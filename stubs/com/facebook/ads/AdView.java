/*
 * Stand-in for the ad service's banner (see Ad): an empty frame that never shows an ad.
 */
package com.facebook.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout implements Ad {

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
    }

    /**
     * Requests nothing, unlike the SDK, which fetches a banner.
     */
    public void loadAd() {
    }

    public void destroy() {
    }
}
