package mesh.com.meshui.compat;

import android.os.UserHandle;

/**
 * Wraps a {@link UserHandle}. Equal when the wrapped handles are equal, so it can be part of a
 * cache key.
 */
public class UserHandleCompat {
    private final UserHandle mUser;

    private UserHandleCompat(UserHandle user) {
        mUser = user;
    }

    public static UserHandleCompat fromUser(UserHandle user) {
        return new UserHandleCompat(user);
    }

    public UserHandle getUser() {
        return mUser;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof UserHandleCompat && mUser.equals(((UserHandleCompat) other).mUser);
    }

    @Override
    public int hashCode() {
        return mUser.hashCode();
    }
}
