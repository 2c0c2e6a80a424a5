// Stand-in for Google Mobile Ads, which no registry here serves: the app only declares this type.
package com.google.android.gms.ads;

/**
 * Empty, while Google's class has setAdUnitId, loadAd and show.
 */
public class InterstitialAd {
}
