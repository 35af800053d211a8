// Stand-in for the CrossPromotion SDK's interstitial listener, an ad service that can't be had here.
package com.bradero.crosspromotion.implementation.ads.interstitial;

import java.util.Map;

public interface InterstitialAdViewListener {
    
    Map<String, Object> createInterstitialAdParams();
    
    void onInterstitialAdReceive(InterstitialAdView view);
    
    void onInterstitialAdFail(InterstitialAdView view, int styleType, String message);
    
    void onInterstitialAdOpen(InterstitialAdView view);
    
    void onInterstitialAdClose(InterstitialAdView view);
    
    void onInterstitialAdLeaveApplication(InterstitialAdView view);
}
