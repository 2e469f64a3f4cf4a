package com.peltelio.yidaocar.ui.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class NoScroViewPager extends ViewPager
{
	/**为true时禁止滑动*/
	private boolean scrollDisabled = true;
	
	/**构造函数*/
	public NoScroViewPager(Context context)
	{
		super(context);
	}
	
	/**构造函数*/
	public NoScroViewPager(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	/** 设置为true时禁止滑动*/
	public void setScroll(boolean disabled) {
		scrollDisabled = disabled;
	}
	
	/* (non-Javadoc)
	 * @see android.view.View#scrollTo(int, int)
	 */
	@Override
	public void scrollTo(int x, int y)
	{
		super.scrollTo(x, y);
	}

	/**
	 * @see android.view.ViewGroup#onTouchEvent(android.view.MotionEvent)
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// When scrollDisabled is true, touches are not consumed, so swiping between pages is off.
		// False restores normal paging.
		return scrollDisabled ? false : super.onTouchEvent(event);
	}

	/**
	 * @see android.view.ViewGroup#onInterceptTouchEvent(android.view.MotionEvent)
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event)
	{
		// Returning false here also leaves touches to the child views instead of the pager.
		return scrollDisabled ? false : super.onInterceptTouchEvent(event);
	}

	/* (non-Javadoc)
	 * @see android.support.v4.view.ViewPager#setCurrentItem(int, boolean)
	 */
	@Override
	public void setCurrentItem(int item, boolean smoothScroll) {
		// Moving pages in code still works whatever scrollDisabled is.
		super.setCurrentItem(item, smoothScroll);
	}

	/* (non-Javadoc)
	 * @see android.support.v4.view.ViewPager#setCurrentItem(int)
	 */
	@Override
	public void setCurrentItem(int item)
	{
		super.setCurrentItem(item);
	}
}
