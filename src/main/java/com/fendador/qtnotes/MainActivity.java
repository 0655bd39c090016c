/*
 * Hosts the app's single fragment container and owns the ad objects that its fragments share.
 * onCreate inflates the layout and at once shows MainFragment in R.id.framelayout. Every screen
 * change is a replace into that same container with a string tag, and checkFragment reads that tag
 * to decide where back navigation goes. A native ad and a banner AdView are kept here so fragments
 * can reuse them across screens. The setters destroy what they replace, onPause and onResume
 * forward to the banner, and onDestroy releases both, while an interstitial is loaded
 * asynchronously into a field that callers read back.
 */
package com.fendador.qtnotes;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.nativead.NativeAd;

import java.util.concurrent.atomic.AtomicBoolean;

public class MainActivity extends AppCompatActivity {

    private FrameLayout mainBanner;
    private FrameLayout frameLayout;

    /**
     * Shared native ad; every change through setGlobalNativeAd also stamps lastAdLoadTime, which
     * isAdFresh uses to judge its age.
     */
    private NativeAd globalNativeAd;
    /**
     * Banner shared across fragments; this activity forwards pause, resume and destroy to it.
     */
    private AdView globalBannerAdView;

    // Variable y constante para el tiempo de vida útil del anuncio
    private static final long AD_REFRESH_INTERVAL_MS = 45000;

    private final AtomicBoolean isMobileAdsSDKInitialized = new AtomicBoolean(false);

    private View mainBackgroundDimmer;

    private AdView adView;

    private boolean isAdmobInitialized = true;

    private InterstitialAd mInterstitialAd;
    /**
     * Wall-clock milliseconds of the last setGlobalNativeAd call, 0 until then; isAdFresh also
     * requires a non-null ad, so that initial 0 never counts as fresh.
     */
    private long lastAdLoadTime = 0;

    @SuppressLint("ObsoleteSdkInt")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        mainBackgroundDimmer = findViewById(R.id.main_background_dimmer);

        // Runs on every onCreate, including recreation with a saved state, so MainFragment
        // replaces whatever fragment the system restored into the container.
        openMainFragment();

        frameLayout = findViewById(R.id.framelayout);

        View decor = getWindow().getDecorView();
        // Asks for dark status-bar icons; setSystemUiVisibility sets the whole flag set, so any
        // other system UI flags on the decor view are cleared.
        decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        setTitle("");
    }

    /**
     * True only while an ad is held and fewer than 45000 ms have passed since it was set. For
     * example, with an ad set at t=100000, a call at t=140000 gives 40000 and returns true, while
     * at t=145000 the strict < makes it false.
     */
    public boolean isAdFresh() {
        long currentTime = System.currentTimeMillis();
        return globalNativeAd != null && (currentTime - lastAdLoadTime < AD_REFRESH_INTERVAL_MS);
    }

    public NativeAd getGlobalNativeAd() {
        return globalNativeAd;
    }

    /**
     * Destroys the previously held ad before storing the new one, and restarts the freshness
     * clock; passing null releases the old ad and leaves isAdFresh false.
     */
    public void setGlobalNativeAd(NativeAd newAd) {
        if (this.globalNativeAd != null) {
            this.globalNativeAd.destroy();
        }
        this.globalNativeAd = newAd;
        this.lastAdLoadTime = System.currentTimeMillis();
    }

    // Métodos para acceder al AdView en todo el Activity
    public AdView getGlobalBannerAdView() {
        return globalBannerAdView;
    }

    public void setGlobalBannerAdView(AdView newAdView) {
        // Si la vista anterior existe y no es la misma, destrúyela para liberar recursos
        if (this.globalBannerAdView != null && this.globalBannerAdView != newAdView) {
            this.globalBannerAdView.destroy();
        }
        this.globalBannerAdView = newAdView;
    }

    @Override
    protected void onPause() {
        // The banner is paused before super.onPause and resumed after super.onResume, so it
        // follows the activity's own lifecycle order.
        if (globalBannerAdView != null) {
            globalBannerAdView.pause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (globalBannerAdView != null) {
            globalBannerAdView.resume();
        }
    }

    /**
     * The "main" tag is what checkFragment matches to decide that back should close the activity.
     */
    private void openMainFragment() {
        MainFragment fragment = new MainFragment();
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.framelayout, fragment, "main");
        transaction.commit();
    }

    /**
     * Tagged "library"; checkFragment sends that tag, like any unlisted one, back to MainFragment.
     */
    private void openLibraryFragment() {
        LibraryFragment fragment = new LibraryFragment();
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.framelayout, fragment, "library");
        transaction.commit();
    }


    /**
     * Picks the back destination from the tag of the fragment now in the container. No fragment or
     * no tag, or the "main" screen, finishes the activity, and "newbook" returns to the library.
     * The three edit screens hand control to their own backBook, and every other tag, listed or
     * not, returns to MainFragment.
     */
    private void checkFragment() {
        Fragment f = getSupportFragmentManager().findFragmentById(R.id.framelayout);
        String tag = f == null ? null : f.getTag();
        if (tag == null) {
            finish(); return;
        }
        switch (tag) {
            case "main":
                finish();
                break;
            case "newbook":
                openLibraryFragment();
                break;

            case "changecover":
                // Looks the fragment up by tag again to get the typed instance; if that lookup
                // misses, it falls back to the main screen instead of doing nothing.
                ChangeCoverFragment cf = (ChangeCoverFragment) getSupportFragmentManager().findFragmentByTag("changecover");
                if (cf != null) {
                    cf.backBook();
                } else {
                    openMainFragment();
                }
                break;

            case "editbook":
                EditBookFragment ef = (EditBookFragment) getSupportFragmentManager().findFragmentByTag("editbook");
                if (ef != null) {
                    ef.backBook();
                } else {
                    openMainFragment();
                }
                break;

            case "edittask":
                EditTaskFragment et = (EditTaskFragment) getSupportFragmentManager().findFragmentByTag("edittask");
                if (et != null) {
                    et.backBook();
                } else {
                    openMainFragment();
                }
                break;

            case "recent":
            case "starred":
            case "trash":
            case "settings":
            case "book":
            case "library":
            default:
                openMainFragment();
                break;
        }
    }

    /**
     * Returns true only when there is an active network whose capabilities include Wi-Fi, cellular
     * or Ethernet transport; it does not test whether that network actually reaches the internet.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager)
                getSystemService(Context.CONNECTIVITY_SERVICE);

        // A missing ConnectivityManager, no active network, or no capabilities all count as
        // offline.
        if (cm == null) return false;

        Network activeNetwork = cm.getActiveNetwork();
        if (activeNetwork == null) return false;

        NetworkCapabilities caps = cm.getNetworkCapabilities(activeNetwork);
        return caps != null &&
                (caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                        caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                        caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET));
    }

    public boolean isAdmobInitialized() {
        return isAdmobInitialized;
    }



    /**
     * Starts an asynchronous load and returns at once. mInterstitialAd changes only when a
     * callback fires, so until then getInterstitialAd returns null or whatever ad an earlier load
     * left.
     */
    public void loadInterstitialAd() {
        String adUnitId = "ca-app-pub-0000000000000000/0000000000";
        AdRequest adRequest = new AdRequest.Builder().build();

        InterstitialAd.load(this, adUnitId, adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                        mInterstitialAd = interstitialAd;
                        Log.d("AdMob", "Interstitial Ad cargado correctamente.");
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        Log.d("AdMob", loadAdError.getMessage());
                        // A failed load also drops any earlier interstitial, so callers see null
                        // instead of a stale ad.
                        mInterstitialAd = null;
                    }
                });
    }

    // Devuelve el anuncio intersticial precargado
    public InterstitialAd getInterstitialAd() {
        // Null before the first successful load and after any failed one; callers must check
        // before showing it.
        return mInterstitialAd;
    }

    @Override
    protected void onDestroy() {
        // Limpieza del anuncio nativo
        if (globalNativeAd != null) {
            globalNativeAd.destroy();
            globalNativeAd = null;
        }

        // Limpieza del banner
        if (globalBannerAdView != null) {
            globalBannerAdView.destroy();
            globalBannerAdView = null;
        }

        // Both ads are released before super.onDestroy, and the fields are nulled so later getter
        // calls return null instead of a destroyed object.
        super.onDestroy();
    }
}
