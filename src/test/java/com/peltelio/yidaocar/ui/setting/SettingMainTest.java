/*
 * Opens the settings screen as a signed-in user and checks where its rows lead. It also checks
 * that the notification toggle starts on and stores false in key.mms.notification when clicked.
 * Logout needs confirming in a dialog: the negative button keeps the uid, and the positive one
 * clears it and starts the home screen.
 */
package com.peltelio.yidaocar.ui.setting;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ToggleButton;

import com.peltelio.yidaocar.R;
import com.peltelio.yidaocar.TestHost;
import com.peltelio.yidaocar.system.AppState;
import com.peltelio.yidaocar.ui.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The drawer's settings screen: its rows, the notification switch and logging out. */
@RunWith(RobolectricTestRunner.class)
public class SettingMainTest {

    @Before
    public void freshProcess() throws Exception {
        TestHost.freshProcess();
    }

    private SettingMainActivity open() throws Exception {
        // Signing in first gives logout a session to end.
        SignedIn.user();
        return Robolectric.buildActivity(SettingMainActivity.class, new Intent(TestHost.app(), SettingMainActivity.class)).setup().get();
    }

    private static String next() {
        // Consumes the launch it reads, so consecutive calls return successive launches.
        return shadowOf(TestHost.app()).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void rowsOpenTheirScreensAndTheSwitchKeepsTheChoice() throws Exception {
        SettingMainActivity settings = open();
        settings.findViewById(R.id.rl_person_setting).performClick();
        assertEquals(PersonalInfoActivity.class.getName(), next());
        settings.findViewById(R.id.rl_fix_use_pw).performClick();
        assertEquals(ModfiyLoginPwdActivity.class.getName(), next());

        ToggleButton notifications = settings.findViewById(R.id.switchbutton);
        assertTrue("notifications are on until turned off", notifications.isChecked());
        notifications.performClick();
        // The default passed here is true, so this passes only if the toggle stored false.
        assertFalse(AppState.prefsHelper.getBoolean("key.mms.notification", true));
    }

    @Test
    public void logoutAsksFirstThenEndsTheSessionAndGoesHome() throws Exception {
        TestHost.signPackage();
        SettingMainActivity settings = open();
        settings.findViewById(R.id.btn_logout).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.dialog_negative).performClick();
        // The negative button must leave the session untouched.
        assertTrue(AppState.prefsHelper.getString("key.account.uid", null) != null);

        settings.findViewById(R.id.btn_logout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
        // Checked without idling, so the uid has to be cleared within the click itself.
        assertNull(AppState.prefsHelper.getString("key.account.uid", null));
        assertEquals(MainActivity.class.getName(), next());
    }
}
