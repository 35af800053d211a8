/*
 * Checks what only GameActivity does: getVersion reads the manifest's version name through the
 * static currentActivity, set by a launch, and a delivered new intent must replace the one
 * getIntent returns.
 */
package com.bradero.crosspromotion.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.content.Intent;

import com.zenbevio.custom.GameActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * What only GameActivity does: it is the manifest's launcher and gives the app's version and newest
 * intent.
 */
@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {
    
    private ActivityController<? extends Activity> controller;
    
    @After
    public void finish() {
        controller.destroy();
    }
    
    @Test
    public void theLauncherGivesTheManifestsVersionName() throws Exception {
        // Clearing the static reference makes the result independent of earlier tests; with no
        // activity getVersion gives an empty string.
        GameActivity.currentActivity = null;
        assertEquals("", GameActivity.getVersion());
        
        controller = UnityHostExample.launch(null);
        assertSame(GameActivity.class, controller.get().getClass());
        assertEquals("1.0", GameActivity.getVersion());
    }
    
    @Test
    public void aNewIntentBecomesTheIntent() throws Exception {
        controller = UnityHostExample.launch(null);
        Intent intent = new Intent("newest");
        controller.newIntent(intent);
        
        // Android's Activity keeps its first intent unless setIntent is called, so this passes
        // only if GameActivity sets the new one in onNewIntent.
        assertSame(intent, controller.get().getIntent());
    }
}
