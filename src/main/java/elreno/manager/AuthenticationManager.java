package elreno.manager;

import android.content.Context;
import android.text.TextUtils;

import elreno.setting.ElrenoSettings;

/**
 * Answers whether a fan is signed in, from the fan id and token that ElrenoSettings keeps.
 */
public final class AuthenticationManager {
    private static final AuthenticationManager INSTANCE = new AuthenticationManager();

    private AuthenticationManager() {
    }

    public static AuthenticationManager getInstance() {
        return INSTANCE;
    }

    public boolean isAuthenticated(Context context) {
        return !TextUtils.isEmpty(ElrenoSettings.INSTANCE.getActiveFanId(context))
                && !TextUtils.isEmpty(ElrenoSettings.INSTANCE.getActiveFanAuthToken(context));
    }

    public String getAuthenticatedCustomerId(Context context) {
        return ElrenoSettings.INSTANCE.getActiveFanId(context);
    }
}
