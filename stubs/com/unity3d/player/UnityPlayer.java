// Stand-in for Unity's player, which the game supplies: a script message is logged, not delivered.
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {
    
    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        Log.i("Unity", "UnitySendMessage(" + gameObject + ", " + methodName + ", " + message + ")");
    }
}
