// Stand-in for the Aliyun number authentication SDK, one-click login (com.mobile.auth.gatewayauth), not
// served by the registry: the look of the auth page,
// kept as set (values, by setter name without "set").
package com.mobile.auth.gatewayauth;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

public class AuthUIConfig {
    public final Map<String, Object> values;

    private AuthUIConfig(Map<String, Object> values) {
        this.values = values;
    }

    public static class Builder {
        private final Map<String, Object> values = new LinkedHashMap<>();

        /**
         * Unlike the SDK's own AuthUIConfig, which holds each setting in a field of its own, this
         * stub only records the call. The key is the setter name minus its first three letters, so
         * setLogBtnText("Login") stores "Login" under LogBtnText, and a two-argument setter such
         * as setAppPrivacyOne stores a two-item list. Calling a setter again replaces the value
         * but keeps its first position in the map.
         */
        private Builder put(String setter, Object value) {
            values.put(setter.substring(3), value);
            return this;
        }

        public Builder setAppPrivacyOne(String a, String b) {
            return put("setAppPrivacyOne", Arrays.asList(a, b));
        }

        public Builder setAppPrivacyTwo(String a, String b) {
            return put("setAppPrivacyTwo", Arrays.asList(a, b));
        }

        public Builder setAuthPageActIn(String a, String b) {
            return put("setAuthPageActIn", Arrays.asList(a, b));
        }

        public Builder setAuthPageActOut(String a, String b) {
            return put("setAuthPageActOut", Arrays.asList(a, b));
        }

        public Builder setCheckedImgPath(String value) {
            return put("setCheckedImgPath", value);
        }

        public Builder setLogBtnBackgroundPath(String value) {
            return put("setLogBtnBackgroundPath", value);
        }

        public Builder setLogBtnText(String value) {
            return put("setLogBtnText", value);
        }

        public Builder setPageBackgroundPath(String value) {
            return put("setPageBackgroundPath", value);
        }

        public Builder setPrivacyBefore(String value) {
            return put("setPrivacyBefore", value);
        }

        public Builder setSloganText(String value) {
            return put("setSloganText", value);
        }

        public Builder setUncheckedImgPath(String value) {
            return put("setUncheckedImgPath", value);
        }

        public Builder setVendorPrivacyPrefix(String value) {
            return put("setVendorPrivacyPrefix", value);
        }

        public Builder setVendorPrivacySuffix(String value) {
            return put("setVendorPrivacySuffix", value);
        }

        public Builder setDialogBottom(boolean value) {
            return put("setDialogBottom", value);
        }

        public Builder setLogBtnToastHidden(boolean value) {
            return put("setLogBtnToastHidden", value);
        }

        public Builder setLogoHidden(boolean value) {
            return put("setLogoHidden", value);
        }

        public Builder setNavHidden(boolean value) {
            return put("setNavHidden", value);
        }

        public Builder setNavReturnHidden(boolean value) {
            return put("setNavReturnHidden", value);
        }

        public Builder setPrivacyState(boolean value) {
            return put("setPrivacyState", value);
        }

        public Builder setStatusBarHidden(boolean value) {
            return put("setStatusBarHidden", value);
        }

        public Builder setSwitchAccHidden(boolean value) {
            return put("setSwitchAccHidden", value);
        }

        public Builder setAppPrivacyColor(int a, int b) {
            return put("setAppPrivacyColor", Arrays.asList(a, b));
        }

        public Builder setDialogAlpha(float value) {
            return put("setDialogAlpha", value);
        }

        public Builder setPrivacyConectTexts(String[] value) {
            return put("setPrivacyConectTexts", value == null ? null : Arrays.asList(value));
        }

        public Builder setCheckBoxHeight(int value) {
            return put("setCheckBoxHeight", value);
        }

        public Builder setCheckBoxWidth(int value) {
            return put("setCheckBoxWidth", value);
        }

        public Builder setDialogHeight(int value) {
            return put("setDialogHeight", value);
        }

        public Builder setDialogWidth(int value) {
            return put("setDialogWidth", value);
        }

        public Builder setDialogOffsetX(int value) {
            return put("setDialogOffsetX", value);
        }

        public Builder setLogBtnHeight(int value) {
            return put("setLogBtnHeight", value);
        }

        public Builder setLogBtnMarginLeftAndRight(int value) {
            return put("setLogBtnMarginLeftAndRight", value);
        }

        public Builder setLogBtnOffsetY(int value) {
            return put("setLogBtnOffsetY", value);
        }

        public Builder setLogBtnTextColor(int value) {
            return put("setLogBtnTextColor", value);
        }

        public Builder setLogBtnTextSizeDp(int value) {
            return put("setLogBtnTextSizeDp", value);
        }

        public Builder setLogBtnWidth(int value) {
            return put("setLogBtnWidth", value);
        }

        public Builder setLogoHeight(int value) {
            return put("setLogoHeight", value);
        }

        public Builder setLogoOffsetY(int value) {
            return put("setLogoOffsetY", value);
        }

        public Builder setLogoWidth(int value) {
            return put("setLogoWidth", value);
        }

        public Builder setNavColor(int value) {
            return put("setNavColor", value);
        }

        public Builder setNumFieldOffsetY(int value) {
            return put("setNumFieldOffsetY", value);
        }

        public Builder setNumberColor(int value) {
            return put("setNumberColor", value);
        }

        public Builder setNumberFieldOffsetX(int value) {
            return put("setNumberFieldOffsetX", value);
        }

        public Builder setNumberSizeDp(int value) {
            return put("setNumberSizeDp", value);
        }

        public Builder setPrivacyMargin(int value) {
            return put("setPrivacyMargin", value);
        }

        public Builder setPrivacyOffsetY(int value) {
            return put("setPrivacyOffsetY", value);
        }

        public Builder setPrivacyOffsetY_B(int value) {
            return put("setPrivacyOffsetY_B", value);
        }

        public Builder setPrivacyTextSize(int value) {
            return put("setPrivacyTextSize", value);
        }

        public Builder setProtocolLayoutGravity(int value) {
            return put("setProtocolLayoutGravity", value);
        }

        public Builder setScreenOrientation(int value) {
            return put("setScreenOrientation", value);
        }

        public Builder setSloganOffsetY(int value) {
            return put("setSloganOffsetY", value);
        }

        public Builder setSloganTextColor(int value) {
            return put("setSloganTextColor", value);
        }

        public Builder setSloganTextSizeDp(int value) {
            return put("setSloganTextSizeDp", value);
        }

        public Builder setStatusBarColor(int value) {
            return put("setStatusBarColor", value);
        }

        public Builder setStatusBarUIFlag(int value) {
            return put("setStatusBarUIFlag", value);
        }

        public Builder setWebNavColor(int value) {
            return put("setWebNavColor", value);
        }

        public Builder setWebViewStatusBarColor(int value) {
            return put("setWebViewStatusBarColor", value);
        }

        public AuthUIConfig create() {
            return new AuthUIConfig(new LinkedHashMap<>(values));
        }
    }
}
