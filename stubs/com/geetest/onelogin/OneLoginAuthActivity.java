/*
 * Stand-in for the auth page of Geetest's OneLogin SDK (see OneLoginHelper): the registered custom
 * views, the masked number, the privacy checkbox, and the login, switch and back buttons.
 */
package com.geetest.onelogin;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.geetest.onelogin.config.AuthRegisterViewConfig;

/**
 * Lays the registered views, masked number, privacy checkbox and three buttons in one plain
 * vertical list, ignoring the theme's layout, unlike the SDK's auth page, which places and styles
 * these from the theme config.
 */
public class OneLoginAuthActivity extends Activity implements View.OnClickListener {
    private CheckBox mPrivacy;
    private Button mLogin;
    private Button mSwitch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        OneLoginHelper helper = OneLoginHelper.with();
        helper.mAuthActivity = this;
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        for (AuthRegisterViewConfig config : helper.mViewConfigs.values()) {
            root.addView(config.getView());
        }
        TextView number = new TextView(this);
        number.setText(helper.maskedNumber());
        root.addView(number);
        mPrivacy = new CheckBox(this);
        mPrivacy.setText("同意服务条款");
        mPrivacy.setChecked(helper.mThemeConfig.isPrivacyState());
        root.addView(mPrivacy);
        mLogin = addButton(root, "一键登录");
        mSwitch = addButton(root, "其他手机号码登录");
        addButton(root, "返回");
        setContentView(root);
        helper.mListener.onAuthActivityCreate(this);
    }

    private Button addButton(LinearLayout root, String text) {
        Button button = new Button(this);
        button.setText(text);
        button.setOnClickListener(this);
        root.addView(button);
        return button;
    }

    @Override
    public void onClick(View v) {
        OneLoginHelper helper = OneLoginHelper.with();
        if (v == mLogin) {
            helper.login(mPrivacy.isChecked());
        } else if (v == mSwitch) {
            helper.mListener.onSwitchButtonClick();
        } else {
            helper.mListener.onBackButtonClick();
        }
    }
}
