package com.mobile.auth.gatewayauth;

/**
 * Stand-in for the phone-number sign-in SDK's own view on its sign-in page and its click callback.
 */
public class AuthRegisterViewConfig {
    CustomInterface customInterface;

    public static class Builder {
        private final AuthRegisterViewConfig config = new AuthRegisterViewConfig();

        public Builder setCustomInterface(CustomInterface customInterface) {
            config.customInterface = customInterface;
            return this;
        }

        public AuthRegisterViewConfig build() {
            return config;
        }
    }
}
