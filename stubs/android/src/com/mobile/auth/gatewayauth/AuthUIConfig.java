package com.mobile.auth.gatewayauth;

/**
 * Stand-in for the phone-number sign-in SDK's look of its sign-in page; the stand-in shows no
 * page, so the builder only keeps what it is given.
 */
public class AuthUIConfig {
    String privacyName;
    String privacyUrl;
    String logoImgPath;
    boolean privacyState;
    boolean checkboxHidden;

    public static class Builder {
        private final AuthUIConfig config = new AuthUIConfig();

        public Builder setAppPrivacyOne(String name, String url) {
            config.privacyName = name;
            config.privacyUrl = url;
            return this;
        }

        public Builder setLogoImgPath(String path) {
            config.logoImgPath = path;
            return this;
        }

        public Builder setPrivacyState(boolean checked) {
            config.privacyState = checked;
            return this;
        }

        public Builder setCheckboxHidden(boolean hidden) {
            config.checkboxHidden = hidden;
            return this;
        }

        public AuthUIConfig create() {
            return config;
        }
    }
}
