/*
 * Turns login and registration responses into saved account state. A successful password or
 * SMS-code login clears the temporary registration keys, stores uid, login name, password and the
 * certification flag in preferences, points both HTTP clients at the configured servers,
 * broadcasts the heartbeat and update-location actions, writes a local PersonalInfo row and then
 * requests the driver's details. That second request returns through onNetroidSuccessListener,
 * which fills in the stored profile and broadcasts a UI sync. The static helpers read the same
 * preference keys, so what is written here decides what they report.
 */
package com.peltelio.yidaocar.account;

import android.content.Intent;
import android.text.TextUtils;

import com.peltelio.yidaocar.database.PersonalInfoDao;
import com.peltelio.yidaocar.R;
import com.peltelio.yidaocar.entity.Account;
import com.peltelio.yidaocar.entity.DriverBean;
import com.peltelio.yidaocar.entity.PersonalInfo;
import com.peltelio.yidaocar.entity.gson.MyProfile;
import com.peltelio.yidaocar.net.ApiCallback;
import com.peltelio.yidaocar.net.HttpApi;
import com.peltelio.yidaocar.net.ResultBean;
import com.peltelio.yidaocar.net.UrlConfig;
import com.peltelio.yidaocar.net.http.DownloadProgress;
import com.peltelio.yidaocar.net.http.HttpResponse2;
import com.peltelio.yidaocar.net.request.NetroidListener;
import com.peltelio.yidaocar.system.AppState;

/**
 * 负责账号登录、注册的相关功能
 */
public class LoginManager extends BaseManager implements ApiCallback, NetroidListener {
    private static LoginManager instance;
    private static final String TAG = LoginManager.class.getSimpleName();
    private PersonalInfoDao personalInfoDao;
    /**
     * Tag sent with the driver-info request issued after a successful login.
     */
    private String personInfoTag;

    public LoginManager() {
        personInfoTag="getpersoninfo";
        personalInfoDao=new PersonalInfoDao();
    }

    /**
     * 获得当前用户的account信息
     *
     * @return
     */
    public static Account getAccount() {
        // Stays null unless both login name and password are saved and non-empty, so callers must
        // check for null.
        Account account = null;
        if (hasSavedCredentials()) {
            account = new Account();
            account.phonenum = AppState.prefsHelper.getString("key.account.login.name", null);
            account.password = AppState.prefsHelper.getString("key.account.login.pwd", null);
            // The uid has its own key and can still be null even when the credentials exist.
            account.uid = AppState.prefsHelper.getString("key.account.uid", null);
        }
        return account;
    }

    /**
     * 判断本地是否有用户帐号登入过的信息
     *
     * @return true 以记住过用户帐号 false 没有
     */
    public static boolean hasSavedCredentials() {
        String loginName = AppState.prefsHelper.getString("key.account.login.name", null);
        String password = AppState.prefsHelper.getString("key.account.login.pwd", null);
        // A password cleared by a failed login or by SessionManager makes this false even though
        // the login name is still stored.
        return !TextUtils.isEmpty(loginName) && !TextUtils.isEmpty(password);
    }

    /**
     * 判断是否已注册
     *
     * @return 注册过与否
     */
    public static boolean isRegistered() {
        // The stored key.is.regi must equal exactly 2; onLoginResult writes it from
        // account.iscert, and a missing key reads as 0.
        return hasSavedCredentials() && (AppState.prefsHelper.getInt("key.is.regi", 0) == 2);
    }

    /**
     * 初始化lps、api、news等服务器配置信息
     */
    public boolean applyServerAddresses() {
        // Returns true only when all three host/port pairs are non-empty and non-zero; the lps
        // pair is checked but only the api and news pairs are passed to the clients.
        boolean rst = false;
        // 未下发服务器配置时使用应用设置中的服务器地址（host:port）
        String[] server = AppState.context.getString(R.string.server_address).split(":");
        // The server_address resource must look like host:port, e.g. "abc:8080" splits into "abc"
        // and 8080; the default port is parsed even when a port is stored, so a resource without a
        // colon or with a non-numeric port throws here.
        String lpsIp = AppState.prefsHelper.getString("key.lps.ip", server[0]);
        int lpsPort = AppState.prefsHelper.getInt("key.lps.port", Integer.parseInt(server[1]));
        String apiIp = AppState.prefsHelper.getString("key.api.ip", server[0]);
        int apiPort = AppState.prefsHelper.getInt("key.api.port", Integer.parseInt(server[1]));
        String newsIp = AppState.prefsHelper.getString("key.news.ip", server[0]);
        int newsPort = AppState.prefsHelper.getInt("key.news.port", Integer.parseInt(server[1]));
        if (!TextUtils.isEmpty(lpsIp) && (lpsPort != 0) && !TextUtils.isEmpty(apiIp) && (apiPort != 0)
                && !TextUtils.isEmpty(newsIp) && (newsPort != 0)) {
            AppState.httpClient.setHosts(apiIp, apiPort, newsIp, newsPort); //设置httpclient server address
            AppState.apiClient.setHosts(apiIp, apiPort, newsIp, newsPort); //初始化apiClient server address
            rst = true;
        }
        return rst;
    }

    /**
     * On 200 the temporary registration name becomes the login name; on any other code only the
     * temporary password is cleared and the temporary name stays.
     */
    private void onRegValidated(int code, ResultBean< ? > rst){
        if (200 == code) {
            String name = AppState.prefsHelper.getString("key.temp.reg.name", null);
            AppState.prefsHelper.putString("key.account.login.name", name);

        } else {//reg failed
            AppState.prefsHelper.putString("key.temp.reg.pwd", null);
        }
    }

    private void onLoginResult(int code, ResultBean< ? > rst) {
        if (200 == code) {
            // A 200 result must carry an Account; its id, username, pass and iscert fields feed
            // the preference writes below.
            Account account = (Account) rst.getResult();
            AppState.prefsHelper.putString("key.temp.reg.name", null);
            AppState.prefsHelper.putString("key.temp.reg.pwd", null);
            AppState.prefsHelper.putString("key.temp.reset.pwd.name", null);
            AppState.prefsHelper.putString("key.account.uid", account.id);
            AppState.prefsHelper.putString("key.account.login.name", account.username);
            AppState.prefsHelper.putString("key.account.login.pwd", account.pass);
            AppState.prefsHelper.putInt("key.is.regi", account.iscert);

            // Runs after the login keys are written; its result is not checked, so the broadcasts
            // and requests below run either way.
            applyServerAddresses();
            AppState.context.sendBroadcast(new Intent("action.ydycsbt.heartbeat"));
            AppState.context.sendBroadcast(new Intent("action.ydycsbt.update.location"));
            // This object carries only uid and phone number; the fuller details are saved later in
            // onNetroidSuccessListener.
            PersonalInfo personalInfo=new PersonalInfo();
            personalInfo.setUid(account.id);
            personalInfo.setPhonenum(account.username);
            // Existence is checked through PersonalInfoManager's DAO, while the write goes through
            // this class's own DAO instance.
            if (PersonalInfoManager.getInstance().getPersonalInfoByUid(account.id)==null) {
                personalInfoDao.insertPersonalInfo(personalInfo);
            }else {
                personalInfoDao.updatePersonalInfo(personalInfo);
            }
            // This object is the listener, so the answer reaches the GET_PERSON_INFO branch of
            // onNetroidSuccessListener.
            AppState.apiClient.getCurrentDriverInfo(personInfoTag,this);
        } else {
            // Clearing only the password keeps the login name but makes hasSavedCredentials return
            // false.
            AppState.prefsHelper.putString("key.account.login.pwd", null);
        }
    }

    /**
     * On 200 stores the lps host and port, which applyServerAddresses reads later, plus the push
     * service type; other codes change nothing.
     */
    public void onProfileResult(HttpResponse2 response) {
        if (200 == response.statusCode) {
            MyProfile profile = (MyProfile) response.result.getResult();
            AppState.prefsHelper.putString("key.lps.ip", profile.lps_ip);
            AppState.prefsHelper.putInt("key.lps.port", profile.lps_port);
            AppState.prefsHelper.putInt("key.push.server.type", profile.push_service_type);
        }
    }

    /* ========================================================================== */
    /* ===========================ApiCallback.interface========================== */
    /* ========================================================================== */
    @Override
    public void onProgress(DownloadProgress d) {
    }

    @Override
    public void onError(HttpResponse2 response) {
        // Only MY_PROFILE gets extra handling; every error, whatever its type, is still forwarded
        // to the handler.
        switch (response.request.api.type) {
            case MY_PROFILE:
                onProfileResult(response);
                break;

            default:
                break;
        }

        sendResult(response);
    }

    @Override
    public void onResponse(HttpApi.AType type, int code, ResultBean< ? > rst, Object tag) {
        // Successful results are only saved here and not sent to the handler; the rest of the app
        // learns of a login through the broadcasts in onLoginResult.
        switch (type) {
            case REG_VALIDATE://用户帐号注册可用性校验
                onRegValidated(code, rst);
                break;

            case LOGIN_URL: //登陆
            case LOGIN_SMS_LOGIN://验证码登录
                onLoginResult(code, rst);
                break;

            default:
                break;
        }
    }

    @Override
    public void onNetroidErrorListener(int code, String msg, String tag) {

    }

    @Override
    public void onNetroidSuccessListener(HttpApi.AType type, ResultBean<?> result, String tag) {
        switch (type) {
            case GET_PERSON_INFO:
                // Needs both a 200 code inside the result body and a non-null payload; otherwise
                // nothing is saved or broadcast.
                if(200== result.getCode()&&result.getResult()!=null) {
                    DriverBean info = (DriverBean) result.getResult();
                    PersonalInfoManager personalInfoManager=PersonalInfoManager.getInstance();
                    PersonalInfo personalInfo = new PersonalInfo();
                    // The uid comes from preferences, written by onLoginResult before this request
                    // was issued.
                    personalInfo.uid = AppState.prefsHelper.getString("key.account.uid", null);
                    // The server's relative picture path is made absolute, e.g. "a.jpg" becomes
                    // the base URL plus "/a.jpg".
                    personalInfo.setPic(UrlConfig.buildBaseUrl() + "/" + info.pic);
                    personalInfo.setName(info.name);
                    personalInfo.setLive_place(info.addr);
                    personalInfo.setBirthday(info.age);
                    // sex must be a numeric string; anything else throws before the save and the
                    // broadcast.
                    personalInfo.setSex(Integer.parseInt(info.sex));
                    // savePersonalInfo only updates, so it relies on the row written in
                    // onLoginResult.
                    personalInfoManager.savePersonalInfo(personalInfo);
                    // Sent after the save, so receivers that read the profile find the new values.
                    AppState.context.sendBroadcast(new Intent("action.ydycsbt.login.ok.sync.ui"));
                }
                break;
    default://非以上类型的消息过滤
        break;
}

    }
//以singleton模式创建LoginManager对象实例
    public static synchronized LoginManager getInstance() {
        // Synchronized, so concurrent first calls still share one instance.
        if (instance == null) {
            instance = new LoginManager();
        }

        return instance;
    }

}
