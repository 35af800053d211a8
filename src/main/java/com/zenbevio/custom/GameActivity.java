/*
 * Runs the game's activity on top of a native Unity activity and connects it to a cross-promotion
 * SDK. Static methods forward through the public static instance to private methods, logging and
 * doing nothing, or returning the failed code, when no activity is alive. Lifecycle overrides
 * track a resume count and relay resume and pause to the SDK once it is initialized.
 * initializeCrossPromotion must run first, because it builds the messenger that the listener
 * callbacks use to report ad events as fixed strings. Separately, currentActivity is set in the
 * constructor and lets getVersion read the app's version name.
 */
package com.zenbevio.custom;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.bradero.crosspromotion.CrossPromotion;
import com.bradero.crosspromotion.Global;
import com.bradero.crosspromotion.implementation.CrossPromotionImpl;
import com.bradero.crosspromotion.implementation.ads.interstitial.InterstitialAdView;
import com.bradero.crosspromotion.implementation.ads.interstitial.InterstitialAdViewListener;
import com.bradero.crosspromotion.implementation.utils.Debug;
import com.bradero.crosspromotion.unity.UnityScriptMessenger;
import com.prime31.UnityPlayerNativeActivity;

import java.util.HashMap;
import java.util.Map;

public class GameActivity extends UnityPlayerNativeActivity implements InterstitialAdViewListener {
  
  /**
   * Tag shared by all error logs here.
   */
  private static final String TAG = "CrossPromotion";
    
    private static final String INIT_PARAM_WRAPPER = "wrapper[name]";
    private static final String INIT_PARAM_WRAPPER_VERSION = "wrapper[version]";
    
    /**
     * Codes returned to the caller of presentInterstitial; 2 also stands for no live activity.
     */
    private static final int PRESENT_RESULT_PRESENTED = 0;
    private static final int PRESENT_RESULT_NOT_PRESENTED = 1;
    private static final int PRESENT_RESULT_FAILED = 2;
    
    /**
     * Strings sent to the script side, one for each reported ad event.
     */
    private static final String SCRIPT_MESSAGE_RECEIVED = "gpn.received";
    private static final String SCRIPT_MESSAGE_FAILED = "gpn.failed";
    private static final String SCRIPT_MESSAGE_OPENED = "gpn.opened";
    private static final String SCRIPT_MESSAGE_CLOSED = "gpn.closed";
    
    private static final String UNITY_SCRIPT_TARGET_METHOD_NAME = "dispatchNativeMessage";
    
    /**
     * Assigned in onCreate and nulled unconditionally in onDestroy, whereas currentActivity is
     * cleared only by the activity that set it.
     */
    public static GameActivity instance;
    /**
     * Set by the newest GameActivity that is constructed, and cleared when that one is destroyed.
     */
    public static Activity currentActivity;
    
    private UnityScriptMessenger scriptMessenger;
    /**
     * Resumes minus pauses; positive while the activity is in the foreground.
     */
    private int suspendResumeCounter;
    
    /**
     * Returns the versionName of this app's package, or an empty string when no activity is alive
     * or the lookup throws NameNotFoundException.
     */
    public static String getVersion() {
    	String ver = "";
    	if (currentActivity != null) {
    		try {
    			// Flags 0 asks for no extra package details; only versionName is read.
    			PackageInfo packageInfo = currentActivity.getPackageManager().getPackageInfo(
    					currentActivity.getPackageName(), 0);
    			if (packageInfo != null)
    				ver = packageInfo.versionName;
    		} catch (PackageManager.NameNotFoundException e){}
    	}
    	return ver;
    }
    
    public GameActivity() {
    	// Set at construction, before onCreate, so getVersion works as soon as the object exists.
    	currentActivity = this;
    }
    
    @Override
    protected void onNewIntent(Intent intent) {
    	super.onNewIntent(intent);
    	// Replaces the stored intent so that later getIntent calls see the newest one rather than
    	// the launch intent.
    	setIntent(intent);
    }
    
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        
        instance = this;
        suspendResumeCounter = 0;
    }
    
    @Override
    public void onResume() {
        super.onResume();
        
        // Counted whether or not the SDK is ready, so initialization can tell if it missed this
        // resume.
        ++suspendResumeCounter;
        
        if (CrossPromotion.isInitialized()) {
            CrossPromotion.instance().onResume();
        }
    }
    
    @Override
    public void onPause() {
        super.onPause();
        
        --this.suspendResumeCounter;
        
        if (CrossPromotion.isInitialized()) {
            CrossPromotion.instance().onPause();
        }
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        
        instance = null;
        // Cleared only if no newer activity has replaced it since.
        if (currentActivity == this)
        	currentActivity = null;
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
     * Returns 0, 1 or 2 as defined above; tags uses the "key=value&key=value" form read by
     * createMap.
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
        // Applied to CrossPromotionImpl even with no live activity; the Global setting needs
        // instance.
        CrossPromotionImpl.setOverridenServerURL(baseUrl);
        
        if (null != instance) {
            instance.setBaseURL0(baseUrl);
        } else {
            Log.e(TAG, "Unable to set base url: no plugin activity found");
        }
    }

    /**
     * Forwards straight to Debug with no instance check.
     */
    public static void connectRemoteMonitor(String host, int port) {
        Debug.connect(host, port);
    }
    
    public static String getSDKVersion() {
        return "2.0.1";
    }
    
    // ----------------------------------------------------------------------------
    // Inner methods
    
    private void initializeCrossPromotion0(String wrapperVer, String targetName, String appId, boolean isTestMode) {
        if (isTestMode) {
            Debug.init(this);
        }
        
        // Built before the SDK is initialized, targeting the named script object and its
        // dispatchNativeMessage method.
        scriptMessenger = new UnityScriptMessenger(targetName, UNITY_SCRIPT_TARGET_METHOD_NAME);
        
        CrossPromotion.initialize(this, appId);
        
        Global.setWrapperName("unity");
        Global.setWrapperVersion(wrapperVer);
        
        // Replays a resume the SDK could not receive: onResume ran before initialization and made
        // the counter 1, so 0 < 1 triggers the call now.
        if (0 < suspendResumeCounter) {
            CrossPromotion.instance().onResume();
        }
    }
    
    private void startRequestingInterstitials0() {
        // This activity becomes the listener receiving the callbacks below.
        CrossPromotion.instance().startRequestingInterstitials(this);
    }

    private void stopRequestingInterstitials0() {
        CrossPromotion.instance().stopRequestingInterstitials();
    }
    
    private void destroyCrossPromotion0() {
        CrossPromotion.destroy();
    }
    
    private int presentInterstitial0(String tags) {
        // A null tags string leads to a null map passed to present.
        Map prms = createMap(tags);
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
     * For example, "x=5&y" keeps only x=5, because "y" splits into one part, fails the debug
     * assertion and is skipped; "=v" yields key "" with value "v", since split keeps a leading
     * empty string.
     */
    private Map createMap(String params) {
        Map map;
        
        if (null != params) {
            map = new HashMap();
            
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
    
    private void sendScriptMessage(String message) {
        try {
            // If scriptMessenger was never created, the call throws, and the catch logs it like
            // any other send failure.
            scriptMessenger.sendMessage(message);
        } catch (Exception e) {
            Log.e(TAG, "Unable to send script message '" + message + "': " + e.getMessage());
        }
    }
    
    // ----------------------------------------------------------------------------
    // Interstitial ad view listener
    
    @Override
    public Map createInterstitialAdParams() {
        // No extra parameters are supplied for interstitial requests.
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
     * Leaving the app sends no script message; only receive, fail, open and close are reported.
     */
    @Override
    public void onInterstitialAdLeaveApplication(InterstitialAdView view) {
        // Nothing
    }
    
    private int result2Int(InterstitialAdView.InterstitialResult result) {
        int intResult;
        
        // Presented maps to 0, NotPresented to 1, and all other values to 2.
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
}
