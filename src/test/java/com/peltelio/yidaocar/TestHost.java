/*
 * Provides static helpers that stand in for what Android does around the app during a Robolectric
 * test. They run the services the app started, answer the permission screens it opens, and let
 * time pass on the loopers. The helpers also give the package a signature, start the replacement
 * backend once, and reset the app's singletons between tests. Tests call freshProcess in @Before,
 * then drive screens, and use idle, wait or waitFor so that posted work and server replies get
 * processed before they assert.
 */
package com.peltelio.yidaocar;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import com.peltelio.yidaocar.server.YiDaoServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/** What Android does around the app in a test: runs started services, answers permission requests, lets time pass. */
public final class TestHost {
    /**
     * Created once and then shared by every test in the JVM, since static fields survive between
     * Robolectric tests.
     */
    private static YiDaoServer server;

    private TestHost() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Android installs every app signed: give the app under test a signing certificate as its package's signature. */
    public static void signPackage() {
        // Replaces the signatures in the package info the app reads through its PackageManager;
        // call it before the screen that reads the signature starts.
        shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName()).signatures =
                new android.content.pm.Signature[] {new android.content.pm.Signature("30820122300d06092a864886f70d0101010500")};
    }

    /** The text of the app's last toast (CommonUtils shows toasts in its own view, R.layout.toastlay). */
    public static String toast() {
        android.widget.Toast toast = org.robolectric.shadows.ShadowToast.getLatestToast();
        if (toast == null) return null;
        // The app's toasts put their text in the tv_content view of a custom layout; a toast
        // without that view falls back to Robolectric's recorded text.
        android.widget.TextView text = toast.getView() == null ? null : toast.getView().findViewById(R.id.tv_content);
        return text == null ? org.robolectric.shadows.ShadowToast.getTextOfLatestToast() : text.getText().toString();
    }

    /** Starts the replacement backend once per test JVM at the app's server address. */
    public static YiDaoServer server() {
        // the port is the one the app's setting names; another test JVM may still hold it for a moment
        for (int tries = 0; server == null; tries++) {
            try {
                server = YiDaoServer.start(YiDaoServer.DEFAULT_PORT);
            } catch (RuntimeException busy) {
                if (tries > 600) throw busy;
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    throw busy;
                }
            }
        }
        return server;
    }

    /**
     * Robolectric gives each test a new Application but keeps the classes' static state: a test after the first
     * in a class calls this in its @Before so the app's singletons start fresh, as in a new process.
     */
    public static void freshProcess() throws Exception {
        // Each class named here must declare a static field called instance; a rename makes
        // Class.forName or getDeclaredField throw, and every test using this method fails.
        String[] singletons = {"system.AppState", "database2.DatabaseManager", "account.LoginManager",
                "account.PersonalInfoManager", "account.SessionManager", "account.UpgradeManager",
                "push.jiguang.BroadcastHelper", "push.jiguang.JPushHelper", "push.jiguang.TagAliasOperator",
                "utility.LocationHelper"};
        for (String name : singletons) {
            java.lang.reflect.Field field = Class.forName("com.peltelio.yidaocar." + name).getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
        java.lang.reflect.Field pushContext = Class.forName("com.peltelio.yidaocar.push.jiguang.JPushHelper").getDeclaredField("appContext");
        pushContext.setAccessible(true);
        // The cleared singletons no longer point at the old Application, but this static field
        // does, so it is pointed at this test's Application.
        pushContext.set(null, app()); // JPushHelper keeps the Application YiDaoApp gave it
        // AppState is set up again for the new Application once its instance has been cleared.
        com.peltelio.yidaocar.system.AppState.init(app(), true);
    }

    /** Runs every service the app has started since the last call, as Android would. */
    public static void runStartedServices() throws Exception {
        Intent intent;
        // Drains the queue, so services started while another one runs are also run before this
        // returns.
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            if (intent.getComponent() == null) continue; // bound by action: the FPS service is a push server's client
            Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
            // Each service is created and given one start command with start id 1, then its posted
            // work is run.
            Robolectric.buildService(type, intent).create().startCommand(0, 1);
            idle();
        }
    }

    /** Runs what is due on every looper, background ones included. */
    public static void idle() {
        // Background loopers run first, so work they post to the main looper is handled in the
        // same call.
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if (looper != Looper.getMainLooper()) shadowOf(looper).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets time pass on the main looper in small steps, running background work in between. */
    public static void wait(Duration duration) {
        // Advances in 50 ms steps rounded up, for example 120 ms gives steps at 0, 50 and 100, so
        // 150 ms pass.
        for (long ms = 0; ms < duration.toMillis(); ms += 50) {
            idle();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        idle();
    }

    /** Waits (real time, up to 10 s) for answers from the server while idling the loopers. */
    public static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        // Gives up silently after 200 polls, about 10 s, so the caller's assertions report what is
        // still missing.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
    }

    /** The user answers the permission screen the app opened through Acp: grants all or denies all. */
    public static void answerPermissionRequest(boolean grant) {
        // The first started activity is taken to be Acp's permission screen, which is then created
        // so that it makes its request.
        Intent intent = shadowOf(app()).getNextStartedActivity();
        Activity acp = Robolectric.buildActivity(intentClass(intent), intent).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(acp).getLastRequestedPermission();
        // The system dialog's intent is taken off the queue so later getNextStartedActivity calls
        // see the app's own screens.
        shadowOf(app()).getNextStartedActivity(); // the system's permission dialog
        if (grant) shadowOf(app()).grantPermissions(request.requestedPermissions);
        else shadowOf(app()).denyPermissions(request.requestedPermissions);
        acp.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[request.requestedPermissions.length]);
        idle();
    }

    private static Class<? extends Activity> intentClass(Intent intent) {
        try {
            // A class that cannot be found fails the test with an AssertionError.
            return Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
