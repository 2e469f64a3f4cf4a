/*
 * Hosts the shared-car screen as two pages, a user page and a driver page, in a ViewPager kept in
 * step with a two-button RadioGroup. Checking a button moves the pager. Selecting a page checks
 * its button, saves the page index in preferences and queues a one-time delayed initViews on that
 * page's fragment. The adapter records each fragment it creates or restores in pageFragments so
 * the delayed handler and onLoginEnd can reach it. Launch extras (coordinates, city, location,
 * flag) are kept in fields and exposed through getters. The header avatar is reloaded on every
 * resume based on the saved login state.
 */
package com.peltelio.yidaocar.ui.share;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.amap.api.services.core.LatLonPoint;
import com.peltelio.yidaocar.R;
import com.peltelio.yidaocar.account.LoginManager;
import com.peltelio.yidaocar.account.PersonalInfoManager;
import com.peltelio.yidaocar.entity.PersonalInfo;
import com.peltelio.yidaocar.net.HttpApi;
import com.peltelio.yidaocar.net.ResultBean;
import com.peltelio.yidaocar.system.AppState;
import com.peltelio.yidaocar.ui.CallCarBaseFrag;
import com.peltelio.yidaocar.ui.base.BaseNetActivity;
import com.peltelio.yidaocar.ui.widget.ComHeaderView;
import com.peltelio.yidaocar.ui.widget.ComTitleLayout;

public class ShareCarActivity extends BaseNetActivity implements ViewPager.OnPageChangeListener, RadioGroup.OnCheckedChangeListener {

    /**
     * 标题
     */

    private ComTitleLayout titleLayout;
    private TextView titleText;

    /**
     * 头像视图
     */
    private ComHeaderView headerView;
    /**
     * pager视图
     */
    private ViewPager viewPager;

    //出发地
    private String city;
    //详细地址(经纬度)
    private LatLonPoint latLng;
    //地址
    private String location;
    /**
     * Taken from the flag extra of the latest intent and readable or replaceable through getFlag
     * and setFlag.
     */
    private String flag;

    //head_tab
    private RadioGroup tabGroup;

    @Override
    protected boolean useComTitleLayout() {
        return false;
    }

    /**
     * pager适配器
     */
    private ShareCarPagerAdapter pagerAdapter;
    /** 用户端 */
    private final int tabUser = 0;
    /** 司机端 */
    private final int tabDriver = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without AppState.context the activity finishes before any layout, view or pager setup,
        // so nothing below runs.
        if (AppState.context == null) {
            finish();
            return;
        }
        Intent mIntent = getIntent();
        if (mIntent != null) {
            latLng = mIntent.getParcelableExtra("latlng");
            city = mIntent.getStringExtra("city");
            location = mIntent.getStringExtra("location");
            flag = mIntent.getStringExtra("flag");
        }
        setContentView(R.layout.activity_share_car);
        this.readIntent(this.getIntent());

        initViews();
        // setupPager needs the viewPager assigned in initViews, and listeners are bound only after
        // the adapter is set.
        setupPager();
        bindListeners();
        // The saved index defaults to tabUser (0). Only onPageSelected writes it, with a position
        // of this two-page adapter, so it stays within the two-element arrays used by
        // loadFragmentOnce.
        loadFragmentOnce(AppState.prefsHelper.getInt("key.share.last.tab.tagview", tabUser));
    }

    private void bindListeners() {
        viewPager.setOnPageChangeListener(this);
        tabGroup.setOnCheckedChangeListener(this);
    }

    private void setupPager() {
        pagerAdapter = new ShareCarPagerAdapter(getSupportFragmentManager());
        // With only two pages, an offscreen limit of 2 keeps both fragments alive once they have
        // been created.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(pagerAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restores the last page on every resume. selectTab ignores any index outside 0 to 1, and
        // the jump is made without animation.
        selectTab(AppState.prefsHelper.getInt("key.share.last.tab.tagview", tabUser));
        refreshHeader();
    }


    @Override
    public void onNetroidSuccess(HttpApi.AType type, ResultBean<?> result, String tag) {
    }

    @Override
    public void onHttpSuccess(HttpApi.AType type, ResultBean<?> result, Object tag) {

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Refreshes the stored extras so the getters return the values of the newest intent.
        readIntent(intent);

    }

    private void readIntent(Intent intent) {
        if (intent != null) {
            latLng = intent.getParcelableExtra("latlng");
            city = intent.getStringExtra("city");
            location = intent.getStringExtra("location");
            flag = intent.getStringExtra("flag");
        }

        if (intent.getAction() == null) {
        }
    }

    //加载头像
    public void refreshHeader() {
        // Three cases: without saved credentials, the default image is loaded with all border
        // arguments at zero. With credentials and cached PersonalInfo for the stored uid, that
        // picture is loaded with two border colors and widths 2 and 1. With credentials but no
        // cached info, the default image is used.
        if (!LoginManager.getInstance().hasSavedCredentials()) {
            AppState.apiClient.loadHeaderImage(headerView, null, R.mipmap.icon_user_headerview_def, -1, 0, 0, 0, 0);
        } else {
            String uid = AppState.prefsHelper.getString("key.account.uid", null);
            PersonalInfo info = PersonalInfoManager.getInstance().getPersonalInfoByUid(uid);
            if (info != null) {
                AppState.apiClient.loadHeaderImage(headerView, info.getPic(), R.mipmap.icon_user_headerview_def, -1, R.color.head_border_light_gray, 2, R.color.head_border_white, 1);
            } else {
                AppState.apiClient.loadHeaderImage(headerView, null, R.mipmap.icon_user_headerview_def, -1, 0, 0, 0, 0);
            }
        }
    }

    private void initViews() {
        //title
        titleLayout = (ComTitleLayout) findViewById(R.id.comTitleId);
        titleText = titleLayout.getMiddleText();
        titleText.setText("顺风车");
        //head_info
        headerView = (ComHeaderView) findViewById(R.id.mnc_rbimg);
        // The header is hidden, and tapping its image does nothing.
        headerView.setVisibility(View.GONE);
        headerView.getHeaderView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        //head_tab
        viewPager = (ViewPager) findViewById(R.id.vp_parent);
        tabGroup = (RadioGroup) findViewById(R.id.mnc_rg);
    }

    private void selectTab(int pagerIndex) {
        // Indices outside tabUser to tabDriver are ignored entirely, so neither the button nor the
        // pager changes.
        if (pagerIndex >= tabUser && pagerIndex <= tabDriver) {
            RadioButton tabButton = getTabButton(pagerIndex);
            if (tabButton != null) {
                tabButton.setChecked(true);
            }
            viewPager.setCurrentItem(pagerIndex, false);
        }
    }

    /**
     * Maps a page index to its radio button; any index other than 0 or 1 gives null, which callers
     * check for.
     */
    private RadioButton getTabButton(int pagerIndex) {
        RadioButton tabButton;
        switch (pagerIndex) {
            case tabUser:
                tabButton = (RadioButton) tabGroup.findViewById(R.id.mnc_rbnt_one);
                break;
            case tabDriver:
                tabButton = (RadioButton) tabGroup.findViewById(R.id.mnc_rbnt_two);
                break;
            default:
                tabButton = null;
                break;
        }
        return tabButton;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // The current-item check stops a loop. When onPageSelected checks a button, the pager is
        // already on that page, so no second move is made.
        switch (checkedId) {
            case R.id.mnc_rbnt_one:
                if (viewPager.getCurrentItem() != tabUser) {
                    viewPager.setCurrentItem(tabUser, false);
                }
                break;
            case R.id.mnc_rbnt_two:
                if (tabDriver != viewPager.getCurrentItem()) {
                    viewPager.setCurrentItem(tabDriver, false);
                }
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        RadioButton tabButton = getTabButton(position);
        if (tabButton != null) {
            tabButton.setChecked(true);
        }
        // Saves the page under the same key that onCreate and onResume read, so the screen reopens
        // on the last page viewed.
        AppState.prefsHelper.putInt("key.share.last.tab.tagview", position);
        loadFragmentOnce(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * 每页面是否已加载数据
     * tabUser tabDriver 2
     */
    private boolean[] pageLoaded = new boolean[2];

    /**
     * 实例化出来的Fragment
     */
    private CallCarBaseFrag[] pageFragments = new CallCarBaseFrag[2];

    /**
     * 延迟加载数据
     */
    private void loadFragmentOnce(int pageIndex) {
        // Encodes the page in the message code as pageIndex + 1000, so page 1 becomes 1001, posted
        // after 10 ms.
        if (!pageLoaded[pageIndex]) {
            pageLoaded[pageIndex] = true;
            handler.sendEmptyMessageDelayed(pageIndex + 1000, 10);
        }
    }

    //处理异步问题
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Decodes the page (1001 gives 1). If the adapter has not created that fragment yet,
            // the same message is posted again every 10 ms until it exists, and then initViews
            // runs once.
            int pageIndex = msg.what - 1000;
            if (pageIndex >= 0 && pageIndex <= 1) {
                if (pageFragments[pageIndex] == null) {
                    // Removing any copy of this message first keeps at most one retry waiting per
                    // page.
                    removeMessages(msg.what);
                    sendEmptyMessageDelayed(msg.what, 10);
                } else {
                    pageFragments[pageIndex].initViews();// 延迟加载，节省启动时间
                }

            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onLoginEnd() {
        // After login, calls loadData on each fragment created so far; pages not yet created are
        // skipped.
        for (int i = 0; i <= 1; i++) {
            if (pageFragments[i] != null) {
                pageFragments[i].loadData();
            }
        }
    }

    /**
     * Pager适配器
     */
    public class ShareCarPagerAdapter extends FragmentPagerAdapter {
        private FragmentManager fragmentManager;

        public ShareCarPagerAdapter(FragmentManager fm) {
            super(fm);
            this.fragmentManager = fm;
        }

        @Override
        public Fragment getItem(int pos) {
            // Each new fragment is stored in pageFragments under its page index so the handler and
            // onLoginEnd can find it. Positions other than 0 and 1 return null.
            Fragment ret = null;
            switch (pos) {
                case tabUser:
                    ret = new ShareCarFUser();
                    pageFragments[pos] = (ShareCarFUser) ret;
                    break;
                case tabDriver:
                    ret = new ShareCarFDriver();
                    pageFragments[pos] = (ShareCarFDriver) ret;
                    break;
            }
            return ret;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int pos) {
            // Fragments restored after recreation come back here without a getItem call.
            pageFragments[pos] = (CallCarBaseFrag) super.instantiateItem(container, pos);
            return pageFragments[pos];
        }

        @Override
        public int getCount() {
            // 用户端 + 司机端
            return 2;
        }
    }

    /**
     * 返回标识
     */
    public String getFlag() {
        // Returns the flag from the latest intent, or the value last passed to setFlag.
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    /**
     * 经纬度
     */
    public LatLonPoint getLatLng() {
        return latLng;
    }

    public String getLocation() {
        return location;
    }

    public String getCity() {
        return city;
    }
}
