/*
 * Handles the back key with a two-step rule: a first press shows a toast, and a second press
 * within 2000 ms opens a full-screen exit popup. The popup has no ad; it offers cancel, finish,
 * share and store buttons. showEndDlg toggles the popup, and EndDlgDelayTime calls it after a
 * delay. Each opening inflates a new layout and builds a new PopupWindow, stored in mPopupWindow.
 */
package com.lanvarel.hellomusic.hellomusic.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;

import com.lanvarel.hellomusic.hellomusic.R;

public class BackPressCloseHandler_share {
    /**
     * Starts at 0, so the first press is always treated as a first press and only shows the toast.
     */
    private long backKeyPressedTime = 0;

    private Toast toast;
    private Activity activity;
    RelativeLayout adLayout;
    PopupWindow mPopupWindow;
    DialogInterface EndDlgCtr=null;

    public BackPressCloseHandler_share(Activity context) {
        this.activity = context;
    }

    public void onBackPressed() {
        // A press while the popup is showing just closes it.
        if(mPopupWindow!=null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }else {
            // Example: a press at t=5000 shows the toast and stores 5000. One at 6800 is at most
            // 7000 and opens the popup, while one at 7200 would show the toast again.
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
            if (mPopupWindow.isShowing()) {
                // Clears the children of ad_layout before dismissing the popup.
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
        // Must be called on a thread with a Looper, since new Handler() binds to it. After
        // closetime ms, a second Handler messages itself with START_EndDlg set, and handleMessage
        // then calls showEndDlg.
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

    private void popupCloseDialog() {
        // inflater 생성
        LayoutInflater inflater = activity.getLayoutInflater();
        final View popup = inflater.inflate( R.layout.dialog_close_with_share, null );
        adLayout = (RelativeLayout)popup.findViewById(R.id.ad_layout);
        // ad_layout is shown at once because no ad load has to finish first.
        adLayout.setVisibility(View.VISIBLE);
        FrameLayout main_layout = (FrameLayout)popup.findViewById(R.id.main_layout);
        // Background taps are swallowed, so only the buttons close the popup.
        main_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 배경 클릭은 무시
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


        AppCompatButton btn_share = (AppCompatButton) popup.findViewById(R.id.btn_share);
        btn_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPopupWindow != null) {
                    mPopupWindow.dismiss();
                }
                // The shared link defaults to the web details page for app_packname. When
                // app_onestore is non-empty, the alternative store link built from it is sent
                // instead, so only one of the two links is shared.
                String playstore_Url = "http://play.google.com/store/apps/details?id="+activity.getResources().getText(R.string.app_packname);
                String onestore_Url = playstore_Url;
                if (! activity.getString(R.string.app_onestore).equals("")) {
                    onestore_Url = "https://onesto.re/" + activity.getResources().getText(R.string.app_onestore);
                }

                String subject = (String) activity.getResources().getText(R.string.app_name);
                String packagename = (String) activity.getResources().getText(R.string.app_packname);
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                // The subject carries the package name and the title carries the app name; the
                // receiving app decides which of these it shows.
                intent.putExtra(Intent.EXTRA_SUBJECT, packagename);
                intent.putExtra(Intent.EXTRA_TEXT, onestore_Url);
                intent.putExtra(Intent.EXTRA_TITLE, subject);
                intent.setType("text/plain");
                activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share_labe2)));
            }
        });


        AppCompatButton btn_market = (AppCompatButton)popup.findViewById(R.id.btn_market);
        btn_market.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPopupWindow != null) {
                    mPopupWindow.dismiss();
                }
                // The market: scheme opens the store app's details page for the package named by
                // app_packname.
                String Market_url = "market://details?id="+activity.getResources().getText(R.string.app_packname);
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(Market_url));
                // NEW_TASK together with MULTIPLE_TASK opens the store in its own separate task.
                // Without an app for market: links nothing opens.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                try {
                    activity.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                }
            }
        });

        // PopupWindow 생성
        mPopupWindow = new PopupWindow(popup, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT );
        // The PopupWindow fills the screen, has no animation and is centered on the activity's
        // decor view.
        mPopupWindow.setAnimationStyle( 0 );
        mPopupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }

}
