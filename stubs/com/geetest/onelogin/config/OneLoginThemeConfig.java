/*
 * Stand-in for Geetest's OneLogin SDK theme (see com.geetest.onelogin.OneLoginHelper): it takes the
 * setters TwOneLoginHelper calls and keeps only what the stand-in's auth page uses.
 */
package com.geetest.onelogin.config;

/**
 * Keeps only the privacy checkbox state, and every other setter ignores its arguments, so the auth
 * page takes no layout, colour, image or text from the theme, unlike the SDK's, which is styled by
 * them.
 */
public class OneLoginThemeConfig {
    private final boolean mPrivacyState;

    private OneLoginThemeConfig(boolean privacyState) {
        mPrivacyState = privacyState;
    }

    public boolean isPrivacyState() {
        return mPrivacyState;
    }

    public static class Builder {
        private boolean mPrivacyState;

        public Builder setDialogTheme(boolean isDialog, int width, int height, int x, int y, boolean isBottom, boolean isWebViewDialog) {
            return this;
        }

        public Builder setAuthBGImgPath(String path) {
            return this;
        }

        public Builder setAuthNavLayout(int color, int height, boolean isTransparent, boolean isHidden) {
            return this;
        }

        public Builder setLogoImgView(String path, int width, int height, boolean isHidden, int offsetY, int offsetBottomY, int offsetX) {
            return this;
        }

        public Builder setNumberView(int color, int size, int offsetY, int offsetBottomY, int offsetX) {
            return this;
        }

        public Builder setSloganView(int color, int size, int offsetY, int offsetBottomY, int offsetX) {
            return this;
        }

        public Builder setLogBtnLayout(String path, int width, int height, int offsetY, int offsetBottomY, int offsetX) {
            return this;
        }

        public Builder setLogBtnTextView(String text, int color, int size) {
            return this;
        }

        public Builder setSwitchView(String text, int color, int size, boolean isHidden, int offsetY, int offsetBottomY, int offsetX) {
            return this;
        }

        public Builder setSwitchViewLayout(String path, int width, int height) {
            return this;
        }

        public Builder setPrivacyLayout(int width, int offsetY, int offsetBottomY, int offsetX, boolean isCenter) {
            return this;
        }

        public Builder setPrivacyCheckBox(String uncheckedPath, String checkedPath, boolean privacyState, int width, int height) {
            mPrivacyState = privacyState;
            return this;
        }

        public Builder setPrivacyClauseView(int baseColor, int clauseColor, int size) {
            return this;
        }

        public Builder setPrivacyTextView(String launch, String and, String and2, String end) {
            return this;
        }

        public Builder setPrivacyClauseText(String name1, String url1, String name2, String url2, String name3, String url3) {
            return this;
        }

        public OneLoginThemeConfig build() {
            return new OneLoginThemeConfig(mPrivacyState);
        }
    }
}
