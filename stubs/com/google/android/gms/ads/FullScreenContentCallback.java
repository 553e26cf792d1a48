// Stand-in for Google Mobile Ads (an ad service, not rebuilt): callback for a full-screen placeholder ad.
package com.google.android.gms.ads;

public class FullScreenContentCallback {

    public void onAdDismissedFullScreenContent() {
    }
}
