/*
 * Stand-in for Google Mobile Ads (com.google.android.gms.ads), which no registry here serves.
 * An empty view: its loads never fill (see NoFill), so nothing is ever shown in it.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View implements NoFill.Target {
    private String adUnitId;
    private AdSize adSize;
    private AdListener adListener;
    private boolean loading;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) { this.adUnitId = adUnitId; }

    public void setAdSize(AdSize adSize) { this.adSize = adSize; }

    public void setAdListener(AdListener adListener) { this.adListener = adListener; }

    public boolean isLoading() { return loading; }

    /** A destroyed view tells its listener nothing more. */
    public void destroy() { adListener = null; }

    public void loadAd(AdRequest request) {
        loading = true;
        NoFill.answer(this);
    }

    @Override
    public AdListener listener() { return adListener; }

    @Override
    public void answered() { loading = false; }
}
