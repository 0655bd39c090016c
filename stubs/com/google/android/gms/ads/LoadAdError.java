// Stand-in for the Google Mobile Ads SDK, which no registry here serves: only the members the app
// calls, and no ad is ever delivered.
package com.google.android.gms.ads;

public class LoadAdError {
    public String getMessage() {
        return "No ad service is available here: the ads SDK is a stand-in.";
    }
}
