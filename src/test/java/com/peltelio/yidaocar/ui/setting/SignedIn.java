package com.peltelio.yidaocar.ui.setting;

import android.widget.TextView;

import com.peltelio.yidaocar.R;
import com.peltelio.yidaocar.TestHost;
import com.peltelio.yidaocar.account.PersonalInfoManager;
import com.peltelio.yidaocar.entity.PersonalInfo;
import com.peltelio.yidaocar.net.HttpApi;
import com.peltelio.yidaocar.net.ResultBean;
import com.peltelio.yidaocar.net.request.NetroidListener;
import com.peltelio.yidaocar.server.YiDaoServer;
import com.peltelio.yidaocar.system.AppState;

import org.robolectric.shadows.ShadowToast;

/** The state the settings, profile and wallet screens start from: an account signed in through the app's login. */
public final class SignedIn {
    private static int next = 1;

    private SignedIn() {
    }

    /** Makes an account on the server and signs it in as LoginActivity does; waits for the profile row. */
    public static YiDaoServer.User user() throws InterruptedException {
        return user("");
    }

    /** The same, for an account whose profile already holds this name. */
    public static YiDaoServer.User user(String name) throws InterruptedException {
        YiDaoServer server = TestHost.server();
        YiDaoServer.User user = server.createUser(String.format("1390000%04d", next++), "abc123");
        synchronized (server) {
            user.name = name;
        }
        AppState.socketClient.login(user.phone, "abc123", "login", new NetroidListener() {
            public void onNetroidSuccessListener(HttpApi.AType type, ResultBean<?> result, String tag) {
            }

            public void onNetroidErrorListener(int code, String msg, String tag) {
            }
        });
        TestHost.waitFor(() -> {
            PersonalInfo row = PersonalInfoManager.getInstance().getPersonalInfoByUid(user.id);
            return row != null && row.pic != null;
        });
        return user;
    }

    /** The text of the last toast the app showed (CommonUtils' toasts carry it in tv_content). */
    public static String toast() {
        return ShadowToast.getLatestToast() == null ? null
                : ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_content)).getText().toString();
    }
}
