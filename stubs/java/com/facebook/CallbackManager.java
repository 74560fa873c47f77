// Stand-in for com.facebook.CallbackManager of the Facebook Android SDK (sign-in). The sign-in
// stand-in opens no login screen, so no activity result is ever one of its own.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {

        public static CallbackManager create() {
            return (requestCode, resultCode, data) -> false;
        }
    }
}
