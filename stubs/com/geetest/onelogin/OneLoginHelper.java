/*
 * Stand-in for Geetest's OneLogin SDK (com.geetest.onelogin), a carrier sign-in service that is
 * served only as an Android .aar and needs a mobile carrier's network. It keeps the calls that
 * TwOneLoginHelper makes: init, pre-fetch of the masked number, and an auth page
 * (OneLoginAuthActivity) that issues a fresh token.
 */
package com.geetest.onelogin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.geetest.onelogin.config.AuthRegisterViewConfig;
import com.geetest.onelogin.config.OneLoginThemeConfig;
import com.geetest.onelogin.listener.AbstractOneLoginListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class OneLoginHelper {
    private static final OneLoginHelper sInstance = new OneLoginHelper();
    /** The number of this device's SIM card, as the carrier knows it. */
    public static String sDeviceNumber = "13812345678";
    private Context mContext;
    private String mAppId;
    private boolean mPreGetTokenValid;
    final Map<String, AuthRegisterViewConfig> mViewConfigs = new LinkedHashMap<>();
    OneLoginThemeConfig mThemeConfig;
    AbstractOneLoginListener mListener;
    Activity mAuthActivity;

    public static OneLoginHelper with() {
        return sInstance;
    }

    /**
     * Ignored here, while the real SDK turns its log output on or off.
     */
    public OneLoginHelper setLogEnable(boolean enable) {
        return this;
    }

    public void init(Context context, String appid) {
        mContext = context.getApplicationContext();
        mAppId = TextUtils.isEmpty(appid) ? null : appid;
        mPreGetTokenValid = false;
    }

    public boolean isInitSuccess() {
        return mAppId != null;
    }

    public boolean isPreGetTokenResultValidate() {
        return mPreGetTokenValid;
    }

    /**
     * The result is delivered synchronously and the timeout is ignored, while the real SDK waits
     * on the carrier network.
     */
    public void preGetToken(String appid, int timeout, AbstractOneLoginListener listener) {
        if (isInitSuccess() && mAppId.equals(appid)) {
            mPreGetTokenValid = true;
            listener.onResult(json("status", 200, "number", maskedNumber()));
        } else {
            listener.onResult(json("status", 500, "metadata", json("error_data", "not initialised with app id " + appid)));
        }
    }

    public void addOneLoginRegisterViewConfig(String key, AuthRegisterViewConfig config) {
        mViewConfigs.put(key, config);
    }

    public void requestToken(OneLoginThemeConfig themeConfig, AbstractOneLoginListener listener) {
        mThemeConfig = themeConfig;
        mListener = listener;
        mContext.startActivity(new Intent(mContext, OneLoginAuthActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public void dismissAuthActivity() {
        if (mAuthActivity != null) {
            mAuthActivity.finish();
            mAuthActivity = null;
        }
    }

    String maskedNumber() {
        return sDeviceNumber.substring(0, 3) + "****" + sDeviceNumber.substring(7);
    }

    /** The login button: a token is issued from the pre-fetch, which is then used up. */
    void login(boolean privacyChecked) {
        if (!privacyChecked) {
            mListener.onResult(json("status", 500, "metadata", json("error_data", "privacy terms not agreed")));
            return;
        }
        mPreGetTokenValid = false;
        mListener.onResult(json("status", 200, "process_id", UUID.randomUUID().toString(),
                "token", UUID.randomUUID().toString(), "authcode", UUID.randomUUID().toString()));
    }

    private static JSONObject json(Object... keysAndValues) {
        JSONObject object = new JSONObject();
        try {
            for (int i = 0; i < keysAndValues.length; i += 2) {
                object.put((String) keysAndValues[i], keysAndValues[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return object;
    }
}
