// Stand-in for the CrossPromotion SDK's debug reports, an ad service that can't be had here: a failed
// assertion is logged, and sent a line each to a remote monitor once one is connected.
package com.bradero.crosspromotion.implementation.utils;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.Socket;

public class Debug {
    
    private static final String TAG = "Debug";
    
    private static boolean enabled;
    private static PrintWriter monitor;
    
    public static void init(Context context) {
        enabled = true;
    }
    
    public static void assertion(boolean condition) {
        if (enabled && !condition) {
            String report = "Assertion failed at " + new Throwable().getStackTrace()[1];
            Log.e(TAG, report);
            if (null != monitor) {
                monitor.println(report);
            }
        }
    }
    
    public static void connect(String host, int port) {
        try {
            monitor = new PrintWriter(new Socket(host, port).getOutputStream(), true);
        } catch (IOException e) {
            Log.e(TAG, "Unable to connect to remote monitor " + host + ":" + port + ": " + e.getMessage());
        }
    }
}
