/*
 * Maps the replies to sending a verify code, signing up and resetting a password: errorCode and
 * errorMsg wrap a RegisterResult holding optStatus (0 means success) and optMsg.
 */
package com.jalvino.xixi.mobileapp.net.responses;

import com.google.gson.annotations.Expose;

public class RegisterResponse {

    public static class RegisterResult {
        @Expose
        private int optStatus;
        @Expose
        private String optMsg;

        public int getOptStatus() {
            return optStatus;
        }

        public String getOptMsg() {
            return optMsg;
        }
    }

    @Expose
    private int errorCode;
    @Expose
    private String errorMsg;
    @Expose
    private RegisterResult result;

    public RegisterResult getResult() {
        return result;
    }
}
