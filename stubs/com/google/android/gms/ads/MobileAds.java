// Stand-in for Google Mobile Ads (an ad service, not rebuilt): initialization does nothing.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    private MobileAds() {
    }

    public static void initialize(Context context) {
    }
}
