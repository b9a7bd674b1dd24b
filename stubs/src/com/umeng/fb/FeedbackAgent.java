// Stand-in for Umeng's FeedbackAgent (com.umeng.fb), a feedback service no registry serves:
// startFeedbackActivity opens the app's own feedback screen, AdviceAndOpinionActivity, which
// sends the message to the app's server; the welcome text is not shown.
package com.umeng.fb;

import android.content.Context;
import android.content.Intent;

import com.jalvino.xixi.mobileapp.ui.AdviceAndOpinionActivity;

public class FeedbackAgent {

    private final Context context;

    public FeedbackAgent(Context context) {
        this.context = context;
    }

    public void startFeedbackActivity() {
        context.startActivity(new Intent(context, AdviceAndOpinionActivity.class));
    }

    public void setWelcomeInfo(String welcomeInfo) {
    }
}
