/*
 * A TextView banner that shows only while NetworkUtils reports no network. When attached to a
 * window it checks once and registers a connectivity broadcast receiver. Each broadcast re-checks,
 * and detaching unregisters the receiver, so listening matches attachment.
 */
package com.peltelio.yidaocar.ui.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.peltelio.yidaocar.R;
import com.peltelio.yidaocar.system.NetworkUtils;

public class NoNetworkHintView extends TextView
{
	private Context context;
    private BroadcastReceiver networkReceiver;

    public NoNetworkHintView(Context context, AttributeSet attrs)
    {
    	super(context, attrs);
    	this.context = context;
    	init();
    }
    
    public NoNetworkHintView(Context context)
    {
    	super(context);
    	this.context = context;
    	init();
    }
    
    
    private void init() {
		setBackgroundResource(R.mipmap.offline_hint_bg);
		setText(context.getString(R.string.str_network_off));
		setTextColor(context.getResources().getColorStateList(android.R.color.white));
		
		// Padding is in raw pixels, not dp.
		setPadding(9, 0, 9, 0);
		setGravity(Gravity.CENTER);
	}

	@Override
    protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// startListening checks immediately, so the banner is correct before any broadcast
		// arrives.
		startListening(context);
    }
    
    @Override
    protected void onDetachedFromWindow() {
    	super.onDetachedFromWindow();
    	// Clearing the field after unregistering prevents a second unregister, and lets a later
    	// attach register a fresh receiver.
    	if (networkReceiver != null) {
    		context.unregisterReceiver(networkReceiver);
    		networkReceiver = null;
    	}
    }
    
    private void startListening(Context context) {
        updateVisibility();
        // The null check prevents registering twice if the view is attached again before being
        // detached.
        if (networkReceiver == null) {
        	networkReceiver = new NetworkChangeReceiver();
        	context.registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
	}
    
    private void updateVisibility() {
		// GONE rather than INVISIBLE frees the banner's space while the network is available.
		if(NetworkUtils.isNetworkAvailable())
		{
			setVisibility(View.GONE);
		}
		else
		{
			setVisibility(View.VISIBLE);
		}
	}
    
    private class NetworkChangeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			updateVisibility();
		}
	}
}
