// Stand-in for Umeng's FeedbackAgent (com.umeng.fb), a feedback service no registry serves:
// it does nothing.
package com.umeng.fb;

import android.content.Context;

public class FeedbackAgent {

    public FeedbackAgent(Context context) {
    }

    public void startFeedbackActivity() {
    }

    public void setWelcomeInfo(String welcomeInfo) {
    }
}
