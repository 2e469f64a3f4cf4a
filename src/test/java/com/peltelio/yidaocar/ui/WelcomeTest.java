/*
 * Drives WelcomeActivity under Robolectric to check where the splash screen leads. Each test
 * starts from TestHost.freshProcess and launches the activity. It then answers the permission
 * request and lets started services and the clock run. Finally it reads the next started activity
 * from the application's shadow. The guide-shown preference chooses between GuideActivity and
 * MainActivity, a null AppState.context finishes the splash at once, and a refused permission
 * finishes it too.
 */
package com.peltelio.yidaocar.ui;

import android.content.Intent;

import com.peltelio.yidaocar.TestHost;
import com.peltelio.yidaocar.system.AppState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WelcomeTest {

    @Before
    public void freshProcess() throws Exception {
        TestHost.freshProcess();
    }

    /**
     * setup() runs create, start and resume, so the activity is live and has made its permission
     * request before the caller answers it.
     */
    private WelcomeActivity launch() throws Exception {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        return welcome;
    }

    @Test
    public void firstRunShowsTheSplashTwoSecondsThenTheGuide() throws Exception {
        WelcomeActivity welcome = launch();
        TestHost.answerPermissionRequest(true);
        TestHost.runStartedServices();
        TestHost.wait(Duration.ofMillis(1000));
        // peekNextStartedActivity leaves the queue untouched, so the getNextStartedActivity call
        // below still finds the intent once it is started.
        assertNull("the splash stays at least 2 s", shadowOf(TestHost.app()).peekNextStartedActivity());

        // A further 1200 ms brings the total to 2200 ms, past the two-second mark, so by now the
        // guide must be started and the splash finishing.
        TestHost.wait(Duration.ofMillis(1200));
        Intent next = shadowOf(TestHost.app()).getNextStartedActivity();
        assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void laterRunsGoStraightToTheHomeScreen() throws Exception {
        // Setting this preference before launch marks the guide as already shown, which is what
        // sends the splash to MainActivity instead of GuideActivity.
        AppState.prefsHelper.putBoolean("key.has.show.guide.pager", true);
        launch();
        TestHost.answerPermissionRequest(true);
        TestHost.runStartedServices();
        TestHost.wait(Duration.ofMillis(2200));
        Intent next = shadowOf(TestHost.app()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void aSplashStartedBeforeTheAppIsSetUpClosesQuietly() throws Exception {
        AppState.context = null; // @Before sets up the next test's app again
        ActivityController<WelcomeActivity> splash = Robolectric.buildActivity(WelcomeActivity.class).setup();
        assertTrue(splash.get().isFinishing());
        splash.destroy();
    }

    @Test
    public void denyingTheLocationPermissionClosesTheApp() throws Exception {
        WelcomeActivity welcome = launch();
        TestHost.answerPermissionRequest(false);
        assertTrue(welcome.isFinishing());
    }
}
