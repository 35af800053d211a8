// Stand-in for Prime31's native activity, which the game supplies: an empty subclass of Unity's.
package com.prime31;

import com.unity3d.player.UnityPlayerActivity;

public class UnityPlayerNativeActivity extends UnityPlayerActivity {
}
