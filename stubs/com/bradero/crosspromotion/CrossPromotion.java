// Stand-in for the CrossPromotion SDK, an ad service that can't be had here: each request holds one
// ad that shows nothing, unless there is no app id.
package com.bradero.crosspromotion;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.bradero.crosspromotion.implementation.CrossPromotionImpl;
import com.bradero.crosspromotion.implementation.ads.interstitial.InterstitialAdView;
import com.bradero.crosspromotion.implementation.ads.interstitial.InterstitialAdViewListener;

import java.util.Map;

public class CrossPromotion {
    
    private static final String TAG = "CrossPromotion";
    
    private static CrossPromotion instance;
    
    private InterstitialAdViewListener listener;
    private InterstitialAdView ad;
    private boolean foreground;
    
    public static void initialize(Context context, String appId) {
        instance = new CrossPromotion();
        Global.setAppId(appId);
    }
    
    public static boolean isInitialized() {
        return null != instance;
    }
    
    public static CrossPromotion instance() {
        return instance;
    }
    
    public static void destroy() {
        instance = null;
    }
    
    public void onResume() {
        foreground = true;
    }
    
    public void onPause() {
        foreground = false;
    }
    
    public void startRequestingInterstitials(InterstitialAdViewListener listener) {
        this.listener = listener;
        String serverURL = CrossPromotionImpl.getOverridenServerURL();
        Log.i(TAG, "Requesting interstitial from " + (null != serverURL ? serverURL : Global.baseURL)
                + ": appId=" + Global.appId + ", wrapper=" + Global.wrapperName + " " + Global.wrapperVersion
                + ", params=" + listener.createInterstitialAdParams());
        
        InterstitialAdView view = new InterstitialAdView();
        if (null == Global.appId || Global.appId.isEmpty()) {
            listener.onInterstitialAdFail(view, 0, "No app id");
        } else {
            ad = view;
            listener.onInterstitialAdReceive(view);
        }
    }
    
    public void stopRequestingInterstitials() {
        listener = null;
        ad = null;
    }
    
    public InterstitialAdView.InterstitialResult present(Activity activity, Map<String, Object> params) {
        Log.i(TAG, "Presenting interstitial with tags " + params);
        if (null == ad) {
            return InterstitialAdView.InterstitialResult.NotPresented;
        }
        if (!foreground) {
            return InterstitialAdView.InterstitialResult.Failed;
        }
        listener.onInterstitialAdOpen(ad);
        listener.onInterstitialAdClose(ad);
        ad = null;
        startRequestingInterstitials(listener);
        return InterstitialAdView.InterstitialResult.Presented;
    }
}
