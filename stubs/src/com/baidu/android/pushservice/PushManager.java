// Stand-in for the Baidu push SDK's PushManager (com.baidu.android.pushservice), a push service no
// registry serves: startWork does nothing, so no push message ever arrives.
package com.baidu.android.pushservice;

import android.content.Context;

public class PushManager {

    public static void startWork(Context context, int loginType, String apiKey) {
    }
}
