/*
 * Checks PersonalInfoDao against the local table: a batch insert and a batch update with every
 * stored field set, read back by uid list and by single uid, and PersonalInfoManager's lookup by
 * phone. Each test starts from freshProcess so the database and manager singletons are new. row
 * fills a PersonalInfo by reflection, and assertSameRow compares it field by field, skipping the
 * fields the table does not keep.
 */
package com.peltelio.yidaocar.database;

import com.peltelio.yidaocar.TestHost;
import com.peltelio.yidaocar.account.PersonalInfoManager;
import com.peltelio.yidaocar.entity.PersonalInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The local `yidao` table: the batch paths PersonalInfoManager uses and the lookups by uid and phone. */
@RunWith(RobolectricTestRunner.class)
public class PersonalInfoDaoTest {
    /** Fields the table does not keep. */
    private static final List<String> NOT_STORED = Arrays.asList("user_id", "base_ver", "groupType", "client_base_ver");

    @Before
    public void freshProcess() throws Exception {
        TestHost.freshProcess();
    }

    /** A row whose every stored field holds a value of its own (text "<field>-<tag>", numbers counting up). */
    private static PersonalInfo row(String tag, int base) throws Exception {
        PersonalInfo info = new PersonalInfo();
        // Goes over public fields only: Strings get "<name>-<tag>", ints and then everything else
        // get consecutive numbers from base, so a field of another type makes setLong throw.
        for (Field f : PersonalInfo.class.getFields()) {
            if (f.getType() == String.class) f.set(info, f.getName() + "-" + tag);
            else if (f.getType() == int.class) f.setInt(info, base++);
            else f.setLong(info, base++);
        }
        // Both rows share this uid and phone, so the update in the first test hits the inserted
        // row instead of adding a second one.
        info.uid = "20001";
        info.phonenum = "13912345678";
        return info;
    }

    private static void assertSameRow(PersonalInfo want, PersonalInfo got) throws Exception {
        for (Field f : PersonalInfo.class.getFields()) {
            // The field name is the assertion message, so a failure shows which column did not
            // round-trip.
            if (!NOT_STORED.contains(f.getName())) assertEquals(f.getName(), f.get(want), f.get(got));
        }
    }

    @Test
    public void fullRowRoundTripsThroughTheBatchInsertAndUpdate() throws Exception {
        PersonalInfoDao dao = new PersonalInfoDao();
        PersonalInfo inserted = row("a", 1);
        // The batch insert returns the number of rows written, here one.
        assertEquals(1, dao.batchInsertPersonalInfos(Collections.singletonList(inserted)));
        assertSameRow(inserted, dao.getPersonalInfoMap(Collections.singletonList("20001")).get("20001"));
        assertSameRow(inserted, dao.getPersonalInfoByUid("20001"));

        PersonalInfo updated = row("b", 100);
        // Every field changes between row "a" and row "b", so one column that the update skips
        // fails the comparison.
        assertEquals(1, dao.updatePersonalInfos(Collections.singletonList(updated)));
        assertSameRow(updated, dao.getPersonalInfoMap(Collections.singletonList("20001")).get("20001"));
    }

    @Test
    public void profileIsFoundByPhoneNumber() throws Exception {
        new PersonalInfoDao().batchInsertPersonalInfos(Collections.singletonList(row("a", 1)));
        // row("a", 1) sets the name field to "name-a", which shows the right row was found.
        assertEquals("name-a", PersonalInfoManager.getInstance().getPersonalInfoByPhone("13912345678").name);
        // The uid string passed as a phone number finds nothing, so the lookup uses the phone
        // column and not the uid.
        assertNull(PersonalInfoManager.getInstance().getPersonalInfoByPhone("20001"));
    }
}
