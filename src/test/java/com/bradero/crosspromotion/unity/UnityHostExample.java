/*
 * Drives one plug-in session from the command line, calling the statics in the order a game uses
 * them: initialize before requesting, presenting, stopping and destroying. launch and callStatic
 * are shared with CrossPromotionBridgeTest.
 */
package com.bradero.crosspromotion.unity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Method;

/**
 * Does Unity's part: launches the activity as Android does, then calls its static entry points by
 * name as a Unity script's AndroidJavaClass.CallStatic does. The script messages show in the Unity
 * stand-in's log. Run it as
 * mvn -q test -Dtest=UnityHostExample [-Dactivity=CLASS] [-DappId=ID] [-Dtags='k1=v1&k2=v2']
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
    
    @Test
    public void run() throws Exception {
        // Sends Robolectric's log output to the console, so the Unity, CrossPromotion and Debug
        // lines print among the call results.
        ShadowLog.stream = System.out;
        Class<?> activityClass = launch(System.getProperty("activity")).get().getClass();
        
        callStatic(activityClass, "getSDKVersion");
        // Test mode is on, so Debug assertion reports print too.
        callStatic(activityClass, "initializeCrossPromotion", "1.0", "CrossPromotion", System.getProperty("appId", "my-game"), true);
        callStatic(activityClass, "startRequestingInterstitials");
        callStatic(activityClass, "presentInterstitial", System.getProperty("tags", "level=3&mode=arcade"));
        callStatic(activityClass, "stopRequestingInterstitials");
        callStatic(activityClass, "destroyCrossPromotion");
    }
    
    /**
     * Starts the named activity, or the manifest's launcher when the name is null, with the launch
     * intent, as Android does.
     */
    static ActivityController<? extends Activity> launch(String activityName) throws ClassNotFoundException {
        Context context = RuntimeEnvironment.getApplication();
        // Without a launcher activity in the manifest this is null, and the next lines throw
        // NullPointerException.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (null != activityName) {
            // Only the component changes; the launch intent's action and categories stay.
            intent.setClassName(context, activityName);
        }
        // asSubclass throws ClassCastException when the named class is not an Activity.
        Class<? extends Activity> activityClass = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() runs create, start, postCreate, resume and visible, so the activity comes back
        // in the foreground.
        return Robolectric.buildActivity(activityClass, intent).setup();
    }
    
    /**
     * Takes the first public method with the name, inherited ones included, without checking
     * argument count or types; a null target works only for static methods, and exceptions thrown
     * inside arrive wrapped in InvocationTargetException.
     */
    static Object callStatic(Class<?> activityClass, String name, Object... args) throws Exception {
        for (Method method : activityClass.getMethods()) {
            if (method.getName().equals(name)) {
                Object result = method.invoke(null, args);
                // Prints "name done" for void methods, otherwise the boxed result, as in
                // "presentInterstitial returned 0".
                System.out.println(name + (void.class == method.getReturnType() ? " done" : " returned " + result));
                return result;
            }
        }
        throw new NoSuchMethodException(name);
    }
}
