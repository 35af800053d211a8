// Stand-in for the CrossPromotion SDK's settings, an ad service that can't be had here.
package com.bradero.crosspromotion;

public class Global {
    
    static String appId;
    static String baseURL;
    static String wrapperName;
    static String wrapperVersion;
    
    public static void setAppId(String appId) {
        Global.appId = appId;
    }
    
    public static void setBaseURL(String baseURL) {
        Global.baseURL = baseURL;
    }
    
    public static void setWrapperName(String wrapperName) {
        Global.wrapperName = wrapperName;
    }
    
    public static void setWrapperVersion(String wrapperVersion) {
        Global.wrapperVersion = wrapperVersion;
    }
}
