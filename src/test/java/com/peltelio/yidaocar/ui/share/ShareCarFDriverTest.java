/*
 * Checks which child the driver tab of ShareCarActivity shows for each account state, and where
 * its join button leads. child builds the host once per test on the driver tab, pauses, then
 * returns the first child of the ShareCarFDriver fragment. Later calls reuse the same host, so the
 * effects of recreate and pause/resume can be observed. The key.is.regi pref decides which child
 * is shown, and the server user's iscert decides where join leads.
 */
package com.peltelio.yidaocar.ui.share;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.peltelio.yidaocar.R;
import com.peltelio.yidaocar.TestHost;
import com.peltelio.yidaocar.server.YiDaoServer;
import com.peltelio.yidaocar.system.AppState;
import com.peltelio.yidaocar.ui.login.LoginActivity;
import com.peltelio.yidaocar.ui.share.driverfragment.DriverLoginIsDriverFragment;
import com.peltelio.yidaocar.ui.share.driverfragment.DriverLoginNotDriverFragment;
import com.peltelio.yidaocar.ui.share.driverfragment.DriverNotLoginFragment;
import com.peltelio.yidaocar.ui.share.registersharedriver.RegisterDriverActivity;
import com.peltelio.yidaocar.ui.share.registersharedriver.RegistingDriverActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import static com.peltelio.yidaocar.ui.courier.CourierTest.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The driver tab of ShareCarActivity: its three children and the "join" button. */
@RunWith(RobolectricTestRunner.class)
public class ShareCarFDriverTest {
    /**
     * Null until the first child() call. JUnit makes a new instance for each test, so each test
     * builds its own host.
     */
    private ActivityController<ShareCarActivity> host;

    @Before
    public void freshProcess() throws Exception {
        TestHost.freshProcess();
    }

    private Fragment child() {
        if (host == null) {
            // Must be set before the activity is built, because the host opens on the remembered
            // tab and 1 is the driver tab.
            AppState.prefsHelper.putInt("key.share.last.tab.tagview", 1);
            host = Robolectric.buildActivity(ShareCarActivity.class).setup();
        }
        // A fixed 700 ms pause lets the tab settle on its child before the fragments are read.
        TestHost.wait(Duration.ofMillis(700));
        // Finds the ShareCarFDriver fragment and returns its first child fragment. If the tab is
        // absent, the test fails with an AssertionError.
        for (Fragment f : host.get().getSupportFragmentManager().getFragments())
            if (f instanceof ShareCarFDriver) return f.getChildFragmentManager().getFragments().get(0);
        throw new AssertionError("no driver tab");
    }

    private String nextScreen() {
        Intent next = shadowOf(host.get()).getNextStartedActivity();
        // Throws a NullPointerException if the tap started nothing.
        return next.getComponent().getClassName();
    }

    /** "join" asks the server for the certification state and opens the screen that state calls for. */
    private Intent join() throws InterruptedException {
        child().getView().findViewById(R.id.hif_btn_join).performClick();
        // The screen opens only after the server replies, so the wait uses peek and the intent is
        // popped afterwards.
        TestHost.waitFor(() -> shadowOf(host.get()).peekNextStartedActivity() != null);
        return shadowOf(host.get()).getNextStartedActivity();
    }

    @Test
    public void notLoggedInEveryButtonOpensLogin() {
        Fragment notLogin = child();
        assertTrue(notLogin instanceof DriverNotLoginFragment);
        for (int id : new int[]{R.id.tv_release_trip, R.id.ll_apply_driver, R.id.ll_nearby_users}) {
            notLogin.getView().findViewById(id).performClick();
            assertEquals(LoginActivity.class.getName(), nextScreen());
        }
    }

    @Test
    public void aRegisteredDriverSeesTheDriverPage() {
        login(TestHost.server(), "13900000090");
        AppState.prefsHelper.putInt("key.is.regi", 2);
        assertTrue(child() instanceof DriverLoginIsDriverFragment);
        // After recreation the host must come back with the same child.
        host.recreate();
        assertTrue(child() instanceof DriverLoginIsDriverFragment);
        assertEquals("no loading cover over the restored page", View.GONE,
                child().getParentFragment().getView().findViewById(R.id.mnf_empty_container).getVisibility());
    }

    @Test
    public void joinOpensRegistrationThenTheReviewStateUntilApproved() throws Exception {
        YiDaoServer server = TestHost.server();
        login(server, "13900000091");
        assertTrue(child() instanceof DriverLoginNotDriverFragment);
        // With the account's initial iscert, join leads to registration.
        assertEquals(RegisterDriverActivity.class.getName(), join().getComponent().getClassName());

        synchronized (server) { server.user("13900000091").iscert = 1; }
        Intent review = join();
        // Running join while iscert is 1 also stores 1 under key.is.regi. A value of 2 in that key
        // is what selects the driver page.
        assertEquals(1, AppState.prefsHelper.getInt("key.is.regi", 0));
        RegistingDriverActivity state = Robolectric.buildActivity(RegistingDriverActivity.class, review).setup().get();
        assertEquals("已提交，请等待审核...", ((TextView) state.findViewById(R.id.tv_state)).getText().toString());

        synchronized (server) { server.user("13900000091").iscert = 2; } // the server's review approves
        state = Robolectric.buildActivity(RegistingDriverActivity.class, join()).setup().get();
        assertEquals("审核成功", ((TextView) state.findViewById(R.id.tv_state)).getText().toString());
        // Resuming the host re-evaluates the tab, which now shows the driver page after approval.
        host.pause().resume();
        assertTrue(child() instanceof DriverLoginIsDriverFragment);
    }
}
