/*
 * Runs the guide: a ViewPager of four full-screen images with a row of dots that follows the
 * current page, ending in a button that opens MainActivity. onCreate records the shown flag in
 * AppState.prefsHelper before building any views, so the flag is set even if the user leaves
 * early. initViews builds the pager and the dots. After that, onPageSelected keeps the dots and
 * currentPosition in step with the pager.
 */
package com.peltelio.yidaocar.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.peltelio.yidaocar.R;
import com.peltelio.yidaocar.net.HttpApi;
import com.peltelio.yidaocar.net.ResultBean;
import com.peltelio.yidaocar.system.AppState;
import com.peltelio.yidaocar.ui.base.BaseNetActivity;
import com.peltelio.yidaocar.ui.widget.transformer.GuidePageTransformer;
import com.peltelio.yidaocar.utility.CommonUtils;

/**
 * 引导页，进入时记录已展示过引导页
 */
public class GuideActivity extends BaseNetActivity implements ViewPager.OnPageChangeListener {

    /**
     * Index of the page whose dot is drawn selected; it starts at 0 to match the pager's first
     * page.
     */
    private int currentPosition = 0; // 当前指引页面的位置
    private LinearLayout pointLayout; // 圆点布局
    private ViewPager viewPager; // 引导页
    private GuidePagerAdapter adapter; // 引导页适配器
    /**
     * This array sets the page count, the number of dots and which page is last, so adding an
     * image adds both a page and a dot.
     */
    private int[] guideImages = {R.mipmap.guide_bg_1,R.mipmap.guide_bg_2,R.mipmap.guide_bg_3,R.mipmap.guide_bg_4};

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        AppState.prefsHelper.putBoolean("key.has.show.guide.pager",true);
        setContentView(R.layout.guide_main_container);
        initViews();
        initListeners();
    }

    /**
     * This override and getStateBarColor tell the base activity to skip its common title layout
     * and to use a transparent status-bar color.
     */
    @Override
    protected boolean useComTitleLayout() {
        return false;
    }

    @Override
    protected int getStateBarColor() {
        return android.R.color.transparent;
    }

    private void initViews(){
        this.viewPager = (ViewPager)findViewById(R.id.vp_parent);
        adapter = new GuidePagerAdapter(GuideActivity.this);
        viewPager.setAdapter(adapter);
        // Passing true makes the pager draw pages in reverse order while GuidePageTransformer
        // animates them.
        viewPager.setPageTransformer(true, new GuidePageTransformer());

        pointLayout = (LinearLayout)findViewById(R.id.ll_point_lay);
        initIndicator();
    }

    /**
     * Rebuilds the dots from scratch: one per image, the one at currentPosition selected, and a 5
     * dp left margin on every dot after the first. With four images and currentPosition 0, dot 0
     * is selected and dots 1 to 3 are normal.
     */
    private void initIndicator(){
        // 先把之前布局的圆点删掉
        pointLayout.removeAllViews();
        // 在底部创建导航面板上的圆点
        for (int i = 0; i < guideImages.length; i++) {
            // 创建并加载圆点
            ImageView imageView = new ImageView(this);
            if(currentPosition==i){
                imageView.setImageResource(R.drawable.com_banner_point_sel);
            }else{
                imageView.setImageResource(R.drawable.com_banner_point_nor);
            }
            // 设置尺寸
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            if(i>0){
                layoutParams.leftMargin = CommonUtils.dpToPx(this,5.0F);// 设置点点点view的左边距
            }
            imageView.setLayoutParams(layoutParams);
            // 把圆点依次加入到容器
            pointLayout.addView(imageView);
        }
    }

    private void initListeners(){
        viewPager.addOnPageChangeListener(this);
    }


    /**
     * 切换圆点指示器
     */
    @Override
    public void onPageSelected(int position) {
        // Swiping from page 0 to page 1 resets dot 0 to normal and marks dot 1 selected. Any
        // exception from the lookups or casts is swallowed, and currentPosition is still updated
        // afterwards.
        try{
            if (-1==currentPosition){
                ((ImageView)pointLayout.getChildAt(position)).setImageResource(R.drawable.com_banner_point_sel);
            }else{
                ((ImageView)pointLayout.getChildAt(currentPosition)).setImageResource(R.drawable.com_banner_point_nor);
                ((ImageView)pointLayout.getChildAt(position)).setImageResource(R.drawable.com_banner_point_sel);
            }
        }catch (Exception ignore){}
        currentPosition = position;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onNetroidSuccess(HttpApi.AType type, ResultBean<?> result, String taskKey) {

    }

    @Override
    public void onHttpSuccess(HttpApi.AType type, ResultBean<?> result, Object object) {

    }

    private class GuidePagerAdapter extends PagerAdapter {

        private Context context;//上下文对象
        public GuidePagerAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            // 设置viewpager的条目个数;
            return guideImages.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the inflated view itself as the page key, so an identity
            // comparison is enough.
            return view == object;// 判断页面视图是否对应该对象
        }

        /**
         * Inflates one page, sets its image and adds it to the container itself, as PagerAdapter
         * requires. Only the last page (index 3 of 4) shows the round image and the button.
         */
        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // 初始化position对应位置的view
            // 相当于getView()
            View view = View.inflate(context,
                    R.layout.guide_main_item, null);
            ((ImageView)view.findViewById(R.id.gmi_iv)).setImageResource(guideImages[position]);

            ImageView roundIv = (ImageView) view.findViewById(R.id.gmi_roundiv);
            Button btn = (Button) view.findViewById(R.id.gmi_btn);
            if(position==guideImages.length-1){//设置显示逻辑
                roundIv.setVisibility(View.VISIBLE);
                btn.setVisibility(View.VISIBLE);
                // The button opens MainActivity and finishes the guide, so Back does not return to
                // it.
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // 跳转
                        startActivity(new Intent(GuideActivity.this,
                                MainActivity.class));
                        finish();
                    }
                });
            }else{
                roundIv.setVisibility(View.GONE);
                btn.setVisibility(View.GONE);
            }
            container.addView(view);//将页面添加到容器

            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position,
                                Object object) {
            // Removes the view that instantiateItem added; object is that same view.
            container.removeView((View) object);
        }
    }
}
