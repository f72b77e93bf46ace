/*
 * Shows the comments of one topic as rows, each a SpannableTextView filled by setCommentItem and
 * then appended with the comment content, whose face codes become images at the tiny face size.
 * Tapping the commenter or the member replied to opens either a personal info screen (usertype 0)
 * or a shop detail screen for that user id.
 */
package com.altero.shop.activity.topic;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.altero.shop.R;
import com.altero.shop.activity.common.BaseActivity;
import com.altero.shop.activity.shop.ShopDetailActivity;
import com.altero.shop.bean.CommentBean;
import com.altero.shop.manager.FaceManager;
import com.altero.shop.views.SpannableTextView;

import java.util.List;

public class CommentItemAdapter extends BaseAdapter {

	private LayoutInflater mLayoutInflater;
	private List<CommentBean> cellReviewList;
	private BaseActivity mContext;
	/**
	 * Face image size in pixels from the tiny face dimension, truncated to int.
	 */
	private int face_item_size;
	private FaceManager faceManager;

	public CommentItemAdapter(BaseActivity context, List<CommentBean> data) {
		mContext = context;
		cellReviewList = data;

		mLayoutInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		faceManager = mContext.getITopicApplication().getFaceManager();
		face_item_size = (int) mContext.getResources().getDimension(
				R.dimen.face_tiny_item_size);
	}

	@Override
	public int getCount() {
		return cellReviewList == null ? 0 : cellReviewList.size();
	}

	@Override
	public String getItem(int position) {
		// Always null; rows read beans straight from cellReviewList.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SpannableTextView itemTV;
		View v = convertView;
		
		// A recycled row is reused; setCommentItem and append below refill its text view.
		if (v == null) {
			v = mLayoutInflater.inflate(R.layout.listview_review_textview,
					null);
		}
		CommentBean item = cellReviewList.get(position);
		itemTV = (SpannableTextView) v.findViewById(R.id.comment_tiny_tv);
		// The first listener handles taps on the comment's author, the second taps on the member
		// being replied to.
		itemTV.setCommentItem(item, new SpannableTextView.MemberClickListener() {
			@Override
			public void onMemberClick(CommentBean item) {
				// Usertype 0 opens the person's info screen; any other value opens the shop detail
				// screen for the same id.
				if (item.getUsertype() == 0) {
					mContext.jumpToHisInfoActivity(item.getUserid(), item.getUsername(), item.getUseravatar());
				} else {
					Intent intent = new Intent(mContext, ShopDetailActivity.class);
					intent.putExtra("to_userid", item.getUserid());
					mContext.startActivity(intent);
				}
			}
		}, new SpannableTextView.MemberClickListener() {
			@Override
			public void onMemberClick(CommentBean item) {
				if (item.getTo_usertype() ==0) {
					mContext.jumpToHisInfoActivity(item.getTo_userid(), item.getTo_username(), item.getTo_useravatar());
				} else {
					Intent intent = new Intent(mContext, ShopDetailActivity.class);
					intent.putExtra("to_userid", item.getTo_userid());
					mContext.startActivity(intent);
				}
			}
		});

		// Appended after setCommentItem, so the converted content follows whatever that call put
		// in the view.
		itemTV.append(faceManager.convertNormalStringToSpannableString(mContext, item.getContent(), face_item_size));
		return v;
	}

}
