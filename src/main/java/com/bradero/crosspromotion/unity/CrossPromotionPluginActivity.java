/*
 * Connects an Android activity to a cross-promotion SDK for a Unity game. Static methods look up
 * the single live activity kept in instance and forward to private instance methods. When no
 * activity exists, they log an error and do nothing, or return the failed code. Lifecycle
 * overrides keep a count of resumes and pass resume and pause on to the SDK once it is
 * initialized. Initialization must come first, because it creates the messenger that the ad
 * listener callbacks use to send fixed event strings back to the script side.
 */
package com.bradero.crosspromotion.unity;

import android.os.Bundle;
import android.util.Log;

import com.bradero.crosspromotion.CrossPromotion;
import com.bradero.crosspromotion.Global;
import com.bradero.crosspromotion.implementation.CrossPromotionImpl;
import com.bradero.crosspromotion.implementation.ads.interstitial.InterstitialAdView;
import com.bradero.crosspromotion.implementation.ads.interstitial.InterstitialAdViewListener;
import com.bradero.crosspromotion.implementation.utils.Debug;
import com.unity3d.player.UnityPlayerActivity;

import java.util.HashMap;
import java.util.Map;

public class CrossPromotionPluginActivity extends UnityPlayerActivity implements InterstitialAdViewListener {
    
    /**
     * Log tag used by every error message in this class.
     */
    private static final String TAG = "CrossPromotion";
    
    private static final String INIT_PARAM_WRAPPER = "wrapper[name]";
    private static final String INIT_PARAM_WRAPPER_VERSION = "wrapper[version]";
    
    /**
     * Integer codes returned by presentInterstitial; result2Int maps the SDK enum onto them, and 2
     * also covers the case where no activity exists.
     */
    private static final int PRESENT_RESULT_PRESENTED = 0;
    private static final int PRESENT_RESULT_NOT_PRESENTED = 1;
    private static final int PRESENT_RESULT_FAILED = 2;
    
    /**
     * Event strings sent through the script messenger, one for each listener callback that reports
     * something.
     */
    private static final String SCRIPT_MESSAGE_RECEIVED = "gpn.received";
    private static final String SCRIPT_MESSAGE_FAILED = "gpn.failed";
    private static final String SCRIPT_MESSAGE_OPENED = "gpn.opened";
    private static final String SCRIPT_MESSAGE_CLOSED = "gpn.closed";
    
    private static final String UNITY_SCRIPT_TARGET_METHOD_NAME = "dispatchNativeMessage";
    
    /**
     * Set in onCreate and cleared in onDestroy; the static entry points route through it, so calls
     * made before creation or after destruction only log.
     */
    private static CrossPromotionPluginActivity instance;
    
    private UnityScriptMessenger scriptMessenger;
    /**
     * Net count of resumes minus pauses; above zero means the activity is currently resumed, which
     * initializeCrossPromotion0 checks to replay a resume the SDK missed.
     */
    private int suspendResumeCounter;
    
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        
        instance = this;
        suspendResumeCounter = 0;
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        
        // Counted even before the SDK is initialized, so that a later initialization can tell
        // whether the activity is already in the foreground.
        ++suspendResumeCounter;
        
        if (CrossPromotion.isInitialized()) {
            CrossPromotion.instance().onResume();
        }
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        
        --this.suspendResumeCounter;
        
        if (CrossPromotion.isInitialized()) {
            CrossPromotion.instance().onPause();
        }
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        
        // From here on, every static entry point logs and returns without acting.
        instance = null;
    }
    
    // ----------------------------------------------------------------------------
    // Inner interface
    
    public static void initializeCrossPromotion(String wrapperVer, String targetName, String appId, boolean isTestMode) {
        if (null != instance) {
            instance.initializeCrossPromotion0(wrapperVer, targetName, appId, isTestMode);
        } else {
            Log.e(TAG, "Unable to initialize CrossPromotion: no plugin activity found");
        }
    }
    
    public static void startRequestingInterstitials() {
        if (null != instance) {
            instance.startRequestingInterstitials0();
        } else {
            Log.e(TAG, "Unable to request interstitial: no plugin activity found");
        }
    }
    
    /**
     * Returns 0 when presented, 1 when not presented and 2 on failure; tags is an
     * ampersand-separated key=value list parsed by createMap.
     */
    public static int presentInterstitial(String tags) {
        int result;
        
        if (null != instance) {
            result = instance.presentInterstitial0(tags);
        } else {
            Log.e(TAG, "Unable to present interstitial: no plugin activity found");
            result = PRESENT_RESULT_FAILED;
        }
        
        return result;
    }
    
    public static void stopRequestingInterstitials() {
        if (null != instance) {
            instance.stopRequestingInterstitials0();
        } else {
            Log.e(TAG, "Unable to cancel interstitial request: no plugin activity found");
        }
    }
    
    public static void destroyCrossPromotion() {
        if (null != instance) {
            instance.destroyCrossPromotion0();
        } else {
            Log.e(TAG, "Unable to destory CrossPromotion: no plugin activity found");
        }
    }
    
    public static void setAppId(String appId) {
        if (null != instance) {
            instance.setAppId0(appId);
        } else {
            Log.e(TAG, "Unable to set app id: no plugin activity found");
        }
    }
    
    public static void setBaseURL(String baseUrl) {
        // The server override is applied to CrossPromotionImpl whether or not an activity exists;
        // only the Global update needs the instance.
        CrossPromotionImpl.setOverridenServerURL(baseUrl);
        
        if (null != instance) {
            instance.setBaseURL0(baseUrl);
        } else {
            Log.e(TAG, "Unable to set base url: no plugin activity found");
        }
    }

    public static void connectRemoteMonitor(String host, int port) {
        Debug.connect(host, port);
    }
    
    /**
     * Fixed version string reported by this plugin.
     */
    public static String getSDKVersion() {
        return "2.0.1";
    }
    
    // ----------------------------------------------------------------------------
    // Inner methods
    
    private void initializeCrossPromotion0(String wrapperVer, String targetName, String appId, boolean isTestMode) {
        if (isTestMode) {
            // Debug is set up only in test mode.
            Debug.init(this);
        }
        
        // Created before the SDK so that listener callbacks have a messenger to send through; it
        // targets the given script object name and the dispatchNativeMessage method.
        scriptMessenger = new UnityScriptMessenger(targetName, UNITY_SCRIPT_TARGET_METHOD_NAME);
        
        CrossPromotion.initialize(this, appId);
        
        Global.setWrapperName("unity");
        Global.setWrapperVersion(wrapperVer);
        
        // The SDK was not initialized when onResume ran, so it missed that call; for example,
        // onCreate sets 0, onResume makes it 1, and initialization then sees 1 and forwards
        // onResume now.
        if (0 < suspendResumeCounter) {
            CrossPromotion.instance().onResume();
        }
    }
    
    private void startRequestingInterstitials0() {
        // Registers this activity as the listener, so interstitial events come back through the
        // callbacks at the end of this class.
        CrossPromotion.instance().startRequestingInterstitials(this);
    }

    private void stopRequestingInterstitials0() {
        CrossPromotion.instance().stopRequestingInterstitials();
    }
    
    private void destroyCrossPromotion0() {
        CrossPromotion.destroy();
    }
    
    private int presentInterstitial0(String tags) {
        // A null tags string gives a null map, which is passed to present as is.
        Map<String, Object> prms = createMap(tags);
        InterstitialAdView.InterstitialResult presentResult = CrossPromotion.instance().present(this, prms);
        
        return result2Int(presentResult);
    }
    
    private void setAppId0(String appId) {
        Global.setAppId(appId);
    }
    
    private void setBaseURL0(String baseUrl) {
        Global.setBaseURL(baseUrl);
    }
    
    /**
     * Splits on "&" and then on "=", keeping only pairs that give exactly two parts: "a=1&b=2"
     * gives {a=1, b=2}, while "a=1=2" gives three parts and "flag" or "a=" give one, since split
     * drops trailing empty strings, so those pairs are skipped after the debug assertion. An empty
     * string gives an empty map and null gives null.
     */
    private Map<String, Object> createMap(String params) {
        Map<String, Object> map;
        
        if (null != params) {
            map = new HashMap<String, Object>();
            
            String[] prmPairs = params.split("&");
            
            for (String prmPair : prmPairs) {
                String[] parts = prmPair.split("=");
                Debug.assertion(parts.length == 2);
                if (parts.length == 2) {
                    String key = parts[0];
                    String value = parts[1];
                    map.put(key, value);
                }
            }
        } else {
            map = null;
        }
        
        return map;
    }
    
    private int result2Int(InterstitialAdView.InterstitialResult result) {
        int intResult;
        
        // Presented maps to 0, NotPresented to 1, and every other enum value to 2.
        switch (result) {
            case Presented:
                intResult = PRESENT_RESULT_PRESENTED;
                break;
            case NotPresented:
                intResult = PRESENT_RESULT_NOT_PRESENTED;
                break;
            default:
                intResult = PRESENT_RESULT_FAILED;
        }
        
        return intResult;
    }
    
    private void sendScriptMessage(String message) {
        // Before initializeCrossPromotion0 has run, scriptMessenger is null; the resulting
        // exception, like any send failure, is caught and only logged.
        try {
            scriptMessenger.sendMessage(message);
        } catch (Exception e) {
            Log.e(TAG, "Unable to send script message '" + message + "': " + e.getMessage());
        }
    }
    
    // ----------------------------------------------------------------------------
    // Interstitial ad view listener
    
    @Override
    public Map<String, Object> createInterstitialAdParams() {
        // No extra ad parameters are supplied to the SDK.
        return null;
    }

    @Override
    public void onInterstitialAdReceive(InterstitialAdView view) {
        sendScriptMessage(SCRIPT_MESSAGE_RECEIVED);
    }

    @Override
    public void onInterstitialAdFail(InterstitialAdView view, int styleType, String message) {
        sendScriptMessage(SCRIPT_MESSAGE_FAILED);
    }

    @Override
    public void onInterstitialAdOpen(InterstitialAdView view) {
        sendScriptMessage(SCRIPT_MESSAGE_OPENED);
    }

    @Override
    public void onInterstitialAdClose(InterstitialAdView view) {
        sendScriptMessage(SCRIPT_MESSAGE_CLOSED);
    }
    
    /**
     * Leaving the application produces no script message.
     */
    @Override
    public void onInterstitialAdLeaveApplication(InterstitialAdView view) {
        // Nothing
    }
}
