/*
 * A horizontal progress bar built from three segments over a background view: a fixed-width first
 * piece, a middle piece sized to the progress, and a fixed-width last piece. Its total width is
 * widthScale times the screen width. Attributes from XML or the setters go into initViews, which
 * measures the first and last bitmaps and computes the widths. updateProgress then turns a value
 * into a pixel width, and applyProgress chooses which segments show. setProgress hands the value
 * to progressHandler, which stores it and redraws. An exact maxProgress schedules a reset to 0
 * after 300 ms.
 */
package com.peltelio.yidaocar.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.peltelio.yidaocar.R;

/**
 * 进度条
 *
 */
public class ProgressLayout extends FrameLayout
{
	// data
	private Context context;
	/**
	 * Used only for widthPixels: the bar width scales with the screen, not with the space the
	 * parent gives this view.
	 */
	private DisplayMetrics metrics;
	private float screenWidth;

	/** 第一个进度drawable (包含圆角)*/
	private int firstDrawableRes;
	/** 中间进度drawable*/
	private int middleDrawableRes;
	/** 最后进度drawable(包含圆角)*/
	private int lastDrawableRes;

	/** 最大进度*/
	private int maxProgress;
	/** 当前进度*/
	private int progress;

	/** 进度条高度*/
	private int barHeight;

	/** 底层进度比例 */
	private double ratio = 1.0;

	/** 当前进度对应底层宽度 */
	private int progressWidth = 0;

	/** 第一进度条宽度 */
	private int firstWidth;
	/** 中间进度条宽度*/
	private int middleWidth;
	/** 最后进度条宽度*/
	private int lastWidth;


	/** 进度条宽度比例*/
	private float widthScale;
	/** 进度条宽度*/
	private int barWidth;

	/** 布局文件id */
	private int layoutRes;

	private boolean initialized = false;
	private boolean completed = false;

	// view
	/** 自定义内容布局 */
	private ViewGroup contentView;
	private TextView firstView;
	private TextView middleView;
	private TextView lastView;
	private View backgroundView;
	private View customView;

	private int backgroundRes;

	/**
	 * 构造函数
	 * @param context
	 */
	public ProgressLayout(Context context)
	{
		super(context);
		this.context = context;
		readAttributes(null);
	}

	/**
	 * 构造函数
	 * @param context
	 * @param attrs
	 */
	public ProgressLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.context = context;
		readAttributes(attrs);
	}

	/**
	 * 构造函数
	 * @param context
	 * @param attrs
	 * @param defStyle
	 */
	public ProgressLayout(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		this.context = context;
		readAttributes(attrs);
	}

	/**
	 * 读取自定义属性
	 * @param attrs
	 */
	private void readAttributes(AttributeSet attrs)
	{
		metrics = context.getResources().getDisplayMetrics();
		if(null != attrs)
		{
			// Drawable and layout ids come from a custom attribute namespace; missing ones default
			// to 0. The width_scale default of 0.5 makes the bar half the screen width. Without
			// attrs, widthScale stays 0.0 until setWidthScale.
			firstDrawableRes   = attrs.getAttributeResourceValue("http://www.yixin301.com", "first_drawable",  0);
			middleDrawableRes  = attrs.getAttributeResourceValue("http://www.yixin301.com", "middle_drawable", 0);
			lastDrawableRes    = attrs.getAttributeResourceValue("http://www.yixin301.com", "last_drawable",   0);

			// maxProgress defaults to 0. With 0 the ratio in updateProgress is infinite and any
			// positive value maps to full width, so set it before setting progress.
			maxProgress        = attrs.getAttributeIntValue("http://www.yixin301.com", "max_progress", 0);
			progress           = attrs.getAttributeIntValue("http://www.yixin301.com", "progress",     0);
			widthScale         = attrs.getAttributeFloatValue("http://www.yixin301.com", "width_scale",  0.5f);
			layoutRes          = attrs.getAttributeResourceValue("http://www.yixin301.com", "layout",   0);
			backgroundRes      = attrs.getAttributeResourceValue("http://www.yixin301.com", "background", 0);

		}
		// Inflation must come first, because initViews looks up the segment views inside
		// contentView.
		inflateLayout();
		initViews();
	}

	/**
	 * 加载布局文件
	 */
	private void inflateLayout()
	{
		// If content was already inflated, it is detached and emptied before being replaced, so
		// two copies never stack.
		if(null != contentView)
		{
			removeView(contentView);
			contentView.removeAllViews();
			contentView = null;
		}

		// 系统提供的标准父布局容器
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent, so the root's XML layout params are ignored. The WRAP_CONTENT
		// params come from addView below.
		contentView = (ViewGroup)inflater.inflate(R.layout.progress_layout, null);
		// A custom layout is appended as the last child of contentView, filling it, and is sized
		// to the bar in applyProgress.
		if(layoutRes > 0)
		{
			customView = inflater.inflate(layoutRes, null);
			contentView.addView(customView, new MarginLayoutParams(
					 FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
		}

		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		addView(contentView, params);
	}

	/**
	 * 初始化各子布局
	 */
	private void initViews()
	{
		// This is the screen width in pixels, not the view's measured width.
		screenWidth = metrics.widthPixels;

		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), firstDrawableRes);
		Bitmap lastBitmap = BitmapFactory.decodeResource(context.getResources(), lastDrawableRes);
		// Bar height comes from the first drawable only. The last drawable contributes only its
		// width. A drawable not set yet (id 0) counts as 0 until setProgressStyle.
		barHeight  = null != bitmap ? bitmap.getHeight() : 0;
		firstWidth = null != bitmap ? bitmap.getWidth() : 0;
		lastWidth  = null != lastBitmap ? lastBitmap.getWidth() : 0;

		// Example: a 1000 px screen at scale 0.5 gives barWidth 500. With first and last bitmaps
		// 20 px wide, middleWidth is 460.
		barWidth = (int)Math.ceil(screenWidth * widthScale);
		middleWidth = barWidth - firstWidth - lastWidth;

		// TextViews are used because setMinWidth and setMaxWidth let the middle segment be pinned
		// to an exact width.
		firstView   = (TextView)contentView.findViewById(R.id.iv_first_progress);
		middleView  = (TextView)contentView.findViewById(R.id.iv_middle_progress);
		lastView    = (TextView)contentView.findViewById(R.id.iv_last_progress);
		backgroundView = contentView.findViewById(R.id.progress_background);

		firstView.setBackgroundResource(firstDrawableRes);
		middleView.setBackgroundResource(middleDrawableRes);
		lastView.setBackgroundResource(lastDrawableRes);
		backgroundView.setBackgroundResource(backgroundRes);

		// Reapplies the stored progress with the new sizes and drawables.
		updateProgress(progress);
	}

	/**
	 * 更新进度
	 * @param value
	 */
	private void updateProgress(int value)
	{
		// Pixels per progress unit. With barWidth 500 and maxProgress 100, ratio is 5.0, and a
		// value of 30 gives progressWidth 150.
		ratio = barWidth * 1.0 / (maxProgress * 1.0);
		progressWidth = (int)Math.ceil(ratio * value);

		// Recomputed because setWidthScale may have changed barWidth since initViews.
		middleWidth = barWidth - firstWidth - lastWidth;

		applyProgress(value);

		// Zero always ends with every segment hidden, whatever the widths are.
		if(value == 0)
		{
			// 消除进度条(Reset操作)
			hideProgress();
		}
	}

	/**
	 * 应用进度
	 * @param value
	 */
	private void applyProgress(int value)
	{
		// Every segment is hidden first, so each branch below only turns on what it needs.
		firstView.setVisibility(View.GONE);
		middleView.setVisibility(View.GONE);
		lastView.setVisibility(View.GONE);

		// All segments share the first bitmap's height, so the pieces line up.
		firstView.setMinHeight(barHeight);
		middleView.setMinHeight(barHeight);
		lastView.setMinHeight(barHeight);
		backgroundView.setMinimumHeight(barHeight);
		backgroundView.setMinimumWidth(barWidth);

		if(null != customView)
		{
			customView.setMinimumHeight(barHeight);
			customView.setMinimumWidth(barWidth);
		}

		setMinimumHeight(barHeight);
		setMinimumWidth(barWidth);

		// Partial widths inside the first piece are not drawn. Any width from 1 to firstWidth
		// shows the whole first piece: a value of 2 gives 10 px and shows the full 20 px piece.
		if(progressWidth != 0 && progressWidth <= firstWidth)
		{
			// 第一段进度条
			firstView.setVisibility(View.VISIBLE);
		}
		else if(progressWidth > firstWidth && progressWidth <= firstWidth + middleWidth)
		{
			// 第二段进度条
			firstView.setVisibility(View.VISIBLE);
			middleView.setVisibility(View.VISIBLE);
			// Equal min and max pin the middle piece exactly: 150 - 20 = 130 px for a value of 30.
			middleView.setMinWidth(progressWidth - firstWidth);
			middleView.setMaxWidth(progressWidth - firstWidth);
		}
		else if(progressWidth > (firstWidth + middleWidth))
		{
			// 全部进度
			showFullProgress(value);
		}

		invalidate();
	}

	/**
	 * Forces each direct child, here contentView, to at least the bar's size before normal
	 * measuring, so WRAP_CONTENT cannot shrink it.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		int count = getChildCount();
		for (int n = 0; n < count; n++)
		{
			View view  = getChildAt(n);
			view.setMinimumHeight(barHeight);
			view.setMinimumWidth(barWidth);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/** 全部进度条 */
	private void showFullProgress(int value)
	{
		// Full progress is any width beyond first plus middle (above 480 px in the example). The
		// middle piece is stretched to its full width and the last piece is shown.
		firstView.setVisibility(View.VISIBLE);
		middleView.setVisibility(View.VISIBLE);
		lastView.setVisibility(View.VISIBLE);

		middleView.setMinWidth(middleWidth);
		middleView.setMaxWidth(middleWidth);
		invalidate();

		// Only an exact match with maxProgress triggers the reset. A larger value shows full but
		// stays there. The delayed message carries 0, which goes through progressHandler and hides
		// every segment.
		if(value == maxProgress)
		{
			// 完成, 延迟300ms 重置状态
			progressHandler.postDelayed(new Runnable(){
				public void run()
				{
					progressHandler.sendEmptyMessage(0);
				}
			}, 300);
		}
	}

	/**
	 * 消除进度条(Reset操作)
	 */
	private void hideProgress()
	{
		firstView.setVisibility(View.GONE);
		middleView.setVisibility(View.GONE);
		lastView.setVisibility(View.GONE);

		invalidate();
	}

	/** 获取最大进度条 */
	public int getMaxProgress()
	{
		return maxProgress;
	}

	/** 设置最大进度条 */
	public void setMaxProgress(int maxProgress)
	{
		// The new maximum takes effect only on the next progress update; nothing is redrawn here.
		this.maxProgress = maxProgress;
	}

	/** 获取当前进度 */
	public int getProgress()
	{
		// Returns the last value progressHandler has applied. Values still queued are not counted,
		// and after completion it reads 0.
		return progress;
	}

	/** 设置当前进度 */
	public void setProgress(int progress)
	{
		// The value travels as the message's what code. Negative values pass through unchanged.
		progressHandler.sendEmptyMessage(progress);
	}

	/** 设置进度条样式 */
	public void setProgressStyle(int firstDrawableRes, int middleDrawableRes, int lastDrawableRes, int backgroundRes)
	{
		this.firstDrawableRes = firstDrawableRes;
		this.middleDrawableRes = middleDrawableRes;
		this.lastDrawableRes = lastDrawableRes;
		// backgroundRes goes to setBackgroundResource, so it must be a resource id, not a color
		// value.
		this.backgroundRes = backgroundRes;

		// Reloads the bitmaps and recomputes sizes without inflating again, then reapplies the
		// current progress.
		initViews();
	}

	/** 设置宽度百分比 */
	public void setWidthScale(float widthScale)
	{
		this.widthScale = widthScale;
		// Uses the screenWidth saved by the last initViews call.
		barWidth = (int)Math.ceil(screenWidth * this.widthScale);
		updateProgress(progress);
	}

	/**
	 * setProgress and the completion reset both go through this handler, so they apply in the
	 * order they were posted.
	 */
	private Handler progressHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			progress = msg.what;
			updateProgress(progress);
		}
	};
}
