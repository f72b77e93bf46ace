/*
 * Lays out a post's pictures as a grid of equal square cells, or as one specially sized cell when
 * there is exactly one picture, and opens the Transferee gallery viewer when a cell is tapped.
 * Either setPictures overload clears the children and rebuilds them, inflating one item view per
 * picture in list order. The gallery methods later read the children back by index, so child order
 * must match list order. pictureSize is computed at construction and recomputed by the file-name
 * overload. The listener field receives red packet, video and save-image events that the grid does
 * not handle itself.
 */
package com.altero.shop.activity.topic.layout;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.altero.shop.R;
import com.altero.shop.activity.common.BaseActivity;
import com.altero.shop.bean.AvatarBean;
import com.altero.shop.bean.TopicBean;
import com.altero.shop.layout.MenuDialog;
import com.altero.shop.manager.OtherManager;
import com.altero.shop.tools.ValueUtil;
import com.altero.shop.tools.imageloader.GlideLoaderUtil;
import com.altero.shop.views.gallery.style.index.NumberIndexIndicator;
import com.altero.shop.views.gallery.style.progress.ProgressPieIndicator;
import com.altero.shop.views.gallery.transfer.TransferConfig;
import com.altero.shop.views.gallery.transfer.Transferee;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/*
 * 图片九宫格布局的ViewGroup
 */
public class PictureGridLayout extends GridLayout {

	/**
	 * Side length in pixels of each square cell; set in initView and overwritten by the file-name
	 * setPictures overload, so the last one to run decides the size.
	 */
	private int pictureSize;// 每个小图的尺寸，高和宽是想等的
	/**
	 * May stay null; every use checks for null first, so such taps do nothing until a listener is
	 * set.
	 */
	private SpecialClickListener onSpecialClickListener;// 图片的点击监听

	public PictureGridLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public PictureGridLayout(Context context) {
		super(context);
		initView(context);
	}

	/**
	 * 设置每个小图的尺寸，高和宽是想等的
	 */
	private void initView(Context mContext) {
		// Precondition: the context must be an Activity, otherwise this cast throws
		// ClassCastException.
		WindowManager windowManager = ((Activity) mContext).getWindowManager();
		float leftMargin = mContext.getResources().getDimension(
				R.dimen.topic_gridphoto_leftmargin);
		// Screen width minus the margin on both sides, split into three columns with integer
		// division; for example a 1080 px screen and a 30 px margin give (1080 - 60) / 3 = 340 px
		// per cell.
		pictureSize = ((windowManager.getDefaultDisplay().getWidth() - 2 * (int) leftMargin) / 3);
		// Three rows allow up to nine cells; the column count is chosen on each setPictures call.
		setRowCount(3);// 设置行数为3
	}

	/**
	 * 设置图片，如果count是1的话，就按单图布局显示，
	 * 大于1的话就按pictureSize的大小显示到九宫格中（每行最多显示3个，4张时每行2个）
	 */

	public void setPictures(final BaseActivity mContext,
			final List<AvatarBean> pictures, final TopicBean bean) {
		// Children are cleared first so the grid never keeps cells from an earlier list; a null
		// list then hides the whole grid.
		removeAllViews();
		if (pictures == null) {
			setVisibility(GONE);
			return;
		}

		// Four pictures use two columns so they form a 2 by 2 block instead of 3 plus 1; every
		// other count uses three columns.
		if (pictures.size() == 4) {
			setColumnCount(2);
		} else {
			setColumnCount(3);
		}

		switch (pictures.size()) {
		// 没有图片
		case 0:
			setVisibility(GONE);
			break;
		// 只有1张图片
		case 1: {
			setVisibility(VISIBLE);
			// Decided before any image is loaded because it picks between the pay branch and the
			// normal branches below.
			final boolean needPayPhoto = bean.needPayPhoto(mContext
					.getITopicApplication().getHomeManager());
			View gridviewItem = LayoutInflater.from(mContext).inflate(
					R.layout.griditem_imageview_gif, null);
			final ImageView imageView = (ImageView) gridviewItem
					.findViewById(R.id.imageview);
			addView(gridviewItem);
			// The single cell does not get pictureSize; its size comes from resetLayoutParams
			// using the bean.
			ValueUtil.resetLayoutParams(mContext, gridviewItem, bean);

			// 显示图片
			String smallUrl = pictures.get(0).findSmallUrl(mContext, true);
			TextView tagTv = (TextView) gridviewItem.findViewById(R.id.tag_tv);
			// Label priority: a red packet flag of 1 shows the red packet label, otherwise a .gif
			// small URL shows the animated label, otherwise the label is hidden.
			if (bean.getRedpacket() == 1) {
				tagTv.setText("红包");
			} else {
				if (smallUrl.endsWith(".gif")) {
					tagTv.setText("动图");
				} else {
					tagTv.setVisibility(View.GONE);
				}
			}
			if (needPayPhoto) {
				// Loads the file name with an image-processing query instead of the small URL, and
				// a tap reports the post id and author id to the listener rather than opening the
				// gallery.
				GlideLoaderUtil.getInstance().loadImage(
						ValueUtil.getQiniuUrlWithParams(pictures.get(0)
								.getFilename(), "?imageMogr2/blur/20x16"),
						R.drawable.gray_rect, imageView);
				// 设置点击事件
				imageView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (onSpecialClickListener != null) {
							onSpecialClickListener.onRedPacketClick(
									bean.getTid(), bean.getUserid());
						}
					}
				});

				// Returning here has the same effect as the break below, since nothing follows the
				// switch.
				return;
			} else {
				// GIF small URLs are loaded through Glide, while other images in this layout go
				// through Universal Image Loader.
				if (smallUrl.endsWith(".gif")) {
					GlideLoaderUtil.getInstance().loadImage(smallUrl,
							R.drawable.gray_rect, imageView);
					imageView.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							intentToGallery(mContext, pictures, 0);
						}
					});
				} else {
					// A non-empty video URL turns the single image into a video cover: the play
					// icon is shown and a tap hands the tid, video URL and cover URL to the
					// listener.
					if (!TextUtils.isEmpty(bean.getVideourl())) {
						loadImageByUniversal(smallUrl, imageView);
						View play_iv = findViewById(R.id.play_iv);
						play_iv.setVisibility(View.VISIBLE);
						// 设置点击事件
						imageView.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								if (onSpecialClickListener != null) {
									onSpecialClickListener.onVideoClick(
											bean.getTid(), bean.getVideourl(),
											smallUrl);
								}
							}
						});
					} else {
						loadImageByUniversal(smallUrl, imageView);
						imageView.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								intentToGallery(mContext, pictures, 0);
							}
						});
					}
				}
			}

			break; }
		// 如果是多张图片
		default:
			setVisibility(VISIBLE);
			// One cell per picture, added in list order, so child i shows picture i;
			// intentToGallery relies on this to pair each thumbnail view with its URL.
			for (int i = 0; i < pictures.size(); i++) {
				final int index = i;
				final AvatarBean avatarBean = pictures.get(i);
				View gridviewItem = LayoutInflater.from(mContext).inflate(
						R.layout.griditem_imageview_gif, null);
				final ImageView imageView = (ImageView) gridviewItem
						.findViewById(R.id.imageview);
				addView(gridviewItem);
				// 显示动态图角标
				if (!pictures.get(i).findOriginalUrl().endsWith(".gif")) {
					gridviewItem.findViewById(R.id.tag_tv).setVisibility(
							View.GONE);
				}
				// 设置每个格子的尺寸
				gridviewItem.getLayoutParams().width = pictureSize;
				gridviewItem.getLayoutParams().height = pictureSize;
				// 显示图片
				loadImageByUniversal(avatarBean.findSmallUrl(mContext, false),
						imageView);
				// 设置点击事件
				imageView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// index is a final copy of i so each cell opens the gallery at its own
						// position.
						intentToGallery(mContext, pictures, index);
					}
				});
			}
			break;
		}
	}

	/*
	 * 图片点击跳转至图片浏览界面
	 */
	private void intentToGallery(final BaseActivity context,
			final List<AvatarBean> pictures, final int index) {
		// Builds parallel lists of original and thumbnail URLs in picture order; the small URL
		// flag is true only when there is at most one picture, matching what the single-picture
		// case loaded.
		final ArrayList<String> sourceImageList = new ArrayList<String>();
		final ArrayList<String> thumbnailImageList = new ArrayList<String>();
		Iterator<AvatarBean> iterator = pictures.iterator();
		while (iterator.hasNext()) {
			AvatarBean bean = iterator.next();
			sourceImageList.add(bean.findOriginalUrl());
			thumbnailImageList.add(bean.findSmallUrl(context,
					pictures.size() <= 1));
		}
		final ArrayList<ImageView> thumbnailList = new ArrayList<ImageView>();
		// Collects the image view of every child in child order, so position i in the viewer pairs
		// with cell i; each child must contain R.id.imageview.
		for (int i = 0; i < getChildCount(); i++) {
			thumbnailList.add((ImageView) getChildAt(i).findViewById(
					R.id.imageview));
		}
		TransferConfig build = TransferConfig
				.build()
				.setNowThumbnailIndex(index)
				.setSourceImageList(sourceImageList)
				.setThumbnailImageList(thumbnailImageList)
				.setMissPlaceHolder(R.drawable.picture_placeholder)
				.setErrorPlaceHolder(R.drawable.picture_placeholder)
				.setProgressIndicator(new ProgressPieIndicator())
				.setIndexIndicator(new NumberIndexIndicator())
				.setJustLoadHitImage(true).setOriginImageList(thumbnailList)
				.setOnLongClcikListener(new Transferee.OnTransfereeLongClickListener() {

					@Override
					public void onLongClick(final ImageView imageView, final int pos) {
						// A one-entry menu; choosing it passes the original URL of the picture at
						// the viewer's current position to onSaveImageClick.
						List<String> list = new ArrayList<String>();
						list.add("保存图片");
						new MenuDialog(getContext(), list,
								new MenuDialog.MenuSelectedListener() {
									@Override
									public void onMenuSelected(int position) {
										if (onSpecialClickListener != null) {
											onSpecialClickListener
													.onSaveImageClick(
															imageView,
															pictures.get(pos)
																	.findOriginalUrl());
										}
									}
								}).show();
					}
				});
		// The viewer is configured again on every tap, so it always uses the list the grid was
		// last built from.
		Transferee transferee = Transferee.getDefault(context);
		transferee.apply(build.create()).show();
	}

	/*
	 * 图片点击跳转至图片浏览界面
	 */
	private void intentToGalleryWithStringList(final BaseActivity context,
			final List<String> pictures, final int index) {
		// Same flow as intentToGallery, but URLs come from file names: false gives the original
		// URL and true gives the thumbnail form that the grid cells loaded.
		final ArrayList<String> sourceImageList = new ArrayList<String>();
		final ArrayList<String> thumbnailImageList = new ArrayList<String>();
		Iterator<String> iterator = pictures.iterator();
		while (iterator.hasNext()) {
			String pic = iterator.next();
			sourceImageList.add(ValueUtil.getQiniuUrlByFileName(pic, false));
			thumbnailImageList.add(ValueUtil.getQiniuUrlByFileName(pic, true));
		}

		final ArrayList<ImageView> thumbnailList = new ArrayList<ImageView>();
		for (int i = 0; i < getChildCount(); i++) {
			thumbnailList.add((ImageView) getChildAt(i).findViewById(
					R.id.imageview));
		}
		TransferConfig build = TransferConfig
				.build()
				.setNowThumbnailIndex(index)
				.setSourceImageList(sourceImageList)
				.setThumbnailImageList(thumbnailImageList)
				.setMissPlaceHolder(R.drawable.picture_placeholder)
				.setErrorPlaceHolder(R.drawable.picture_placeholder)
				.setProgressIndicator(new ProgressPieIndicator())
				.setIndexIndicator(new NumberIndexIndicator())
				.setJustLoadHitImage(true).setOriginImageList(thumbnailList)
				.setOnLongClcikListener(new Transferee.OnTransfereeLongClickListener() {

					@Override
					public void onLongClick(final ImageView imageView, final int pos) {
						List<String> list = new ArrayList<String>();
						list.add("保存图片");
						new MenuDialog(getContext(), list,
								new MenuDialog.MenuSelectedListener() {
									@Override
									public void onMenuSelected(int position) {
										if (onSpecialClickListener != null) {
											onSpecialClickListener
													.onSaveImageClick(
															imageView,
															ValueUtil
																	.getQiniuUrlByFileName(
																			pictures.get(pos),
																			false));
										}
									}
								}).show();
					}
				});
		Transferee transferee = Transferee.getDefault(context);
		transferee.apply(build.create()).show();
	}

	/**
	 * 使用universalimageloader来显示图片
	 */
	private void loadImageByUniversal(String url, ImageView imageView) {
		// Every non-GIF image in this layout goes through this one method, so changing the display
		// options here changes all of them.
		ImageLoader.getInstance().displayImage(url, imageView,
				OtherManager.findGrayRectImageOptions(getContext()));
	}

	/**
	 * 注册点击监听
	 */
	public void setOnSpecialClickListener(
			SpecialClickListener onSpecialClickListener) {
		// Can be set before or after setPictures, because the click handlers read the field at tap
		// time.
		this.onSpecialClickListener = onSpecialClickListener;
	}

	/*
	 * 按图片文件名列表设置九宫格图片，点击时跳转至图片浏览界面
	 */
	public void setPictures(final BaseActivity mContext,
			final List<String> pictures, int rightPadding) {
		// Unlike the bean overload, this one has no single-picture layout: one picture is also a
		// square cell, and pictureSize is recomputed from the caller's right padding.
		removeAllViews();
		if (pictures == null) {
			setVisibility(GONE);
			return;
		}
		if (pictures.size() == 4) {
			setColumnCount(2);
		} else {
			setColumnCount(3);
		}
		WindowManager windowManager = mContext.getWindowManager();
		float leftMargin = mContext.getResources().getDimension(
				R.dimen.topic_gridphoto_leftmargin);
		// Subtracts the left margin once plus rightPadding; for example a 1080 px width, 30 px
		// margin and 30 px padding give (1080 - 30 - 30) / 3 = 340 px.
		pictureSize = ((windowManager.getDefaultDisplay().getWidth()
				- (int) leftMargin - rightPadding) / 3);
		if (pictures.size() == 0) {
			setVisibility(GONE);
		} else {
			setVisibility(VISIBLE);
			for (int i = 0; i < pictures.size(); i++) {
				final int index = i;
				String pictureName = pictures.get(i);
				View gridviewItem = LayoutInflater.from(mContext).inflate(
						R.layout.griditem_imageview_gif, null);

				final ImageView imageView = (ImageView) gridviewItem
						.findViewById(R.id.imageview);
				addView(gridviewItem);
				// File names are not checked for type here, so the tag label is always hidden.
				gridviewItem.findViewById(R.id.tag_tv).setVisibility(View.GONE);
				gridviewItem.getLayoutParams().width = pictureSize;
				gridviewItem.getLayoutParams().height = pictureSize;
				loadImageByUniversal(
						ValueUtil.getQiniuUrlByFileName(pictureName, true),
						imageView);
				imageView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Opens the viewer at this cell's position using the same file-name list
						// the grid was built from.
						intentToGalleryWithStringList(mContext, pictures, index);
					}
				});
			}
		}
	}

	/**
	 * 点击监听回调
	 */
	public interface SpecialClickListener {
		/**
		 * 红包图片点击回调
		 * 
		 * @param tid
		 *            动态id
		 * @param userid
		 *            发帖人id
		 */
		void onRedPacketClick(String tid, String userid);

		/**
		 * 保存图片
		 * 
		 * @param imageView
		 *            图片view对象
		 * @param url
		 *            图片地址
		 */
		void onSaveImageClick(ImageView imageView, String url);

		/**
		 * 视频查看
		 * 
		 * @param tid
		 *            动态id
		 * @param url
		 *            视频地址
		 * @param cover
		 *            视频图片地址
		 */
		void onVideoClick(String tid, String url, String cover);
	}

}
