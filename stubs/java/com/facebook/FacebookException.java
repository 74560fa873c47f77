// Stand-in for com.facebook.FacebookException of the Facebook Android SDK (sign-in).
package com.facebook;

public class FacebookException extends RuntimeException {
}
