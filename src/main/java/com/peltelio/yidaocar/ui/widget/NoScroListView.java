/*
 * A ListView that lays out at the full height of all its rows and drops drag moves, so it does not
 * scroll on its own and can sit inside another scrolling view.
 */
package com.peltelio.yidaocar.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

public class NoScroListView extends ListView
{

	/**
	 * 构造函数
	 * @param context
	 */
	public NoScroListView(Context context)
	{
		this(context, null);
	}
	
	/**
	 * 构造函数
	 * @param context
	 * @param attrs
	 */
	public NoScroListView(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}
	
	/**
	 * 构造函数
	 * @param context
	 * @param attrs
	 * @param defStyle
	 */
	public NoScroListView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	/* (non-Javadoc)
	 * @see android.widget.ListView#onMeasure(int, int)
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// Gives an AT_MOST height of MAX_VALUE >> 2, the largest a MeasureSpec can encode, so the
		// list measures every row instead of a scrollable window.
		int expandSpec=MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE>>2,MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) 
	{
		// Returning true for ACTION_MOVE consumes drags before they reach the list or its rows.
		// Other actions go through normally, so row clicks still work.
		if(ev.getAction() == MotionEvent.ACTION_MOVE)
		{
			return true;
		}
		else {
			return super.dispatchTouchEvent(ev);
		}
	}
}
