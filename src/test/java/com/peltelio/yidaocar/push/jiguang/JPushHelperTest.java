/*
 * Checks that the start tags the install, that a tag list containing an invalid tag is not sent at
 * all while an alias is, and which tags and aliases the push service then delivers to.
 */
package com.peltelio.yidaocar.push.jiguang;

import com.peltelio.yidaocar.TestHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.jpush.android.api.PushDelivery;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Tags and alias sent to the push service through JPushHelper and TagAliasOperator, answered to MyJPushMessageReceiver. */
@RunWith(RobolectricTestRunner.class)
public class JPushHelperTest {

    @Test
    public void theStartTagsTheInstallAndAListWithAnInvalidTagIsNotSent() {
        // Idling lets the tagging done at start-up reach the push service before delivery is
        // tried.
        TestHost.idle();
        assertTrue("the start's tag 用户", PushDelivery.deliverMessageToTag(TestHost.app(), "用户", "1", null));

        // "no spaces" contains a space, so the whole list is rejected and the tags set at start
        // stay in place; the numbers are the calls' sequence arguments.
        JPushHelper.getInstance(TestHost.app()).setTags("司机,no spaces", 3);
        JPushHelper.getInstance(TestHost.app()).setAlias("10001", 4);
        TestHost.idle();
        // No delivery to 司机 shows the rejected list did not replace the tags; 用户 still being
        // delivered shows it did not clear them either.
        assertFalse(PushDelivery.deliverMessageToTag(TestHost.app(), "司机", "2", null));
        assertTrue(PushDelivery.deliverMessageToTag(TestHost.app(), "用户", "3", null));
        assertTrue(PushDelivery.deliverMessageToAlias(TestHost.app(), "10001", "4", null));
    }
}
