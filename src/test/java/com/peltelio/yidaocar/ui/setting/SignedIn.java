/*
 * Builds the signed-in starting state that other tests share. user() creates a server account,
 * then writes the same uid, phone and password into prefs and adds a local profile row, so screens
 * opened afterwards find a logged-in user. Each call makes a distinct account.
 */
package com.peltelio.yidaocar.ui.setting;


import com.peltelio.yidaocar.R;
import com.peltelio.yidaocar.TestHost;
import com.peltelio.yidaocar.database.PersonalInfoDao;
import com.peltelio.yidaocar.entity.PersonalInfo;
import com.peltelio.yidaocar.server.YiDaoServer;
import com.peltelio.yidaocar.system.AppState;


/** The state the settings, profile and wallet screens start from: a signed-in account, as LoginManager leaves it. */
public final class SignedIn {
    private static int next = 1;

    private SignedIn() {
    }

    public static YiDaoServer.User user() {
        return user("");
    }

    /** An account on the server whose login the app has kept: uid and credentials in prefs, its profile row. */
    public static YiDaoServer.User user(String name) {
        YiDaoServer server = TestHost.server();
        // next is static and goes up by one on every call, so the first account gets phone
        // 13900000001 and the second 13900000002. The password is the same for every account.
        YiDaoServer.User user = server.createUser(String.format("1390000%04d", next++), "abc123");
        PersonalInfo row = new PersonalInfo();
        synchronized (server) {
            user.name = name;
            row.uid = user.id;
            row.phonenum = user.phone;
            row.name = name;
        }
        AppState.prefsHelper.putString("key.account.uid", user.id);
        AppState.prefsHelper.putString("key.account.login.name", user.phone);
        AppState.prefsHelper.putString("key.account.login.pwd", "abc123");
        AppState.prefsHelper.putInt("key.is.regi", 0);
        new PersonalInfoDao().insertPersonalInfo(row);
        return user;
    }

}
