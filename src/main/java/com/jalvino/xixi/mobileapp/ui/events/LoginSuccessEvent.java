/*
 * Event that may carry a LoginResponse.UserInfo; the no-argument constructor leaves it null, so a
 * receiver should check getUserInfo before using it.
 */
package com.jalvino.xixi.mobileapp.ui.events;

import com.jalvino.xixi.mobileapp.net.responses.LoginResponse;

public class LoginSuccessEvent implements Event {

    private LoginResponse.UserInfo userInfo = null;

    public LoginSuccessEvent() {
    }

    public LoginSuccessEvent(LoginResponse.UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public LoginResponse.UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(LoginResponse.UserInfo userInfo) {
        this.userInfo = userInfo;
    }

}
