// Stand-in for the Facebook Audience Network SDK, which no registry here serves. There is no ad
// network here: loadAd reports an error to the listener and the ad never becomes loaded.
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd implements Ad {

    private InterstitialAdListener listener;

    /**
     * Ignores both arguments, whereas the SDK uses the context and placement ID to request ads.
     */
    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        if (listener != null) {
            // Calls onError synchronously inside loadAd, whereas the SDK delivers results
            // asynchronously after a network request.
            listener.onError(this, new AdError());
        }
    }

    public boolean isAdLoaded() {
        return false;
    }

    public boolean show() {
        return false;
    }
}
