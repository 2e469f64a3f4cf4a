/*
 * Wraps the app's HTTP API as one method per server call: each method checks connectivity, fills a
 * string parameter map (often with the logged-in uid read from AppState.prefsHelper), builds a
 * typed request through RequestHelper against one of the configured hosts, tags it and adds it to
 * a Netroid RequestQueue shared by every instance. Results reach the caller asynchronously through
 * the NetroidListener; the boolean return only says whether a request was queued. setHosts should
 * run before the first call, since until then defaultHost points at a fixed fallback and httpsHost
 * is null, and reset cancels every queued request and clears the configured hosts. Images are
 * loaded separately through Glide, with placeholders, a fade-in and rounding transformations.
 */
package com.peltelio.yidaocar.net.request;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.amap.api.services.core.LatLonPoint;
import com.nineoldandroids.animation.ObjectAnimator;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.duowan.mobile.netroid.Request;
import com.duowan.mobile.netroid.RequestQueue;
import com.duowan.mobile.netroid.cache.BitmapImageCache;
import com.duowan.mobile.netroid.cache.DiskCache;
import com.peltelio.yidaocar.account.LoginManager;
import com.peltelio.yidaocar.account.UpgradeManager;
import com.peltelio.yidaocar.entity.Account;
import com.peltelio.yidaocar.entity.BillDetailsListBean;
import com.peltelio.yidaocar.entity.BlanceBean;
import com.peltelio.yidaocar.entity.CarTeamListBean;
import com.peltelio.yidaocar.entity.CertStateAndPriceBean;
import com.peltelio.yidaocar.entity.Constants;
import com.peltelio.yidaocar.entity.DriverBean;
import com.peltelio.yidaocar.entity.GoodsInfoBean;
import com.peltelio.yidaocar.entity.LineListBean;
import com.peltelio.yidaocar.entity.OrderDetailsBean;
import com.peltelio.yidaocar.entity.OrderListBean;
import com.peltelio.yidaocar.entity.PersonAddressBean;
import com.peltelio.yidaocar.entity.PersonPhoneListBean;
import com.peltelio.yidaocar.entity.PersonalInfo;
import com.peltelio.yidaocar.entity.RegisterDriverBean;
import com.peltelio.yidaocar.entity.ShareCarDriverLineListBean;
import com.peltelio.yidaocar.entity.ShareCarParameterBean;
import com.peltelio.yidaocar.entity.SharecarOrderListBean;
import com.peltelio.yidaocar.entity.UpdateAvaBean;
import com.peltelio.yidaocar.entity.gson.UpdateApkBean;
import com.peltelio.yidaocar.net.HttpApi;
import com.peltelio.yidaocar.net.ResultBean;
import com.peltelio.yidaocar.push.jiguang.JPushHelper;
import com.peltelio.yidaocar.system.AppState;
import com.peltelio.yidaocar.system.NetworkUtils;
import com.peltelio.yidaocar.ui.modules.pay.AlipayPay;
import com.peltelio.yidaocar.ui.modules.pay.WeiXinPay;
import com.peltelio.yidaocar.ui.modules.pay.YinLianBean;
import com.peltelio.yidaocar.ui.widget.ComHeaderView;
import com.peltelio.yidaocar.ui.widget.transform.CornerRoundTransformation;
import com.peltelio.yidaocar.ui.widget.transform.RoundTransformation;
import com.peltelio.yidaocar.utility.CommonUtils;
import com.peltelio.yidaocar.utility.Logger;
import com.peltelio.yidaocar.utility.VersionUtil;

import java.io.File;
import java.util.HashMap;

import org.apache.http.HttpHost;

public class ApiClient {
    private static final String logTag = ApiClient.class.getSimpleName();
    /**
     * Built by setHosts and cleared by reset; requests read it only through defaultHost, which
     * setHosts points at it.
     */
    private HttpHost httpHost = null;
    /**
     * Only getBillDetails and recharge send to this host, so both need setHosts to have run first
     * and again after any reset, since reset sets it back to null.
     */
    private HttpHost httpsHost = null;
    /**
     * Built from the second host and port pair given to setHosts and cleared again by reset.
     */
    private HttpHost secondaryHost = null;
    /**
     * Host for nearly every call below. It keeps this fixed fallback on port 80 over http until
     * setHosts replaces it, and reset leaves it alone, so calls made after reset still go to the
     * last host set.
     */
    private HttpHost defaultHost = new HttpHost("rides.example", 80, "http");
    private Context context;

    /**
     * Static, so all ApiClient instances share one queue; the first constructor call creates it,
     * and tag-based or filter-based cancellation reaches requests sent from any instance.
     */
    protected static RequestQueue requestQueue = null;

    /**
     * Assigned only by the constructor call that builds the shared queue, so instances created
     * after that one leave it null.
     */
    public ImageLoader imageLoader;
    /**
     * Per-instance Glide manager bound to the context given to the constructor; every image method
     * below loads through it.
     */
    private RequestManager glideManager;

    public ApiClient(Context context) {
        if (requestQueue == null) {
            final File cacheRoot = new File(Constants.CACHE_PATH);
            // The disk cache under Constants.CACHE_PATH gets a size limit of 52428800 (50 × 1024 ×
            // 1024) and the bitmap memory cache 5242880 (5 × 1024 × 1024); both are created once,
            // together with the queue.
            requestQueue = NetroidQueueFactory.createQueue(context, new DiskCache(cacheRoot, 52428800));
            imageLoader = new ImageLoader(requestQueue, new BitmapImageCache(5242880), context.getResources(), context.getAssets());
        }
        // Kept for the Glide transformations built in loadRoundedImage and loadHeaderImage, which
        // take a context.
        this.context = context;
        glideManager = Glide.with(context);
    }

    /**
     * httpHost and httpsHost are both built from the same host and port, and defaultHost is
     * repointed at httpHost, so every request method called afterwards uses these values instead
     * of the fallback.
     */
    public void setHosts(String host, int port, String secondaryHost, int secondaryPort) {
        this.httpHost = new HttpHost(host, port);
        this.defaultHost = this.httpHost;
        this.httpsHost = new HttpHost(host, port);
        this.secondaryHost = new HttpHost(secondaryHost, secondaryPort);
    }

    /**
     * The filter returns true for every request, so all queued requests are cancelled whatever
     * their tag, including those of other instances, before the three configured hosts are
     * cleared.
     */
    public void reset() {
        requestQueue.cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                return true;
            }
        });

        this.httpHost = null;
        this.httpsHost = null;
        this.secondaryHost = null;
    }

    /**
     * A null or empty tag is ignored rather than passed on, and a queue that was never created is
     * skipped; otherwise this cancels every request whose tag was set to this value by the methods
     * below.
     */
    public void cancelRequests(String tag) {
        if (!TextUtils.isEmpty(tag)) {
            if (requestQueue != null) {
                requestQueue.cancelAll(tag);
            }
        }
    }

    /**
     * Only connectivity decides the result; params and shouldLogin do not change it. toastErr
     * controls whether the user sees the unavailable-network message, while the debug log line is
     * always written when the network is down.
     */
    private boolean checkNetwork(HashMap<String, String> params, boolean shouldLogin, boolean toastErr) {
        if (!NetworkUtils.isNetworkAvailable()) {
            if (toastErr) {
                CommonUtils.showMessage("网络连接不可用");
            }

            Logger.debug(logTag, "The network connection is unavailable!");
            return false;
        }

        // don't check login
        return true;
    }

    /**
     * Shorthand that always shows the toast; every request method uses it except checkUpdate,
     * which checks silently.
     */
    private boolean checkNetworkWithToast(HashMap<String, String> params, boolean shouldLogin) {
        return checkNetwork(params, shouldLogin, true);
    }

    /**
     * A null or empty url skips Glide and shows defaultImgRes at once; otherwise Glide shows
     * defaultImgRes as the placeholder while loading and then runs the fade-in animator on the
     * view.
     */
    public void loadImage(ImageView imageView, String url, int defaultImgRes) {
        if (!TextUtils.isEmpty(url)) {
            com.bumptech.glide.request.animation.ViewPropertyAnimation.Animator fadeInAnimator = new com.bumptech.glide.request.animation.ViewPropertyAnimation.Animator() {
                @Override
                public void animate(View view) {
                    // Animates the view's alpha from half to full opacity over 600 ms, so the
                    // loaded image fades in rather than appearing abruptly.
                    ObjectAnimator anim = ObjectAnimator.ofFloat(view, "alpha", new float[] {.5f, 1f});
                    anim.setDuration(600L);
                    anim.start();
                }
            };
            glideManager.load(url).animate(fadeInAnimator).placeholder(defaultImgRes).into(imageView);
        } else {
            imageView.setImageResource(defaultImgRes);
        }
    }

    /**
     * Same placeholder rule as loadImage, but the loaded image goes through RoundTransformation
     * with borderRes and gets no fade-in.
     */
    public void loadRoundedImage(ImageView imageView, String url, int defaultImgRes, int borderRes) {
        if (!TextUtils.isEmpty(url)) {
            glideManager.load(url).placeholder(defaultImgRes).transform(new RoundTransformation(context, borderRes)).into(imageView);
        } else {
            imageView.setImageResource(defaultImgRes);
        }
    }

    /**
     * The four corner radii, in pixels, are passed to CornerRoundTransformation in the order
     * top-left, top-right, bottom-left, bottom-right; the label view is handled independently of
     * whether a url was given.
     */
    public void loadHeaderImage(ComHeaderView comHeaderView, String url, int defaultImgRes, int labelImgRes, int topLeftRoundPixel, int topRightRoundPixel, int bottomLeftRoundPixel, int bottomRightRoundPixel) {
        if (!TextUtils.isEmpty(url)) {
            // The default image is set directly before the Glide load starts, in addition to being
            // the Glide placeholder.
            comHeaderView.getHeaderView().setImageResource(defaultImgRes);
            glideManager.load(url).placeholder(defaultImgRes).transform(new CornerRoundTransformation(context, topLeftRoundPixel, topRightRoundPixel, bottomLeftRoundPixel, bottomRightRoundPixel)).into(comHeaderView.getHeaderView());
        } else {
            comHeaderView.getHeaderView().setImageResource(defaultImgRes);
        }

        // A positive labelImgRes is treated as a label resource to show; zero or a negative value
        // hides the label with GONE, so it also takes no layout space.
        if (labelImgRes > 0) {
            comHeaderView.getLabelView().setBackgroundResource(labelImgRes);
            comHeaderView.getLabelView().setVisibility(View.VISIBLE);
        } else {
            comHeaderView.getLabelView().setVisibility(View.GONE);
        }
    }

    /**
     * Sends the files as a multipart upload through RequestHelper.submitFiles to the avatar
     * endpoint, with the stored uid as the only form field.
     */
    public boolean uploadAvatar(HashMap<String, File> file, String fileSuffix, String tag, NetroidListener listener) {
        HashMap<String, String> params = new HashMap<String, String>();
        if (!checkNetworkWithToast(params, true))
            return false;

        // If no uid is stored, getString returns null and the map holds null for uid; every method
        // below that reads the uid behaves the same way.
        String uid = AppState.prefsHelper.getString("key.account.uid", null);
        params.put("uid", uid);
        Request<UpdateAvaBean> request = RequestHelper.submitFiles(
                defaultHost, HttpApi.updateAvatar, file, tag, params, UpdateAvaBean.class, null, listener);
        // The same tag is passed to RequestHelper and set on the request here; setTag is what
        // cancelRequests(tag) matches when it cancels.
        request.setTag(tag);
        requestQueue.add(request);
        return true;
    }

    /**
     * Unlike uploadAvatar, this sends fileSuffix as the uptype field and sends no uid.
     */
    public boolean uploadImage(HashMap<String, File> file, String fileSuffix, String tag, NetroidListener listener) {
        HashMap<String, String> params = new HashMap<String, String>();
        if (!checkNetworkWithToast(params, true))
            return false;

        params.put("uptype", fileSuffix);
        Request<UpdateAvaBean> request = RequestHelper.submitFiles(
                defaultHost, HttpApi.updatePicture, file, tag, params, UpdateAvaBean.class, null, listener);
        request.setTag(tag);
        requestQueue.add(request);
        return true;
    }

    /**
     * The phone and password are written to prefs under temporary keys before the request is sent,
     * so they are stored whatever the server answers; the response is parsed into Account and
     * LoginManager's instance is handed to RequestHelper, where most calls here pass null.
     */
    public boolean register(String phone, String password, String smsCode, String tag, NetroidListener listener) {
        HashMap<String, String> params = new HashMap<String, String>();
        if (!checkNetworkWithToast(params, false))
            return false;

        AppState.prefsHelper.putString("key.temp.reg.name", phone);
        AppState.prefsHelper.putString("key.temp.reg.pwd", password);

        params.put("phonenum", phone);
        params.put("password", password);
        params.put("smsverify", smsCode);
        params.put("usertype", VersionUtil.getUserType());

        Request<Account> request = RequestHelper.submitRequest(
                defaultHost, HttpApi.regValidate, tag, params, Account.class, LoginManager.getInstance(), listener);
        request.setTag(tag);
        requestQueue.add(request);
        return true;
    }

    /**
     * Uses the same resendSms endpoint and parameters as requestResetPasswordCode; the only
     * difference is that this one stores nothing in prefs.
     */
    public boolean requestSmsCode(String phone, String tag, NetroidListener listener) {
        HashMap<String, String> params = new HashMap<String, String>();
        if (!checkNetworkWithToast(params, false))
            return false;

        params.put("phonenum", phone);

        Request<Object> request = RequestHelper.submitRequest(
                defaultHost, HttpApi.resendSms, tag, params, Object.class, null, listener);
        request.setTag(tag);
        requestQueue.add(request);
        return true;
    }

    /**
     * Sends the user type from VersionUtil and the current JPush registration id as regid along
     * with the credentials; like register, it hands LoginManager's instance to RequestHelper and
     * parses the reply into Account.
     */
    public boolean login(String name, String password, String tag, NetroidListener listener) {
        HashMap<String, String> params = new HashMap<String, String>();
        if (!checkNetworkWithToast(params, false))
            return false;

        params.put("phonenum", name);
        params.put("password", password);
        params.put("usertype", VersionUtil.getUserType());
        params.put("regid", JPushHelper.getRegistrationId());

        Request<Account> request = RequestHelper.submitRequest(
                defaultHost, HttpApi.login, tag, params, Account.class, LoginManager.getInstance(), listener);
        request.setTag(tag);
        requestQueue.add(request);
        return true;
    }

    /**
     * Stores only the phone under the reset key, not the new password, then sends phone, SMS code,
     * new password and user type; no extra handler object is passed, unlike login.
     */
    public boolean resetPassword(String name, String password, String smsCode, String tag, NetroidListener listener) {
        HashMap<String, String> params = new HashMap<String, String>();
        if (!checkNetworkWithToast(params, false))
            return false;

        AppState.prefsHelper.putString("key.temp.reset.pwd.name", name);

        params.put("phonenum", name);
        params.put("smsverify", smsCode);
        params.put("password", password);
        params.put("usertype", VersionUtil.getUserType());

        Request<Account> request = RequestHelper.submitRequest(
                defaultHost, HttpApi.resetPwCommit, tag, params, Account.class, null, listener);
        request.setTag(tag);
        requestQueue.add(request);
        return true;
    }

    /**
     * Records the phone under the same reset key that resetPassword uses, then asks for a code
     * from the shared resendSms endpoint.
     */
    public boolean requestResetPasswordCode(String phone, String tag, NetroidListener listener) {
        HashMap<String, String> params = new HashMap<String, String>();
        if (!checkNetworkWithToast(params, false))
            return false;

        AppState.prefsHelper.putString("key.temp.reset.pwd.name", phone);

        params.put("phonenum", phone);

        Request<Object> request = RequestHelper.submitRequest(
                defaultHost, HttpApi.resendSms, tag, params, Object.class, null, listener);
        request.setTag(tag);
        requestQueue.add(request);
        return true;
    }

    /**
     * Uses checkNetwork with toastErr false, so a missing connection only returns false without a
     * message; UpgradeManager's instance is handed to RequestHelper with the UpdateApkBean
     * response type.
     */
    public boolean checkUpdate(String tag, NetroidListener listener) {
        HashMap<String, String> params = new HashMap<String, String>();
        if (!checkNetwork(params, false, false))
            return false;

        params.put("apptype", VersionUtil.getAppType());
        Request<UpdateApkBean> request = RequestHelper.submitRequest(
                defaultHost, HttpApi.checkUpgrade, tag, params, UpdateApkBean.class, UpgradeManager.getInstance(), listener);
        request.setTag(tag);
        requestQueue.add(request);
        return true;
    }

    /**
     * The old password travels as password and the new one as newpass, together with the stored
     * uid.
     */
    public boolean changePassword(String oldPwd, String newPwd, String tag, NetroidListener listener) {
        HashMap<String, String> params = new HashMap<String, String>();
        if (!checkNetworkWithToast(params, true))
            return false;

        String uid = AppState.prefsHelper.getString("key.account.uid", null);
        params.put("uid", uid);
        params.put("password", oldPwd);
        params.put("newpass", newPwd);

        Request<Object> request = RequestHelper.submitRequest(
                defaultHost, HttpApi.changePwd, tag, params, Object.class, null, listener);
        request.setTag(tag);
        requestQueue.add(request);
        return true;
    }

    /**
     * info.uid is always put, while name, birthday and live_place are added only when non-null;
     * birthday is sent under the key age and live_place under addr. A null info throws before any
     * request is built.
     */
    public boolean updatePersonalInfo(PersonalInfo info, String tag, NetroidListener listener) {
        HashMap<String, String> params = new HashMap<String, String>();
        if (!checkNetworkWithToast(params, true))
            return false;

        params.put("uid", info.uid);
        if (info.name != null) params.put("name", info.name);
        // sex is always sent, as its string form.
        if ("" + info.sex != null) params.put("sex", "" + info.sex);
        if (info.birthday != null) params.put("age", info.birthday);
        if (info.live_place != null) params.put("addr", info.live_place);

        Request<ResultBean> request = RequestHelper.submitRequest(
                defaultHost, HttpApi.updatePersonalInfo, tag, params, ResultBean.class, null, listener);
        request.setTag(tag);
        requestQueue.add(request);
        return true;
    }

    /**
     * Returns the stored user's balance, parsed into BlanceBean, from the default host.
     */
    public boolean getBalance(String tag, NetroidListener listener) {
        HashMap<String, String> params = new HashMap<String, String>();
        if (!checkNetworkWithToast(params, true))
            return false;

        String uid = AppState.prefsHelper.getString("key.account.uid", null);
        params.put("uid", uid);

        Request<BlanceBean> request = RequestHelper.submitRequest(
                defaultHost, HttpApi.userBalance, tag, params, BlanceBean.class, null, listener);
        request.setTag(tag);
        requestQueue.add(request);
        return true;
    }

    /**
     * Pages are sent as decimal text; unlike getBalance this goes to httpsHost, so it needs
     * setHosts to have run.
     */
    public boolean getBillDetails(int page, String tag, NetroidListener listener) {
        HashMap<String, String> params = new HashMap<String, String>();
        if (!checkNetworkWithToast(params, true))
            return false;

        String uid = AppState.prefsHelper.getString("key.account.uid", null);
        params.put("uid", uid);
        params.put("page", String.valueOf(page));

        Request<BillDetailsListBean> request = RequestHelper.submitRequest(
                httpsHost, HttpApi.userBalanceList, tag, params, BillDetailsListBean.class, null, listener);
        request.setTag(tag);
        requestQueue.add(request);
        return true;
    }

    /**
     * All payment types go to the same rechargePay endpoint on httpsHost; filling_type only picks
     * the response class, 2 giving AlipayPay, 3 YinLianBean and 4 WeiXinPay, and is also sent as a
     * parameter. For example filling_type 4 sends "4" and expects a WeiXinPay body.
     */
    public boolean recharge(String order_id, int filling_type, String tag, NetroidListener listener) {
        HashMap<String, String> params = new HashMap<String, String>();
        if (!checkNetworkWithToast(params, true))
            return false;

        params.put("order_id", order_id);
        params.put("filling_type", filling_type + "");

        // Stays null for any filling_type other than 2, 3 or 4.
        Request<?> request = null;

        if (filling_type == 2) {
            request = RequestHelper.submitRequest(
                    httpsHost, HttpApi.rechargePay, tag, params, AlipayPay.class, null, listener);
        } else if (filling_type == 3) {
            request = RequestHelper.submitRequest(
                    httpsHost, HttpApi.rechargePay, tag, params, YinLianBean.class, null, listener);
        } else if (filling_type == 4) {
            request = RequestHelper.submitRequest(
                    httpsHost, HttpApi.rechargePay, tag, params, WeiXinPay.class, null, listener);
        }

        // An unmatched type returns false without queueing anything and without calling the
        // listener, so the caller cannot tell it apart from a missing network by the return value
        // alone.
        if (request == null)
            return false;

        request.setTag(tag);
        requestQueue.add(request);
        return true;
    }

    /**
     * All pay types post oid to serviceOrderPay on the default host; payType picks both the ptype
     * value sent and the response class, and unmatched types return false with nothing queued.
     */
    public boolean payOrder(String id, int payType, String pwd, String tag, NetroidListener listener) {
        HashMap<String, String> params = new HashMap<String, String>();
        if (!checkNetworkWithToast(params, true))
            return false;

        params.put("oid", id);

        Request<?> request = null;

        // Types 1 and 7 share the plain Object response, but only type 1 adds ptype "0"; a payType
        // of 7 sends just the order id.
        if (payType == 1 || payType == 7) {
            if (payType == 1) {
                params.put("ptype", "0"); //余额支付
            }
            request = RequestHelper.submitRequest(
                    defaultHost, HttpApi.serviceOrderPay, tag, params, Object.class, null, listener);
        } else if (payType == 2) {
            params.put("ptype", "2");
            request = RequestHelper.submitRequest(
                    defaultHost, HttpApi.serviceOrderPay, tag, params, AlipayPay.class, null, listener);
        } else if (payType == 3) {
            // Types 3 and 5 send no ptype at all and differ only in the response class,
            // YinLianBean versus Object.
            request = RequestHelper.submitRequest(
                    defaultHost, HttpApi.serviceOrderPay, tag, params, YinLianBean.class, null, listener);
        } else if (payType == 4) {
            params.put("ptype", "1");
            request = RequestHelper.submitRequest(
                    defaultHost, HttpApi.serviceOrderPay, tag, params, WeiXinPay.class, null, listener);
        } else if (payType == 5) {
            request = RequestHelper.submitRequest(
                    defaultHost, HttpApi.serviceOrderPay, tag, params, Object.class, null, listener);
        }

        if (request == null)
            return false;

        request.setTag(tag);
        requestQueue.add(request);
        return true;
    }

    /**
     * Builds an order for orderCommit from both addresses, their coordinates, the booking time and
     * price, with the stored uid and login phone; state and pnum are fixed at "0".
     */
    public boolean bookSpecialCar(int type, String startAddr, LatLonPoint startLatLng,
                                  String endAddr, LatLonPoint endLatLng, String time, String price,
                                  String remark, String account, String tag, NetroidListener listener) {
        HashMap<String, String> params = new HashMap<String, String>();
        if (!checkNetworkWithToast(params, true))
            return false;

        String uid = AppState.prefsHelper.getString("key.account.uid", null);
        String phone = AppState.prefsHelper.getString("key.account.login.name", null);

        // Coordinates are sent in LatLonPoint's toString form; a null point throws here, after the
        // network check but before anything is queued.
        params.put("startxy", startLatLng.toString());
        params.put("startaddr", startAddr);
        params.put("endxy", endLatLng.toString());
        params.put("endaddr", endAddr);
        params.put("type", String.valueOf(type));
        params.put("uid", uid);
        // With an account given, the phone field joins it with the stored phone, e.g. account "A"
        // and stored phone "P" give "A,P"; without one only "P" is sent, and a missing stored
        // phone appears as null.
        if (account != null)
            params.put("phonenum", account + "," + phone);
        else
            params.put("phonenum", phone);
        params.put("book_time", time);
        params.put("pay", price);
        params.put("state", "0");
        params.put("pnum", "0");
        // The empty-string concatenation turns a null remark into the text "null" instead of a
        // null map value.
        params.put("remark", "" + remark);

        Logger.error("TAG", "专车提交预约时间是  " + time);
        Request<OrderDetailsBean> request = RequestHelper.submitRequest(
                defaultHost, HttpApi.orderCommit, tag, params, OrderDetailsBean.class, null, listener);
        request.setTag(tag);
        requestQueue.add(request);
        return true;
    }

    /**
     * Same orderCommit request as bookSpecialCar, but the phone is always the stored login phone
     * and the passenger count and ispin flag come from the caller.
     */
    public boolean bookQuickCar(int type, String startAddr, LatLonPoint startLatLng,
                                String endAddr, LatLonPoint endLatLng, String time, String pnum, String ispin, String price,
                                String  remark, String tag, NetroidListener listener) {
        HashMap<String, String> params = new HashMap<String, String>();
        if (!checkNetworkWithToast(params, true))
            return false;

        String uid = AppState.prefsHelper.getString("key.account.uid", null);
        String myPhone = AppState.prefsHelper.getString("key.account.login.name", null);

        params.put("startxy", startLatLng.toString());
        params.put("startaddr", startAddr);
        params.put("endxy", endLatLng.toString());
        params.put("endaddr", endAddr);
        params.put("type", String.valueOf(type));
        params.put("uid", uid);
        params.put("phonenum", myPhone);
        params.put("book_time", time);
        // Only the first character of pnum is sent, e.g. "3" followed by any further text gives
        // "3"; an empty pnum throws StringIndexOutOfBoundsException and a null one
        // NullPointerException, both before the request is built.
        params.put("pnum", pnum.substring(0, 1));
        params.put("pay", price);
        params.put("state", "0");
        // remark is put as given here, so a null remark stays null in the map, unlike the other
        // booking methods.
        params.put("remark", remark);
        params.put("ispin", ispin);

        Request<OrderDetailsBean> request = RequestHelper.submitRequest(
                defaultHost, HttpApi.orderCommit, tag, params, OrderDetailsBean.class, null, listener);
        request.setTag(tag);
        requestQueue.add(request);
        return true;
    }

    /**
     * Adds the route line and car team to the fields bookSpecialCar sends, and reduces the
     * passenger text to a number as shown below.
     */
    public boolean bookCarTeam(int type, String startAddr, LatLonPoint startLatLng,
                               String endAddr, LatLonPoint endLatLng, String time, String pnum,
                               String line, String carTeam, String price, String remark,
                               String account, String tag, NetroidListener listener) {
        HashMap<String, String> params = new HashMap<String, String>();
        if (!checkNetworkWithToast(params, true))
            return false;

        String uid = AppState.prefsHelper.getString("key.account.uid", null);
        String phone = AppState.prefsHelper.getString("key.account.login.name", null);

        params.put("startxy", startLatLng.toString());
        params.put("startaddr", startAddr);
        params.put("endxy", endLatLng.toString());
        params.put("endaddr", endAddr);
        params.put("type", String.valueOf(type));
        params.put("uid", uid);
        if (account != null)
            params.put("phonenum", account + "," + phone);
        else
            params.put("phonenum", phone);
        // A pnum containing 包 gets a zero appended to its first character, e.g. text starting with
        // "3" becomes "30"; any other pnum becomes just its first character, e.g. "3".
        if (pnum.contains("包"))
            params.put("pnum", pnum.substring(0, 1) + "0");
        else
            params.put("pnum", pnum.substring(0, 1));
        params.put("book_time", time);
        params.put("line", line);
        params.put("carteam", carTeam);
        params.put("pay", price);
        params.put("state", "0");
        params.put("remark", "" + remark);

        Request<OrderDetailsBean> request = RequestHelper.submitRequest(
                defaultHost, HttpApi.orderCommit, tag, params, OrderDetailsBean.class, null, listener);
        request.setTag(tag);
        requestQueue.add(request);
        return true;
    }

    /**
     * Submits a goods order to the same orderCommit endpoint as the passenger bookings, with
     * sender, receiver and goods details taken from the beans and state and pnum fixed at "0".
     */
    public boolean submitGoodsOrder(int type, String line, String carTeam, String time,
                                    String remark, PersonAddressBean sender, PersonAddressBean receiver,
                                    GoodsInfoBean goods, String tag, NetroidListener listener) {
        HashMap<String, String> params = new HashMap<String, String>();
        if (!checkNetworkWithToast(params, true))
            return false;

        String uid = AppState.prefsHelper.getString("key.account.uid", null);
        AppState.prefsHelper.getString("key.account.login.name", null);

        params.put("type", String.valueOf(type));
        params.put("uid", uid);
        params.put("line", line);
        params.put("carteam", carTeam);
        params.put("book_time", time);
        params.put("remark", remark);

        // The phone sent as phonenum is the sender's, not the logged-in user's; the sender
        // supplies the start point and the receiver the end point.
        params.put("contact_name", sender.getName());
        params.put("startxy", sender.getLatLng());
        params.put("phonenum", sender.getPhone());
        // The address is city, space, address, plus a space and the detail only when it is
        // non-null, e.g. city "C", address "Road 1" and detail "Unit 2" give "C Road 1 Unit 2",
        // and a null detail gives "C Road 1".
        params.put("startaddr", sender.getCity() + " " + sender.getAddress() + (sender.getDetailaddresss() != null ? " " + sender.getDetailaddresss() : ""));

        params.put("rname", receiver.getName());
        params.put("endxy", receiver.getLatLng());
        params.put("rphone", receiver.getPhone());
        params.put("endaddr", receiver.getCity() + " " + receiver.getAddress() + (receiver.getDetailaddresss() != null ? " " + receiver.getDetailaddresss() : ""));

        params.put("gname", goods.getName());
        // The bean's type is sent as its decimal text; its wide and high values go out under
        // gwidth and gheight, and its price becomes pay.
        params.put("gtype", String.valueOf(goods.getType()));
        params.put("gweight", goods.getGweight());
        params.put("glong", goods.getGlong());
        params.put("gwidth", goods.getGwide());
        params.put("gheight", goods.getGhigh());
        params.put("pay", goods.getPrice());

        params.put("state", "0");
        params.put("pnum", "0");

        Request<OrderDetailsBean> request = RequestHelper.submitRequest(
                defaultHost, HttpApi.orderCommit, tag, params, OrderDetailsBean.class, null, listener);
        request.setTag(tag);
        requestQueue.add(request);
        return true;
    }

    /**
     * Lists orders for the stored id, either as a user or as a driver, one page at a time.
     */
    public boolean getOrderList(boolean isUser, String endStatus, int page, String tag, NetroidListener listener) {
        HashMap<String, String> params = new HashMap<String, String>();
        if (!checkNetworkWithToast(params, true))
            return false;

        String id = AppState.prefsHelper.getString("key.account.uid", null);
        // The same stored id is sent as uid when listing as a user and as did when listing as a
        // driver.
        if (isUser) {
            params.put("uid", id);
        } else {
            params.put("did", id);
        }

        // A null endStatus sends neither state nor ordertype; any other value sends it as state
        // along with ordertype "0".
        if (endStatus != null) {
            params.put("state", endStatus);
            params.put("ordertype", "0");
        }

        params.put("page", page + "");

        Request<OrderListBean> request = RequestHelper.submitRequest(
                defaultHost, HttpApi.orderList, tag, params, OrderListBean.class, null, listener);
        request.setTag(tag);
        requestQueue.add(request);
        return true;
    }

    /**
     * The order id travels under the key id, while the state-changing calls below send it as oid.
     */
    public boolean getOrderDetails(String orderId, String tag, NetroidListener listener) {
        HashMap<String, String> params = new HashMap<String, String>();
        if (!checkNetworkWithToast(params, true))
            return false;

        params.put("id", orderId);

        Request<OrderDetailsBean> request = RequestHelper.submitRequest(
                defaultHost, HttpApi.orderDetails, tag, params, OrderDetailsBean.class, null, listener);
        request.setTag(tag);
        requestQueue.add(request);
        return true;
    }

    /**
     * Looks up any person by id on personInfo, sending the given id as uid; getCurrentDriverInfo
     * below hits the same endpoint with the stored uid instead.
     */
    public boolean getDriverInfo(String driverId, String tag, NetroidListener listener) {
        HashMap<String, String> params = new HashMap<String, String>();
        if (!checkNetworkWithToast(params, true))
            return false;

        params.put("uid", driverId);

        Request<DriverBean> request = RequestHelper.submitRequest(
                defaultHost, HttpApi.personInfo, tag, params, DriverBean.class, null, listener);
        request.setTag(tag);
        requestQueue.add(request);
        return true;
    }

    public boolean getCurrentDriverInfo(String tag, NetroidListener listener) {
        HashMap<String, String> params = new HashMap<String, String>();
        if (!checkNetworkWithToast(params, true))
            return false;

        String uid = AppState.prefsHelper.getString("key.account.uid", null);
        params.put("uid", uid);

        Request<DriverBean> request = RequestHelper.submitRequest(
                defaultHost, HttpApi.personInfo, tag, params, DriverBean.class, null, listener);
        request.setTag(tag);
        requestQueue.add(request);
        return true;
    }

    /**
     * Fetches one page of all lines, with the page number as decimal text and no user id.
     */
    public boolean getLineList(int page, String tag, NetroidListener listener) {
        HashMap<String, String> params = new HashMap<String, String>();
        if (!checkNetworkWithToast(params, true))
            return false;

        params.put("page", page + "");

        Request<LineListBean> request = RequestHelper.submitRequest(
                defaultHost, HttpApi.allLines, tag, params, LineListBean.class, null, listener);
        request.setTag(tag);
        requestQueue.add(request);
        return true;
    }

    /**
     * Fetches one page of car teams for the given line id.
     */
    public boolean getCarTeamList(String lineId, int page, String tag, NetroidListener listener) {
        HashMap<String, String> params = new HashMap<String, String>();
        if (!checkNetworkWithToast(params, true))
            return false;

        params.put("lineid", lineId);
        params.put("page", page + "");

        Request<CarTeamListBean> request = RequestHelper.submitRequest(
                defaultHost, HttpApi.allCarTeams, tag, params, CarTeamListBean.class, null, listener);
        request.setTag(tag);
        requestQueue.add(request);
        return true;
    }

    /**
     * Lists the share-car lines of the stored user.
     */
    public boolean getShareCarDriverLines(String tag, NetroidListener listener) {
        HashMap<String, String> params = new HashMap<String, String>();
        if (!checkNetworkWithToast(params, true))
            return false;

        String uid = AppState.prefsHelper.getString("key.account.uid", null);
        params.put("uid", uid);

        Request<ShareCarDriverLineListBean> request = RequestHelper.submitRequest(
                defaultHost, HttpApi.shareCarLines, tag, params, ShareCarDriverLineListBean.class, null, listener);
        request.setTag(tag);
        requestQueue.add(request);
        return true;
    }

    /**
     * The line text is sent under the key name, with the coordinates passed through as the
     * caller's strings rather than LatLonPoint.
     */
    public boolean publishShareCarLine(String line, String startXy, String endXy,
                                       String startAddr, String endAddr, String bookTime,
                                       String tag, NetroidListener listener) {
        HashMap<String, String> params = new HashMap<String, String>();
        if (!checkNetworkWithToast(params, true))
            return false;

        String uid = AppState.prefsHelper.getString("key.account.uid", null);
        params.put("uid", uid);
        params.put("name", line);
        params.put("startxy", startXy);
        params.put("endxy", endXy);
        params.put("startaddr", startAddr);
        params.put("endaddr", endAddr);
        params.put("book_time", bookTime);

        Request<?> request = RequestHelper.submitRequest(
                defaultHost, HttpApi.releaseShareCarLine, tag, params, Object.class, null, listener);
        request.setTag(tag);
        requestQueue.add(request);
        return true;
    }

    /**
     * Deletes a share-car line by its lid alone; no user id is sent.
     */
    public boolean deleteShareLines(String lid, String tag, NetroidListener listener) {
        HashMap<String, String> params = new HashMap<String, String>();
        if (!checkNetworkWithToast(params, true))
            return false;

        params.put("lid", lid);

        Request<?> request = RequestHelper.submitRequest(
                defaultHost, HttpApi.deleteShareCarLine, tag, params, Object.class, null, listener);
        request.setTag(tag);
        requestQueue.add(request);
        return true;
    }

    /**
     * Only the line id is sent, under the key sf_lid.
     */
    public boolean getShareCarOrderList(String lineId, String reserved, String tag, NetroidListener listener) {
        HashMap<String, String> params = new HashMap<String, String>();
        if (!checkNetworkWithToast(params, true))
            return false;

        params.put("sf_lid", lineId);

        Request<SharecarOrderListBean> request = RequestHelper.submitRequest(
                defaultHost, HttpApi.shareCarUsers, tag, params, SharecarOrderListBean.class, null, listener);
        request.setTag(tag);
        requestQueue.add(request);
        return true;
    }

    /**
     * The stored uid is sent as did, and the plate field is the plate prefix joined directly to
     * the number, e.g. "X" and "12345" give "X12345"; a null part appears as "null".
     */
    public boolean registerDriver(RegisterDriverBean bean, String tag, NetroidListener listener) {
        HashMap<String, String> params = new HashMap<String, String>();
        if (!checkNetworkWithToast(params, true))
            return false;

        String uid = AppState.prefsHelper.getString("key.account.uid", null);
        params.put("did", uid);
        params.put("name", bean.getName());
        params.put("cardid", bean.getCardid());
        params.put("cardfontpic", bean.getCardfontpic());
        params.put("cardbackpic", bean.getCardbackpic());
        params.put("drivercard", bean.getDrivercard());
        params.put("driverlicense", bean.getDriverlicense());
        params.put("carcard", bean.getCarShort() + bean.getCarNum());
        params.put("cartype", bean.getCarName());

        Request<?> request = RequestHelper.submitRequest(
                defaultHost, HttpApi.registerDriver, tag, params, Object.class, null, listener);
        request.setTag(tag);
        requestQueue.add(request);
        return true;
    }

    /**
     * Sends the stored uid as uid with only the name and id-card fields, to the registerUser
     * endpoint rather than registerDriver.
     */
    public boolean updateDriverInfo(RegisterDriverBean bean, String tag, NetroidListener listener) {
        HashMap<String, String> params = new HashMap<String, String>();
        if (!checkNetworkWithToast(params, true))
            return false;

        String uid = AppState.prefsHelper.getString("key.account.uid", null);
        params.put("uid", uid);
        params.put("name", bean.getName());
        params.put("cardid", bean.getCardid());
        params.put("cardfontpic", bean.getCardfontpic());
        params.put("cardbackpic", bean.getCardbackpic());

        Request<?> request = RequestHelper.submitRequest(
                defaultHost, HttpApi.registerUser, tag, params, Object.class, null, listener);
        request.setTag(tag);
        requestQueue.add(request);
        return true;
    }

    /**
     * Asks for the stored user's certification state, parsed into CertStateAndPriceBean, the same
     * type getPriceEstimate uses.
     */
    public boolean getCertState(String tag, NetroidListener listener) {
        HashMap<String, String> params = new HashMap<String, String>();
        if (!checkNetworkWithToast(params, true))
            return false;

        String uid = AppState.prefsHelper.getString("key.account.uid", null);
        params.put("uid", uid);

        Request<CertStateAndPriceBean> request = RequestHelper.submitRequest(
                defaultHost, HttpApi.certificationState, tag, params, CertStateAndPriceBean.class, null, listener);
        request.setTag(tag);
        requestQueue.add(request);
        return true;
    }

    /**
     * Only coordinates and order type are always sent; line, pnum and the share-car flags are
     * added only when supplied.
     */
    public boolean getPriceEstimate(String line, String pnum, ShareCarParameterBean bean,
                                    int orderType, LatLonPoint startLatLng, LatLonPoint endLatLng,
                                    String tag, NetroidListener listener) {
        HashMap<String, String> params = new HashMap<String, String>();
        if (!checkNetworkWithToast(params, true))
            return false;

        if (line != null)
            params.put("line", line);
        if (pnum != null) {
            // pnum "7" is sent as "50" and "8" as "70"; every other value passes through
            // unchanged, e.g. "4" stays "4".
            if (pnum.equals("7"))
                params.put("pnum", "50");
            else if (pnum.equals("8"))
                params.put("pnum", "70");
            else
                params.put("pnum", pnum);
        }
        params.put("otype", String.valueOf(orderType));
        params.put("startxy", startLatLng.toString());
        params.put("endxy", endLatLng.toString());

        // A null bean leaves issame and ispin out of the request.
        if (bean != null) {
            params.put("issame", bean.getIssame());
            params.put("ispin", bean.getIspin());
        }

        Request<CertStateAndPriceBean> request = RequestHelper.submitRequest(
                defaultHost, HttpApi.orderPrice, tag, params, CertStateAndPriceBean.class, null, listener);
        request.setTag(tag);
        requestQueue.add(request);
        return true;
    }

    /**
     * Lists contact phones for one car team, sent under carteam.
     */
    public boolean getPersonPhoneList(String carTeam, String tag, NetroidListener listener) {
        HashMap<String, String> params = new HashMap<String, String>();
        if (!checkNetworkWithToast(params, true))
            return false;

        params.put("carteam", carTeam);

        Request<PersonPhoneListBean> request = RequestHelper.submitRequest(
                defaultHost, HttpApi.personPhone, tag, params, PersonPhoneListBean.class, null, listener);
        request.setTag(tag);
        requestQueue.add(request);
        return true;
    }

    /**
     * Sends the driver id as did to the driver position endpoint, parsing into DriverBean like
     * getDriverInfo.
     */
    public boolean getDriverById(String driverId, String tag, NetroidListener listener) {
        HashMap<String, String> params = new HashMap<String, String>();
        if (!checkNetworkWithToast(params, true))
            return false;

        params.put("did", driverId);

        Request<DriverBean> request = RequestHelper.submitRequest(
                defaultHost, HttpApi.driversPosition, tag, params, DriverBean.class, null, listener);
        request.setTag(tag);
        requestQueue.add(request);
        return true;
    }

    /**
     * Posts the order id and new state to changeOrderState; evaluateOrder below uses the same
     * endpoint.
     */
    public boolean updateOrderState(String orderId, String status, String tag, NetroidListener listener) {
        HashMap<String, String> params = new HashMap<String, String>();
        if (!checkNetworkWithToast(params, true))
            return false;

        params.put("oid", orderId);
        params.put("state", status);

        Request<?> request = RequestHelper.submitRequest(
                defaultHost, HttpApi.changeOrderState, tag, params, Object.class, null, listener);
        request.setTag(tag);
        requestQueue.add(request);
        return true;
    }

    /**
     * Same endpoint as updateOrderState, adding the suggestion text and the grade as decimal text.
     */
    public boolean evaluateOrder(String orderId, String status, String suggest,
                                 int grade, String tag, NetroidListener listener) {
        HashMap<String, String> params = new HashMap<String, String>();
        if (!checkNetworkWithToast(params, true))
            return false;

        params.put("oid", orderId);
        params.put("state", status);
        params.put("suggest", suggest);
        params.put("grade", String.valueOf(grade));

        Request<?> request = RequestHelper.submitRequest(
                defaultHost, HttpApi.changeOrderState, tag, params, Object.class, null, listener);
        request.setTag(tag);
        requestQueue.add(request);
        return true;
    }

    /**
     * Requests a cash withdrawal for the stored uid; amount and ptype are passed through as the
     * caller's strings without checks here.
     */
    public boolean withdraw(String payAccount, String payType, String payeeName, String amount,
                            String remark, String tag, NetroidListener listener) {
        HashMap<String, String> params = new HashMap<String, String>();
        if (!checkNetworkWithToast(params, true))
            return false;

        String uid = AppState.prefsHelper.getString("key.account.uid", null);
        params.put("uid", uid);
        params.put("payaccount", payAccount);
        params.put("ptype", payType);
        params.put("payee_real_name", payeeName);
        params.put("amount", amount);
        params.put("remark", remark);

        Request<?> request = RequestHelper.submitRequest(
                defaultHost, HttpApi.myCash, tag, params, Object.class, null, listener);
        request.setTag(tag);
        requestQueue.add(request);
        return true;
    }

    /**
     * Claims an order for the stored user, sent as driver id did with the order id as oid.
     */
    public boolean acceptOrder(String orderId, String tag, NetroidListener listener) {
        HashMap<String, String> params = new HashMap<String, String>();
        if (!checkNetworkWithToast(params, true))
            return false;

        String uid = AppState.prefsHelper.getString("key.account.uid", null);
        params.put("did", uid);
        params.put("oid", orderId);

        Request<?> request = RequestHelper.submitRequest(
                defaultHost, HttpApi.grabOrder, tag, params, Object.class, null, listener);
        request.setTag(tag);
        requestQueue.add(request);
        return true;
    }

    /**
     * Reports the current position for the stored uid; the caller supplies the coordinate text
     * sent as nowloc.
     */
    public boolean updateLocation(String latLng, String tag, NetroidListener listener) {
        HashMap<String, String> params = new HashMap<String, String>();
        if (!checkNetworkWithToast(params, true))
            return false;

        String uid = AppState.prefsHelper.getString("key.account.uid", null);
        params.put("uid", uid);
        params.put("nowloc", latLng);

        Request<?> request = RequestHelper.submitRequest(
                defaultHost, HttpApi.sendCurrentPosition, tag, params, Object.class, null, listener);
        request.setTag(tag);
        requestQueue.add(request);
        return true;
    }
}
