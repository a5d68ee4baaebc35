/*
 * Wraps the OneLoginHelper one-click login library behind the AbstractOneLoginHelper contract,
 * reached through a lazily created shared instance. init stores the app id that preGetToken later
 * hands to the library. preGetToken reports the pre-fetched number or a failure to the registered
 * listener. requestToken checks that init succeeded and that the pre-fetch result is still valid,
 * then scales a 290 x 300 dp design to the screen, registers the custom logo and link views, and
 * opens the auth dialog. Every result and button click goes to the one listener, and each call to
 * it is skipped when none is set, so callers run init, then preGetToken, then requestToken.
 */
package com.eltator.onelogin;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.geetest.onelogin.OneLoginHelper;
import com.geetest.onelogin.config.AuthRegisterViewConfig;
import com.geetest.onelogin.config.OneLoginThemeConfig;
import com.geetest.onelogin.listener.AbstractOneLoginListener;
import com.eltator.gamesdk.onelogin.AbstractOneLoginHelper;
import com.eltator.gamesdk.onelogin.AbstractTwOneLoginListener;
import com.eltator.gamesdk.utils.TwUtils;

import org.json.JSONObject;

/**
 * Keeps the app id and listener as instance fields, so every caller that goes through getInstance
 * shares them.
 */
public class TwOneLoginHelper extends AbstractOneLoginHelper {

    /**
     * volatile is needed for the double-checked locking in getInstance: without it another thread
     * could see the field as non-null before the constructor's writes are visible.
     */
    private static volatile TwOneLoginHelper sOneLoginHelper;
    /**
     * Stays null until init runs; preGetToken passes whatever is stored here to the library.
     */
    private String mAppid;

    /**
     * May be null; every use checks it first. Only the most recent listener is kept.
     */
    private AbstractTwOneLoginListener mAbstractTwOneLoginListener;

    /**
     * The outer check skips the lock once the instance exists, and the inner check stops two
     * threads that both saw null from each creating an instance.
     */
    public static TwOneLoginHelper getInstance() {
        if (sOneLoginHelper == null) {
            synchronized (TwOneLoginHelper.class) {
                if (sOneLoginHelper == null) {
                    sOneLoginHelper = new TwOneLoginHelper();
                }
            }
        }
        return sOneLoginHelper;
    }

    @Override
    public void setAbstractTwOneLoginListener(AbstractTwOneLoginListener listener) {
        mAbstractTwOneLoginListener = listener;
    }

    /**
     * Initializes the one-click login service with logging enabled.
     *
     * @param context the context used to initialize the service
     * @param appid   the app id of the one-click login service
     */
    @Override
    public void init(final Context context, final String appid) {
        Log.e("eltator", "init appid = " + appid);
        // The id is stored only after the library init call returns, and library logging is
        // switched on here.
        OneLoginHelper.with().setLogEnable(true).init(context, appid);
        mAppid = appid;
    }

    /**
     * Multiplies by density and adds half a pixel before truncating, which rounds positive values
     * to the nearest px. 65 dp times a ratio of 0.997 at density 3 gives 194.4 + 0.5 = 194.9,
     * returned as 194.
     */
    public int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Adds half a dp after dividing and truncates, which rounds to the nearest dp. 864 px at
     * density 3 gives 864 / 3 + 0.5 = 288.5, returned as 288.
     */
    public int px2dpi(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * 初始化自定义布局
     */
    private void initCustomView(Activity activity, float heightRatio, boolean isHiddenRegister) {
        //设置LOGO
        int logoLayoutId = TwUtils.addRInfo("layout", "eltator_dialog_one_key_logo");

        // The view is inflated without a parent, so its layout params are built by hand below
        // rather than taken from the layout file.
        RelativeLayout viewLogo = (RelativeLayout) activity.getLayoutInflater().inflate(logoLayoutId, null);
        // The logo height and the custom block's top margin are design dp values scaled by
        // heightRatio, then converted to px.
        LayoutParams layoutParamsLogo = new LayoutParams(LayoutParams.MATCH_PARENT, dip2px(activity, 65 * heightRatio));
        layoutParamsLogo.addRule(RelativeLayout.CENTER_HORIZONTAL);
        viewLogo.setLayoutParams(layoutParamsLogo);

        AuthRegisterViewConfig registerViewConfigLogo = new AuthRegisterViewConfig.Builder()
                .setView(viewLogo)
                .setRootViewId(0)
                .build();

        // Registered by name with root view id 0; requestToken calls this method before it asks
        // the library to show the dialog.
        OneLoginHelper.with().addOneLoginRegisterViewConfig("viewLogo", registerViewConfigLogo);

        int customLayoutId = TwUtils.addRInfo("layout", "eltator_dialog_one_key_custom");

        RelativeLayout relativeLayoutCustomView = (RelativeLayout) activity.getLayoutInflater().inflate(customLayoutId, null);
        LayoutParams layoutParamsOther = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // A heightRatio of 0.997 gives about 273.2 dp, which is 820 px at density 3, pushing the
        // link block below the built-in button area.
        layoutParamsOther.setMargins(0, dip2px(activity, 274 * heightRatio), 0, 0);
        layoutParamsOther.addRule(RelativeLayout.CENTER_HORIZONTAL);
        relativeLayoutCustomView.setLayoutParams(layoutParamsOther);
        // Both the register block and its divider line are set GONE so they take no space; the
        // register click listener below is still attached to the hidden view.
        if (isHiddenRegister) {
            View viewOneRegisterParent = relativeLayoutCustomView.findViewById(TwUtils.addRInfo("id", "eltator_one_register_parent"));
            viewOneRegisterParent.setVisibility(View.GONE);
            View viewCenterLine = relativeLayoutCustomView.findViewById(TwUtils.addRInfo("id", "center_line"));
            viewCenterLine.setVisibility(View.GONE);
        }
        View viewAccountLogin = relativeLayoutCustomView.findViewById(TwUtils.addRInfo("id", "eltator_account_login"));
        viewAccountLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each link first closes the auth dialog and then tells the listener which flow to
                // open next.
                OneLoginHelper.with().dismissAuthActivity();
                if (mAbstractTwOneLoginListener != null) {
                    mAbstractTwOneLoginListener.gotoAccountLogin();
                }
            }
        });
        View viewOneRegister = relativeLayoutCustomView.findViewById(TwUtils.addRInfo("id", "eltator_one_register"));
        viewOneRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OneLoginHelper.with().dismissAuthActivity();
                if (mAbstractTwOneLoginListener != null) {
                    mAbstractTwOneLoginListener.gotoRegister();
                }
            }
        });

        AuthRegisterViewConfig authRegisterViewConfigOrderLogin = new AuthRegisterViewConfig.Builder()
                .setView(relativeLayoutCustomView)
                .setRootViewId(0)
                .build();
        OneLoginHelper.with().addOneLoginRegisterViewConfig("orderLogin", authRegisterViewConfigOrderLogin);
    }

    @Override
    public void preGetToken() {
        // A plain pre-fetch is flagged as not part of a token request, and the flag is handed back
        // unchanged in the success callback.
        preGetToken(false);
    }

    @Override
    public void preGetToken(final boolean isRequestToken) {
        OneLoginHelper.with().preGetToken(mAppid, 5000, new AbstractOneLoginListener() {
            @Override
            public void onResult(JSONObject jsonObject) {
                Log.e("eltator", "预取号 = " + jsonObject.toString());
                int status = jsonObject.optInt("status");
                // Status 200 means the number was fetched, and it is read from the number field.
                // Any other status is passed on together with the error_data text taken from the
                // metadata object.
                if (status == 200) {
                    String phone = jsonObject.optString("number");
                    if (mAbstractTwOneLoginListener != null) {
                        mAbstractTwOneLoginListener.onPreGetTokenSuccess(phone, isRequestToken);
                    }
                } else {
                    if (mAbstractTwOneLoginListener != null) {
                        mAbstractTwOneLoginListener.onPreGetTokenFail(status, jsonObject.optJSONObject("metadata").optString("error_data"));
                    }
                }
            }
        });
    }

    /**
     * 拉起一键登陆弹窗
     */
    @Override
    public void requestToken(final Activity activity, final boolean isHiddenRegister) {
        // Supplies a fixed agreement page for the privacy clause link and delegates to the
        // three-argument overload.
        String agreementUrl = "http://www.game-portal.example/app/xieyi.html";
        requestToken(activity, agreementUrl, isHiddenRegister);
    }

    @Override
    public void requestToken(final Activity activity, String agreementUrl, final boolean isHiddenRegister) {
        // The checks run in order. A failed init reports -1 and stops. A stale pre-fetch reports
        // -2, then starts a fresh pre-fetch flagged as part of a token request, so the listener
        // can tell it apart from a plain pre-fetch.
        if (!OneLoginHelper.with().isInitSuccess()) {
            if (mAbstractTwOneLoginListener != null) {
                mAbstractTwOneLoginListener.onRequestTokenFail(-1, "初始化失败");
            }
            return;
        }
        if (!OneLoginHelper.with().isPreGetTokenResultValidate()) {
            if (mAbstractTwOneLoginListener != null) {
                mAbstractTwOneLoginListener.onRequestTokenFail(-2, "预取号已过期");
            }
            preGetToken(true);
            return;
        }
        // Design size in dp that every scaled theme value below is measured against.
        float oldWidth = 290;
        float oldHeight = 300;
        int dialogWidth;
        int dialogHeight;
        // Sizes come from the width in portrait and the height in landscape, normally the shorter
        // side, at 80% and 83% of it. A 1080 px side at density 2.75 gives 864 / 2.75 + 0.5 =
        // 314.7, returned as 314 dp wide, and 896.4 / 2.75 + 0.5 = 326.5, returned as 326 dp high.
        if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            DisplayMetrics dm = activity.getResources().getDisplayMetrics();
            dialogWidth = px2dpi(activity, (float) (dm.widthPixels * 0.8));
            dialogHeight = px2dpi(activity, (float) (dm.widthPixels * 0.83));
        } else {
            DisplayMetrics dm = activity.getResources().getDisplayMetrics();
            dialogWidth = px2dpi(activity, (float) (dm.heightPixels * 0.8));
            dialogHeight = px2dpi(activity, (float) (dm.heightPixels * 0.83));
        }
        // Ratios of the dialog to the 290 x 300 dp design size. Every size and offset in the theme
        // and custom views is a design value times one of them. dialogWidth is an int but oldWidth
        // is a float, so this is float division. Example: a 1080 px short side at density 3 gives
        // 288 x 299 dp, so the ratios are about 0.993 and 0.997.
        float widthRatio = dialogWidth / oldWidth;
        float heightRatio = dialogHeight / oldHeight;
        Log.e("eltator", "一键登录弹窗 dialogWidth = "+dialogWidth + " dialogHeight = "+ dialogHeight + "widthRatio = "+widthRatio + "  heightRatio = "+heightRatio);
        // 初始化自定义布局
        initCustomView(activity, heightRatio, isHiddenRegister);
        //这里是设置自定义样式的页面
        OneLoginThemeConfig config = new OneLoginThemeConfig.Builder()
                //设置自定义窗口的dialog
                .setDialogTheme(true, dialogWidth, dialogHeight, 0, 0, false, false)
                .setAuthBGImgPath("eltator_one_login_bg")
                .setAuthNavLayout(Color.parseColor("#00000000"), 70, true, true)
                .setLogoImgView("eltator_logo_bar", dialogWidth, 70, true, 0, 0, 0)
                .setNumberView(Color.parseColor("#333333"), 22, (int) (80 * heightRatio), 0, 0)
                .setSloganView(Color.parseColor("#D2D2D2"), 10, (int) (112 * heightRatio), 0, 0)
                .setLogBtnLayout("eltator_shape_all_round", (int) (230 * widthRatio), (int) (36 * heightRatio), (int) (145 * heightRatio), 0, 0)
                .setLogBtnTextView("本机号码一键登录", Color.parseColor("#FFFFFF"), 15)
                .setSwitchView("其他手机号码登录", Color.parseColor("#ffcb1a"), 15, false, (int) (195 * heightRatio), 0, 0)
                .setSwitchViewLayout("eltator_shape_border_round", (int) (230 * widthRatio), (int) (36 * heightRatio))
                .setPrivacyLayout((int) (265 * widthRatio), (int) (242 * heightRatio), 0, 0, true)
                .setPrivacyCheckBox("eltator_checkbox_gray_false", "eltator_checkbox_gray_true", true, 9, 9)
                .setPrivacyClauseView(Color.parseColor("#CCCCCC"), Color.parseColor("#FFA444"), 10)
                .setPrivacyTextView("我已阅读并同意", "和", "", "")
                .setPrivacyClauseText("用户协议及隐私政策", agreementUrl, "", "", "", "")
                .build();

        // Font sizes and the 70 dp nav and logo bars in the theme above are not scaled; only
        // offsets and button and privacy sizes use the ratios.
        OneLoginHelper.with().requestToken(config, new AbstractOneLoginListener() {
            @Override
            public void onResult(JSONObject jsonObject) {
                // The dialog is closed before the result is dispatched, whatever the status. Any
                // status other than 200 is reported with an empty message. On success, process_id,
                // token and authcode are passed to the listener as they were read.
                OneLoginHelper.with().dismissAuthActivity();
                int statusResult = jsonObject.optInt("status");
                if (statusResult != 200) {
                    if (mAbstractTwOneLoginListener != null) {
                        mAbstractTwOneLoginListener.onRequestTokenFail(statusResult, "");
                    }
                } else {
                    String processId = jsonObject.optString("process_id");
                    String token = jsonObject.optString("token");
                    String authcode = jsonObject.optString("authcode");
                    if (mAbstractTwOneLoginListener != null) {
                        mAbstractTwOneLoginListener.onRequestTokenSuccess(processId, token, authcode);
                    }
                }
            }

            @Override
            public void onAuthActivityCreate(Activity activity) {
                // Sets the full-screen window flag on the library's auth activity as soon as it
                // exists, then notifies the listener.
                super.onAuthActivityCreate(activity);
                //授权页全屏
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                if (mAbstractTwOneLoginListener != null) {
                    mAbstractTwOneLoginListener.onAuthActivityCreate();
                }
            }

            @Override
            public void onSwitchButtonClick() {
                super.onSwitchButtonClick();
                // The switch button and the back button behave the same way: both close the dialog
                // and send the user to gotoOrderPhoneLogin instead of simply ending the login.
                OneLoginHelper.with().dismissAuthActivity();
                if (mAbstractTwOneLoginListener != null) {
                    mAbstractTwOneLoginListener.gotoOrderPhoneLogin();
                }
            }

            @Override
            public void onBackButtonClick() {
                super.onBackButtonClick();
                OneLoginHelper.with().dismissAuthActivity();
                if (mAbstractTwOneLoginListener != null) {
                    mAbstractTwOneLoginListener.gotoOrderPhoneLogin();
                }
            }
        });
    }
}
