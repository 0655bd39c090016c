// Stand-in for the Google Mobile Ads SDK, which no registry here serves: only the members the app
// calls, and no ad is ever delivered.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

/** A real, empty FrameLayout: a load reports to its listener that no ad came. */
public class AdView extends FrameLayout {
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        if (adListener != null) {
            post(() -> adListener.onAdFailedToLoad(new LoadAdError()));
        }
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
    }
}
