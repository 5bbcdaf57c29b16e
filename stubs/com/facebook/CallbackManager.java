package com.facebook;

import android.content.Intent;

/**
 * Stand-in for the Facebook callback manager. The login stand-in opens no Facebook screen, so no
 * activity result belongs to it: LoginManager calls the registered callback itself.
 */
public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    return false;
                }
            };
        }
    }
}
