// Stand-in for the CrossPromotion SDK's implementation, an ad service that can't be had here.
package com.bradero.crosspromotion.implementation;

public class CrossPromotionImpl {
    
    private static String overridenServerURL;
    
    public static void setOverridenServerURL(String url) {
        overridenServerURL = url;
    }
    
    public static String getOverridenServerURL() {
        return overridenServerURL;
    }
}
