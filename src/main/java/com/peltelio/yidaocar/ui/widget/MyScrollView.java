/*
 * A ScrollView that passes each new vertical scroll offset to one optional listener, so outside
 * code can react to how far the content has scrolled.
 */
package com.peltelio.yidaocar.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class MyScrollView extends ScrollView
{

	/**
	 * 构造函数
	 * @param context
	 */
	public MyScrollView(Context context)
	{
		this(context, null);
	}
	
	/**
	 * 构造函数
	 * @param context
	 * @param attrs
	 */
	public MyScrollView(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}
	
	/**
	 * 构造函数
	 * @param context
	 * @param attrs
	 * @param defStyle
	 */
	public MyScrollView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	/**
	 * Behaviour is unchanged, but widening View's protected method to public lets callers read the
	 * total scrollable height.
	 */
	@Override
	public int computeVerticalScrollRange()
	{
		return super.computeVerticalScrollRange();
	}
	
	public interface OnScrollListener
	{
		public void onScrolled(int y);
	}
	
	/**
	 * Only one listener is held; a new call replaces the old one, and null stops the callbacks.
	 */
	private OnScrollListener scrollListener;
	
	/**
	 * 设置滚动监听器
	 * @param l
	 */
	public void setOnScrollListener(OnScrollListener l)
	{
		scrollListener = l;
	}
	
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) 
	{
		super.onScrollChanged(l, t, oldl, oldt);
		if(null != scrollListener)
		{
			// Only t, the new top offset in pixels, is passed on; horizontal and previous offsets
			// are dropped.
			scrollListener.onScrolled(t);
		}
	}
}
