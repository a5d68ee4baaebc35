/*
 * Shows a floating button in a PopupWindow over the current Activity's content, keeps one shared
 * instance, and lets the player drag and tap it. startFloatView must run first: it stores the
 * Activity, builds the view, places it from the FLOATVIEWSTATE meta-data and starts a 100 ms timer
 * that swaps in a smaller icon after about three seconds without a touch. A touch cancels that
 * timer and moves the popup; on release the timer restarts and the button snaps to the nearer
 * side. initHongBao fetches event data, which a tap passes to the user center dialog and whose
 * icon can replace the button image.
 */
package com.eltator.gamesdk.floatView;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.PopupWindow;

import com.eltator.game.sdk.TWSDK;
import com.eltator.game.sdk.connect.TwConnectSDK;
import com.eltator.game.sdk.utils.TWHttpUtils;
import com.eltator.gamesdk.dialog.TwUserCenterDialog;
import com.bumptech.glide.Glide;
import com.eltator.gamesdk.net.http.Callback;
import com.eltator.gamesdk.net.http.TwHttpUtils;
import com.eltator.gamesdk.net.model.GameEventBean;
import com.eltator.gamesdk.net.status.TwBaseInfo;
import com.eltator.gamesdk.utils.DisplayUtil;
import com.eltator.gamesdk.utils.TwUtils;
import com.eltator.logreport.LogReportUtils;

import java.lang.reflect.Field;
import java.util.Timer;
import java.util.TimerTask;

public class TwFloatView extends PopupWindow implements View.OnTouchListener {
    /**
     * mScreenX is an anchor, either 0 for the left edge or the real screen width for the right
     * edge, not the popup's left coordinate; mScreenY is the top offset passed to showAtLocation
     * and update.
     */
    private int mScreenY = 0;
    private int mScreenX = 0;
    /**
     * The timer sets this at tick 28 and touch down reads it; only startTimer clears it.
     */
    private boolean mIsFloatSmall = false;
    private Timer mTimer;
    private TimerTask mTimerTask;
    /**
     * Timer tick count, raised on the timer thread and reset to 0 by startTimer and cancelTimer.
     */
    private int mCnt;
    private View mParentView;
    private Activity mContext;
    private boolean isPopInRight = false;
    private boolean mIsFloatViewSmall;
    /**
     * Raw screen coordinates at ACTION_DOWN; drag offsets are measured from them.
     */
    private int lastX;
    private int lastY;
    /**
     * Last position passed to update while dragging; ACTION_UP copies dy into mScreenY.
     */
    private int dx,dy;

    @SuppressLint("StaticFieldLeak")
    private static TwFloatView mInstance;

    /**
     * The instance is created on the first call; the static field then keeps it, and the Activity
     * it stores, alive.
     */
    public static TwFloatView getInstance() {
        if (mInstance == null)
            mInstance = new TwFloatView();
        return mInstance;
    }

    private View mFloatLayout;
    private ImageButton mFloatView;
    private GameEventBean gameEventBean;


    public void startFloatView(Activity context) {
        mContext = context;
        initView();
        startTimer();
    }

    private void initView() {
        // The layout, the view id and the drawable are looked up by name through TwUtils.addRInfo.
        mFloatLayout = LayoutInflater.from(mContext).inflate(TwUtils.addRInfo("layout", "eltator_service_floatwindow"), null, false);
        mFloatView = mFloatLayout.findViewById(TwUtils.addRInfo("id", "img_floatwindows"));
        mFloatView.setBackgroundResource(TwUtils.addRInfo("drawable", getFloatNormal()));

        ViewGroup decorView = (ViewGroup) mContext.getWindow().getDecorView();
        // The decor view's first child anchors showAtLocation; showPop does nothing while it is
        // null.
        mParentView = decorView.getChildAt(0);

        this.mFloatView.setOnTouchListener(this);

        mFloatView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LogReportUtils.getDefault().onIntervalReport("150");
                // The dialog opens only while mIsFloatViewSmall is false; gameEventBean is still
                // null if initHongBao has not answered.
                if (!mIsFloatViewSmall) {
                    TwUserCenterDialog twUserCenterDialog = new TwUserCenterDialog();
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("gameEventBean", gameEventBean);
                    twUserCenterDialog.setArguments(bundle);
                    twUserCenterDialog.show(mContext.getFragmentManager(), "twUserCenterDialog");
                }
            }
        });
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setContentView(mFloatLayout);

        setLayoutInScreenEnable(true);

        showPop();
    }

    /**
     * Writes PopupWindow's private mLayoutInScreen field by reflection on Android 5.0 and later;
     * if the field is missing or cannot be written, the error is only printed.
     */
    public void setLayoutInScreenEnable(boolean enable) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Android 5.0+
            try {
                Field mLayoutInScreen = PopupWindow.class.getDeclaredField("mLayoutInScreen");
                mLayoutInScreen.setAccessible(enable);
                mLayoutInScreen.set(this, enable);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            }
        }
    }

    private void startTimer() {
        mIsFloatSmall = false;
        mCnt = 0;
        if (mTimer != null) {
            mTimer.cancel();
        }
        mTimer = new Timer();
        // The task is also kept in mTimerTask so that cancelTimer can cancel it; it runs at once
        // and then every 100 ms on the timer thread.
        mTimer.schedule(mTimerTask = new TimerTask() {
            @Override
            public void run() {
                mCnt++;
                // From tick 28 on, a touch down restores the normal icon.
                if (mCnt == 28) {
                    mIsFloatSmall = true;
                }

                if (mCnt >= 30) {
                    // Views must be changed on the UI thread, so the icon swap and the move are
                    // posted to mFloatView.
                    mFloatView.post(new Runnable() {
                        @Override
                        public void run() {
                            mFloatView.setBackgroundResource(TwUtils.addRInfo("drawable", getFloatSmall()));
                            if (isPopInRight) {
                                getContentView().measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

                                // On the right side the popup moves to x equal to the real screen
                                // width and keeps mScreenY; the content is measured first because
                                // its icon has just changed.
                                update(TwUtils.getRealScreenWidth(mContext), mScreenY, -1, -1);
                            }
                        }
                    });
                    // Cancelling here stops further ticks, so the swap runs once for each
                    // startTimer.
                    cancelTimer();
                }
            }
        }, 0, 100);
    }

    private void cancelTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        if (mTimerTask != null) {
            mTimerTask.cancel();
            mTimerTask = null;
        }
        mCnt = 0;
    }

    public void onDestroyFloatView() {
        // Nothing happens if startFloatView was never called, since mContext is then still null.
        if (mContext != null) {

            if (this.isShowing()){
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            //需要将popwindow消失放到主线程执行
                            TwFloatView.this.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
            cancelTimer();
        }


    }

    public void showPop() {
        Log.i("eltator", "showPop");
        // A missing anchor or an already showing popup makes this call do nothing.
        if (mParentView == null || isShowing()) {
            return;
        }
        //显示在哪一边
        String floatViewState = TWHttpUtils.getStringFromMateData(mContext, "FLOATVIEWSTATE");
        // "top" gives y 0, "bottom" the screen height, and anything else half of it, e.g. 1920
        // gives 960; dy is set to match, so an ACTION_UP with no move keeps this height.
        if (floatViewState.contains("top")) {
            mScreenY = 0;
            dy = 0;
        } else if (floatViewState.contains("bottom")) {
            mScreenY = TwUtils.getScreenHeight(mContext);
            dy = mScreenY;
        } else {
            mScreenY = TwUtils.getScreenHeight(mContext) / 2;
            dy = mScreenY;
        }

        // A "right" setting anchors x at the real screen width; otherwise x is 0.
        if (floatViewState.contains("right")) {
            mScreenX = TwUtils.getRealScreenWidth(mContext);

            isPopInRight = true;
        } else {
            mScreenX = 0;
            isPopInRight = false;
        }
        showAtLocation(mParentView, Gravity.LEFT | Gravity.TOP, mScreenX, mScreenY);
    }

    public void initHongBao() {
        String uName = "";
        // Both request values fall back to an empty string when there is no user or the field is
        // empty.
        if (TWSDK.getInstance().getUser() != null && !TextUtils.isEmpty(TWSDK.getInstance().getUser().getUsername())) {
            uName = TWSDK.getInstance().getUser().getUsername();
        }
        String token = "";
        if (TWSDK.getInstance().getUser() != null && !TextUtils.isEmpty(TWSDK.getInstance().getUser().getToken())){
            token = TWSDK.getInstance().getUser().getToken();
        }
        //请求活动接口
        TwHttpUtils.getInstance().postBASE_URL().addDo("gameEvent")
                .addParams("uname", uName)
                .addParams("phpsessid", token)
                .build().execute(new Callback<GameEventBean>(GameEventBean.class) {

            @Override
            protected void onError(int code, String message) {
            }

            @Override
            protected void onNext(GameEventBean data) {
                // The bean is stored before the status check, so a tap passes it on even when the
                // event is off.
                gameEventBean = data;
                if (mFloatView == null || !data.getData().getEventInfo().isStatus())
                    return;

                // Glide loads the event icon into the button at 55 dp square, only for an active
                // event; request errors are ignored.
                Glide.with(mContext)
                        .load(data.getData().getEventInfo().getIcon())
                        .override(DisplayUtil.dip2px(mContext, 55), DisplayUtil.dip2px(mContext, 55))
                        .fitCenter()
                        .into(mFloatView);
            }
        });
    }

    public void onPause() {
        if (mFloatView != null) {
            mFloatView.setVisibility(View.INVISIBLE);
        }
    }

    public void onResume() {
        // The button reappears only when a user is set, unlike resumePop, which shows it in any
        // case.
        if (TWSDK.getInstance().getUser() != null && mFloatView != null) {
            mFloatView.setVisibility(View.VISIBLE);
        }
    }

    public void resumePop() {
        if (mFloatView != null) {
            mFloatView.setVisibility(View.VISIBLE);
        }
    }

    public void ondismiss() {
        if (mFloatView != null) {
            mFloatView.setVisibility(View.INVISIBLE);
        }
    }


    public String getFloatNormal() {
        // The single & evaluates both sides; the eltator icon is chosen only when isEltator is true
        // and gEltatorLogo is not "1".
        if (TwConnectSDK.isEltator() & !"1".equals(TwBaseInfo.gEltatorLogo)) {
            return "eltator_toolbar_normalbtn";
        } else {
            return "eltator_toolbar_normalbtn_qudao";
        }
    }

    /**
     * Drawable names for the shrunk icon, chosen by the same test as getFloatNormal.
     */
    public String getFloatSmall() {
        if (TwConnectSDK.isEltator() & !"1".equals(TwBaseInfo.gEltatorLogo)) {
            return "eltator_toolbar_normalbtn_left";
        } else {
            return "eltator_toolbar_normalbtn_left_qudao";
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Any touch stops the shrink timer; ACTION_UP starts it again.
                cancelTimer();
                lastX = (int) event.getRawX();
                lastY = (int) event.getRawY();

                // Returning true for a down on a shrunk button keeps that touch from the view's
                // own handling, so it restores the normal icon instead of opening the dialog.
                if (mIsFloatSmall) {
                    mFloatView.setBackgroundResource(TwUtils.addRInfo("drawable", getFloatNormal()));
                    mIsFloatViewSmall = false;
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // On the right, mScreenX is the screen width, so the button's width is taken off,
                // e.g. 1080 + (-20) - 150 = 910.
                dx = (int) event.getRawX() - lastX + mScreenX;
                if (isPopInRight) {
                    dx -= getContentView().getWidth();
                }
                dy = (int) event.getRawY() - lastY + mScreenY;
                update(dx, dy, -1, -1);
                break;
            case MotionEvent.ACTION_UP:
                // This keeps dy from the last move; mScreenX is left for floatViewToGo to set.
                mScreenY = dy;
                startTimer();
                // A release within 10 pixels of the down point on both axes counts as a tap.
                int offsetX = (int) event.getRawX() - lastX;
                int offsetY = (int) event.getRawY() - lastY;
                if (Math.abs(offsetX) < 10 && Math.abs(offsetY) < 10) {
                    // Returning false lets the view's click handling run, so a tap opens the
                    // dialog.
                    return false;
                }
                floatViewToGo();
                return true;
            default:
                break;
        }
        return false;
    }
    public void floatViewToGo() {
        // Activity.isDestroyed exists from JELLY_BEAN_MR1 on, so it is called only on those
        // versions.
        if ( mFloatLayout == null
                || mContext == null
                || mContext.isFinishing()
                || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 &&
                 mContext.isDestroyed())) {
            return;
        }
        int[] location = new int[2]; //int 数组元素大小为 2
        getContentView().getLocationOnScreen(location);
        // The left edge is compared with half the real width, e.g. 600 against 1080 >> 1 = 540
        // sends the button to the right.
        if (location[0] < TwUtils.getRealScreenWidth(mContext) >> 1) {

            mScreenX = 0;
            update(0, mScreenY, -1, -1);
            isPopInRight = false;
        } else {
            // The content is measured, then its width is taken from the screen width, e.g. 1080 -
            // 150 puts the button's left at 930.
            getContentView().measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

            mScreenX = TwUtils.getRealScreenWidth(mContext);
            update(mScreenX - getContentView().getWidth(), mScreenY, -1, -1);
            isPopInRight = true;
        }
    }
}
