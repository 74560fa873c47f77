// Stand-in for com.facebook.login.LoginResult of the Facebook Android SDK (sign-in): the session a
// successful login produced.
package com.facebook.login;

import com.facebook.AccessToken;

public class LoginResult {

    private final AccessToken accessToken;

    LoginResult(AccessToken accessToken) {
        this.accessToken = accessToken;
    }
}
