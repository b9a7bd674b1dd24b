/*
 * Sends each command as one POST. getBody wraps the command name and the parameter map into a JSON
 * object, parseNetworkResponse decodes the reply bytes as UTF-8, and deliverResponse passes that
 * text to the listener. Errors go through parseNetworkError, which turns an HTTP 503 into
 * BusyError, before deliverError reports them. With a null listener, both results and errors are
 * dropped.
 */
package com.jalvino.xixi.mobileapp.net;

import android.content.Context;
import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.jalvino.xixi.core.mapper.JsonMapper;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * POSTs {"command":"<id>","params":{...}} as JSON to the API server and hands the reply text to
 * the listener. The server address is the system property xixi.api.url, or
 * URLConfig.API_SERVER_PUBLIC when it is not set.
 */
public class VolleyRequest extends Request<String> {
    private static final String TAG = "VolleyRequest";
    private static final String CONTENT_TYPE = "application/json; charset=utf-8";
    private static final Charset UTF_8 = Charset.forName("UTF-8");
    // 服务器忙
    private static final int STATUS_BUSY = 503;

    private final String command;
    private final RequestParams params;
    private final VolleyRequestListener listener;

    public VolleyRequest(Context context, String command, RequestParams params, VolleyRequestListener listener) {
        // Volley gets no error listener here; deliverError is overridden and sends errors to
        // listener instead.
        super(Method.POST, System.getProperty("xixi.api.url", URLConfig.API_SERVER_PUBLIC), null);
        this.command = command;
        this.params = params;
        this.listener = listener;
    }

    @Override
    public String getBodyContentType() {
        return CONTENT_TYPE;
    }

    @Override
    public byte[] getBody() {
        Map<String, Object> body = new LinkedHashMap<String, Object>();
        body.put("command", command);
        body.put("params", params.getParams());
        // LinkedHashMap keeps command ahead of params, so put("k", 1) with command "x" sends
        // {"command":"x","params":{"k":1}}.
        return JsonMapper.toJson(body).getBytes(UTF_8);
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String json = new String(response.data, UTF_8);
        // Cache headers are taken from the reply, so Volley's caching follows what the server
        // sends.
        return Response.success(json, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected VolleyError parseNetworkError(VolleyError volleyError) {
        if (volleyError.networkResponse != null && volleyError.networkResponse.statusCode == STATUS_BUSY) {
            return new BusyError();
        }
        return volleyError;
    }

    @Override
    protected void deliverResponse(String response) {
        if (listener == null) {
            return;
        }
        try {
            // An IOException from the listener is only logged with the command name; other
            // exceptions propagate.
            listener.onSuccess(response);
        } catch (IOException e) {
            Log.e(TAG, "command " + command + ": " + e.getMessage());
        }
    }

    @Override
    public void deliverError(VolleyError error) {
        if (listener != null) {
            listener.onNetError(error);
        }
    }
}
