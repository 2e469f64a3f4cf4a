/*
 * The start of the app on this machine: Robolectric is the app's host here (there is no device).
 * main() starts the replacement backend (stubs/server) and then runs Screens, which plays the part
 * of Android's launcher and activity manager: it resolves the manifest's launcher intent, launches
 * it, runs each service the app starts, grants a permission when the app asks (as the user would),
 * follows each activity the app starts, prints each screen's class name and writes a PNG of it to
 * target/screens/.
 */
package com.peltelio.yidaocar.start;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.peltelio.yidaocar.server.YiDaoServer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the Screens test through JUnitCore between starting and stopping the backend, prints any
 * failure traces and exits with 1 on failure. For each screen, launch() builds the activity, then
 * polls up to 100 rounds: it answers a new permission request once (tracked by identity in
 * answered), starts queued services, idles the looper 100 ms, and takes the next started activity.
 * Helper screens that close at once are skipped. If the guide screen opens nothing, finishGuide
 * moves to its last page and taps its button. The loop ends after eight screens or when no screen
 * follows.
 */
public class Start {

    public static void main(String[] args) {
        YiDaoServer server = YiDaoServer.start(YiDaoServer.DEFAULT_PORT);
        Result result = new JUnitCore().run(Screens.class);
        server.stop();
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Screens {
        /** How many screens the launcher follows before it stops. */
        private static final int MAX_SCREENS = 8;
        private final java.util.Set<Object> answered = java.util.Collections.newSetFromMap(new java.util.IdentityHashMap<>());

        @Test
        public void launch() throws Exception {
            Application app = RuntimeEnvironment.getApplication();
            // the device knows where it is: a GPS fix in Beijing
            android.location.LocationManager locations = (android.location.LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE);
            android.location.Location fix = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
            fix.setLatitude(39.9087);
            fix.setLongitude(116.3975);
            fix.setTime(System.currentTimeMillis());
            shadowOf(locations).setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true);
            shadowOf(locations).simulateLocation(fix);
            // Android installs every app signed: the package gets a signing certificate
            shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                    new android.content.pm.Signature[] {new android.content.pm.Signature("30820122300d06092a864886f70d0101010500")};
            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
            List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(launcher, 0);
            Intent next = launcher.setComponent(new ComponentName(app, found.get(0).activityInfo.name));
            File dir = new File("target/screens");
            dir.mkdirs();
            for (int n = 1; next != null && n <= MAX_SCREENS; n++) {
                Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, next).setup();
                Activity activity = controller.get();
                next = null;
                // At most 100 rounds of 100 ms idling, so a screen gets about ten seconds of
                // looper time to open the next one.
                for (int wait = 0; wait < 100 && next == null && !activity.isFinishing(); wait++) {
                    answerPermissions(activity);
                    runStartedServices(app);
                    shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
                    next = shadowOf(app).getNextStartedActivity();
                    // system screens (the permission dialog) are answered in answerPermissions; a screen
                    // the app opened meanwhile (the splash's timer runs in real time) is the next one
                    while (next != null && (next.getComponent() == null || runsAndCloses(next))) {
                        next = shadowOf(app).getNextStartedActivity();
                    }
                }
                String name = type.getSimpleName();
                System.out.println("screen " + n + ": " + type.getName());
                snapshot(activity, new File(dir, n + "-" + name + ".png"));
                if (next == null && activity instanceof com.peltelio.yidaocar.ui.GuideActivity) {
                    next = finishGuide(activity, app);
                }
                if (next == null || next.getComponent() == null) break;
            }
        }

        /**
         * Runs a helper screen the app opens over the current one (such as a permission request);
         * true when it closed again, so the current screen goes on.
         */
        private boolean runsAndCloses(Intent intent) throws Exception {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity helper = Robolectric.buildActivity(type, intent).setup().get();
            answerPermissions(helper);
            shadowOf(Looper.getMainLooper()).idle();
            return helper.isFinishing();
        }

        /** The user swipes to the guide's last page and taps its button. */
        private Intent finishGuide(Activity guide, Application app) {
            android.support.v4.view.ViewPager pager = guide.findViewById(com.peltelio.yidaocar.R.id.vp_parent);
            pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
            shadowOf(Looper.getMainLooper()).idle();
            for (int i = 0; i < pager.getChildCount(); i++) {
                View button = pager.getChildAt(i).findViewById(com.peltelio.yidaocar.R.id.gmi_btn);
                if (button.getVisibility() == View.VISIBLE) button.performClick();
            }
            return shadowOf(app).getNextStartedActivity();
        }

        /** The user grants every permission the app asks for. */
        private void answerPermissions(Activity activity) {
            ShadowActivity shadow = shadowOf(activity);
            ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
            if (request != null && answered.add(request)) {
                shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
                // A new int array is all zeros, and 0 is PackageManager.PERMISSION_GRANTED, so
                // every permission reports as granted.
                int[] granted = new int[request.requestedPermissions.length];
                activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
            }
        }

        /** Android runs each service the app starts: so does the host. */
        private void runStartedServices(Application app) throws Exception {
            Intent intent;
            while ((intent = shadowOf(app).getNextStartedService()) != null) {
                if (intent.getComponent() == null) continue; // bound by action: the FPS service stands outside the app
                Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
                Robolectric.buildService(type, intent).create().startCommand(0, 1);
            }
        }

        private void snapshot(Activity activity, File out) throws Exception {
            View root = activity.getWindow().getDecorView();
            // Every snapshot uses this fixed size, whatever display the host reports.
            int width = 480, height = 800;
            root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, width, height);
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream stream = new FileOutputStream(out)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            }
        }
    }
}
