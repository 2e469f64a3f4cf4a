/*
 * Keeps the local personal-info table in step with the server. Lookups and the plain save delegate
 * to one PersonalInfoDao. A GET_PERSONAL_INFO response, which arrives through onError, is turned
 * into a fresh PersonalInfo and placed in an insert or an update list by checking which of the
 * requested uids already exist locally; the two lists are then written as batches. Every outcome
 * of that request posts message 70007 to the handler, with the HTTP status in arg1 and, on
 * success, the uid string in obj, and onError then also sends the raw response.
 */
package com.peltelio.yidaocar.account;

import android.text.TextUtils;

import com.peltelio.yidaocar.database.PersonalInfoDao;
import com.peltelio.yidaocar.entity.PersonalInfo;
import com.peltelio.yidaocar.entity.PersonalInfoAry;
import com.peltelio.yidaocar.net.ApiCallback;
import com.peltelio.yidaocar.net.HttpApi;
import com.peltelio.yidaocar.net.ResultBean;
import com.peltelio.yidaocar.net.UrlConfig;
import com.peltelio.yidaocar.net.http.DownloadProgress;
import com.peltelio.yidaocar.net.http.HttpResponse2;
import com.peltelio.yidaocar.system.AppState;
import com.peltelio.yidaocar.utility.Logger;
import com.peltelio.yidaocar.utility.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 用户信息保存管理类，负责用户信息的保存和更新
 */
public class PersonalInfoManager extends BaseManager implements ApiCallback {
    /**
     * Only getInstance creates it, since the constructor is private.
     */
    private static PersonalInfoManager instance;
    private static final String TAG = PersonalInfoManager.class.getSimpleName();
    private PersonalInfoDao dao;

    private PersonalInfoManager() {
        dao = new PersonalInfoDao();
    }

    @Override
    protected void finalize() throws Throwable {
        // Only logs when the collector finalizes this object, then defers to Object's finalize.
        Logger.debug(TAG, "finalize -- executed.");

        super.finalize();
    }

    public static synchronized PersonalInfoManager getInstance() {
        // Synchronized, so concurrent first calls share one instance and one DAO.
        if (instance == null) {
            instance = new PersonalInfoManager();
        }

        return instance;
    }

    public Map< String, PersonalInfo > queryPersonalInfos(List< String > uids) {
        // The same DAO lookup onPersonalInfoResult uses to choose between insert and update.
        return dao.getPersonalInfoMap(uids);
    }

    public PersonalInfo getPersonalInfoByUid(String uid) {
        // LoginManager calls this after login to choose between inserting and updating the row.
        return dao.getPersonalInfoByUidSafe(uid);
    }
    public PersonalInfo getPersonalInfoByPhone(String phone) {
        return dao.getPersonalInfoByPhone(phone);
    }

    public long savePersonalInfo(PersonalInfo info) {
        // Always an update and never an insert, so a row for info.uid must already exist; the long
        // is whatever the DAO returns.
        return dao.updatePersonalInfo(info);
    }

    public void onPersonalInfoResult(HttpResponse2 response) {
        // A non-200 status posts the status with no payload and writes nothing to the database.
        if (response.statusCode != 200) {
            postMessage(70007, response.statusCode, null);
        } else {
            List< PersonalInfo > insList = null,
                                 updList = null;

            // Declared outside the try so the final message can still carry it if parsing fails
            // part way.
            String uids = null;//要更新的用户id
            try {
              PersonalInfoAry profile = (PersonalInfoAry) response.result.getResult();
                // A 200 without a payload is reported like a failure, with obj null, and returns
                // before any DAO call.
                if (profile == null) {
                    postMessage(70007, response.statusCode, null);
                    return;
                }

                // The uid sent with the request takes priority; without one, the logged-in uid
                // from preferences is used, and StringUtils.toList turns the value into the lookup
                // list.
                uids = response.request.params.get("uid");
                if (uids == null) {
                    uids = AppState.prefsHelper.getString("key.account.uid", null);
                }

                // The local rows for those uids decide below whether the profile is inserted or
                // updated.
                Map< String, PersonalInfo > localInfoMap
                                            = dao.getPersonalInfoMap(StringUtils.toList(uids));
                insList = new ArrayList< PersonalInfo >();
                updList = new ArrayList< PersonalInfo >();
                // The loop runs exactly once over the single profile object, so continue jumps
                // straight to the batch writes.
                for (int idx = 0; idx < 1; idx++) {
                    String uid = profile.uid;
                    String name = profile.name;
                    String phonenum = profile.phonenum;
                    String email = profile.email;
                    String privilege_id = profile.privilege_id;
                    int sex = profile.sex;
                    String birthday = profile.birthday;
                    int birth_place = profile.birth_place;
                    int live_province_id = profile.live_province_id;
                    String live_place = profile.live_place;
                    int blood_id = profile.blood_id;
                    int lifeclock = profile.lifeclock;
                    int subRole = profile.subRole;
                    String remark = profile.remark;
                    int base_ver = profile.base_ver;
                    String thumbnail_image_url = profile.thumbnail_image_url;
                    // Only the picture path is made absolute with the base URL and a slash; the
                    // thumbnail and card image URLs are kept as received.
                    String pic = UrlConfig.buildBaseUrl() + "/"+profile.pic;
                    String cardid=profile.cardid;
                    String thumbnail_face_card_image_url=profile.thumbnail_face_card_image_url;
                    String source_face_card_image_url=profile.source_face_card_image_url;
                    String thumbnail_back_card_image_url=profile.thumbnail_back_card_image_url;
                    String source_back_card_image_url=profile.source_back_card_image_url;
                    // A null uid is skipped as well, and then neither list receives the profile.
                    if (uid == null || TextUtils.isEmpty(phonenum)) {//不保存手机号为空的成员信息
                        continue;
                    }

                    // Looked up by the profile's own uid, not the requested one, so a profile
                    // whose uid was not requested goes to the insert list.
                    PersonalInfo userProfile = localInfoMap.get(profile.uid);
                    if (userProfile == null) {
                        // Both branches build a new object from the server values and differ only
                        // in the list they fill; base_ver goes to server_base_ver, client_base_ver
                        // is not set, and last_sync_time records the parse time in milliseconds.
                        userProfile = new PersonalInfo();
                        userProfile.uid = uid;
                        userProfile.name = name;
                        userProfile.phonenum = phonenum;
                        userProfile.email = email;
                        userProfile.privilege_id = privilege_id;
                        userProfile.sex = sex;
                        userProfile.birthday = birthday;
                        userProfile.birth_place = birth_place;
                        userProfile.live_province_id = live_province_id;
                        userProfile.live_place = live_place;
                        userProfile.blood_id = blood_id;
                        userProfile.lifeclock = lifeclock;
                        userProfile.subRole = subRole;
                        userProfile.remark = remark;

                        userProfile.server_base_ver = base_ver;
                        userProfile.thumbnail_image_url = thumbnail_image_url;
                        userProfile.pic = pic;
                        userProfile.cardid=cardid;
                        userProfile.thumbnail_face_card_image_url=thumbnail_face_card_image_url;
                        userProfile.source_face_card_image_url=source_face_card_image_url;
                        userProfile.thumbnail_back_card_image_url=thumbnail_back_card_image_url;
                        userProfile.source_back_card_image_url=source_back_card_image_url;
                        userProfile.last_sync_time = System.currentTimeMillis();

                        insList.add(userProfile);
                    } else {
                        // The local object found above is replaced, not merged, so none of its
                        // values carry over.
                        userProfile = new PersonalInfo();
                        userProfile.uid = uid;
                        userProfile.name = name;
                        userProfile.phonenum = phonenum;
                        userProfile.email = email;
                        userProfile.privilege_id = privilege_id;
                        userProfile.sex = sex;
                        userProfile.birthday = birthday;
                        userProfile.birth_place = birth_place;
                        userProfile.live_province_id = live_province_id;
                        userProfile.live_place = live_place;
                        userProfile.blood_id = blood_id;
                        userProfile.lifeclock = lifeclock;
                        userProfile.subRole = subRole;
                        userProfile.remark = remark;

                        userProfile.server_base_ver = base_ver;
                        userProfile.thumbnail_image_url = thumbnail_image_url;
                        userProfile.pic = pic;
                        userProfile.cardid=cardid;
                        userProfile.thumbnail_face_card_image_url=thumbnail_face_card_image_url;
                        userProfile.source_face_card_image_url=source_face_card_image_url;
                        userProfile.thumbnail_back_card_image_url=thumbnail_back_card_image_url;
                        userProfile.source_back_card_image_url=source_back_card_image_url;
                        userProfile.last_sync_time = System.currentTimeMillis();

                        updList.add(userProfile);
                    }
                }
            } catch (Exception e) {
                Logger.warn(TAG, "onGetPersonalProfiles -- exception info=" + e.getMessage());
            }

            // Also reached after a caught exception, when either list may still be null.
            dao.batchInsertPersonalInfos(insList);
            dao.updatePersonalInfos(updList);

            // On success obj holds the uid string used for the lookup, so the handler can tell
            // which profile changed.
            postMessage(70007, response.statusCode, uids);
        }
    }

    /* ========================================================================== */
    /* ===========================ApiCallback.interface========================== */
    /* ========================================================================== */
    @Override
    public void onProgress(DownloadProgress d) {}

    @Override
    public void onError(HttpResponse2 response) {
        // Only GET_PERSONAL_INFO is parsed, and every error is then forwarded raw, so one response
        // can give the handler both message 70007 and its API-typed message.
        switch (response.request.api.type) {
            case GET_PERSONAL_INFO://获取用户信息
                onPersonalInfoResult(response);
                break;

            default:
                break;
        }

        sendResult(response);
    }

    @Override
    public void onResponse(HttpApi.AType type, int code, ResultBean< ? > rst, Object tag) {
        // No response type is handled, so every success callback is ignored.
        switch (type) {
            default:
                break;
        }
    }
}
