/*
 * Sends cross-process FPS broadcasts the way another process would and checks which messages reach
 * the push client that was bound at startup. The setup stores a push server address and records
 * how many messages already exist, so send() returns only what the broadcasts produced. The tests
 * show that a signed-in user gets a message for each session action, a signed-out user gets only
 * reconnect and ping, and nothing is sent when no push server IP is stored.
 */
package com.peltelio.yidaocar.system;

import android.content.Intent;
import android.os.Message;

import com.peltelio.yidaocar.TestHost;
import com.peltelio.yidaocar.daemon.FpsDaemonService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;

/** The cross-process FPS actions, broadcast as another process would, reaching the push client bound at the start. */
@RunWith(RobolectricTestRunner.class)
public class ProcessReciverTest {
    /**
     * The message count before the current broadcasts, used as the start of the slice that send()
     * returns.
     */
    private int before;

    @Before
    public void freshProcess() throws Exception {
        TestHost.freshProcess();
        TestHost.idle(); // the start has bound the push client
        // Some actions send nothing unless both the push server IP and port are stored.
        AppState.prefsHelper.putString("key.lps.ip", "127.0.0.1");
        AppState.prefsHelper.putInt("key.lps.port", 8688);
        before = FpsDaemonService.received().size();
    }

    /**
     * Broadcasts each action with the cross-process prefix, in the given order, and then idles so
     * the receivers run. The returned subList is a view of the push client's list that starts at
     * the before count.
     */
    private List<Message> send(String... actions) {
        for (String action : actions) TestHost.app().sendBroadcast(new Intent("action.ydycsbt.cross.fps." + action));
        TestHost.idle();
        List<Message> all = FpsDaemonService.received();
        return all.subList(before, all.size());
    }

    /**
     * Reduces the messages to their what codes so whole sequences can be compared.
     */
    private static List<Integer> codes(List<Message> messages) {
        return messages.stream().map(m -> m.what).collect(Collectors.toList());
    }

    @Test
    public void eachActionOfASignedInUserBecomesItsMessage() {
        // A stored login name and password make the user count as signed in.
        AppState.prefsHelper.putString("key.account.login.name", "13800000501");
        AppState.prefsHelper.putString("key.account.login.pwd", "saved");
        List<Message> got = send("create", "connect", "reconnect", "ping", "disconnect", "start", "set.httpclient");
        // Seven actions produce five messages: create 8001, connect 8002, reconnect 8004, ping
        // 8006 and disconnect 8005. The start and set.httpclient actions add nothing.
        assertEquals(List.of(8001, 8002, 8004, 8006, 8005), codes(got));
        assertEquals("127.0.0.1", got.get(0).getData().getString("ip"));
        // The port arrives in the bundle as a string even though prefs store it as an int.
        assertEquals("8688", got.get(0).getData().getString("port"));
    }

    @Test
    public void signedOutOnlyTheSessionlessActionsAreSentAndNoneWithoutAPushServer() {
        // With no login stored, create and connect are dropped and only reconnect and ping get
        // through.
        assertEquals(List.of(8004, 8006), codes(send("create", "connect", "reconnect", "ping")));
        AppState.prefsHelper.remove("key.lps.ip");
        // Resets the start of the slice so the next send() sees only its own messages.
        before = FpsDaemonService.received().size();
        // Without a push server IP, every action is dropped, including disconnect.
        assertEquals(List.of(), codes(send("create", "reconnect", "ping", "disconnect")));
    }
}
