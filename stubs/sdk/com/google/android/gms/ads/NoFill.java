/*
 * Stand-in for Google Mobile Ads (com.google.android.gms.ads), which no registry here serves.
 * There is no ad service here, so a load is answered with "no fill" a moment later on the main
 * looper, never inside loadAd itself: callers that reload from onAdFailedToLoad must not recurse.
 */
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

final class NoFill {
    static final long ANSWER_DELAY_MS = 500;

    interface Target {
        AdListener listener();
        void answered();
    }

    private NoFill() {}

    static void answer(final Target target) {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                target.answered();
                AdListener listener = target.listener();
                if (listener != null) listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
            }
        }, ANSWER_DELAY_MS);
    }
}
