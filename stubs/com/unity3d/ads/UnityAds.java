package com.unity3d.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for Unity Ads (not served): initialize reports onUnityAdsReady; show plays no video and reports
 * onUnityAdsStart, then onUnityAdsFinish with COMPLETED, on the main thread. Before initialize, show does nothing.
 */
public class UnityAds {
    private static final String PLACEMENT = "video";
    private static IUnityAdsListener listener;

    public enum FinishState { COMPLETED }

    public enum UnityAdsError { }

    public static boolean isSupported() {
        return true;
    }

    public static void initialize(Activity activity, String gameId, IUnityAdsListener adsListener) {
        listener = adsListener;
        new Handler(Looper.getMainLooper()).post(() -> adsListener.onUnityAdsReady(PLACEMENT));
    }

    public static void show(Activity activity) {
        IUnityAdsListener adsListener = listener;
        if (adsListener != null) {
            new Handler(Looper.getMainLooper()).post(() -> {
                adsListener.onUnityAdsStart(PLACEMENT);
                adsListener.onUnityAdsFinish(PLACEMENT, FinishState.COMPLETED);
            });
        }
    }
}
