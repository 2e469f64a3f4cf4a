/*
 * Tests of the home screen's left drawer, logged out and logged in, against the shared test server
 * with a signed package. openDrawer() builds MainActivity, idles, opens the drawer and drains
 * every activity started at launch, so opens() sees only the Intent started by the row it taps.
 * The logged-in state is made before the screen starts: three account prefs and a PersonalInfo row
 * for the same uid. The last test taps the update row and waits for the answer toast.
 */
package com.peltelio.yidaocar.ui;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.peltelio.yidaocar.R;
import com.peltelio.yidaocar.TestHost;
import com.peltelio.yidaocar.database.PersonalInfoDao;
import com.peltelio.yidaocar.entity.PersonalInfo;
import com.peltelio.yidaocar.system.AppState;
import com.peltelio.yidaocar.ui.login.LoginActivity;
import com.peltelio.yidaocar.ui.setting.OrderCenterActivity;
import com.peltelio.yidaocar.ui.setting.PersonalInfoActivity;
import com.peltelio.yidaocar.ui.setting.SettingMainActivity;
import com.peltelio.yidaocar.ui.wallet.WalletActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The drawer of the home screen: the user's row and the menu rows. */
@RunWith(RobolectricTestRunner.class)
public class MainQMenuLeftTest {
    /**
     * Set by openDrawer(), which every test calls first.
     */
    private MainActivity main;

    @Before
    public void freshProcess() throws Exception {
        TestHost.freshProcess();
        TestHost.signPackage();
        TestHost.server();
    }

    private void openDrawer() {
        main = Robolectric.buildActivity(MainActivity.class, new Intent(TestHost.app(), MainActivity.class)).setup().get();
        TestHost.idle();
        main.openDrawer();
        // The empty body is intended: each call removes one queued Intent until none is left.
        while (shadowOf(TestHost.app()).getNextStartedActivity() != null) {
            // what the home screen opened at start
        }
    }

    private String opens(int row) {
        main.findViewById(row).performClick();
        return shadowOf(TestHost.app()).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void loggedOutTheDrawerAsksToLogInAndEachRowOpensLogin() {
        openDrawer();
        // Logged out, the name is hidden and the log-in prompt row is shown instead.
        assertEquals(View.GONE, main.findViewById(R.id.usenm).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.useinfoa).getVisibility());
        // Every menu row sends a logged-out user to LoginActivity.
        for (int row : new int[] {R.id.rl_person, R.id.btn_journey, R.id.btn_qianbao, R.id.btn_norset}) {
            assertEquals(LoginActivity.class.getName(), opens(row));
        }
    }

    @Test
    public void loggedInTheDrawerShowsTheUserAndOpensTheirScreens() throws Exception {
        // what a login leaves behind: the saved account and the user's row in the yidao table
        AppState.prefsHelper.putString("key.account.uid", "10001");
        AppState.prefsHelper.putString("key.account.login.name", "13900000001");
        AppState.prefsHelper.putString("key.account.login.pwd", "hash");
        PersonalInfo me = new PersonalInfo();
        me.uid = "10001";
        me.phonenum = "13900000001";
        me.name = "张三";
        // Written before openDrawer() so the drawer finds this row when the screen is created.
        new PersonalInfoDao().insertPersonalInfo(me);

        openDrawer();
        // The name comes from the inserted PersonalInfo row.
        assertEquals("张三", ((TextView) main.findViewById(R.id.usenm)).getText().toString());
        assertEquals(View.GONE, main.findViewById(R.id.useinfoa).getVisibility());
        assertEquals(PersonalInfoActivity.class.getName(), opens(R.id.rl_person));
        assertEquals(OrderCenterActivity.class.getName(), opens(R.id.btn_journey));
        assertEquals(WalletActivity.class.getName(), opens(R.id.btn_qianbao));
        assertEquals(SettingMainActivity.class.getName(), opens(R.id.btn_norset));
    }

    @Test
    public void checkUpdateSaysTheAppIsTheLatest() throws Exception {
        openDrawer();
        main.findViewById(R.id.btn_update).performClick();
        // The answer toast only appears after the server replies, hence the wait.
        TestHost.waitFor(() -> "当前已是最新版本".equals(TestHost.toast()));
        assertEquals("当前已是最新版本", TestHost.toast());
    }
}
