// Stand-in for Unity's activity, which the game supplies: an empty Activity.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayerActivity extends Activity {
}
