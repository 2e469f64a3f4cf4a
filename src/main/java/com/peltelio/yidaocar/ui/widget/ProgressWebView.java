/*
 * A WebView with a 2 dp horizontal ProgressBar at its top edge that fills as a page loads and
 * hides 200 ms after reaching 100. The constructor installs its own WebChromeClient, and that
 * client drives the bar. Replacing it through setWebChromeClient stops the updates.
 * onScrollChanged moves the bar with the scroll offset so it stays in view.
 */
package com.peltelio.yidaocar.ui.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

import com.peltelio.yidaocar.R;

/**
 * 带进度条的WebView
 *
 */
public class ProgressWebView extends WebView 
{
	/** 进度条 */
    private ProgressBar progressBar;

    /**
     * 构造函数
     * @param context
     * @param attrs
     */
    public ProgressWebView(Context context, AttributeSet attrs) 
    {
        super(context, attrs);
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setProgressDrawable(context.getResources().getDrawable(R.drawable.progressbar_web_bg));
        // 2 dp converted to pixels, e.g. 4 px at density 2.0.
        int progressHeight = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, context.getResources().getDisplayMetrics());
        // WebView derives from AbsoluteLayout, so the bar is placed by x and y; it starts at 0, 0
        // and spans the full width.
        progressBar.setLayoutParams(new AbsoluteLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, progressHeight, 0, 0));
        addView(progressBar);
        setWebChromeClient(new ProgressChromeClient());
    }
    
    public class ProgressChromeClient extends WebChromeClient
    {
    	@Override
    	public void onProgressChanged(WebView view, int newProgress)
    	{
    		// At 100 the bar is filled and then hidden after a delay. Any lower value shows the
    		// bar again, so the next load brings it back.
    		if (newProgress == 100) 
            {
    			progressBar.setProgress(newProgress);
				// The message code is not read; any message hides the bar.
				progressHideHandler .sendEmptyMessageDelayed(1, 200);
            } 
    		else
    		{
                if (progressBar.getVisibility() == GONE) 
                {
                	progressBar.setVisibility(VISIBLE);
                }
                progressBar.setProgress(newProgress);
            }
    		super.onProgressChanged(view, newProgress);
    	}
    }
    
    private Handler progressHideHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			if(null != progressBar && progressBar.getVisibility() == View.VISIBLE)
			{
				progressBar.setVisibility(View.GONE);
			}
			super.handleMessage(msg);
		};
	};
    
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt)
    {
        // LayoutParams here is the AbsoluteLayout kind WebView inherits. Setting x and y to the
        // scroll offset keeps the bar at the visible top-left instead of scrolling off with the
        // page.
        LayoutParams lp = (LayoutParams)progressBar.getLayoutParams();
        lp.x = l;
        lp.y = t;
        progressBar.setLayoutParams(lp);
        super.onScrollChanged(l, t, oldl, oldt);
    }
}
