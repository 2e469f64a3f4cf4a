/*
 * Checks how a screen's request reacts to the server's account codes and to a server that cannot
 * be reached. The wallet screen is used because its balance request carries the signed-in uid.
 * signedIn creates the user on the replacement server and writes the login keys into prefs.
 * walletReminder opens the wallet and waits for the reminder activity that the reply starts. The
 * tests then run the reminder or look at the toast and the progress dialog.
 */
package com.peltelio.yidaocar.net;

import android.content.Intent;
import android.view.View;

import com.peltelio.yidaocar.R;
import com.peltelio.yidaocar.TestHost;
import com.peltelio.yidaocar.server.YiDaoServer;
import com.peltelio.yidaocar.system.AppState;
import com.peltelio.yidaocar.ui.reminder.YiDaoReminderActivity;
import com.peltelio.yidaocar.ui.wallet.WalletActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.net.ServerSocket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What a screen's request does with the server's account codes (1011 kicked, 1999 banned) and with a server it cannot reach. */
@RunWith(RobolectricTestRunner.class)
public class ReplyRulesTest {

    @Before
    public void freshProcess() throws Exception {
        TestHost.freshProcess();
        // Starts the replacement server, or reuses the running one, after the singletons have been
        // reset.
        TestHost.server();
    }


    /** An account the app has signed in (what LoginManager keeps after login). */
    private static YiDaoServer.User signedIn(String phone) {
        YiDaoServer.User user = TestHost.server().createUser(phone, "abc123");
        // These are the keys the app reads as its signed-in account, so no login screen needs to
        // run.
        AppState.prefsHelper.putString("key.account.uid", user.id);
        AppState.prefsHelper.putString("key.account.login.name", user.phone);
        AppState.prefsHelper.putString("key.account.login.pwd", "abc123");
        return user;
    }

    /** Opens the wallet (its balance request carries the uid) and returns the reminder the reply launches. */
    private static Intent walletReminder() throws Exception {
        Robolectric.buildActivity(WalletActivity.class, new Intent(TestHost.app(), WalletActivity.class)).setup();
        Intent[] reminder = new Intent[1];
        // Every started activity checked here is taken off the queue, and only one whose action
        // starts with the reminder prefix is kept; after about 10 s with none, null is returned.
        TestHost.waitFor(() -> {
            Intent i = shadowOf(TestHost.app()).getNextStartedActivity();
            if (i != null && i.getAction() != null && i.getAction().startsWith("action.slyysbt.remind.")) reminder[0] = i;
            return reminder[0] != null;
        });
        return reminder[0];
    }

    @Test
    public void anAccountSignedInElsewhereIsLoggedOutAndABannedOneIsTold() throws Exception {
        YiDaoServer.User kicked = signedIn("13700000001");
        // The flag is set while holding the server's monitor and before the wallet opens, so its
        // first request already gets the kicked reply.
        synchronized (TestHost.server()) {
            kicked.kicked = true;
        }
        Intent reminder = walletReminder();
        assertEquals("action.slyysbt.remind.kicked.user", reminder.getAction());
        // The reminder screen is what signs the user out, so it must run before the uid is
        // checked.
        Robolectric.buildActivity(YiDaoReminderActivity.class, reminder).setup();
        assertNull("logged out", AppState.prefsHelper.getString("key.account.uid", null));

        // A second account is signed in within the same process to check the banned reply on its
        // own.
        YiDaoServer.User banned = signedIn("13700000002");
        synchronized (TestHost.server()) {
            banned.banned = true;
        }
        assertEquals("action.slyysbt.remind.banned.user", walletReminder().getAction());
    }

    @Test
    public void aServerThatRefusesTheConnectionIsANetworkError() throws Exception {
        int closed;
        // Binding port 0 gets a free port, and closing the socket leaves nothing listening, so a
        // connection there is refused.
        try (ServerSocket free = new ServerSocket(0)) {
            closed = free.getLocalPort();
        }
        AppState.prefsHelper.putInt("key.api.port", closed);
        // The port is written first because the reset AppState takes the API address from prefs
        // when it is set up again.
        TestHost.freshProcess(); // the next start takes the API address from the prefs
        signedIn("13700000003");
        Robolectric.buildActivity(WalletActivity.class, new Intent(TestHost.app(), WalletActivity.class)).setup();
        TestHost.waitFor(() -> TestHost.toast() != null);
        assertEquals("网络异常", TestHost.toast());
        // No dialog at all also passes, which is the case if the screen closed it or never showed
        // it.
        assertTrue("the progress dialog is closed", ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
    }
}
