// Stand-in for com.facebook.AccessToken of the Facebook Android SDK (sign-in): the session of the
// account signed in through the LoginManager stand-in.
package com.facebook;

public final class AccessToken {

    private static AccessToken currentAccessToken;

    final String token;
    final String userId;
    final String name;
    final String email;

    public AccessToken(String token, String userId, String name, String email) {
        this.token = token;
        this.userId = userId;
        this.name = name;
        this.email = email;
    }

    public static AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        currentAccessToken = accessToken;
    }
}
