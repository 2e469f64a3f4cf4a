/*
 * A radial menu: a click on the root button fans three menu buttons out above it, and a click on a
 * menu button folds them back and reports a position to the listener. The fan-out and fold both
 * use staggered, overlapping translate, scale and alpha animations. The state field acts as a
 * small state machine (closed, animating, open) that gates clicks: the root ignores clicks while
 * animating, and menu buttons act only when open. In each sequence, only the set that starts last
 * carries a listener, and that listener moves state to animating and then to open or closed. The
 * cancel button replaces the root after setRootVisible(false) and reports position 10.
 */
package com.peltelio.yidaocar.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.peltelio.yidaocar.R;

public class MainAnimButtons extends RelativeLayout implements View.OnClickListener
{
	private Context context;
	
	/**
	 * Base time in ms. Stagger delays are 0, half (125) and full (250); expand animators run twice
	 * this (500) and collapse animators run once (250).
	 */
	private int animDuration = 250;		// 动画时长
	/**
	 * Holds 130 dp until the constructor converts it to pixels. The menuOffset initializer below
	 * copies the unconverted 130 and is overwritten in the constructor.
	 */
	private int buttonSize = 130;
	private int menuOffset = buttonSize;
	
	private View rootView;				// 根View
	private TextView rootButton;		// 根按钮
	private TextView menuButtonA;		// 菜单按钮
	private TextView menuButtonB;		// 菜单按钮
	private TextView menuButtonC;		// 菜单按钮
	private TextView cancelButton;		// 取消按钮

	/**
	 * Only STATE_OPEN counts as expanded, so isExpanded() is false both while closed and
	 * mid-animation.
	 */
	private final int STATE_CLOSED = 1;	// 收缩状态
	private final int STATE_OPEN = 2;	// 打开状态
	private final int STATE_ANIMATING = 3;	// 动画状态
	
	private int state = STATE_CLOSED;	// 当前状态
	private OnAnimButtonClickListener onAnimButtonClickListener;
	
	/**
	 * Positions passed are 2, 3 and 4 for menu buttons A, B and C, and 10 for cancel.
	 */
	public interface OnAnimButtonClickListener {
		void onItemSelected(int position);
	}
	
	public MainAnimButtons(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.context = context;
		
		// Converts dp to pixels for this screen, e.g. 130 dp at density 2.0 gives 260 px.
		buttonSize = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, buttonSize, this.context.getResources().getDisplayMetrics());
		// Dividing by about √2 gives each axis offset for the diagonal buttons, so they sit about
		// buttonSize from the root, like the straight-up button: 260 / 1.414 = 183.87, truncated
		// to 183.
		menuOffset = (int)(buttonSize/1.414F);
		
		// Inflating with this as the root attaches the layout to this view and returns this, so
		// rootView is the widget itself.
		rootView = LayoutInflater.from(context).inflate(R.layout.main_anim_buttons_layout, this);
		rootButton = (TextView)rootView.findViewById(R.id.tv_root);
		menuButtonA = (TextView)rootView.findViewById(R.id.tv_menu_a);
		menuButtonB = (TextView)rootView.findViewById(R.id.tv_menu_b);
		menuButtonC = (TextView)rootView.findViewById(R.id.tv_menu_c);
		cancelButton = (TextView)rootView.findViewById(R.id.tv_cancel_root);

		// INVISIBLE rather than GONE keeps the menu buttons' layout slots. They are made visible
		// just before the first expand.
		menuButtonA.setVisibility(View.INVISIBLE);
		menuButtonB.setVisibility(View.INVISIBLE);
		menuButtonC.setVisibility(View.INVISIBLE);
		setRootVisible(true);

		rootButton.setOnClickListener(this);
		menuButtonA.setOnClickListener(this);
		menuButtonB.setOnClickListener(this);
		menuButtonC.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
	}

	public void setRootVisible(boolean isVisible)
	{
		// Root and cancel are always opposite: one is VISIBLE and the other is GONE.
		int rootVisibility = isVisible ? View.VISIBLE : View.GONE;
		int cancelVisibility = !isVisible ? View.VISIBLE : View.GONE;

		rootButton.setVisibility(rootVisibility);
		cancelButton.setVisibility(cancelVisibility);
	}
	
	public boolean isExpanded()
	{
		return STATE_OPEN == state;
	}
	
	/**
	 * Passed only to menuButtonC's expand set, which has the longest start offset. Its start marks
	 * the widget busy and its end marks it open.
	 */
	private Animator.AnimatorListener expandListener = new Animator.AnimatorListener() {
		@Override
		public void onAnimationStart(Animator animation) {
			state = STATE_ANIMATING;
			rootButton.setBackgroundResource(R.mipmap.icon_home_appointment_btn_big_pre);
		}
		@Override
		public void onAnimationEnd(Animator animation) {
			state = STATE_OPEN;
		}
		@Override
		public void onAnimationCancel(Animator animation) {}
		@Override
		public void onAnimationRepeat(Animator animation) {}
	};
	
	/**
	 * Passed only to the set with the longest start offset in each fold sequence. Its end returns
	 * the state to closed so the root can expand again.
	 */
	private Animator.AnimatorListener collapseListener = new Animator.AnimatorListener() {
		@Override
		public void onAnimationStart(Animator animation) {
			state = STATE_ANIMATING;
			rootButton.setBackgroundResource(R.mipmap.icon_home_appointment_btn_big);
		}

		@Override
		public void onAnimationEnd(Animator animation) {
			state = STATE_CLOSED;
		}
		@Override
		public void onAnimationCancel(Animator animation) {}
		@Override
		public void onAnimationRepeat(Animator animation) {}
	};

	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
			case R.id.tv_root: 
				// Clicks on the root are dropped while a fold or unfold is running.
				if(STATE_ANIMATING != state) //动画状态无效
				{
					if(isExpanded()) collapse();
					else
					{
						if(menuButtonA.getVisibility() != View.VISIBLE)
							menuButtonA.setVisibility(View.VISIBLE);
						
						if(menuButtonB.getVisibility() != View.VISIBLE)
							menuButtonB.setVisibility(View.VISIBLE);
						
						if(menuButtonC.getVisibility() != View.VISIBLE)
							menuButtonC.setVisibility(View.VISIBLE);
						
						// Button A moves up-left to (-menuOffset, -menuOffset) with no delay, B
						// moves straight up by buttonSize at 125 ms, and C moves up-right at 250
						// ms.
						expandButton(menuButtonA, 0, null, 0, -menuOffset, 0, -menuOffset);
						expandButton(menuButtonB, animDuration / 2, null, 0, 0, 0, -buttonSize);
						// All three sets run equally long, so C, which starts last, finishes last,
						// and state turns open only after every button has settled.
						expandButton(menuButtonC, animDuration, expandListener, 0, menuOffset, 0, -menuOffset);
					}
				}
				break;
				
			case R.id.tv_menu_a: 
				// Menu clicks count only when fully open. A tap during either animation does
				// nothing and reports nothing.
				if(isExpanded())
				{
					// The tapped button folds first and the others follow at 125 and 250 ms. The
					// listener is called right after scheduling, before the fold ends.
					collapseButton(menuButtonA, 0, null, -menuOffset, 0, -menuOffset, 0);
					collapseButton(menuButtonB, animDuration / 2, null, 0, 0, -buttonSize, 0);
					collapseButton(menuButtonC, animDuration, collapseListener, menuOffset, 0, -menuOffset, 0);
					
					if(null != onAnimButtonClickListener) onAnimButtonClickListener.onItemSelected(2);
				}
				break;
			case R.id.tv_menu_b: 
				if(isExpanded())
				{
					collapseButton(menuButtonB, 0, null, 0, 0, -buttonSize, 0);
					collapseButton(menuButtonA, animDuration / 2, null, -menuOffset, 0, -menuOffset, 0);
					collapseButton(menuButtonC, animDuration, collapseListener, menuOffset, 0, -menuOffset, 0);
					
					if(null != onAnimButtonClickListener) onAnimButtonClickListener.onItemSelected(3);
				}
				break;
			case R.id.tv_menu_c: 
				if(isExpanded())
				{
					collapseButton(menuButtonC, 0, null, menuOffset, 0, -menuOffset, 0);
					collapseButton(menuButtonA, animDuration / 2, null, -menuOffset, 0, -menuOffset, 0);
					// With C tapped first, B starts last, so B carries collapseListener here.
					collapseButton(menuButtonB, animDuration, collapseListener, 0, 0, -buttonSize, 0);
					
					if(null != onAnimButtonClickListener) onAnimButtonClickListener.onItemSelected(4);
				}
				break;

			case R.id.tv_cancel_root:
				// A click reports only while cancel is visible, that is, after
				// setRootVisible(false).
				if(cancelButton.getVisibility() == View.VISIBLE)
				{
					if(null != onAnimButtonClickListener) onAnimButtonClickListener.onItemSelected(10);
				}
				break;
		}
	}

	/**
	 * Does nothing unless open. It folds C, B and A in that order, so A carries the closing
	 * listener.
	 */
	public void collapse()
	{
		if(isExpanded())
		{
			collapseButton(menuButtonC, 0, null, menuOffset, 0, -menuOffset, 0);
			collapseButton(menuButtonB, animDuration / 2, null, 0, 0, -buttonSize, 0);
			collapseButton(menuButtonA, animDuration, collapseListener, -menuOffset, 0, -menuOffset, 0);
		}
	}
	
	/**
	 * Plays five 500 ms animators together. Each translation overshoots by 10%, swings back 5%
	 * short and then settles. For a target of -183 the path is 0, -201.3, -173.85, -183.
	 */
	private void expandButton(View v, int startOffset, Animator.AnimatorListener listener, int tranX1, int tranX2, int tranY1, int tranY2)
	{
		ObjectAnimator translationXanim = ObjectAnimator.ofFloat(v, "translationX", tranX1, tranX2+tranX2*0.1f, tranX2-tranX2*0.05f, tranX2);
		translationXanim.setDuration(animDuration * 2);

		ObjectAnimator translationYanim = ObjectAnimator.ofFloat(v, "translationY", tranY1, tranY2+tranY2*0.1f, tranY2-tranY2*0.05f, tranY2);
		translationYanim.setDuration(animDuration * 2);

		ObjectAnimator alpha = ObjectAnimator.ofFloat(v, "alpha", 0.8f, 1f);
		alpha.setDuration(animDuration * 2);

		// Centre pivots make the 0.3-to-1 scale grow from the middle. Before layout, width and
		// height are 0, so the pivot sits at the corner.
		ViewHelper.setPivotX(v, v.getWidth()/2.0F);
		ViewHelper.setPivotY(v, v.getHeight()/2.0F);
		
		ObjectAnimator scaleXanim = ObjectAnimator.ofFloat(v, "scaleX", 0.3f, 1f);
		scaleXanim.setDuration(animDuration * 2);

		ObjectAnimator scaleYanim = ObjectAnimator.ofFloat(v, "scaleY", 0.3f, 1f);
		scaleYanim.setDuration(animDuration * 2);

		AnimatorSet animatorSet = new AnimatorSet();
		animatorSet.playTogether(translationXanim, translationYanim, alpha, scaleXanim, scaleYanim);

		// The delay is applied only when positive, so the first button in each sequence starts at
		// once.
		if(startOffset > 0) animatorSet.setStartDelay(startOffset);
		if(null != listener) animatorSet.addListener(listener);
		animatorSet.start();
	}
	
	/**
	 * Moves the button back in a straight line over animDuration with no overshoot. It shrinks to
	 * 0.3 scale and 0.8 alpha, the same values expandButton starts from, so the next expand begins
	 * without a jump.
	 */
	private void collapseButton(View v, int startOffset, Animator.AnimatorListener listener, int tranX1, int tranX2, int tranY1, int tranY2)
	{
		ObjectAnimator translationXanim = ObjectAnimator.ofFloat(v, "translationX", tranX1, tranX2);
		translationXanim.setDuration(animDuration);

		ObjectAnimator translationYanim = ObjectAnimator.ofFloat(v, "translationY", tranY1, tranY2);
		translationYanim.setDuration(animDuration);

		ObjectAnimator alpha = ObjectAnimator.ofFloat(v, "alpha", 1f, 0.8f);
		alpha.setDuration(animDuration);

		ObjectAnimator scaleXanim = ObjectAnimator.ofFloat(v, "scaleX", 1f, 0.3f);
		scaleXanim.setDuration(animDuration);

		ObjectAnimator scaleYanim = ObjectAnimator.ofFloat(v, "scaleY", 1f, 0.3f);
		scaleYanim.setDuration(animDuration);

		AnimatorSet animatorSet = new AnimatorSet();
		animatorSet.playTogether(translationXanim, translationYanim, alpha, scaleXanim, scaleYanim);

		if(startOffset > 0) animatorSet.setStartDelay(startOffset);
		if(null != listener) animatorSet.addListener(listener);
		animatorSet.start();
	}

	public void setOnAnimButtonClickListener(OnAnimButtonClickListener listener) {
		this.onAnimButtonClickListener = listener;
	}
}
