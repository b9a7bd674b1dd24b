// Stand-in for the online customer chat service (the MeChat SDK) behind
// ApplicationUtil.startMeChatConfig: no chat service can be reached here, so it says so in a toast.
package com.jalvino.xixi.stubs.chat;

import android.app.Activity;
import android.widget.Toast;

public class ChatStandIn {

    public static void open(Activity activity) {
        Toast.makeText(activity, "在线客服暂不可用", Toast.LENGTH_SHORT).show();
    }
}
