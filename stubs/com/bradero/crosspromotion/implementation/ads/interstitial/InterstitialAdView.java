// Stand-in for the CrossPromotion SDK's interstitial, an ad service that can't be had here: it shows nothing.
package com.bradero.crosspromotion.implementation.ads.interstitial;

public class InterstitialAdView {
    
    public enum InterstitialResult {
        Presented,
        NotPresented,
        Failed
    }
}
