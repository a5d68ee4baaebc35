/* Stand-in for Geetest's OneLogin SDK listener (see com.geetest.onelogin.OneLoginHelper). */
package com.geetest.onelogin.listener;

import android.app.Activity;

import org.json.JSONObject;

public abstract class AbstractOneLoginListener {
    public abstract void onResult(JSONObject jsonObject);

    public void onAuthActivityCreate(Activity activity) {
    }

    public void onSwitchButtonClick() {
    }

    public void onBackButtonClick() {
    }
}
