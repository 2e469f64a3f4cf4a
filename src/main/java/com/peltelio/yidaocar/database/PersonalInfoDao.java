/*
 * Reads and writes contact records in the yidao table and end-location search records in the
 * end_search_history table, all through one SQLiteDatabase that is taken from DatabaseManager when
 * the DAO is built. Reads map cursor columns onto PersonalInfo or EndLocationSearchHistory fields,
 * catch and log any exception, and close the cursor in finally. The list and map readers return
 * empty collections instead of null, while the single-record readers return null when nothing
 * matches. batchInsertPersonalInfos cuts its input into chunks of 50 for insertNewPersonalInfos,
 * which skips uids already stored and writes the rest in one INSERT ... SELECT ... UNION ALL
 * statement. Single inserts and updates go through toContentValues, which leaves out unset fields.
 * Write methods are synchronized on the DAO instance and read methods are not.
 */
package com.peltelio.yidaocar.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.peltelio.yidaocar.database2.DatabaseManager;
import com.peltelio.yidaocar.entity.EndLocationSearchHistory;
import com.peltelio.yidaocar.entity.PersonalInfo;
import com.peltelio.yidaocar.utility.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 联系人信息存取器
 */
public class PersonalInfoDao {

    /**
     * Tag used for the warning and debug log lines that report caught database errors.
     */
    private static final String logTag = PersonalInfoDao.class.getSimpleName();

    /**
     * Fetched once in the constructor and used by every method, so all calls on one DAO share the
     * same database handle.
     */
    private SQLiteDatabase db;

    /**
     * The database is looked up here rather than on each call, so a DAO made before
     * DatabaseManager can supply a database keeps whatever it got at this point.
     */
    public PersonalInfoDao() {
        this.db = DatabaseManager.getInstance().getDatabase();
    }

    /**
     * 根据uid，读取联系人信息
     *
     */
    public PersonalInfo getPersonalInfoByUid(String uid) {

        // uid
        String whereCase = String.format("%s=?", "uid");
        // 条件参数
        String[] whereArgs = new String[]{String.valueOf(uid)};
        //查询字段
        String[] cols = new String[]{
                "uid",
                "name",
                "phonenum",
                "email",
                "privilege_id",
                "sex_id",
                "birthday",
                "birth_place",
                "live_province_id",
                "live_place",
                "blood_id",
                "lifeclock",
                "subrole",
                "remark",
                "last_sync_time",
                "client_base_ver",
                "server_base_ver",
                "thumbnail_image_url",
                "pic",
                "cardid",
                "thumbnail_face_card_image_url",
                "source_face_card_image_url",
                "thumbnail_back_card_image_url",
                "source_back_card_image_url"
        };

        // Stays null when no row matches or the query throws, so callers must handle a null
        // result.
        PersonalInfo data = null;
        Cursor cursor = null;
        try {
            // String.valueOf turns a null uid into the text "null", so a null argument only
            // matches a row whose uid is literally that text.
            cursor = db.query("yidao", cols, whereCase, whereArgs, null, null, null);

            // If several rows share the uid, only the first row the cursor returns is read.
            if (cursor != null && cursor.getCount() > 0) {

                cursor.moveToFirst();
                data = new PersonalInfo();

                // Indexes follow the cols array above, so adding or reordering a column there
                // means shifting every index below it.
                data.uid = cursor.getString(0);
                data.name = cursor.getString(1);
                data.phonenum = cursor.getString(2);
                data.email = cursor.getString(3);
                data.privilege_id = cursor.getString(4);
                // getInt and getLong give 0 for a NULL column, so an unset numeric field reads
                // back as 0 here, not as the -1 that toContentValues treats as unset.
                data.sex = cursor.getInt(5);
                data.birthday = cursor.getString(6);
                data.birth_place = cursor.getInt(7);
                data.live_province_id = cursor.getInt(8);
                data.live_place = cursor.getString(9);
                data.blood_id = cursor.getInt(10);
                data.lifeclock = cursor.getInt(11);
                data.subRole = cursor.getInt(12);
                data.remark = cursor.getString(13);
                data.last_sync_time = cursor.getLong(14);
                data.client_base_ver = cursor.getInt(15);
                data.server_base_ver = cursor.getInt(16);
                data.thumbnail_image_url = cursor.getString(17);
                data.pic = cursor.getString(18);
                data.cardid = cursor.getString(19);
                data.thumbnail_face_card_image_url = cursor.getString(20);
                data.source_face_card_image_url = cursor.getString(21);
                data.thumbnail_back_card_image_url = cursor.getString(22);
                data.source_back_card_image_url = cursor.getString(23);
            }
        } catch (Exception e) {
            // Any failure, including a bad column name, is logged and ends in a null return,
            // exactly like a missing row.
            Logger.warn(logTag, "getPersonBaseInfo -- execute db error, info=" + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return data;
    }

    /**
     * 根据uid列表，批量读取联系人信息
     *
     */
    public Map<String, PersonalInfo> getPersonalInfoMap(List<String> uids) {

        Map<String, PersonalInfo> data = null;

        // An empty or null list returns a new empty map without running a query, because an IN()
        // clause with no values would be invalid SQL.
        if (uids == null || uids.size() == 0) {
            data = new HashMap<>();
            return data;
        }
        // 查询SQL
        StringBuffer whereBuffer = new StringBuffer()
                .append("SELECT * FROM ")
                .append("yidao")
                .append(" WHERE ")
                .append("uid")
                .append(" IN(");
        // For uids [a, b, c] the loop builds "SELECT * FROM yidao WHERE uid IN(?,?,?," plus args
        // {a,b,c}, and deleteCharAt then removes the trailing comma before ");" is added.
        String[] whereArgs = new String[uids.size()];
        int index = 0;
        for (String uid : uids) {
            whereBuffer.append("?,");
            whereArgs[index++] = String.valueOf(uid);
        }
        whereBuffer.deleteCharAt(whereBuffer.length() - 1);
        whereBuffer.append(");");

        Cursor cursor = null;
        try {
            // 查询数据库
            cursor = db.rawQuery(whereBuffer.toString(), whereArgs);
            // A query that returns no rows sets data to null here; the check after finally turns
            // that into an empty map.
            if (cursor == null || cursor.getCount() <= 0) {
                data = null;
            } else {
                // 初始化集合
                data = new HashMap<>(cursor.getCount());
                // 开始遍历
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    PersonalInfo info = new PersonalInfo();

                    // SELECT * returns columns in the table's declared order, so these positions
                    // depend on the table schema and not on the cols arrays used by the single-row
                    // readers.
                    info.uid = cursor.getString(0);
                    info.name = cursor.getString(2);
                    info.phonenum = cursor.getString(1);
                    info.email = cursor.getString(3);
                    info.privilege_id = cursor.getString(4);
                    info.sex = cursor.getInt(5);
                    info.birthday = cursor.getString(6);
                    info.birth_place = cursor.getInt(7);
                    info.live_province_id = cursor.getInt(8);
                    info.live_place = cursor.getString(9);
                    info.blood_id = cursor.getInt(10);
                    info.lifeclock = cursor.getInt(11);
                    info.subRole = cursor.getInt(16);
                    info.remark = cursor.getString(17);
                    info.last_sync_time = cursor.getLong(18);
                    info.client_base_ver = cursor.getInt(12);
                    info.server_base_ver = cursor.getInt(13);
                    info.thumbnail_image_url = cursor.getString(14);
                    info.pic = cursor.getString(15);
                    info.cardid = cursor.getString(19);
                    info.thumbnail_face_card_image_url = cursor.getString(20);
                    info.source_face_card_image_url = cursor.getString(21);
                    info.source_back_card_image_url = cursor.getString(22);
                    info.thumbnail_back_card_image_url = cursor.getString(23);
                    // Keyed by uid, so a uid with several rows keeps only the last one read, and
                    // requested uids with no row are simply missing from the map.
                    data.put(info.uid, info);
                    // 游标移动到下一个
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            // If an exception hits mid-loop, the rows already put stay in the map and the partial
            // map is returned.
            Logger.warn(logTag, "getPersonBaseInfos -- execute db error, info=" + e.getMessage());
        } finally {
            if (cursor != null)
                cursor.close();
        }

        // Guarantees a non-null result on every path: empty input, no matches, or a query error.
        if (data == null) {
            data = new HashMap<>();
        }
        return data;
    }

    /**
     * 根据uid，读取联系人信息
     *
     */
    public PersonalInfo getPersonalInfoByUidSafe(String uid) {

        // uid
        String whereCase = String.format("%s=?", "uid");
        // 参数
        String[] whereArgs = new String[]{String.valueOf(uid)};
        //查询字段
        String[] cols = new String[]{
                "uid",
                "name",
                "phonenum",
                "email",
                "privilege_id",
                "sex_id",
                "birthday",
                "birth_place",
                "live_province_id",
                "live_place",
                "blood_id",
                "lifeclock",
                "subrole",
                "remark",
                "last_sync_time",
                "client_base_ver",
                "server_base_ver",
                "thumbnail_image_url",
                "pic",
                "cardid",
                "thumbnail_face_card_image_url",
                "source_face_card_image_url",
                "thumbnail_back_card_image_url",
                "source_back_card_image_url"
        };
        // 查询
        PersonalInfo data = null;
        Cursor cursor = null;
        try {
            // Reads the same 24 columns in the same order as getPersonalInfoByUid and returns null
            // on no match or error in the same way.
            cursor = db.query("yidao", cols, whereCase, whereArgs, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                // 开始从数据库中读取信息
                cursor.moveToFirst();
                // 初始化Model
                data = new PersonalInfo();

                // 设置数据
                data.uid = cursor.getString(0);
                // Index i here reads the column at position i in cols, so the two lists must stay
                // in step.
                data.name = cursor.getString(1);
                data.phonenum = cursor.getString(2);
                data.email = cursor.getString(3);
                data.privilege_id = cursor.getString(4);
                data.sex = cursor.getInt(5);
                data.birthday = cursor.getString(6);
                data.birth_place = cursor.getInt(7);
                data.live_province_id = cursor.getInt(8);
                data.live_place = cursor.getString(9);
                data.blood_id = cursor.getInt(10);
                data.lifeclock = cursor.getInt(11);
                data.subRole = cursor.getInt(12);
                data.remark = cursor.getString(13);
                data.last_sync_time = cursor.getLong(14);
                data.client_base_ver = cursor.getInt(15);
                data.server_base_ver = cursor.getInt(16);
                data.thumbnail_image_url = cursor.getString(17);
                data.pic = cursor.getString(18);
                data.cardid = cursor.getString(19);
                data.thumbnail_face_card_image_url = cursor.getString(20);
                data.source_face_card_image_url = cursor.getString(21);
                data.thumbnail_back_card_image_url = cursor.getString(22);
                data.source_back_card_image_url = cursor.getString(23);
            }
        } catch (Exception e) {
            // Errors are logged and give a null result, which callers cannot tell apart from a
            // missing record.
            Logger.warn(logTag, "getPersonBaseInfo -- execute db error, info=" + e.getMessage());
        } finally {
            if (cursor != null)
                cursor.close();
        }
        // 返回查询的信息
        return data;
    }

    /**
     * 根据手机号，读取联系人信息
     */
    public PersonalInfo getPersonalInfoByPhone(String phone) {
        // Works in two queries: it finds the uid for the phone number, then reuses
        // getPersonalInfoByUid for the full record, so both lookups share one column mapping.
        Cursor cursor = null;
        String uid = null;
        try {
            // Only the uid column is fetched; when several contacts share a number, the first row
            // the query returns is the one used.
            cursor = db.query("yidao", new String[]{"uid"}, "phonenum=?", new String[]{String.valueOf(phone)}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                uid = cursor.getString(0);
            }
        } catch (Exception e) {
            Logger.warn(logTag, "getPersonalInfoByPhone -- execute db error, info=" + e.getMessage());
        } finally {
            if (cursor != null)
                cursor.close();
        }
        // A missing number or a failed first query leaves uid null and returns null without a
        // second query.
        return uid == null ? null : getPersonalInfoByUid(uid);
    }

    /**
     * 批量插入多条人员信息，已存在的人员信息除外
     */
    public synchronized long batchInsertPersonalInfos(List<PersonalInfo> infoList) {

        // Sum of the counts reported by each chunk; a chunk whose insert throws adds 0, so the
        // total can be less than the number of new records.
        long affectRow = 0L;
        // Chunk size; each chunk becomes one SQL statement with 15 bound arguments per new record,
        // so a full chunk binds at most 750 arguments.
        int perCount = 50;
        if (infoList == null || infoList.size() == 0) {
            return affectRow;
        }

        int allCount = infoList.size();

        int startIndex = 0;
        while (startIndex < allCount) {
            // With 120 records this calls insertNewPersonalInfos on [0,50), then [50,100), then
            // the tail [100,120) through the else branch, which also ends the loop.
            if (startIndex + perCount <= allCount) {
                // subList gives views of infoList, so the list must not change structurally while
                // the chunks are processed.
                affectRow += insertNewPersonalInfos(infoList.subList(startIndex, startIndex + perCount));
                startIndex += perCount;
            } else {
                affectRow += insertNewPersonalInfos(infoList.subList(startIndex, allCount));
                startIndex = allCount;
            }
        }

        Logger.error("TAG", "pililangjiale   " + affectRow);

        // Counts records sent for insert, not records received: uids already present are skipped
        // and not counted.
        return affectRow;
    }

    /**
     * 插入多条联系人数据。联系人数据已存在时，不插入
     */
    private synchronized long insertNewPersonalInfos(List<PersonalInfo> infoList) {

        // Returns the number of records in the single INSERT when it succeeds, 0 when the
        // statement throws, and 0 when every uid already exists.
        long affectRow = 0L;

        // Calls from batchInsertPersonalInfos never pass an empty chunk, but an empty list would
        // otherwise build an invalid IN() clause.
        if (infoList.size() == 0) {
            return affectRow;
        }

        // 查询的SQL
        StringBuffer whereBuffer = new StringBuffer()
                .append("SELECT group_concat(")
                .append("uid").append(")")
                .append(" FROM ")
                .append("yidao")
                .append(" WHERE ")
                .append("uid")
                .append(" IN(");

        // The same placeholder pattern as getPersonalInfoMap: one ? per record, with the trailing
        // comma removed below.
        String[] whereArgs = new String[infoList.size()];
        int index = 0;
        for (PersonalInfo info : infoList) {
            whereBuffer.append("?,");
            whereArgs[index++] = String.valueOf(info.uid);
        }
        whereBuffer.deleteCharAt(whereBuffer.length() - 1);
        whereBuffer.append(");");

        Cursor cursor = null;
        List<String> resultExistUids = null;
        String existUidStrings = null;
        // 查询出已经存在的不重复的联系人信息
        try {
            // group_concat is an aggregate, so the query returns one row even when nothing
            // matches; in that case the value is NULL, resultExistUids stays null, and every
            // record is inserted.
            cursor = db.rawQuery(whereBuffer.toString(), whereArgs);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();

                existUidStrings = cursor.getString(0);
                // For two existing uids the result is a single string such as "u1,u2", which
                // splitUids turns back into a list.
                if (!TextUtils.isEmpty(existUidStrings)) {
                    Logger.debug(logTag, "batchInsertPersonalInfo2 -- get exist uids --results=" + existUidStrings);
                    resultExistUids = splitUids(existUidStrings);
                }
            }
        } catch (Exception e) {
            // If the lookup fails, resultExistUids stays null and the whole chunk is inserted as
            // if no uid were present.
            Logger.warn(logTag, "batchInsertPersonalInfo2 -- get exist uids " +
                    "-- db execute error, info=" + e.getMessage());
        } finally {
            if (cursor != null)
                cursor.close();
        }
        // 数据已经在数据库中存在的则不在插入
        List<PersonalInfo> insertList = new ArrayList<>();
        // Only the existing uids are filtered out; records within the same chunk are not checked
        // against each other.
        if (resultExistUids != null && resultExistUids.size() > 0) {
            for (PersonalInfo info : infoList) {
                if (!resultExistUids.contains(info.uid)) {
                    insertList.add(info);
                }
            }
        } else {
            insertList.addAll(infoList);
        }
        // 插入数量
        int insertCount = insertList.size();
        // When every uid in the chunk already exists, nothing is written and 0 is returned.
        if (insertCount == 0) {
            return affectRow;
        }
        // 创建sql模板
        StringBuffer bufferInsertSQL = new StringBuffer()
                .append("INSERT INTO ")
                .append("yidao").append("(")
                .append("uid").append(",")
                .append("name").append(",")
                .append("phonenum").append(",")
                .append("email").append(",")
                .append("privilege_id").append(",")
                .append("sex_id").append(",")
                .append("birthday").append(",")
                .append("birth_place").append(",")
                .append("live_province_id").append(",")
                .append("live_place").append(",")
                .append("blood_id").append(",")
                .append("lifeclock").append(",")
                .append("subrole").append(",")
                .append("remark").append(",")
                .append("last_sync_time").append(",")
                .append("server_base_ver").append(",")
                .append("thumbnail_image_url").append(",")
                .append("pic").append(",")
                .append("cardid").append(",")
                .append("source_face_card_image_url").append(",")
                .append("source_back_card_image_url").append(",")
                .append("thumbnail_face_card_image_url")
                .append(",")
                .append("thumbnail_back_card_image_url")
                .append(")");


        // 每条记录共15个绑定参数（含uid），数组长度为15*记录数
        String[] saveArgs = new String[insertCount * 15];
        // Advances by 15 per record, so it is 0 only before the first record; the check below uses
        // that to pick SELECT or UNION ALL SELECT.
        int indexParams = 0;

        for (PersonalInfo info : insertList) {
            // Gives INSERT INTO yidao(...) SELECT ... UNION ALL SELECT ..., so every record goes
            // in through one statement, and SQLite applies that single statement as a whole or not
            // at all.
            if (indexParams == 0) {
                bufferInsertSQL.append(" SELECT ");
            } else {
                bufferInsertSQL.append(" UNION ALL SELECT ");
            }
            // client_base_ver is absent from the column list, so rows inserted here take that
            // column's table default, unlike insertPersonalInfo, which writes it when it is not
            // -1.
            String uid = info.uid;
            // Null or empty strings are stored as the empty string, so each bound argument is a
            // non-null String.
            String name = (TextUtils.isEmpty(info.name)) ? "" : info.name;
            String phoneNum = (TextUtils.isEmpty(info.phonenum)) ? "" : info.phonenum;
            String email = (TextUtils.isEmpty(info.email)) ? "" : info.email;
            String privilege = (TextUtils.isEmpty(info.privilege_id)) ? "" : info.privilege_id;
            // The numeric fields are written into the SQL text as literals instead of being bound,
            // which is why a record uses 15 arguments for its 23 columns.
            int sex = info.sex;
            String birthday = (TextUtils.isEmpty(info.birthday)) ? "" : info.birthday;
            int birth_place = info.birth_place;
            int liveProvinceId = info.live_province_id;
            String livePlace = (TextUtils.isEmpty(info.live_place)) ? "" : info.live_place;
            int bloodId = info.blood_id;
            int lifeclock = info.lifeclock;
            int subRole = info.subRole;
            String remark = (TextUtils.isEmpty(info.remark)) ? "" : info.remark;
            // Only last_sync_time and server_base_ver turn the -1 marker into 0; sex, birth_place,
            // live_province_id, blood_id, lifeclock and subRole are written as they are, including
            // -1.
            long lastSyncTime = (info.last_sync_time != -1) ? info.last_sync_time : 0;
            int serverVer = (info.server_base_ver != -1) ? info.server_base_ver : 0;
            String thumbnailHeadImage = (TextUtils.isEmpty(info.thumbnail_image_url)) ? "" : info
                    .thumbnail_image_url;
            String pic = (TextUtils.isEmpty(info.pic)) ? "" : info.pic;
            String cardid = (TextUtils.isEmpty(info.cardid)) ? "" : info.cardid;
            String frontFace = (TextUtils.isEmpty(info.source_face_card_image_url)) ? "" : info
                    .source_face_card_image_url;
            String reverseFace = (TextUtils.isEmpty(info.source_back_card_image_url)) ? "" : info
                    .source_back_card_image_url;
            String thumbnailFrontFace = (TextUtils.isEmpty(info.thumbnail_face_card_image_url)) ? "" : info
                    .thumbnail_face_card_image_url;
            String thumbnailReverseFace = (TextUtils.isEmpty(info.thumbnail_back_card_image_url)) ? "" : info
                    .thumbnail_back_card_image_url;

            // 拼成SQL语句
            bufferInsertSQL.append("?")
                    .append(",")
                    .append("?")
                    .append(",")
                    .append("?")
                    .append(",")
                    .append("?")
                    .append(",")
                    .append("?")
                    .append(",")
                    .append(sex)
                    .append(",")
                    .append("?")
                    .append(",")
                    .append(birth_place)
                    .append(",")
                    .append(liveProvinceId)
                    .append(",")
                    .append("?")
                    .append(",")
                    .append(bloodId)
                    .append(",")
                    .append(lifeclock)
                    .append(",")
                    .append(subRole)
                    .append(",")
                    .append("?")
                    .append(",")
                    .append(lastSyncTime)
                    .append(",")
                    .append(serverVer)
                    .append(",")
                    .append("?")
                    .append(",")
                    .append("?")
                    .append(",")
                    .append("?")
                    .append(",")
                    .append("?")
                    .append(",")
                    .append("?")
                    .append(",")
                    .append("?")
                    .append(",")
                    .append("?");
            // 设置需要写入数据库的参数
            saveArgs[indexParams++] = uid;
            // Arguments must follow the order of the ? marks in the record's SELECT: uid, name,
            // phone, email, privilege, birthday, live place, remark, then the seven image and card
            // strings in column-list order.
            saveArgs[indexParams++] = name;
            saveArgs[indexParams++] = phoneNum;
            saveArgs[indexParams++] = email;
            saveArgs[indexParams++] = privilege;
            saveArgs[indexParams++] = birthday;
            saveArgs[indexParams++] = livePlace;
            saveArgs[indexParams++] = remark;
            saveArgs[indexParams++] = thumbnailHeadImage;
            saveArgs[indexParams++] = pic;
            saveArgs[indexParams++] = cardid;
            saveArgs[indexParams++] = frontFace;
            saveArgs[indexParams++] = reverseFace;
            saveArgs[indexParams++] = thumbnailFrontFace;
            saveArgs[indexParams++] = thumbnailReverseFace;
        }
        bufferInsertSQL.append(";");
        // 提交写入操作
        try {
            // The count returned is the number of records built into the statement; execSQL itself
            // reports no row count.
            db.execSQL(bufferInsertSQL.toString(), saveArgs);
            affectRow = insertCount;
        } catch (Exception e) {
            Logger.warn(logTag, "batchInsertPersonalInfo2 -- execute db error, info=" + e.getMessage());
            // Any failure, such as a constraint violation on one record, leaves the whole chunk
            // unwritten and reported as 0.
            affectRow = 0L;
        }
        // 涉及的数据库条数
        return affectRow;
    }

    /**
     * 返回插入所影响的行数
     *
     */
    public synchronized long insertPersonalInfo(PersonalInfo info) {

        // 插入信息
        long affect = 0L;
        // A null record or an empty uid returns 0 without touching the database.
        if ((info == null) || (TextUtils.isEmpty(info.uid))) {
            return affect;
        }

        ContentValues cv = toContentValues(info);

        try {
            // db.insert returns the new row ID, or -1 if the insert fails, so the result is a row
            // ID rather than a row count; it stays 0 only if insert throws.
            affect = db.insert("yidao", null, cv);
        } catch (Exception e) {
            Logger.warn(logTag, "insertSinglePersonalInfo -- execute db error, info=" + e.getMessage());
        }

        Logger.error("TAG", "jiale   " + affect);
        return affect;
    }

    /**
     * 批量更新多条联系人信息
     *
     * @return The number of rows affected
     */
    public synchronized long updatePersonalInfos(List<PersonalInfo> infoList) {

        // Total of rows changed across all records; one record's failure is logged and skipped,
        // and the rest are still updated.
        long affectRow = 0;
        if (infoList == null || infoList.size() == 0) {
            return affectRow;
        }

        int affectCount = 0;
        // 更新的选择条件 uid
        String whereCause = String.format("%s=?", "uid");
        // Each record runs its own UPDATE with no shared transaction, so earlier updates stay in
        // place when a later one fails.
        for (PersonalInfo info : infoList) {
            try {
                // Because toContentValues leaves out unset fields, an update only overwrites the
                // columns the record actually carries.
                ContentValues values = toContentValues(info);
                // Unlike updatePersonalInfo, an empty uid is not checked here; it just matches no
                // row or only a row with that exact uid.
                String[] whereArgs = new String[]{String.valueOf(info.uid)};
                affectCount += db.update("yidao", values, whereCause, whereArgs);
            } catch (Exception e) {
                Logger.warn(logTag, String.format("updatePersonalInfos -- execute db error. data=%s, info=%s",
                        info.toString(), e.getMessage()));
            }
        }
        Logger.error("TAG", "pililanggengxin   " + affectCount);
        affectRow = affectCount;
        return affectRow;
    }

    /**
     * 更新一条联系人信息
     */
    public synchronized long updatePersonalInfo(PersonalInfo info) {

        // 更新信息
        long affect = 0;
        // A null record or an empty uid returns 0 without running an update.
        if ((info == null) || (TextUtils.isEmpty(info.uid))) {
            return affect;
        }

        ContentValues contentValues = this.toContentValues(info);
        String whereCause = String.format("%s=?",
                "uid");
        String[] whereArgs = new String[]{String.valueOf(info.uid)};
        try {
            // db.update returns the number of rows matched, so 0 means no stored contact has this
            // uid.
            affect = db.update("yidao", contentValues, whereCause, whereArgs);
        } catch (Exception e) {
            Logger.warn(logTag, "updatePersonalInfo -- execute db error, info=" + e.getMessage());
        }
        Logger.error("TAG", "jialeqq   " + affect);
        return affect;
    }

    /**
     * 将联系人信息转换为 ContentValues
     *
     */
    private ContentValues toContentValues(PersonalInfo info) {

        // Empty strings and the int or long value -1 mean unset and are left out. An update then
        // keeps the stored value, and an insert falls back to the column default.
        ContentValues contentValues = new ContentValues();
        if (!TextUtils.isEmpty(info.uid)) {
            contentValues.put("uid", info.uid);
        }
        if (!TextUtils.isEmpty(info.name)) {
            contentValues.put("name", info.name);
        }

        if (!TextUtils.isEmpty(info.cardid)) {
            contentValues.put("cardid", info.cardid);
        }
        if (!TextUtils.isEmpty(info.phonenum)) {
            contentValues.put("phonenum", info.phonenum);
        }
        if (!TextUtils.isEmpty(info.email)) {
            contentValues.put("email", info.email);
        }
        if (!TextUtils.isEmpty(info.privilege_id)) {
            contentValues.put("privilege_id", info.privilege_id);
        }
        // -1 is the marker for an unset number, so 0 is treated as a real value and is written.
        if (info.sex != -1) {
            contentValues.put("sex_id", info.sex);
        }

        if (!TextUtils.isEmpty(info.birthday)) {
            contentValues.put("birthday", info.birthday);
        }
        if (info.birth_place != -1) {
            contentValues.put("birth_place", info.birth_place);
        }
        if (info.live_province_id != -1) {
            contentValues.put("live_province_id",
                    info.live_province_id);
        }
        if (!TextUtils.isEmpty(info.live_place)) {
            contentValues.put("live_place", info.live_place);
        }

        if (info.blood_id != -1) {
            contentValues.put("blood_id", info.blood_id);
        }
        if (info.lifeclock != -1) {
            contentValues.put("lifeclock", info.lifeclock);
        }
        if (info.subRole != -1) {
            contentValues.put("subrole", info.subRole);
        }

        if (!TextUtils.isEmpty(info.remark)) {
            contentValues.put("remark", info.remark);
        }

        // client_base_ver is written here, though the batch insert path leaves it out.
        if (info.client_base_ver != -1) {
            contentValues.put("client_base_ver",
                    info.client_base_ver);
        }
        if (info.server_base_ver != -1) {
            contentValues.put("server_base_ver",
                    info.server_base_ver);
        }
        if (!TextUtils.isEmpty(info.thumbnail_image_url)) {
            contentValues.put("thumbnail_image_url",
                    info.thumbnail_image_url);
        }
        if (!TextUtils.isEmpty(info.pic)) {
            contentValues.put("pic",
                    info.pic);
        }

        if (!TextUtils.isEmpty(info.thumbnail_face_card_image_url)) {
            contentValues.put("thumbnail_face_card_image_url",
                    info.thumbnail_face_card_image_url);
        }
        if (!TextUtils.isEmpty(info.source_face_card_image_url)) {
            contentValues.put("source_face_card_image_url",
                    info.source_face_card_image_url);
        }
        if (!TextUtils.isEmpty(info.thumbnail_back_card_image_url)) {
            contentValues.put("thumbnail_back_card_image_url",
                    info.thumbnail_back_card_image_url);
        }
        if (!TextUtils.isEmpty(info.source_back_card_image_url)) {
            contentValues.put("source_back_card_image_url",
                    info.source_back_card_image_url);
        }


        // An unset sync time is left out; it is not replaced by 0 as in the batch insert.
        if (info.last_sync_time != -1) {
            contentValues.put("last_sync_time",
                    info.last_sync_time);
        }
        return contentValues;
    }

    /**
     * 获取所有终点搜索记录
     */
    public List<EndLocationSearchHistory> getSearchHistoryList() {

        // Reads the whole table in the cursor's order; without ORDER BY no particular order is
        // guaranteed.
        Cursor cursor = null;
        List<EndLocationSearchHistory> list = null;
        try {
            // 查询数据库
            String sql = "select * from end_search_history";
            cursor = db.rawQuery(sql, null);
            // No rows leave list null; the check after finally then turns that into an empty list.
            if (cursor == null || cursor.getCount() <= 0) {
                list = null;
            } else {
                //初始化集合
                list = new ArrayList<>(cursor.getCount());

                // 开始便利数据库
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    EndLocationSearchHistory info = new EndLocationSearchHistory();
                    // 获取对应的值
                    int i = 0;
                    // Columns are read by position from SELECT *, so this order of id, title,
                    // latLonPoint, snippet, city, time must match the table's declared column
                    // order.
                    info.id = cursor.getString(i++);
                    info.title = cursor.getString(i++);
                    info.latLonPoint = cursor.getString(i++);
                    info.snippet = cursor.getString(i++);
                    info.city = cursor.getString(i++);
                    info.time = cursor.getLong(i++);
                    list.add(info);
                    // 移动到下一个
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            // Records read before an error are kept and returned.
            Logger.warn(logTag, "getWishSearchHistory -- execute db error, info=" + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // The caller always receives a list, empty on no rows or on an error before any row was
        // added.
        if (list == null) {
            list = new ArrayList<>();
        }

        return list;
    }

    /**
     * 插入一条搜索记录。已存在相同标题的记录时，不插入
     */
    public synchronized long insertSearchHistory(EndLocationSearchHistory info) {

        // Returns the new row ID from db.insert, or 0 when the title is empty, already stored, or
        // the insert throws.
        long affectRow = 0;
        if ((info == null) || (TextUtils.isEmpty(info.title))) {
            return affectRow;
        }

        // id is never put, so the table supplies it; the other fields are stored as given,
        // including null values.
        ContentValues contentValues = new ContentValues();

        contentValues.put("title", info.title);
        contentValues.put("snippet", info.snippet);
        contentValues.put("latLonPoint", info.latLonPoint);
        contentValues.put("city", info.city);
        contentValues.put("time", info.time);

        // 再去查询一下
        try {
            // The existence check and the insert are separate queries, and isSearchHistoryExist is
            // not synchronized, so only other synchronized calls on this DAO are held off
            // meanwhile.
            if (!isSearchHistoryExist(info.title)) {
                affectRow = db.insert("end_search_history", null, contentValues);
            }
        } catch (Exception e) {
            Logger.warn(logTag, "insertServiceSearchHistory -- execute db error, info=" + e.getMessage());
        }

        return affectRow;
    }

    /**
     * 清空所有历史记录
     */
    public synchronized long clearSearchHistory() {
        // Starts at -1 so a failed delete can be told apart from an empty table.
        long affect;
        affect = -1;
        try {
            // Null where clause and arguments delete every row in the table; the return value is
            // whatever db.delete reports.
            affect = db.delete("end_search_history", null, null);
        } catch (Exception e) {
            Logger.warn(logTag, "clearAllServiceSearchHistory -- execute db error, info=" + e.getMessage());
        }
        return affect;
    }

    /**
     * 判断是否已经存在相同记录
     */
    public boolean isSearchHistoryExist(String title) {

        // 查询条件
        String whereCause = String.format("%s=?", "title");
        // Title match is exact, using SQL equality on the bound text.
        String[] whereArgs = new String[]{title};
        // 结果数量
        boolean exist;
        Cursor cursor = null;
        try {
            cursor = db.query("end_search_history", null,
                    whereCause, whereArgs, null, null, null);
            // All columns are fetched, but only the row count is used to decide.
            if (cursor == null || cursor.getCount() <= 0) {
                exist = false;
            } else {
                exist = true;
            }
        } catch (Exception e) {
            Logger.warn(logTag, "isExistServiceSearchHistory -- execute db error, info=" + e.getMessage());
            // A query error counts as not existing, so insertSearchHistory will then try the
            // insert.
            exist = false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return exist;
    }


    /**
     * Splits a comma-joined string such as "u1, u2" into ["u1","u2"], trimming spaces; null or
     * empty input gives an empty list, never null.
     */
    public static List<String> splitUids(String resultExistUids) {
        List<String> values = null;
        if (!TextUtils.isEmpty(resultExistUids)) {
            // String.split drops trailing empty pieces, so "u1,u2," yields two entries, while an
            // empty piece in the middle is kept as "".
            String[] uids = resultExistUids.split(",");
            values = new ArrayList<>(uids.length);
            for (String uid : uids) {
                values.add(uid.trim());
            }
        } else {
            values = new ArrayList<>();
        }
        return values;
    }
}
