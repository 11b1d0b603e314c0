package com.jaldevex.install.ui.user.alilogon;

import android.app.Activity;

/**
 * Ties the profile screen to its login mode and to the listener told when the profile is updated.
 */
public class ProfileController {

    public interface ProfileListener {
        void onProfileUpdated(int state);
    }

    /**
     * Public, and set through setProfileListener; it is null until then.
     */
    public ProfileListener profileListener;

    public ProfileController(Activity activity, int loginMode) {
    }

    public void setProfileListener(ProfileListener listener) {
        this.profileListener = listener;
    }
}
