/*
 * Controls Appodeal banner and interstitial ads for one activity, using values on MainApplication
 * to decide whether ads appear. Every constructor records the activity and ad type and then calls
 * MoneyMakeCreate. For the banner type only, MoneyMakeCreate looks up appodealBannerView in the
 * activity's layout. BannerView and BannerGone then act on that view, and onResume on the stored
 * type.
 */
package com.melrelia.core.money;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import com.appodeal.ads.Appodeal;
import com.appodeal.ads.BannerView;
import com.melrelia.humor.MainApplication;
import com.melrelia.humor.R;

public class MoneyMake {
    static final String TAG = "MelreLia MakeMoney";

    private Context mContext;
    private Activity mActivity;
    private Resources mResources;
    private MainApplication mApplication;
    private boolean isInterstatialStart = false;    // межстраничный запущен
    private View viewHierarchy = null;

    private BannerView bannerView;

    /**
     * The Appodeal ad type passed to show and hide. The first two constructors fix it to
     * BANNER_VIEW.
     */
    private int mmType;
    String yandexKey = "";

    /**
     * The context must itself be an Activity, because it is cast to one.
     */
    public MoneyMake(Context context, View vH) {
        mContext = context;
        mActivity = (Activity) context;
        viewHierarchy = vH;
        mApplication = (MainApplication) context.getApplicationContext();

        mmType = Appodeal.BANNER_VIEW;
        MoneyMakeCreate();
    }

    public MoneyMake(Context context, Activity activity) {
        mContext = context;
        mActivity = activity;
        mApplication = (MainApplication) activity.getApplicationContext();

        mmType = Appodeal.BANNER_VIEW;
        MoneyMakeCreate();
    }

    public MoneyMake(Context context, Activity activity, int amType) {
        mContext = context;
        mActivity = activity;
        mApplication = (MainApplication) activity.getApplicationContext();
        mmType = amType;
        MoneyMakeCreate();
    }

    /**
     * The activity's content view must already be set, or findViewById finds no banner. For any
     * type other than BANNER_VIEW, bannerView stays null, and BannerView or BannerGone would
     * throw.
     */
    public void MoneyMakeCreate() {
        mResources = mActivity.getResources();

        if (mmType == Appodeal.BANNER_VIEW)
            bannerView = mActivity.findViewById(R.id.appodealBannerView);

        isInterstatialStart = false;
    }

    public void BannerView() {
        // The banner shows only when recView times recViewBann equals 1, as when both are 1. Any
        // other pair hides it and frees its space with GONE.
        if (mApplication.recView * mApplication.recViewBann == 1) {
            Appodeal.setBannerViewId(R.id.appodealBannerView);
            Appodeal.show(mActivity, mmType);
            bannerView.setVisibility(View.VISIBLE);
        } else {
            Appodeal.hide(mActivity, mmType);
            bannerView.setVisibility(View.GONE);
        }
    }

    public void BannerGone(){
        bannerView.setVisibility(View.GONE);
    }

    public void interstitialView() {
        // An interstitial is shown only when MainApplication reports that the next one is due.
        if (!isInterstStart()) {
            if (isInterstView()) {
                isInterstatialStart = true;
                Appodeal.show(mActivity, Appodeal.INTERSTITIAL);
            }
        }
    }

    /**
     * With forse true this skips the isNextInterstitial check and needs only recView == 1. With
     * forse false it does nothing.
     */
    public void interstitialView(boolean forse) {
        if (forse) {
            if (mApplication.recView == 1) {
                if (!isInterstStart()) {
                    isInterstatialStart = true;
                    Appodeal.show(mActivity, Appodeal.INTERSTITIAL);
                }
            }
        }
    }

    /**
     * Clears the started flag and returns false every time, so the guards in both interstitialView
     * overloads never block a show.
     */
    public boolean isInterstStart() {
        isInterstatialStart = false;
        return false;
    }

    public boolean isInterstView() {
       return mApplication.isNextInterstitial();
    }

    /**
     * Shows ads of mmType again when recView is 1, without checking recViewBann or changing the
     * banner's visibility.
     */
    public void onResume() {
        if (mApplication.recView == 1) {
            Appodeal.show(mActivity, mmType);
        }
    }

    public void onPause() {

    }

    public void onDestroy() {

    }

}
