/*
 * Shows the user's uploaded pictures in a pull-to-refresh grid and lets them view, delete and add
 * pictures. A refresh calls requireFirstPageDate, which stores the server's items in the list
 * field and builds a MemberGridAdapter over that same list. The trailing add tile opens
 * PictureSelector. onActivityResult then gets an upload token from QiniuManager, uploads every
 * chosen file and, once all responses are in, passes them to publish, which refreshes the grid
 * again. Deleting goes through a confirm dialog to deletePicture, which edits the shared list in
 * place and notifies the adapter.
 */
package com.altero.shop.activity.mine.edit;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.altero.shop.R;
import com.altero.shop.activity.common.BaseActivity;
import com.altero.shop.bean.PictureBean;
import com.altero.shop.bean.PictureListResponse;
import com.altero.shop.bean.StringResponse;
import com.altero.shop.layout.SureOrCancelDialog;
import com.altero.shop.manager.QiniuManager;
import com.altero.shop.tools.CompleteCallback;
import com.altero.shop.tools.HttpUtil;
import com.altero.shop.tools.LogUtil;
import com.altero.shop.tools.NetWorkCallback;
import com.altero.shop.tools.OkHttpHelper;
import com.altero.shop.tools.ValueUtil;
import com.altero.shop.views.PtrSimpleFrameLayout;
import com.altero.shop.views.gallery.style.index.NumberIndexIndicator;
import com.altero.shop.views.gallery.style.progress.ProgressPieIndicator;
import com.altero.shop.views.gallery.transfer.TransferConfig;
import com.altero.shop.views.gallery.transfer.Transferee;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCancellationSignal;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class PictureActivity extends BaseActivity {

	/**
	 * Request code passed to forResult and matched again in onActivityResult to pick out the
	 * selector's result.
	 */
	private static final int REQUEST_SELECT_PICTURE = 188;

	/**
	 * Shared by reference with the adapter, so in-place removals here show up after
	 * notifyDataSetChanged; stays null until the first successful load.
	 */
	private List<PictureBean> list;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gridview_refresh_paged_layout);

		initProgressDialog();
		BackButtonListener();
		setTitleName("证明材料");

		gridView = findViewById(R.id.gridview);
		gridView.setVerticalSpacing((int) getResources().getDimension(R.dimen.radius_corner));
		gridView.setHorizontalSpacing((int) getResources().getDimension(R.dimen.radius_corner));
		mPtrFrame = findViewById(R.id.rotate_header_grid_view_frame);
		// The refresh is started programmatically after a 150 ms delay rather than in onCreate
		// itself; each refresh reaches requireFirstPageDate through the handler below.
		mPtrFrame.setEnabledNextPtrAtOnce(true);
		mPtrFrame.setLoadingMinTime(600);
		mPtrFrame.setPtrHandler(new PtrHandler() {
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				requireFirstPageDate();
			}

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				// Allows pull-to-refresh only when the grid can't scroll further up, so normal
				// scrolling isn't taken as a refresh gesture.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, gridView, header);
			}
		});

		gridView.setOnItemClickListener((parent, view, position, id) -> {
			// Positions below list.size() are real pictures; the one extra position the adapter
			// adds is the add tile. Clicks only occur once an adapter is set, which happens only
			// after list is assigned.
			if (position < list.size()) {
				// 点击浏览图片
				intentToGallery(PictureActivity.this, list, position);
			} else {
				PictureSelector.create(PictureActivity.this)
						.openGallery(PictureMimeType.ofImage())
						.theme(R.style.picture_white_style)
						.maxSelectNum(9)
						.minSelectNum(1)
						.imageSpanCount(3)
						.selectionMode(PictureConfig.MULTIPLE)
						.previewImage(true)
						.previewVideo(false)
						.enablePreviewAudio(false)
						.isCamera(true)
						.isZoomAnim(true)
						.enableCrop(false)
						.compress(true)
						.glideOverride(360, 360)
						.hideBottomControls(false)
						.isGif(true)
						.freeStyleCropEnabled(true)
						.circleDimmedLayer(false)
						.showCropFrame(true)
						.showCropGrid(true)
						.openClickSound(true)
						.forResult(REQUEST_SELECT_PICTURE);
			}
		});

		mPtrFrame.postDelayed(new Runnable() {
			@Override
			public void run() {
				mPtrFrame.autoRefresh();
			}
		}, 150);
	}

	/**
	 * Always asks for page 1 and, on success, replaces both list and adapter, so a refresh
	 * rebuilds the whole grid. refreshComplete runs on both paths so the header never stays stuck.
	 */
	protected void requireFirstPageDate() {
		HashMap<String, String> params = new HashMap<>();
		params.put("page", "1");
		OkHttpHelper.getInstance().get("http://203.0.113.1/api/prove/picturelist", params, new NetWorkCallback<PictureListResponse>(PictureListResponse.class, getITopicApplication()) {
			@Override
			public void onSuccess(Response response, PictureListResponse searchResponse) {
				mPtrFrame.refreshComplete();
				if (searchResponse.isSuccess()) {
					list = searchResponse.getData().getItems();
					adapter = new MemberGridAdapter(PictureActivity.this, list);
					gridView.setAdapter(adapter);
				} else {
					showErrorToast(searchResponse.getMessage());
				}
			}

			@Override
			public void onFailure(Request request, Exception exception) {
				mPtrFrame.refreshComplete();
			}
		});
	}

	/**
	 * 点击图片进入浏览
	 */
	private void intentToGallery(BaseActivity from, List<PictureBean> list, int position) {
		// Builds parallel full-size and thumbnail URL lists in list order, so index position in
		// each refers to the clicked picture.
		ArrayList<String> originImageList = new ArrayList<>();
		ArrayList<String> thumbnailImageList = new ArrayList<>();
		for (PictureBean bean : list) {
			originImageList.add(ValueUtil.getQiniuUrlByFileName(bean.getPicture(), false));
			thumbnailImageList.add(ValueUtil.getQiniuUrlByFileName(bean.getPicture(), true));
		}

		// 将ImageView传入TransferConfig
		ArrayList<ImageView> imageViews = new ArrayList<>();
		// GridView only keeps children for visible rows, so the child index is offset by the first
		// visible position; off-screen items yield null but are still added so this list lines up
		// with the URL lists.
		for (int i = 0; i < this.list.size(); i++) {
			View childrenView = gridView.getChildAt(i - gridView.getFirstVisiblePosition());
			ImageView imageView = childrenView == null ? null : childrenView.findViewById(R.id.imageview);
			imageViews.add(imageView);
		}

		TransferConfig config = TransferConfig.build()
				.setNowThumbnailIndex(position)
				.setSourceImageList(originImageList)
				.setThumbnailImageList(thumbnailImageList)
				.setMissPlaceHolder(R.drawable.picture_placeholder)
				.setErrorPlaceHolder(R.drawable.picture_placeholder)
				.setProgressIndicator(new ProgressPieIndicator())
				.setIndexIndicator(new NumberIndexIndicator())
				.setJustLoadHitImage(true)
				.setOriginImageList(imageViews)
				.setOnLongClcikListener(new Transferee.OnTransfereeLongClickListener() {
					@Override
					public void onLongClick(ImageView imageView, int pos) {

					}
				})
				.create();
		// Hands the config to Transferee, which uses the collected ImageViews and the thumbnail
		// index to show the viewer starting at the clicked picture.
		Transferee transferee = Transferee.getDefault(from);
		transferee.apply(config).show();
	}

	private MemberGridAdapter adapter;
	private GridView gridView;
	private PtrSimpleFrameLayout mPtrFrame;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case REQUEST_SELECT_PICTURE:
					// With maxSelectNum(9) this holds one to nine items.
					final List<LocalMedia> fileList = PictureSelector.obtainMultipleResult(data);

					Configuration config = new Configuration.Builder().zone(HttpUtil.QINIU_ZONE).build();
					final UploadManager uploadManager = new UploadManager(config);
					// Shared key prefix for the whole batch; each file's key below adds a random
					// number from 0 to 9999 and its extension, giving keys like prefix-4821.jpg.
					final String namekey = "topic-" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());

					// Dismissed on a token failure, on any upload that returns no response, or
					// after publish finishes.
					progress.show();
					QiniuManager.getInstance().requireQiniuToken(getITopicApplication(), "qiniu/uploadtoken", PictureActivity.this, new QiniuManager.RequireQiniuTokenListener() {
						@Override
						public void success(final String token) {

							final List<HashMap<String, Object>> resultJsonMapList = new ArrayList<>();

							// Finds the largest file by length; for sizes 100, 500, 300 bytes the
							// index ends up as 1. The result is only compared inside the progress
							// handler.
							long maxFileLength = 0;
							int maxFileFinalIndex = 0;

							for (int index = 0; index < fileList.size(); index++) {
								LocalMedia localMedia = fileList.get(index);
								// GIFs use their original path and other images the compressed
								// path; the same choice is repeated for the actual upload.
								File file = new File(PictureMimeType.isGif(localMedia.getPictureType()) ? localMedia.getPath() : localMedia.getCompressPath());
								long length = file.length();
								if (length > maxFileLength) {
									maxFileLength = length;
									maxFileFinalIndex = index;
								}
							}

							LogUtil.e("MaxIndex = " + maxFileFinalIndex);

							for (int index = 0; index < fileList.size(); index++) {

								LocalMedia localMedia = fileList.get(index);
								int lastDot = localMedia.getPath().lastIndexOf(".");
								// Keeps the extension including its dot, e.g. ".png", so the
								// stored key carries the file type.
								String fileLastName = localMedia.getPath().substring(lastDot, localMedia.getPath().length());

								// Copied to finals so each anonymous handler captures this
								// iteration's index.
								final int position = index;
								final int maxFileFinalIndex_ = maxFileFinalIndex;

								UploadOptions uploadOptions = new UploadOptions(null, null, false, new UpProgressHandler() {
									@Override
									public void progress(String key, double percent) {
										if (maxFileFinalIndex_ == position) {
										}
									}
								}, new UpCancellationSignal() {
									@Override
									public boolean isCancelled() {
										return false;
									}
								});

								// Uploads run asynchronously and may complete in any order, which
								// is why each result records its original index.
								uploadManager.put(PictureMimeType.isGif(localMedia.getPictureType()) ? localMedia.getPath() : localMedia.getCompressPath(), namekey + "-" + (int) (Math.random() * 10000) + fileLastName, token, new UpCompletionHandler() {
									@Override
									public void complete(String key, ResponseInfo info, JSONObject response) {
										// A null response is treated as a failed upload: the
										// dialog is dismissed and, since that result is never
										// added, the count can't reach the total and nothing is
										// published.
										if (response != null) {
											HashMap<String, Object> jsonMap = new HashMap<>();
											jsonMap.put("index", position);
											jsonMap.put("JSONObject", response);
											resultJsonMapList.add(jsonMap);
											// Publishing happens only when results for every
											// selected file have arrived.
											if (resultJsonMapList.size() == fileList.size()) {
												Collections.sort(resultJsonMapList, new Comparator<HashMap<String, Object>>() {
													@Override
													public int compare(HashMap<String, Object> jsonObject1, HashMap<String, Object> jsonObject2) {
														// Compares indexes as strings; since at most nine
														// files are chosen, indexes are the single digits 0
														// to 8, so this order matches numeric order and the
														// array follows selection order.
														return jsonObject1.get("index").toString().compareTo(jsonObject2.get("index").toString());
													}
												});

												JSONArray jsonArray = new JSONArray();
												for (HashMap<String, Object> map : resultJsonMapList) {
													jsonArray.put(map.get("JSONObject"));
												}
												HashMap<String, String> params = new HashMap<>();
												// Sends all upload responses as one JSON array
												// string under a single form field.
												params.put("photoarray", jsonArray.toString());
												publish(params);
											}
										} else {
											progress.dismiss();
										}
									}
								}, uploadOptions);
							}
						}

						@Override
						public void fail(int statusCode, String response) {
							progress.dismiss();
						}
					});
					break;
			}
		}
	}

	private void publish(HashMap<String, String> params) {
		OkHttpHelper.getInstance().post("http://203.0.113.1/api/prove/release_picture", params, null, new NetWorkCallback<StringResponse>(StringResponse.class, getITopicApplication()) {
			@Override
			public void onSuccess(Response response, StringResponse commonResponse) {
				progress.dismiss();
				boolean success = commonResponse.isSuccess();
				if (success) {
					// A successful publish triggers a fresh refresh so the new pictures appear
					// from page 1.
					mPtrFrame.autoRefresh();
				} else {
					showErrorToast(commonResponse.getMessage());
				}
			}

			@Override
			public void onFailure(Request request, Exception exception) {
				progress.dismiss();
				showErrorToast("发布失败");
			}
		});
	}

	private void deletePicture(final String pictureid) {
		HashMap<String, String> params = new HashMap<>();
		params.put("id", pictureid);

		// The progress dialog shown in the confirm handler is dismissed here on every completion.
		OkHttpHelper.getInstance().post("http://203.0.113.1/api/prove/delete_picture", params, this, new CompleteCallback<StringResponse>(StringResponse.class, getITopicApplication()) {
			@Override
			public void onComplete(Response response, StringResponse commonResponse) {
				progress.dismiss();
				boolean success = commonResponse.isSuccess();
				// Removes the first item whose id matches and stops; breaking right after the
				// removal avoids continuing to iterate a list that was just modified.
				if (success && list != null) {
					for (PictureBean bean : list) {
						if (pictureid.equals(bean.getId())) {
							list.remove(bean);
							adapter.notifyDataSetChanged();
							break;
						}
					}
				} else {
					showErrorToast(commonResponse.getMessage());
				}
			}
		});
	}

	/**
	 * Caches a recycled cell's views in its tag so getView avoids repeated findViewById calls.
	 */
	private static class MyGridViewHolder {
		private ImageView imageView;
		private View delete_btn;
	}

	/**
	 * Renders each picture with a delete button plus one extra add tile at the end.
	 */
	public class MemberGridAdapter extends BaseAdapter {

		private List<PictureBean> memberList;
		private LayoutInflater mLayoutInflater;

		public MemberGridAdapter(Context context, List<PictureBean> list) {
			this.memberList = list;
			this.mLayoutInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// One extra cell for the add tile: three pictures give a count of 4, and position 3 is
			// the add tile.
			return memberList.size() + 1;
		}

		@Override
		public String getItem(int position) {
			// Returns null for every position; the activity reads data from list directly instead.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MyGridViewHolder holder;
			// Inflates only when no recycled view is given; otherwise reuses the holder stored in
			// the tag.
			if (convertView == null) {
				holder = new MyGridViewHolder();
				convertView = mLayoutInflater.inflate(R.layout.griditem_albumpicture_delete, null);
				holder.imageView = convertView.findViewById(R.id.imageview);
				holder.delete_btn = convertView.findViewById(R.id.delete_btn);
				convertView.setTag(holder);
			} else {
				holder = (MyGridViewHolder) convertView.getTag();
			}

			// Because views are recycled, both branches must set the delete button's visibility
			// and the image, or a reused cell could show stale content.
			if (position < memberList.size()) {
				final PictureBean memberBean = memberList.get(position);
				holder.delete_btn.setVisibility(View.VISIBLE);
				holder.delete_btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						SureOrCancelDialog dialog = new SureOrCancelDialog(PictureActivity.this, "删除掉该张图片",
								"好",
								new SureOrCancelDialog.SureButtonClick() {
									@Override
									public void onSureButtonClick() {
										progress.show();
										// Captures this cell's bean, so the id deleted is the one
										// shown when the button was tapped.
										deletePicture(memberBean.getId());
									}
								});
						dialog.show();
					}
				});
				ImageLoader.getInstance().displayImage(ValueUtil.getQiniuUrlByFileName(memberBean.getPicture(), false), holder.imageView);
			} else {
				// The add tile has no delete button and shows a fixed placeholder image.
				holder.delete_btn.setVisibility(View.GONE);
				holder.imageView.setImageResource(R.drawable.addphoto);
			}
			return convertView;
		}
	}
}
