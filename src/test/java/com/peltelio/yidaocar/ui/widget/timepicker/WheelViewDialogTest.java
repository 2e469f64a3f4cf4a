/*
 * Drives WheelViewDialog as a Robolectric activity started with an "old_date" extra, then reads
 * its year, month and day wheels and the result it leaves behind. Each test resets process state
 * through TestHost, opens the dialog, checks which wheel positions are preselected, and then
 * presses confirm or cancel to check the result code and the returned day.
 */
package com.peltelio.yidaocar.ui.widget.timepicker;

import android.app.Activity;
import android.content.Intent;

import com.peltelio.yidaocar.R;
import com.peltelio.yidaocar.TestHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The birthday wheels PersonalInfoActivity opens with the shown birthday as "old_date". */
@RunWith(RobolectricTestRunner.class)
public class WheelViewDialogTest {

    /**
     * Runs before every test, so each dialog starts from whatever state TestHost.freshProcess sets
     * up rather than from state left by an earlier test.
     */
    @Before
    public void freshProcess() throws Exception {
        TestHost.freshProcess();
    }

    private static WheelViewDialog open(String oldDate) {
        // setup() takes the activity through create, start and resume, so its views exist before a
        // test looks them up. A null oldDate puts a null "old_date" extra, which the second test
        // uses to mean no old date.
        return Robolectric.buildActivity(WheelViewDialog.class,
                new Intent(TestHost.app(), WheelViewDialog.class).putExtra("old_date", oldDate)).setup().get();
    }

    private static WheelView wheel(Activity dialog, int id) {
        return dialog.findViewById(id);
    }

    private static long day(int year, int month, int dayOfMonth) {
        // Gives local midnight of the date, with the month zero-based as Calendar expects. clear()
        // drops the current time of day, so the value is exact: day(1990, 1, 28) is 28 February
        // 1990 at 00:00 in the default time zone.
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month, dayOfMonth);
        return c.getTimeInMillis();
    }

    @Test
    public void oldDateIsPreselectedAndTheChosenDayComesBackAsMillis() {
        WheelViewDialog dialog = open("1990-05-20");
        // The year wheel's items start at 1900, so 1990 sits at index 90.
        assertEquals(1990 - 1900, wheel(dialog, R.id.year).getCurrentItem());
        // Index 30 is day 31. Moving to February (month index 1) must clamp it because 1990 is not
        // a leap year, so the day wheel ends at index 27, the 28th.
        wheel(dialog, R.id.day).setCurrentItem(30);
        wheel(dialog, R.id.month).setCurrentItem(1);
        assertEquals("31 May becomes the last day of February", 27, wheel(dialog, R.id.day).getCurrentItem());
        dialog.findViewById(R.id.confirm).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
        // The chosen day comes back as epoch millis at local midnight under "back_time". The 0 is
        // only the default used when the extra is absent.
        assertEquals(day(1990, 1, 28), shadowOf(dialog).getResultIntent().getLongExtra("back_time", 0));
    }

    @Test
    public void withoutAnOldDateTodayIsShownAndCancelReturnsNothing() {
        WheelViewDialog dialog = open(null);
        Calendar today = Calendar.getInstance();
        // With no old date the wheels show today. The day wheel is zero-based, hence the minus
        // one.
        assertEquals(today.get(Calendar.YEAR) - 1900, wheel(dialog, R.id.year).getCurrentItem());
        assertEquals(today.get(Calendar.DAY_OF_MONTH) - 1, wheel(dialog, R.id.day).getCurrentItem());
        dialog.findViewById(R.id.cancel).performClick();
        // Cancel finishes the activity with RESULT_CANCELED and returns no chosen day.
        assertTrue(dialog.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(dialog).getResultCode());
    }
}
