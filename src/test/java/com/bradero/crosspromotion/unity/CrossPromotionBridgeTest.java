/*
 * Checks the static entry points of both plug-in activities. The runner builds this class once per
 * name in activities(), and every test launches that activity and calls its public static methods
 * by reflection. Each test then judges them by returned values, by the static state of
 * CrossPromotion and CrossPromotionImpl, and by Robolectric's ShadowLog entries under the tags
 * Unity, CrossPromotion and Debug. The SDK classes keep static state, so launch() turns Debug's
 * reports off again and finish() drops the SDK instance and the activity. The ints from
 * presentInterstitial line up with the InterstitialResult ordinals: 0 Presented, 1 NotPresented, 2
 * Failed.
 */
package com.bradero.crosspromotion.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.bradero.crosspromotion.CrossPromotion;
import com.bradero.crosspromotion.implementation.CrossPromotionImpl;
import com.bradero.crosspromotion.implementation.ads.interstitial.InterstitialAdViewListener;
import com.bradero.crosspromotion.implementation.utils.Debug;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The jobs of the two plug-in activities, each launched as Android does and called by name as a Unity
 * script calls it. Script messages are read where the Unity stand-in logs them.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class CrossPromotionBridgeTest {
    
    /**
     * The tests only compare it as text, and CrossPromotion only prints it in its request line.
     */
    private static final String URL = "http://localhost:8080/ads";
    
    /**
     * Each test runs once per row and is named by the activity class through {0}, so both classes
     * must answer the same static method names.
     */
    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static List<Object[]> activities() {
        // The first is the manifest's launcher, as GameActivityTest checks;
        // UnityHostExample.launch swaps the launch intent's component for either name.
        return Arrays.asList(new Object[][] {
            {"com.zenbevio.custom.GameActivity"},
            {"com.bradero.crosspromotion.unity.CrossPromotionPluginActivity"}});
    }
    
    private final String activityName;
    /**
     * Set anew by launch() before every test; finish() destroys it unless the test already did.
     */
    private ActivityController<? extends Activity> controller;
    
    public CrossPromotionBridgeTest(String activityName) {
        this.activityName = activityName;
    }
    
    @Before
    public void launch() throws Exception {
        // Debug's reports stay on for the whole process once a test mode run turned them on.
        Field enabled = Debug.class.getDeclaredField("enabled");
        // The field is private with no setter, so it is opened by reflection; the null target
        // works because the field is static.
        enabled.setAccessible(true);
        enabled.setBoolean(null, false);
        // Robolectric's setup() takes the activity through create, start and resume, so it is in
        // the foreground before any test calls initialize.
        controller = UnityHostExample.launch(activityName);
    }
    
    @After
    public void finish() {
        // Drops the static SDK instance; without this the next test would begin with
        // isInitialized() already true.
        CrossPromotion.destroy();
        // staticCallsReachOnlyTheLiveActivity destroys the activity itself, and this check keeps
        // it from being destroyed twice.
        if (!controller.get().isDestroyed()) {
            controller.destroy();
        }
    }
    
    private Object call(String name, Object... args) throws Exception {
        // The methods come from the launched activity's class, so the parameter decides whose
        // statics run; callStatic takes the first public method with the name and does not match
        // arguments.
        return UnityHostExample.callStatic(controller.get().getClass(), name, args);
    }
    
    private void initialize(String appId, boolean isTestMode) throws Exception {
        // The arguments are the wrapper version, the Unity object name, the app id and test mode;
        // the version shows as "wrapper=unity 1.0" in the request log, and "Game" is the object
        // sent() expects messages to go to.
        call("initializeCrossPromotion", "1.0", "Game", appId, isTestMode);
    }
    
    private static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }
    
    private static List<String> sent(String... messages) {
        List<String> lines = new ArrayList<>();
        for (String message : messages) {
            // Matches the text UnityPlayer.UnitySendMessage logs, with the object from
            // initialize() and the method dispatchNativeMessage, so whole message sequences
            // compare as lists.
            lines.add("UnitySendMessage(Game, dispatchNativeMessage, " + message + ")");
        }
        return lines;
    }
    
    @Test
    public void staticCallsReachOnlyTheLiveActivity() throws Exception {
        initialize("app", false);
        assertTrue(CrossPromotion.isInitialized());
        CrossPromotion.destroy();
        controller.destroy();
        
        // No activity instance is alive from here, so each of the seven calls below logs one "no
        // plugin activity found" error, giving the count of 7; the first initialize wrote nothing
        // under that tag.
        initialize("app", false);
        call("startRequestingInterstitials");
        assertEquals(2, call("presentInterstitial", "a=b"));
        call("stopRequestingInterstitials");
        call("destroyCrossPromotion");
        call("setAppId", "other");
        call("setBaseURL", URL);
        
        // initialize no longer reached the SDK, yet setBaseURL still set the override, so that
        // call does not need the activity.
        assertFalse(CrossPromotion.isInitialized());
        assertEquals(URL, CrossPromotionImpl.getOverridenServerURL());
        List<String> errors = logs("CrossPromotion");
        assertEquals(7, errors.size());
        for (String error : errors) {
            assertTrue(error, error.endsWith(": no plugin activity found"));
        }
    }
    
    @Test
    public void initializeStartsTheSdkAndReplaysAnEarlierResume() throws Exception {
        initialize("app", false);
        call("startRequestingInterstitials");
        
        // The request line comes first; params=null is what the activity's
        // createInterstitialAdParams gave.
        assertTrue(logs("CrossPromotion").get(0).endsWith(": appId=app, wrapper=unity 1.0, params=null"));
        // Gives 0 only if the SDK counts the app as foreground: the resume happened during launch,
        // before the SDK existed, so initialize must pass it on.
        assertEquals(0, call("presentInterstitial", ""));
        // Received from the request, opened and closed from the presentation, then received again
        // because CrossPromotion.present requests the next ad itself.
        assertEquals(sent("gpn.received", "gpn.opened", "gpn.closed", "gpn.received"), logs("Unity"));
    }
    
    @Test
    public void pauseAndResumeReachTheSdk() throws Exception {
        initialize("app", false);
        call("startRequestingInterstitials");
        
        controller.pause();
        // Paused, CrossPromotion.present returns Failed (2) but keeps the ad, so after resume the
        // same call presents it and gives 0.
        assertEquals(2, call("presentInterstitial", ""));
        controller.resume();
        assertEquals(0, call("presentInterstitial", ""));
    }
    
    @Test
    public void aFailedRequestLeavesNoAdReady() throws Exception {
        initialize("", false);
        call("startRequestingInterstitials");
        
        assertEquals(sent("gpn.failed"), logs("Unity"));
        // An empty app id makes the request fail instead of holding an ad, so this is NotPresented
        // (1), not Failed.
        assertEquals(1, call("presentInterstitial", ""));
    }
    
    @Test
    public void tagsReachTheSdkAsAMapWithoutMalformedPairs() throws Exception {
        initialize("app", false);
        // Debug stays off without test mode, so none of these three calls may log a report.
        call("presentInterstitial", "k1=v1&k2=v2");
        call("presentInterstitial", "");
        // The cast makes the varargs one null argument instead of a null array; a null tag string
        // reaches the SDK as null, while "" gives "{}".
        call("presentInterstitial", (Object) null);
        assertTrue(logs("Debug").isEmpty());
        
        initialize("app", true);
        // Only k=2 reaches the SDK: the later k replaces k=1, and a, b= and c=d=e are left out;
        // three Debug reports are expected for this call.
        call("presentInterstitial", "k=1&k=2&a&b=&c=d=e");
        
        assertEquals(3, logs("Debug").size());
        // No request was made here, so every CrossPromotion line is a presentation, one per call
        // in order.
        assertEquals(Arrays.asList("{k1=v1, k2=v2}", "{}", "null", "{k=2}"), tagsReachingTheSdk());
    }
    
    private static List<String> tagsReachingTheSdk() {
        List<String> tags = new ArrayList<>();
        for (String line : logs("CrossPromotion")) {
            // A line that is not a presentation passes through unchanged and would break the
            // comparison.
            tags.add(line.replace("Presenting interstitial with tags ", ""));
        }
        return tags;
    }
    
    @Test
    public void stopLeavesNoAdReady() throws Exception {
        initialize("app", false);
        call("startRequestingInterstitials");
        call("stopRequestingInterstitials");
        
        // Stop clears the held ad, so this gives 1.
        assertEquals(1, call("presentInterstitial", ""));
    }
    
    @Test
    public void destroyStopsTheSdkAndInitializingAgainWorks() throws Exception {
        initialize("app", false);
        call("destroyCrossPromotion");
        
        assertFalse(CrossPromotion.isInitialized());
        // Lifecycle events while no SDK exists must not fail, and the latest resume must reach the
        // SDK created afterwards, or the present below would give 2.
        controller.pause().resume();
        initialize("app", false);
        call("startRequestingInterstitials");
        assertEquals(0, call("presentInterstitial", ""));
    }
    
    @Test
    public void setAppIdIsUsedByLaterRequests() throws Exception {
        initialize("app", false);
        call("setAppId", "other");
        call("startRequestingInterstitials");
        
        // The app id changed after initialize must still reach the later request.
        assertTrue(logs("CrossPromotion").get(0).contains("appId=other,"));
    }
    
    @Test
    public void setBaseURLSetsTheOverrideAndGlobalsBaseURL() throws Exception {
        initialize("app", false);
        call("setBaseURL", URL);
        assertEquals(URL, CrossPromotionImpl.getOverridenServerURL());
        // With the override cleared, CrossPromotion falls back to Global.baseURL, so the URL in
        // the request log proves setBaseURL set that too.
        CrossPromotionImpl.setOverridenServerURL(null);
        call("startRequestingInterstitials");
        
        assertTrue(logs("CrossPromotion").get(0).startsWith("Requesting interstitial from " + URL + ":"));
    }
    
    @Test
    public void connectRemoteMonitorSendsDebugReports() throws Exception {
        // Port 0 lets the system choose a free port; a backlog of 1 on loopback holds the single
        // monitor connection.
        try (ServerSocket listener = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // The connection is made inside this call and waits in the backlog, so accept() below
            // returns without a second thread.
            call("connectRemoteMonitor", "127.0.0.1", listener.getLocalPort());
            try (Socket monitor = listener.accept()) {
                // A missing report fails the test after 10 seconds instead of hanging it.
                monitor.setSoTimeout(10000);
                initialize("app", true);
                // "a" is a malformed pair and test mode is on, so a report is sent; the
                // PrintWriter flushes on println, so the line arrives while the socket stays open.
                call("presentInterstitial", "a");
                
                BufferedReader reader = new BufferedReader(new InputStreamReader(monitor.getInputStream()));
                assertEquals(logs("Debug").get(0), reader.readLine());
            }
        }
    }
    
    @Test
    public void getSDKVersionGivesTheVersion() throws Exception {
        assertEquals("2.0.1", call("getSDKVersion"));
    }
    
    @Test
    public void anEventBeforeInitializationIsLoggedNotSent() throws Exception {
        ((InterstitialAdViewListener) controller.get()).onInterstitialAdReceive(null);
        
        // The event came before initialize, so there is no object to send to: nothing is logged
        // under Unity, and the message name shows in a CrossPromotion error instead.
        assertTrue(logs("Unity").isEmpty());
        assertTrue(logs("CrossPromotion").get(0).startsWith("Unable to send script message 'gpn.received'"));
    }
}
