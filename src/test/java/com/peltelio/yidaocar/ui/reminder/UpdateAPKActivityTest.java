/*
 * Opens UpdateAPKActivity after putting an APK URL into UpgradeManager. One DownloadService is
 * wired to both the start and the bind, so the screen and the test see the same service. Downloads
 * come either from the app's test server at APK or from a second HttpServer. That server can hold
 * back part of a file until the latch rest is released, which lets tests act while a download is
 * halfway through. Results are read from the screen's progress texts, notification 0, the
 * ACTION_VIEW install intent, the file at Constants.UPGRADE_APK_PATH and whether the service
 * stopped itself.
 */
package com.peltelio.yidaocar.ui.reminder;

import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.widget.TextView;

import com.peltelio.yidaocar.R;
import com.peltelio.yidaocar.TestHost;
import com.peltelio.yidaocar.account.UpgradeManager;
import com.peltelio.yidaocar.entity.Constants;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The download screen as the upgrade reminder opens it, with its DownloadService and the NetworkReceiver watch. */
@RunWith(RobolectricTestRunner.class)
public class UpdateAPKActivityTest {
    /**
     * This APK is served by the app's test server, the one started through TestHost.server().
     */
    private static final String APK = "http://127.0.0.1:8686/download/yidaocar-1.0.1.apk";
    /** Another web server, for what the app's server never sends: an APK sent slowly, or without its length. */
    private static HttpServer other;
    /**
     * The /slow.apk handler waits on this latch before sending the rest of the file. otherServer
     * replaces it on every call, so each test starts with a closed latch.
     */
    private static CountDownLatch rest;

    /**
     * Kept in a field so tests can check whether this service instance stopped itself.
     */
    private ServiceController<DownloadService> service;
    /**
     * Holds the last ACTION_VIEW intent found by installAsked, so tests can check its data and
     * type afterwards.
     */
    private Intent install;

    @Before
    public void freshProcess() throws Exception {
        TestHost.freshProcess();
        TestHost.server();
        // Deletes any APK left by an earlier test, so the length and existence checks see only
        // this test's download.
        new File(Constants.UPGRADE_APK_PATH).delete();
    }

    /** The reminder left the APK's address in UpgradeManager; Android runs one DownloadService for the screen's start and bind. */
    private UpdateAPKActivity open(String url, boolean forced) {
        Application app = TestHost.app();
        UpgradeManager.getInstance().apkUrl = url;
        Intent intent = new Intent(app, DownloadService.class);
        // The service is created and started before the screen, so it already exists when the
        // screen calls bindService.
        service = Robolectric.buildService(DownloadService.class, intent).create().startCommand(0, 1);
        // Tells Robolectric to hand back this binder when the screen binds. The screen then talks
        // to the same service instance the test inspects.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(), service.get().onBind(intent));
        UpdateAPKActivity screen = Robolectric.buildActivity(UpdateAPKActivity.class, new Intent(app, UpdateAPKActivity.class)
                .putExtra("isForce", forced).putExtra("fileSize", 1L)).setup().get();
        shadowOf(app).getNextStartedService(); // the service started above
        return screen;
    }

    private boolean installAsked() {
        // Drains every queued activity start and keeps the last ACTION_VIEW in install. Because
        // the queue is emptied, a later call does not see the same intent again, but install stays
        // set once found.
        for (Intent i; (i = shadowOf(TestHost.app()).getNextStartedActivity()) != null; ) {
            if (Intent.ACTION_VIEW.equals(i.getAction())) install = i;
        }
        return install != null;
    }

    private static String text(UpdateAPKActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static NotificationManager notifications() {
        return (NotificationManager) TestHost.app().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** A third of the APK at once and the rest when the test lets it go ("/slow.apk"), or the APK with no length ("/nolength.apk"). */
    private static String otherServer(String path) throws Exception {
        if (other == null) {
            other = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            other.createContext("/slow.apk", ex -> {
                // Announces 300,000 bytes but sends only 100,000 at first, then waits up to 10 s
                // on the latch before sending the other 200,000. If the app drops the connection,
                // the write throws and the exception is swallowed.
                ex.sendResponseHeaders(200, 300_000);
                try (OutputStream out = ex.getResponseBody()) {
                    out.write(new byte[100_000]);
                    out.flush();
                    rest.await(10, TimeUnit.SECONDS);
                    out.write(new byte[200_000]);
                } catch (Exception cut) {
                    // the app dropped the connection
                }
            });
            other.createContext("/nolength.apk", ex -> {
                // With the JDK HttpServer, a length of 0 means a chunked response, so the file
                // arrives with no Content-Length header.
                ex.sendResponseHeaders(200, 0);
                try (OutputStream out = ex.getResponseBody()) {
                    out.write(new byte[300_000]);
                }
            });
            other.start();
        }
        rest = new CountDownLatch(1);
        return "http://127.0.0.1:" + other.getAddress().getPort() + path;
    }

    @Test
    public void theDownloadShowsItsProgressThenAsksToInstallTheApk() throws Exception {
        UpdateAPKActivity screen = open(otherServer("/slow.apk"), false);
        // Once the first third has arrived, progress leaves 0%. It shows a one- or two-digit
        // percentage, so never 100%, and the size text shows part of 1.0M.
        TestHost.waitFor(() -> !text(screen, R.id.pg_tv).equals("0%"));
        assertTrue(text(screen, R.id.pg_tv).matches("[1-9][0-9]?%"));
        assertTrue(text(screen, R.id.fileSize_tv).matches("0\\.[0-9]+M/1\\.0M"));
        // Inflates notification 0's RemoteViews to read the text of its name view.
        TextView name = shadowOf(notifications()).getNotification(0).contentView.apply(TestHost.app(), null).findViewById(R.id.name);
        assertEquals("一道约车.apk  正在下载...", name.getText().toString());

        // Releasing the latch lets the last 200,000 bytes through. After that, the finished
        // download asks to install.
        rest.countDown();
        TestHost.waitFor(this::installAsked);
        assertEquals(Uri.fromFile(new File(Constants.UPGRADE_APK_PATH)), install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The saved file holds all 300,000 bytes, so nothing was lost across the pause.
        assertEquals(300_000, new File(Constants.UPGRADE_APK_PATH).length());
        assertTrue(screen.isFinishing());
        // Notification 0 is removed once the download completes.
        assertNull(shadowOf(notifications()).getNotification(0));
    }

    @Test
    public void backgroundClosesTheScreenWhileTheServersApkDownloads() throws Exception {
        UpdateAPKActivity screen = open(APK, false);
        // The background button closes only the screen. The service carries on and still asks to
        // install the server's APK.
        screen.findViewById(R.id.backstage_btn).performClick();
        assertTrue(screen.isFinishing());
        TestHost.waitFor(this::installAsked);
        // The saved file has the full length of the server's APK, 1258291 bytes.
        assertEquals(1258291, new File(Constants.UPGRADE_APK_PATH).length());
    }

    @Test
    public void cancellingAForcedDownloadStopsItAndExitsTheApp() throws Exception {
        UpdateAPKActivity screen = open(otherServer("/slow.apk"), true);
        TestHost.waitFor(() -> !text(screen, R.id.pg_tv).equals("0%"));
        // Cancel is clicked while the handler is still blocked. Releasing the latch afterwards
        // lets the handler finish, so the service stopping itself shows the cancel ended the
        // download.
        screen.findViewById(R.id.cancel_btn).performClick();
        rest.countDown();
        TestHost.waitFor(() -> shadowOf(service.get()).isStoppedBySelf());

        assertTrue(screen.isFinishing());
        // For a forced upgrade, cancelling also kills the app's process.
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
        assertFalse(installAsked());
        assertNull(shadowOf(notifications()).getNotification(0));
    }

    @Test
    public void losingTheNetworkCancelsTheDownload() throws Exception {
        UpdateAPKActivity screen = open(otherServer("/slow.apk"), false);
        TestHost.waitFor(() -> !text(screen, R.id.pg_tv).equals("0%"));
        ConnectivityManager connectivity = (ConnectivityManager) TestHost.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network followed by a CONNECTIVITY_ACTION broadcast is what the network
        // watch sees as going offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        TestHost.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        TestHost.idle();
        rest.countDown();
        // There is nothing to poll for here. A short wait gives the download thread time to act on
        // the released data, and it must not complete.
        TestHost.wait(java.time.Duration.ofMillis(500));

        assertTrue(screen.isFinishing());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertFalse(installAsked());
        assertNull(shadowOf(notifications()).getNotification(0));
    }

    @Test
    public void anApkSentWithoutItsLengthIsNotInstalled() throws Exception {
        open(otherServer("/nolength.apk"), false);
        TestHost.waitFor(() -> shadowOf(service.get()).isStoppedBySelf());
        assertFalse(installAsked());
        assertFalse(new File(Constants.UPGRADE_APK_PATH).exists());
        // downloadStartTime is reset to 0 after a download without a length is dropped.
        assertEquals(0, UpgradeManager.getInstance().downloadStartTime);
    }

    @Test
    public void cancelBeforeTheServiceConnectsClosesTheScreen() {
        // Because the service cannot be bound, the screen never gets a connection. Cancel must
        // still close a screen that has no service and no URL.
        shadowOf(TestHost.app()).declareComponentUnbindable(new ComponentName(TestHost.app(), DownloadService.class));
        UpdateAPKActivity screen = Robolectric.buildActivity(UpdateAPKActivity.class, new Intent(TestHost.app(), UpdateAPKActivity.class)).setup().get();
        screen.findViewById(R.id.cancel_btn).performClick();
        assertTrue(screen.isFinishing());
    }
}
