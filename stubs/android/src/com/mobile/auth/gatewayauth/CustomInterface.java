package com.mobile.auth.gatewayauth;

import android.content.Context;

/**
 * Stand-in for the phone-number sign-in SDK's click callback of a view on its sign-in page.
 */
public interface CustomInterface {
    void onClick(Context context);
}
