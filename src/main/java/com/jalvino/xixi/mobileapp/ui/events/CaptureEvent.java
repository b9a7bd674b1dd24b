/*
 * Event holding one result string that the constructor sets and the accessors read or replace; any
 * string, null included, is accepted.
 */
package com.jalvino.xixi.mobileapp.ui.events;

public class CaptureEvent implements Event {
    private String captureResult;
    public CaptureEvent(String captureResult) {
        this.captureResult = captureResult;
    }

    public String getCaptureResult() {
        return captureResult;
    }

    public void setCaptureResult(String captureResult) {
        this.captureResult = captureResult;
    }
}
