/*
 * Keeps one Unity object name and one method name fixed and hands every string it is given to
 * UnityPlayer.UnitySendMessage with that pair.
 */
package com.bradero.crosspromotion.unity;

import com.unity3d.player.UnityPlayer;

/**
 * Sends messages to one method of one Unity script object.
 */
public class UnityScriptMessenger {
    
    private final String targetName;
    private final String methodName;
    
    public UnityScriptMessenger(String targetName, String methodName) {
        this.targetName = targetName;
        this.methodName = methodName;
    }
    
    public void sendMessage(String message) {
        UnityPlayer.UnitySendMessage(targetName, methodName, message);
    }
}
