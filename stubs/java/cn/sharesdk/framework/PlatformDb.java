// Stand-in for ShareSDK's PlatformDb: the account a platform keeps on the device (SharedPreferences
// "sharesdk_<platform>"); the sign-in stand-in never stores one, so the user id stays null until removed or set.
package cn.sharesdk.framework;

import android.content.Context;
import android.content.SharedPreferences;

public class PlatformDb {
    private final SharedPreferences prefs;

    PlatformDb(Context context, String platformName) {
        prefs = context.getSharedPreferences("sharesdk_" + platformName, Context.MODE_PRIVATE);
    }

    public String getUserId() {
        return prefs.getString("userId", null);
    }

    public void removeAccount() {
        prefs.edit().clear().apply();
    }
}
