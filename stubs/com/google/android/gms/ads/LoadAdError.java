// Stand-in for Google Mobile Ads (an ad service, not rebuilt): the load error type; never produced.
package com.google.android.gms.ads;

public class LoadAdError {
}
