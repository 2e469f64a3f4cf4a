/*
 * Checks the crash handler that the app installs as the default uncaught-exception handler. One
 * test passes an exception straight to that handler and expects a log file named for today under
 * Constants.CRASH_PATH. The other builds a handler through its private constructor and expects
 * dated logs older than ten days to be deleted, while newer logs and files without a dot are kept.
 * Both tests build file names the same way, as "crash-" plus day(n) plus ".log".
 */
package com.peltelio.yidaocar.system;

import android.Manifest;
import android.os.Environment;

import com.peltelio.yidaocar.TestHost;
import com.peltelio.yidaocar.entity.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.lang.reflect.Constructor;
import java.text.SimpleDateFormat;
import java.util.Date;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {

    /**
     * Gives the local date daysAgo days before now as yyyy-MM-dd. For example, day(11) subtracts
     * 11 × 86,400,000 ms from the current time. The arithmetic is done in long, so the millisecond
     * product cannot overflow int.
     */
    private static String day(long daysAgo) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - daysAgo * 24 * 3600 * 1000L));
    }

    @Test
    public void anUncaughtExceptionIsWrittenToTodaysCrashLog() {
        // Grants storage permission so the handler is allowed to write the log file.
        shadowOf(TestHost.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Makes any StatFs query on external storage report 1000 blocks, with 500 free and 500
        // available.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 500, 500);
        try {
            // Calls the installed default handler directly instead of throwing, so the test thread
            // survives. This relies on the app having already set its handler as the default when
            // Robolectric started the application.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
        } catch (RuntimeException passedOnToTheDefaultHandler) {
            // the handler hands the crash on to the previous default handler after logging it
        }
        // The file name must match the handler's naming exactly, with today's date from day(0).
        File log = new File(Constants.CRASH_PATH, "crash-" + day(0) + ".log");
        assertTrue(log.exists());
    }

    @Test
    public void logsOlderThanTenDaysAreRemovedWhenTheHandlerIsCreated() throws Exception {
        File dir = new File(Constants.CRASH_PATH);
        dir.mkdirs();
        // Eleven days old is past the ten-day limit, so this file should be removed.
        File old = new File(dir, "crash-" + day(11) + ".log");
        // Three days old is inside the limit, so this file must survive.
        File recent = new File(dir, "crash-" + day(3) + ".log");
        // A name with no dot has no date to parse, and the handler is expected to leave it alone.
        File noDot = new File(dir, "notes");
        old.createNewFile();
        recent.createNewFile();
        noDot.createNewFile();

        // The constructor is private, so it is opened through reflection. Creating the instance is
        // what triggers the cleanup.
        Constructor<CrashHandler> create = CrashHandler.class.getDeclaredConstructor();
        create.setAccessible(true);
        create.newInstance();

        assertFalse(old.exists());
        assertTrue(recent.exists());
        assertTrue(noDot.exists());
    }
}
