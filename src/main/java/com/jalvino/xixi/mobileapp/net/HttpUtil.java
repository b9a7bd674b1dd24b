/*
 * Builds and queues network requests on the application's shared Volley request queue, and turns
 * Volley failures into short toast messages for the user. jsonRequest wraps the command, params
 * and listener in a VolleyRequest, turns off response caching and sets a retry policy. It then
 * hands the request to the queue held by the application object, so that object must be ready
 * before any call. showErrorToast takes the VolleyError of a failed request, and getImageLoader
 * returns the application's shared image loader.
 */
package com.jalvino.xixi.mobileapp.net;

import android.content.Context;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.jalvino.xixi.core.utils.LogUtil;
import com.jalvino.xixi.mobileapp.utils.ApplicationUtil;

public class HttpUtil {
    private static final String TAG = "httpUtil";

    // 是否需要缓存：不需要缓存
    private static final boolean SHOULD_CACHE = false;

    public static Request jsonRequest(Context context, String command,
                                      RequestParams params, VolleyRequestListener listener) {
        LogUtil.i(TAG, "command = " + command);

        VolleyRequest request = new VolleyRequest(context, command, params, listener);
        LogUtil.i(TAG, request.toString());

        request.setShouldCache(SHOULD_CACHE);
        // The first attempt waits 5 * 60 * 1000 = 300000 ms. There is one retry, and with a
        // backoff multiplier of 1.0 Volley grows the retry's timeout to 300000 + 300000 * 1.0 =
        // 600000 ms.
        request.setRetryPolicy(new DefaultRetryPolicy(5 * 60 * 1000, 1, 1.0f));

        // The queue returns the request it accepted, so a caller can hold on to it.
        return ApplicationUtil.getApplication().getRequestQueue().add(request);
    }

    public static void showErrorToast(Context ctx, VolleyError error) {
        String msg;
        // Order matters here: Volley's NoConnectionError extends NetworkError, so it must be
        // tested before NetworkError or its own message would never be chosen.
        if (error instanceof TimeoutError) {
            msg = "操作超时！";
        } else if (error instanceof ServerError) {
            msg = "服务器异常！";
        } else if (error instanceof NoConnectionError) {
            msg = "无法连接到洗洗服务器！";
        } else if (error instanceof NetworkError) {
            msg = "网络异常！";
        } else if (error instanceof BusyError) {
            msg = "服务器忙！";
        } else {
            msg = "操作失败！";
        }

        ApplicationUtil.showToast(msg);
        // Appending "" turns a null message into the text "null" rather than passing null to
        // Log.d.
        Log.d(TAG, error.getMessage() + "");
    }

    public static ImageLoader getImageLoader() {
        return ApplicationUtil.getApplication().getImageLoader();
    }
}
