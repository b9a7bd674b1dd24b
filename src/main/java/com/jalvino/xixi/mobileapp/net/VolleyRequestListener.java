/*
 * Callbacks for one request: a Volley failure, or the raw JSON body on success.
 */
package com.jalvino.xixi.mobileapp.net;

import com.android.volley.VolleyError;

import java.io.IOException;

public interface VolleyRequestListener {
    void onNetError(VolleyError error);
    public void onSuccess(String json) throws IOException;
}
