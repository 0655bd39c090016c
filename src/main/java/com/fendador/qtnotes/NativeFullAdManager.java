/*
 * Keeps one native ad in a process-wide singleton: preloadAd starts an asynchronous load that
 * fills the slot when the ad arrives, getAd reads it, and clearAd destroys it and empties the
 * slot.
 */
package com.fendador.qtnotes;

import android.content.Context;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.nativead.NativeAd;

public class NativeFullAdManager {
    private static NativeFullAdManager instance;
    private NativeAd preloadedAd = null;

    /**
     * Created lazily on the first call and then reused for the life of the process.
     */
    public static NativeFullAdManager getInstance() {
        if (instance == null) {
            instance = new NativeFullAdManager();
        }
        return instance;
    }

    public void preloadAd(Context context, String adId) {
        AdLoader.Builder builder = new AdLoader.Builder(context, adId);
        builder.forNativeAd(ad -> {
            clearAd();
            preloadedAd = ad;
        });
        AdLoader adLoader = builder.build();
        adLoader.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Null until a load completes, and again after clearAd.
     */
    public NativeAd getAd() {
        return preloadedAd;
    }

    public void clearAd() {
        if (preloadedAd != null) {
            preloadedAd.destroy();
            preloadedAd = null;
        }
    }
}
