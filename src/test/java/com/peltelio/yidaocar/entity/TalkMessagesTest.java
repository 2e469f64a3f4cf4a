/*
 * Checks how a leave event's content is built and that IndexedList keeps its serial-number index
 * in step with its elements through retainAll and set. msg makes a message that has only a serial
 * number, which is the key the list indexes by.
 */
package com.peltelio.yidaocar.entity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

/** A talk's event messages and the IndexedList that keeps messages by serial number. */
@RunWith(RobolectricTestRunner.class)
public class TalkMessagesTest {

    private static BaseTalkMsg msg(String serial) {
        BaseTalkMsg m = new BaseTalkMsg();
        m.msgSerialNum = serial;
        return m;
    }

    @Test
    public void leaveEventCarriesTheMembersUidAndName() {
        TalkMsgOfEvent leave = TalkMsgOfEvent.buildLeaveEventMsg("t1", 42, "张三", 0);
        // The content joins the member's uid and name with "#".
        assertEquals("42#张三", leave.content);
    }

    @Test
    public void retainAllKeepsOnlyListedMessagesFindable() {
        IndexedList list = new IndexedList();
        BaseTalkMsg a = msg("a");
        list.addAll(Arrays.asList(a, msg("b")));
        // Only a is in both lists, so b leaves the index; c was never added and stays unfindable.
        list.retainAll(Arrays.asList(a, msg("c")));
        assertEquals(1, list.size());
        assertSame(a, list.get("a"));
        assertNull(list.get("c"));
    }

    @Test
    public void setReplacesTheOldMessagesKey() {
        IndexedList list = new IndexedList();
        list.add(msg("a"));
        BaseTalkMsg b = msg("b");
        // Replacing the element at index 0 must drop "a" from the index and add "b".
        list.set(0, b);
        assertNull(list.get("a"));
        assertSame(b, list.get("b"));
    }
}
