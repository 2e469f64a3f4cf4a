/*
 * A GridView that measures tall enough to show all its rows and swallows drag moves, so it never
 * scrolls itself and fits inside a scrolling parent.
 */
package com.peltelio.yidaocar.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

public class NoScroGridView extends GridView
{

	/**
	 * 构造函数
	 * @param context
	 */
	public NoScroGridView(Context context)
	{
		this(context, null);
	}
	
	/**
	 * 构造函数
	 * @param context
	 * @param attrs
	 */
	public NoScroGridView(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}
	
	/**
	 * 构造函数
	 * @param context
	 * @param attrs
	 * @param defStyle
	 */
	public NoScroGridView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)  
    {  
		// MAX_VALUE >> 2 is the largest size a MeasureSpec's 30 size bits can hold. AT_MOST with
		// it lets the grid report the full height of all rows.
		int expandSpec=MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE>>2,MeasureSpec.AT_MOST);   
		super.onMeasure(widthMeasureSpec, expandSpec);
    } 
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) 
	{
		// Moves are consumed without dispatch, so neither the grid nor its items see drags. Down
		// and up still pass through, so taps still select items.
		if(ev.getAction() == MotionEvent.ACTION_MOVE)
		{
			return true;
		}
		else {
			return super.dispatchTouchEvent(ev);
		}
	}
}
