/*
 * Handles the back key for an activity in two steps: a first press shows a toast, and a second
 * press within 2000 ms opens a full-screen exit popup with a medium-rectangle banner ad. Every
 * back press also builds and loads a fresh AdView. popupCloseDialog later places that AdView in
 * the popup's ad_layout, so onBackPressed must run before the popup is built. The popup offers
 * cancel and finish, and finish ends the activity passed to the constructor. showEndDlg toggles
 * the popup, and EndDlgDelayTime calls it after a delay.
 */
package com.lanvarel.hellomusic.hellomusic.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;

import com.lanvarel.hellomusic.hellomusic.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class BackPressCloseHandler {
    /**
     * Time of the press that showed the toast; starting at 0 makes the first press always count as
     * a first press.
     */
    private long backKeyPressedTime = 0;

    private Toast toast;
    private Activity activity;
    /**
     * The ad_layout of the current popup, replaced each time popupCloseDialog inflates a new one.
     */
    RelativeLayout adLayout;
    PopupWindow mPopupWindow;
    DialogInterface EndDlgCtr=null;

    private AdView adMobView;
    private AdRequest adRequest;
    public BackPressCloseHandler(Activity context) {
        this.activity = context;
    }

    public void onBackPressed() {
        // A new AdView is built and loaded on every back press, and the one made before it is
        // destroyed; the null check can never fail.
        if (adMobView != null) {
            adMobView.destroy();
        }
        adMobView = new AdView(activity);
        if ( adMobView!=null ) {
            adMobView.setAdUnitId(CommonSharedPreferences.getPreferencesStringData(activity, "settings", "banner_ad_unit_id"));
            adMobView.setAdSize(AdSize.MEDIUM_RECTANGLE);
            adRequest = new AdRequest.Builder()
                    .build();
            adMobView.loadAd(adRequest);
        }

        // A press while the popup is showing only closes it and does not count toward the
        // two-press exit.
        if(mPopupWindow!=null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }else {
            // Example: a press at t=10000 shows the toast and stores 10000. A press at 11500 is
            // within 12000 and opens the popup, while a press at 12500 would restart the toast
            // step instead.
            if (System.currentTimeMillis() > backKeyPressedTime + 2000) {//종료 시간이지나면 타이머셋
                backKeyPressedTime = System.currentTimeMillis();
                showGuide();
                return;
            }
            if (System.currentTimeMillis() <= backKeyPressedTime + 2000) {
                //Toast 취소
                toast.cancel();
                showEndDlg();
            }
        }
    }

    public void showGuide() {
        toast = Toast.makeText(activity,
                activity.getResources().getString(R.string.finish_button_toast), Toast.LENGTH_SHORT);
        toast.show();
    }

    public void showEndDlg()
    {
        //최초 시작 아니면 팝업창 종료하기
        if (mPopupWindow != null) {
            // Closing also clears adLayout, so the AdView is detached from the old popup before it
            // is dismissed.
            if (mPopupWindow.isShowing()) {
                adLayout.removeAllViews();
                mPopupWindow.dismiss();
            } else {
                popupCloseDialog();
            }
        } else {
            popupCloseDialog();
        }


    }

    public void EndDlgDelayTime(long closetime){
        // new Handler() binds to the calling thread's Looper, so this must be called on a thread
        // that has one. After closetime ms, a second Handler sends itself a message with
        // START_EndDlg set, and handleMessage calls showEndDlg. For example, EndDlgDelayTime(3000)
        // toggles the popup about three seconds later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                final Handler handler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        if ( msg.getData().getBoolean("START_EndDlg")) {
                            showEndDlg();
                        }
                    }
                };
                Message msg = handler.obtainMessage();
                Bundle bundle = new Bundle();
                bundle.putBoolean("START_EndDlg", true);
                msg.setData(bundle);
                handler.sendMessage(msg);
            }
        }, closetime);
    }

    /**
     * Relies on adMobView and adRequest set in onBackPressed. The ad area starts hidden and is
     * shown only when the listener reports a loaded ad; a new load starts unless one is already in
     * progress.
     */
    private void popupCloseDialog() {
        // inflater 생성
        LayoutInflater inflater = activity.getLayoutInflater();
        final View popup = inflater.inflate( R.layout.dialog_close_with_ad, null );
        adLayout = (RelativeLayout)popup.findViewById(R.id.ad_layout);
        adLayout.setVisibility(View.GONE);
        if ( !adMobView.isLoading()) {
            adMobView.loadAd(adRequest);
        }
        FrameLayout main_layout = (FrameLayout)popup.findViewById(R.id.main_layout);
        // Tapping the background around the dialog clears the ad and closes the popup without
        // finishing the activity.
        main_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adLayout.removeAllViews();
                if (mPopupWindow != null) {
                    mPopupWindow.dismiss();
                }
            }
        });

        AppCompatButton btn_cancel = (AppCompatButton)popup.findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPopupWindow != null) {
                    mPopupWindow.dismiss();
                }
            }
        });

        AppCompatButton btn_finish = (AppCompatButton)popup.findViewById(R.id.btn_finish);
        btn_finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPopupWindow != null) {
                    mPopupWindow.dismiss();
                }
                activity.finish();
            }
        });

        // onAdFailedToLoad hides the area and requests again at once, so loading keeps being
        // retried while this listener is attached.
        if (adMobView != null) {
            adMobView.setAdListener(new AdListener() {
                @Override
                public void onAdOpened() {
                    // Code to be executed when an ad opens an overlay that
                    // covers the screen.
                    Log.i("Ads", "onAdOpened");
                }

                @Override
                public void onAdLoaded() {
                    adLayout.setVisibility(View.VISIBLE);
                    super.onAdLoaded();
                }

                @Override
                public void onAdClosed() {
                    // 광고가 닫혔을 때
                    Log.i("Ads", "onAdClosed");
                }


                @Override
                public void onAdFailedToLoad(int errorCode) {
                    // 광고를 가져오지 못했을 때
                    adLayout.setVisibility(View.GONE);
                    adMobView.loadAd(adRequest);

                    super.onAdFailedToLoad(errorCode);
                }

                @Override
                public void onAdLeftApplication() {
                    // 광고가 클릭되서 앱을 벗어날 때
                    Log.i("Ads", "onAdLeftApplication");
                }
            });

            if (adLayout != null) {
                // The AdView is detached from any previous parent before being added, since a view
                // that has a parent cannot be added again. It then fills ad_layout and is centered
                // in it.
                ViewGroup parent = (ViewGroup) adMobView.getParent();
                if (parent != null) {
                    parent.removeView(adMobView);
                }
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                params.addRule(RelativeLayout.CENTER_IN_PARENT);
                adLayout.addView(adMobView, params);
            }
        }

        // PopupWindow 생성
        mPopupWindow = new PopupWindow(popup, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT );
        // Each build replaces mPopupWindow with a new full-screen PopupWindow, shown without
        // animation and centered on the decor view.
        mPopupWindow.setAnimationStyle( 0 );
        mPopupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }

}
