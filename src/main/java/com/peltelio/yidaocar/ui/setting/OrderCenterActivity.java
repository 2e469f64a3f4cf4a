/*
 * Hosts two order tabs, user orders and driver grabbing, in a ViewPager kept in sync with a
 * RadioGroup and a title text. The selected tab index is saved in preferences on every page change
 * and restored in onCreate and onResume. Fragments are created or restored by OrderPagerAdapter,
 * which records them in tabFragments. Because they may not exist yet when a tab is first shown,
 * loadTabFragment posts a Handler message that keeps polling every 10 ms until the fragment is
 * recorded, then calls its initViews once. onLoginEnd reloads data in whichever fragments already
 * exist.
 */
package com.peltelio.yidaocar.ui.setting;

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

import com.peltelio.yidaocar.R;
import com.peltelio.yidaocar.net.HttpApi;
import com.peltelio.yidaocar.net.ResultBean;
import com.peltelio.yidaocar.system.AppState;
import com.peltelio.yidaocar.ui.CallCarBaseFrag;
import com.peltelio.yidaocar.ui.base.BaseNetActivity;
import com.peltelio.yidaocar.ui.widget.ComHeaderView;
import com.peltelio.yidaocar.ui.widget.ComTitleLayout;

public class OrderCenterActivity extends BaseNetActivity implements ViewPager.OnPageChangeListener, RadioGroup.OnCheckedChangeListener {

    private ComTitleLayout titleLayout;
    private TextView titleText;
    private ComHeaderView headerView;

    private ViewPager viewPager;
    private RadioGroup tabRadioGroup;
    private OrderPagerAdapter pagerAdapter;

    /**
     * Each tab constant is also its ViewPager position and its index into tabLoaded and
     * tabFragments.
     */
    private final int TAB_USER = 0;
    private final int TAB_DRIVER = 1;

    /**
     * tabLoaded marks the tabs whose one-time initViews has already been scheduled. tabFragments
     * is filled only by the adapter.
     */
    private boolean[] tabLoaded = new boolean[2];
    private CallCarBaseFrag[] tabFragments = new CallCarBaseFrag[2];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When AppState.context is null, the activity finishes without setting up any views.
        if (AppState.context == null) {
            finish();
        } else {
            setContentView(R.layout.activity_share_car);
            handleIntent(getIntent());
            initViews();
            setupViewPager();
            bindListeners();

            // The first tab to initialize is the saved index, defaulting to TAB_USER. onResume
            // then selects the same index.
            loadTabFragment(AppState.prefsHelper.getInt("key.order.center.last.tab.tagview", TAB_USER));
        }
    }

    private void bindListeners() {
        viewPager.setOnPageChangeListener(this);
        tabRadioGroup.setOnCheckedChangeListener(this);
    }

    private void setupViewPager() {
        pagerAdapter = new OrderPagerAdapter(getSupportFragmentManager());
        /* 更改OffscreenPageLimit的值，使其达到预加载效果 */
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(pagerAdapter);
    }

    @Override
    protected boolean useComTitleLayout() {
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so returning to this screen always shows the tab last saved in
        // onPageSelected.
        selectTab(AppState.prefsHelper.getInt("key.order.center.last.tab.tagview", TAB_USER));
    }

    @Override
    public void onNetroidSuccess(HttpApi.AType aType, ResultBean<?> resultBean, String tag) {

    }

    @Override
    public void onHttpSuccess(HttpApi.AType aType, ResultBean<?> resultBean, Object tag) {

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        if (intent.getAction() == null) {

        }
    }

    private void initViews() {
        titleLayout = (ComTitleLayout) findViewById(R.id.comTitleId);
        titleText = titleLayout.getMiddleText();
        titleText.setText(R.string.main_menu_myjourney);

        headerView = (ComHeaderView)findViewById(R.id.mnc_rbimg);
        headerView.setVisibility(View.GONE);

        viewPager = (ViewPager) findViewById(R.id.vp_parent);
        tabRadioGroup = (RadioGroup) findViewById(R.id.mnc_rg);
    }

    private void selectTab(int tabViewIndex) {
        // Indices outside 0..1 are ignored, so a bad saved value leaves the pager unchanged here.
        if (tabViewIndex < TAB_USER || tabViewIndex > TAB_DRIVER) {
            return;
        }

        RadioButton radioButton = getTabButton(tabViewIndex);
        if (radioButton != null) {
            radioButton.setChecked(true);
        }
        // false jumps straight to the page without a scroll animation. The pager then calls
        // onPageSelected, which saves the index and schedules initialization.
        viewPager.setCurrentItem(tabViewIndex, false);

        updateTitle(tabViewIndex);
    }

    // 更新标题栏
    private void updateTitle(int index) {
        switch (index) {
            case TAB_USER:
                titleText.setText("用户订单");
                break;
            case TAB_DRIVER:
                titleText.setText("司机抢单");
                break;
        }
    }

    // 获得对应tab的按钮
    private RadioButton getTabButton(int tabViewIndex) {
        RadioButton radioButton = null;
        switch (tabViewIndex) {
            case TAB_USER:
                radioButton = (RadioButton) tabRadioGroup.findViewById(R.id.mnc_rbnt_one);
                break;
            case TAB_DRIVER:
                radioButton = (RadioButton) tabRadioGroup.findViewById(R.id.mnc_rbnt_two);
                break;
        }
        return radioButton;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.mnc_rbnt_one:
                // The guard breaks the loop between the two listeners. onPageSelected checks a
                // radio button, which calls back into this method, and since the pager is already
                // on that item, nothing is set again.
                if (viewPager.getCurrentItem() != TAB_USER) {
                    viewPager.setCurrentItem(TAB_USER, false);
                    titleText.setText("用户订单");
                }
                break;
            case R.id.mnc_rbnt_two:
                if (TAB_DRIVER != viewPager.getCurrentItem()) {
                    viewPager.setCurrentItem(TAB_DRIVER, false);
                    titleText.setText("司机抢单");
                }
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * Keeps the radio buttons, the saved index and the title in step with swipes, and triggers the
     * tab's one-time initialization on its first visit.
     */
    @Override
    public void onPageSelected(int index) {
        RadioButton radioButton = getTabButton(index);
        if (radioButton != null) {
            radioButton.setChecked(true);
        }

        AppState.prefsHelper.putInt("key.order.center.last.tab.tagview", index);
        updateTitle(index);
        loadTabFragment(index);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    // 首次显示某个tab时，等待其fragment创建后再初始化
    private void loadTabFragment(int index) {
        // The flag is set before posting, so later selections of the same tab queue nothing more.
        // The message id encodes the tab: 1000 for the user tab and 1001 for the driver tab.
        if (!tabLoaded[index]) {
            tabLoaded[index] = true;
            handler.sendEmptyMessageDelayed(1000 + index, 10);
        }
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Decodes the tab from the message id, so 1001 gives index 1. If the adapter has not
            // yet recorded that fragment, pending copies are removed and a single retry is posted
            // 10 ms later. Polling continues until the fragment appears, and then initViews runs
            // exactly once.
            int index = msg.what - 1000;
            if (index >= TAB_USER && index <= TAB_DRIVER) {
                if (tabFragments[index] == null) {
                    removeMessages(msg.what);
                    sendEmptyMessageDelayed(msg.what, 10);
                } else {
                    tabFragments[index].initViews();
                }
            }

            super.handleMessage(msg);
        }
    };

    @Override
    protected void onLoginEnd() {
        for (int i = TAB_USER; i <= TAB_DRIVER; i++) {
            if (tabFragments[i] != null) {
                tabFragments[i].loadData();
            }
        }
    }

    /**
     * Creates the two tab fragments and records each in tabFragments, which the Handler and
     * onLoginEnd read.
     */
    public class OrderPagerAdapter extends FragmentPagerAdapter {
        private FragmentManager fragmentManager;

        public OrderPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
            this.fragmentManager = fragmentManager;
        }

        @Override
        public Fragment getItem(int position) {
            CallCarBaseFrag fragment = null;
            switch (position) {
                case TAB_USER:
                    fragment = new OrderCenterFgUser();
                    tabFragments[TAB_USER] = fragment;
                    break;
                case TAB_DRIVER:
                    fragment = new OrderCenterFgDriver();
                    tabFragments[TAB_DRIVER] = fragment;
                    break;
            }
            return fragment;
        }

        // 重建后恢复的fragment不经过getItem，在这里记下
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Every page passes through instantiateItem, whether the base class restores an
            // existing fragment or calls getItem for a new one. Recording here therefore covers
            // both cases.
            tabFragments[position] = (CallCarBaseFrag) super.instantiateItem(container, position);
            return tabFragments[position];
        }

        @Override
        public int getCount() {
            // Fixed at two pages, matching the sizes of tabLoaded and tabFragments and the
            // TAB_USER..TAB_DRIVER range.
            return 2;
        }

    }
}
