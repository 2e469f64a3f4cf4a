/*
 * Puts one of three child fragments into mFrameLayout according to login state: not logged in,
 * logged in but not a driver, or a registered driver. showStateFragment reads LoginManager on
 * every call. currentState records which view is showing, so a repeat call with an unchanged state
 * does nothing. Once initViews() has run, each onResume checks the state again, so a login or
 * registration change made while away shows on return. Children are looked up by tag before new
 * ones are added, so restored instances are reused instead of duplicated.
 */
package com.peltelio.yidaocar.ui.share;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.nineoldandroids.animation.Animator;
import com.peltelio.yidaocar.R;
import com.peltelio.yidaocar.account.LoginManager;
import com.peltelio.yidaocar.net.HttpApi;
import com.peltelio.yidaocar.net.ResultBean;
import com.peltelio.yidaocar.ui.CallCarBaseFrag;
import com.peltelio.yidaocar.ui.share.driverfragment.DriverLoginIsDriverFragment;
import com.peltelio.yidaocar.ui.share.driverfragment.DriverLoginNotDriverFragment;
import com.peltelio.yidaocar.ui.share.driverfragment.DriverNotLoginFragment;

public class ShareCarFDriver extends CallCarBaseFrag implements View.OnClickListener {
    private View emptyContainer;
    private FrameLayout frameLayout;
    /**
     * Stays false until initViews() runs, and onResume refreshes the child only after that.
     */
    private boolean pendingRefresh;
    /**
     * State codes for currentState. Its start value 0 matches none of them, so the first
     * showStateFragment call always builds a child.
     */
    private final int stateNotLogin=1;
    private final int stateNotDriver=2;
    private final int stateIsDriver=3;
    private int currentState=0;
    private Context activity;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity=getActivity();
        View view=inflater.inflate(R.layout.share_car_driver_fragment,container,false);
        initViews(view);
        initData();
        return view;
    }
    private void initViews(View rootView) {
        frameLayout = (FrameLayout) rootView.findViewById(R.id.mFrameLayout);
        emptyContainer=rootView.findViewById(R.id.mnf_empty_container);
    }


    private void initData() {

    }

    /**
     * This override is separate from the private initViews(View) that onCreateView calls.
     * emptyContainer must already be found, so it must run after onCreateView.
     */
    @Override
    public void initViews() {
        pendingRefresh = true;
        LoginManager loginManager=LoginManager.getInstance();
        // The not-logged-in branch of showStateFragment never touches the empty container, so it
        // is hidden here at once.
        if (!loginManager.hasSavedCredentials()){
            emptyContainer.setVisibility(View.GONE);
        }
        showStateFragment();
    }

    @Override
    public void loadData() {

    }

    @Override
    public void onClick(View v) {

    }


    @Override
    public void onResume() {
        super.onResume();
        // Before initViews() has run, resuming changes nothing.
        if (pendingRefresh) {
            showStateFragment();
        }
    }
    public void showStateFragment() {
        // Each removal and addition is its own transaction committed asynchronously. The tag
        // lookups find children that were restored or committed earlier, and those are kept rather
        // than re-created.
        FragmentManager fm = getChildFragmentManager();
        Fragment notDriverFragment=fm.findFragmentByTag("not_driver_frag_tag");
        Fragment notLoginFragment=fm.findFragmentByTag("not_login_frag_tag");
        Fragment isDriverFragment=fm.findFragmentByTag("is_driver_frag_tag");
        LoginManager loginManager=LoginManager.getInstance();
        if (!loginManager.hasSavedCredentials()){
            if (stateNotLogin!=currentState) {
                currentState=stateNotLogin;
                if (null!=notDriverFragment) {
                    fm.beginTransaction().remove(notDriverFragment).commit();
                }
                if (null!=isDriverFragment) {
                    fm.beginTransaction().remove(isDriverFragment).commit();
                }
                if (null==notLoginFragment) {
                    notLoginFragment = new DriverNotLoginFragment();
                    fm.beginTransaction().add(R.id.mFrameLayout, notLoginFragment, "not_login_frag_tag").commit();
                }
            }
        }else {
            // Saved credentials alone are not enough; isRegistered chooses between the driver view
            // and the not-driver view.
            if (LoginManager.getInstance().isRegistered()){
                if (stateIsDriver!=currentState) {
                    currentState=stateIsDriver;
                    if (null!=notDriverFragment) {
                        fm.beginTransaction().remove(notDriverFragment).commit();
                    }
                    if (null!=notLoginFragment) {
                        fm.beginTransaction().remove(notLoginFragment).commit();
                    }
                    if (null==isDriverFragment) {
                        isDriverFragment = new DriverLoginIsDriverFragment();
                        fm.beginTransaction().add(R.id.mFrameLayout, isDriverFragment, "is_driver_frag_tag").commit();
                    }
                    // The registered-driver view hides the empty container at once, while the
                    // not-driver view fades it out, for a new or a restored child alike.
                    emptyContainer.setVisibility(View.GONE);
                }
            }else {
                if (stateNotDriver!=currentState) {
                    currentState=stateNotDriver;
                    if (null!=notLoginFragment) {
                        fm.beginTransaction().remove(notLoginFragment).commit();
                    }
                    if (null!=isDriverFragment) {
                        fm.beginTransaction().remove(isDriverFragment).commit();
                    }
                    if (null==notDriverFragment) {
                        notDriverFragment = new DriverLoginNotDriverFragment();
                        FragmentTransaction transaction=fm.beginTransaction();
                        transaction.add(R.id.mFrameLayout,notDriverFragment,"not_driver_frag_tag");
                        transaction.commit();
                    }
                    // Runs on each switch into the not-driver state, but it animates only while
                    // the container is still visible.
                    fadeOutEmptyContainer();
                }
            }

        }
    }

    private void fadeOutEmptyContainer() {
        // The fade lasts 350 ms after a 250 ms delay. The view is set GONE only when the animation
        // ends, because fading alone leaves it taking up layout space. A cancelled animation
        // leaves its visibility unchanged.
        if (null != emptyContainer && emptyContainer.getVisibility() == View.VISIBLE) {
            YoYo.with(Techniques.FadeOut)
                    .duration(350)
                    .delay(250)
                    .withListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animator) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {
                            emptyContainer.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationCancel(Animator animator) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animator) {

                        }
                    })
                    .playOn(emptyContainer);
        }
    }

    /**
     * Both result overloads are empty, so no replies are processed in this fragment.
     */
    @Override
    public void handleResult(HttpApi.AType aType, ResultBean<?> resultBean, String tag) {

    }

    @Override
    public void handleResult(HttpApi.AType aType, ResultBean<?> resultBean, Object tag) {

    }
}
