/*
 * Receives a request's outcome; success does nothing unless overridden, and errors show their
 * message as an error toast.
 */
package com.torvera.truck.mobile.net;

import com.torvera.truck.mobile.util.BaseKit;

import es.dmoral.toasty.Toasty;

public abstract class DataCallBack<T> {

    public void onSuccess(T response) {
    }

    public void onError(Error t) {
        Toasty.error(BaseKit.getApplication(), t.getMessage()).show();
    }

}
