package mesh.com.meshui.compat;

import android.content.Context;
import android.os.UserHandle;
import android.os.UserManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide access to the device's user profiles.
 */
public class UserManagerCompat {
    private static UserManagerCompat sInstance;

    private final UserManager mUserManager;

    private UserManagerCompat(Context context) {
        mUserManager = (UserManager) context.getSystemService(Context.USER_SERVICE);
    }

    /**
     * Built on the application context, so the instance never holds an activity.
     */
    public static synchronized UserManagerCompat getInstance(Context context) {
        if (sInstance == null)
            sInstance = new UserManagerCompat(context.getApplicationContext());

        return sInstance;
    }

    public List<UserHandleCompat> getUserProfiles() {
        List<UserHandleCompat> profiles = new ArrayList<>();
        for (UserHandle user : mUserManager.getUserProfiles())
            profiles.add(UserHandleCompat.fromUser(user));

        return profiles;
    }

    /**
     * True while the profile is paused (work mode off).
     */
    public boolean isQuietModeEnabled(UserHandleCompat user) {
        return mUserManager.isQuietModeEnabled(user.getUser());
    }
}
