/*
 * Stand-in for the Appodeal ad SDK, which can't be had here: no ad is ever served. show() and
 * hide() do nothing and show() answers false (nothing shown); MoneyMake shows or hides the
 * banner view itself.
 */
package com.appodeal.ads;

import android.app.Activity;

public class Appodeal {
    public static final int INTERSTITIAL = 3;
    public static final int BANNER_VIEW = 64;

    public static void setBannerViewId(int id) {
    }

    public static boolean show(Activity activity, int adTypes) {
        return false;
    }

    public static void hide(Activity activity, int adTypes) {
    }
}
