/*
 * Shows a post's like count with a liked or unliked icon and color, and when tapped plays a scale
 * animation that sends the like request. setPraiseState draws the state from the TopicBean.
 * clickPraise ignores taps while the animation runs and taps from users who are not logged in,
 * then fires the request from the animation's start callback.
 */
package com.altero.shop.activity.topic.layout;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.altero.shop.R;
import com.altero.shop.activity.common.BaseActivity;
import com.altero.shop.bean.TopicBean;

/**
 * 自己封装的一个动态中的点赞TextView，点击的话执行点赞的动画并执行点赞的操作，还有设置初始状态由自身的逻辑完成
 */
public class PraiseTextView extends TextView {

	/**
	 * 本view点击点赞时是否还在进行点赞动画，true表示正在进行，此时再进行点赞无效
	 */
	private boolean isAnimation;

	public PraiseTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 点赞时的处理，执行动画，动画开始时发起点赞请求
	 * 
	 * @param mContext
	 *            上下文
	 * @param bean
	 *            一个topicbean对象
	 */
	public void clickPraise(final BaseActivity mContext,
			final TopicBean bean) {
		// 如果正在点赞动画中直接返回
		if (isAnimation) {
			return;
		}// 如果没登录，也直接返回
		// When checkLogined returns false, no animation or request starts.
		if (!mContext.checkLogined()) {
			return;
		}
		final Animation anim = AnimationUtils.loadAnimation(mContext,
				R.anim.praise_scale);
		anim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation arg0) {
				// The flag is true from animation start to animation end, so taps in that window
				// are ignored and each animation run sends exactly one request.
				isAnimation = true;
				// 执行请求
				mContext.getITopicApplication().getHomeManager()
						.startPraiseTopic(bean, mContext.getUserID());
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {
			}

			@Override
			public void onAnimationEnd(Animation arg0) {
				isAnimation = false;
			}
		});
		PraiseTextView.this.startAnimation(anim);
	}

	/**
	 * 设置点赞初始状态，状态自己根据topicbean的逻辑获得，点赞状态分为点赞和未点赞样式
	 * 
	 * @param mContext
	 *            上下文
	 */
	public void setPraiseState(BaseActivity mContext, TopicBean bean) {
		// 设置文字为点赞的次数
		setText(" " + bean.getLikecount());
		// 设置下字体颜色为不同的状态的颜色
		setTextColor(bean.getZanColor());
		// 设置不同的图片
		if (bean.isLiked()) {
			Drawable drawable = mContext.getResources().getDrawable(
					R.drawable.listitem_praise);
			// setCompoundDrawables draws with the drawable's own bounds, so they are set to its
			// minimum size first; without bounds the icon would not appear.
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			// The leading space added to the count in setText keeps it apart from this left-side
			// icon.
			PraiseTextView.this.setCompoundDrawables(drawable, null, null, null);
		} else {
			Drawable drawable = mContext.getResources().getDrawable(
					R.drawable.listitem_unpraise);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			PraiseTextView.this.setCompoundDrawables(drawable, null, null, null);
		}
	}
}
