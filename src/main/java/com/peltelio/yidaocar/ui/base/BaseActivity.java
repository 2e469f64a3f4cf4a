/*
 * Base activity for screens that share a translucent, tinted status bar, a common title container
 * and automatic closing. onCreate makes the status bar translucent on KitKat and later, joins
 * SessionManager as a logout listener, and registers a receiver for locale changes and the
 * login-sync action; onDestroy undoes both registrations. Both setContentView overloads wrap the
 * subclass layout inside the parentId view of a container layout unless useComTitleLayout is
 * overridden to return false, then apply the status bar tint. Subclasses customise through
 * getStateBarColor, useComTitleLayout and onLoginEnd.
 */
package com.peltelio.yidaocar.ui.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.peltelio.yidaocar.R;
import com.peltelio.yidaocar.account.SessionManager;
import com.peltelio.yidaocar.logout.LogoutListener;
import com.peltelio.yidaocar.utility.StatusBarTintManager;

public abstract class BaseActivity extends AppCompatActivity implements LogoutListener {

    /**
     * Created and registered in onCreate; the same instance must be passed to unregisterReceiver
     * in onDestroy.
     */
    private BroadcastReceiver mReceiver;

    /**
     * Replaced by a new instance on every setContentView call, so it stays null until content is
     * first set.
     */
    protected StatusBarTintManager tintManager;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);



        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // 透明状态栏
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        // Paired with removeListener in onDestroy, so every live activity finishes when a logout
        // is reported.
        SessionManager.getInstance().addListener(this);

        mReceiver = new ActionReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_LOCALE_CHANGED);
        filter.addAction("action.ydycsbt.login.ok.sync.ui");
        registerReceiver(mReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        unregisterReceiver(mReceiver);
        SessionManager.getInstance().removeListener(this);
    }

    @Override
    public void onSlyShLogout() {
        // Skips finish when the activity is already finishing.
        if (!isFinishing()) {
            finish();
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        // Inflating with attachToRoot false gives the child layout params from rootView, and
        // addView then attaches it inside the container.
        if (useComTitleLayout()) {
            super.setContentView(R.layout.container_nor);
            ViewGroup rootView = (ViewGroup) findViewById(R.id.parentId);
            View view = LayoutInflater.from(this).inflate(layoutResID, rootView, false);
            rootView.addView(view);
        } else {
            super.setContentView(layoutResID);
        }

        setStateBarColor();
    }

    /**
     * titlelayout must contain a ViewGroup with id parentId; when useComTitleLayout returns false,
     * titlelayout is ignored and only layoutResID is set.
     */
    public void setContentView(int titlelayout, int layoutResID) {
        if (useComTitleLayout()) {
            super.setContentView(titlelayout);
            ViewGroup rootView = (ViewGroup) findViewById(R.id.parentId);
            View view = LayoutInflater.from(this).inflate(layoutResID, rootView, false);
            rootView.addView(view);
        } else {
            super.setContentView(layoutResID);
        }

        setStateBarColor();
    }


    protected boolean useComTitleLayout() {
        return true;
    }

    private void setStateBarColor() {
        // -1 means no override, so the default gives colorPrimary; the value is a color resource
        // id, not a color int, because it goes to setStatusBarTintResource.
        int color = (-1 != getStateBarColor()) ? getStateBarColor() : R.color.colorPrimary;
        tintManager = new StatusBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarTintResource(color);
    }

    protected int getStateBarColor() {
        return -1;
    }



    private class ActionReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Broadcasts without an action are ignored.
            if (TextUtils.isEmpty(action)) {
                return;
            }

            // A locale change closes the activity instead of recreating it.
            if (action.equals(Intent.ACTION_LOCALE_CHANGED)) {
                finish();
            } else if (action.equals("action.ydycsbt.login.ok.sync.ui")) {
                onLoginEnd();
            }
        }
    }

    /**
     * Empty by default; runs when the login-sync broadcast arrives while the receiver is
     * registered.
     */
    protected void onLoginEnd() {

    }
}
