// Stand-in for the Geetest OneLogin SDK (com.geetest.onelogin), written for this project.
// Look of the carrier sign-in page. This stand-in shows no page, so the builder only accepts
// the settings; build() gives the config object passed to requestToken.
package com.geetest.onelogin.config;

import android.graphics.Typeface;

public class OneLoginThemeConfig {
    private OneLoginThemeConfig() {
    }

    public static class Builder {
        public Builder() {
        }

        public Builder setAuthBGImgPath(String authBGImgPath) {
            return this;
        }

        public Builder setStatusBar(int statusBarColor, UserInterfaceStyle style, boolean lightColor) {
            return this;
        }

        public Builder setAuthNavLayout(int navColor, int authNavHeight, boolean authNavTransparent, boolean authNavGone) {
            return this;
        }

        public Builder setAuthNavTextView(String navText, int navTextColor, int navTextSize, boolean navTextNormal,
                                          String navWebViewText, int navWebViewTextColor, int navWebViewTextSize) {
            return this;
        }

        public Builder setAuthNavReturnImgView(String navReturnImgPath, int width, int height, boolean returnImgHidden,
                                               int returnImgOffsetX) {
            return this;
        }

        public Builder setLogoImgView(String logoImgPath, int logoWidth, int logoHeight, boolean logoHidden,
                                      int logoOffsetY, int logoOffsetY_B, int logoOffsetX) {
            return this;
        }

        public Builder setNumberView(int numberColor, int numberSize, int numFieldOffsetY, int numFieldOffsetY_B,
                                     int numFieldOffsetX) {
            return this;
        }

        public Builder setSwitchView(String switchText, int switchColor, int switchSize, boolean switchAccHidden,
                                     int switchAccOffsetY, int switchOffsetY_B, int switchOffsetX) {
            return this;
        }

        public Builder setSwitchViewLayout(String switchImgPath, int switchWidth, int switchHeight) {
            return this;
        }

        public Builder setLogBtnLayout(String logBtnImgPath, String logBtnUncheckedImgPath, int logBtnWidth,
                                       int logBtnHeight, int logBtnOffsetY, int logBtnOffsetY_B, int logBtnOffsetX) {
            return this;
        }

        public Builder setLogBtnTextView(String loginButtonText, int loginButtonColor, int logBtnTextSize) {
            return this;
        }

        public Builder setLogBtnDisableIfUnChecked(boolean disable) {
            return this;
        }

        public Builder setSloganView(int sloganColor, int sloganSize, int sloganOffsetY, int sloganOffsetY_B,
                                     int sloganOffsetX) {
            return this;
        }

        public Builder setPrivacyLayout(int privacyLayoutWidth, int privacyOffsetY, int privacyOffsetY_B,
                                        int privacyOffsetX, boolean isUseNormalWebActivity) {
            return this;
        }

        public Builder setPrivacyCheckBox(String unCheckedImgPath, String checkedImgPath, boolean privacyState,
                                          int width, int height, int offsetY) {
            return this;
        }

        public Builder setPrivacyClauseView(int baseClauseColor, int clauseColor, int privacyClauseTextSize) {
            return this;
        }

        public Builder setPrivacyClauseViewTypeface(Typeface privacyClauseBaseTypeface, Typeface privacyClauseTypeface) {
            return this;
        }

        public Builder setPrivacyClauseTextStrings(String... texts) {
            return this;
        }

        public Builder setPrivacyAddFrenchQuotes(boolean addFrenchQuotes) {
            return this;
        }

        public Builder setProtocolShakeStyle(ProtocolShakeStyle style) {
            return this;
        }

        /**
         * The object carries none of the values given to the builder, so no setting changes any
         * behaviour. In the OneLogin SDK, this config holds those values and styles the carrier
         * sign-in page.
         */
        public OneLoginThemeConfig build() {
            return new OneLoginThemeConfig();
        }
    }
}
