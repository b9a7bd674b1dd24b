/*
 * Writes the Baidu push binding values and the user id into a single info-level log line. Null
 * arguments appear as the text null, and nothing is sent or stored.
 */
package com.jalvino.xixi.mobileapp.receiver;

import android.content.Context;
import android.util.Log;

/**
 * 百度推送：登录后把用户和推送通道对应起来。这里不通知任何服务器，只把绑定信息写进日志。
 */
public class MyPushMessageReceiver {
    private static final String TAG = "MyPushMessageReceiver";

    public static void bindUserWithBaiDu(Context context, String appid, String channelId, String requestId,
                                         String deviceType, String userId, int uid) {
        Log.i(TAG, "bind uid=" + uid + " appid=" + appid + " channelId=" + channelId + " requestId=" + requestId
                + " deviceType=" + deviceType + " userId=" + userId);
    }
}
