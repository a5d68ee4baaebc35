/* Stand-in for Geetest's OneLogin SDK custom-view config (see com.geetest.onelogin.OneLoginHelper). */
package com.geetest.onelogin.config;

import android.view.View;

public class AuthRegisterViewConfig {
    private final View mView;

    private AuthRegisterViewConfig(View view) {
        mView = view;
    }

    public View getView() {
        return mView;
    }

    public static class Builder {
        private View mView;

        public Builder setView(View view) {
            mView = view;
            return this;
        }

        /**
         * The root view id is ignored here, unlike the SDK, which places the view by it.
         */
        public Builder setRootViewId(int rootViewId) {
            return this;
        }

        public AuthRegisterViewConfig build() {
            return new AuthRegisterViewConfig(mView);
        }
    }
}
