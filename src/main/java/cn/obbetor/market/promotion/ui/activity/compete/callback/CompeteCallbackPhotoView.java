/*
 * Edits or displays the four compete photos of one shop (store, bar, table and material) plus a
 * material list, and saves them to a CompeteItem. Callers set the shop id and name first and then
 * call setViewType, which inflates the layout and loads the stored item for shop editing types 0
 * and 1. Tapping an empty slot in those types opens a PhotoChooser. onActivityResult then passes a
 * gallery path or camera file to fillPhoto, which writes it into the slot last chosen
 * (currentPhoto). save checks the inputs and starts a SaveTask thread. saveState and restoreState
 * move the view type, shop and photos through a Bundle.
 */
package cn.obbetor.market.promotion.ui.activity.compete.callback;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.obbetor.android.base.viewmapping.ViewMapUtil;
import cn.obbetor.android.base.viewmapping.ViewMapping;
import cn.obbetor.market.base.app.Application;
import cn.obbetor.market.promotion.R;
import cn.obbetor.market.promotion.model.FailedPromotionHelper;
import cn.obbetor.market.promotion.model.record.CompeteItem;
import cn.obbetor.market.promotion.model.compete.CompeteDetail;
import cn.obbetor.market.promotion.model.photo.PhotoData;
import cn.obbetor.market.promotion.data.store.compete.CompeteManager;
import cn.obbetor.market.promotion.common.TipUtil;
import cn.obbetor.market.promotion.util.DateUtil;
import cn.obbetor.market.promotion.util.LogUtil;
import cn.obbetor.market.promotion.util.MessageUtil;
import cn.obbetor.market.promotion.ui.activity.BaseActivity;
import cn.obbetor.market.promotion.ui.view.EDJMatterViewGroup;
import cn.obbetor.market.promotion.ui.view.EDJPhotoView;
import cn.obbetor.market.promotion.ui.view.PhotoChooser;
import cn.obbetor.market.promotion.ui.view.PhotoPopup;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@ViewMapping(R.layout.layout_compete_callback_photoview)
public class CompeteCallbackPhotoView extends RelativeLayout {

	/**
	 * A gallery picture is accepted only if its file path contains this text.
	 */
	public static final String PHOTO_DIR_MARK = "obbetor/e地推";

	public CompeteCallbackPhotoView(Context context) {
		super(context);
		this.context = context;
	}

	public CompeteCallbackPhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	/**
	 * It must run after setShopId, because initView reads shopId to load the stored item. Each
	 * call inflates the layout again and appends the four photo views to photoViews again.
	 */
	public void setViewType(int viewType) {
		this.viewType = viewType;
		initView();
	}

	public void setShopId(int shopId) {
		this.shopId = shopId;
	}

	public void setShopName(String shopName) {
		this.shopName = shopName;
	}

	/**
	 * 调用系统，选择图片
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Code 3 is a gallery pick and code 2 a camera capture; cancelled results are ignored.
		if (requestCode == 3 &&
				resultCode == Activity.RESULT_OK) {

			// Without intent data the pick is ignored silently.
			if (data != null) {
				Uri originalUri = data.getData();
				String[] proj = {"_data"};//media file path column
				Cursor cursor = context.getContentResolver().query(originalUri, proj, null, null, null);
				String path = null;
				if (cursor != null) {
					// A picture whose file the provider does not name counts as a wrong path.
					try {
						int column = cursor.getColumnIndex(proj[0]);
						if (cursor.moveToFirst() && column >= 0) {
							path = cursor.getString(column);
						}
					} finally {
						cursor.close();
					}
				}
				if (path != null) {
					try {
						// Checks run in this order: a path without PHOTO_DIR_MARK is rejected; a
						// photo with no EXIF date is accepted. Otherwise DateUtil.isWithinDays(25,
						// date) returning false shows the expired toast and returning true accepts
						// it. Any exception while reading, such as an unreadable file, also
						// accepts the photo.
						String dateTime = new ExifInterface(path).getAttribute(ExifInterface.TAG_DATETIME);
						boolean expired = DateUtil.isWithinDays(25, dateTime);
						if (!path.contains(PHOTO_DIR_MARK)) {//alert missing dir mark
							MessageUtil.showToast(context, context.getString(R.string.choose_pic_path_wrong));
						} else if (TextUtils.isEmpty(dateTime)) //exif not exists
						{
							fillPhoto(path);//fill
						} else {
							if (!expired) //expired
							{
								MessageUtil.showToast(context, context.getString(R.string.pic_is_expired));
							} else { //fill
								fillPhoto(path);
							}
						}
					} catch (Exception e) {
						// Any failure reading EXIF falls back to accepting the photo.
						fillPhoto(path);
					}
				} else {
					MessageUtil.showToast(context, context.getString(R.string.choose_pic_path_wrong));
				}
			}
		} else if (requestCode == 2 &&
				resultCode == Activity.RESULT_OK) {
			// Uses the file held in photoFile; if it is null or was never written, the result is
			// only logged and no slot changes.
			if (photoFile != null && photoFile.exists()) {
				LogUtil.d("PHOTO", "take photo success " + photoFile);
				Log.i("startTakePhoto", "take photo success " + photoFile);
				fillPhoto(photoFile.getAbsolutePath());
				// Scanning the new file adds it to the media store, so it can later be picked from
				// the gallery.
				MediaScannerConnection.scanFile(Application.getInstance(), new String[]{
						photoFile.getAbsolutePath()}, null, null);
			} else {
				Log.e("startTakePhoto", "take photo file " + photoFile);
			}
		}
	}

	/**
	 * The path goes to currentPhoto, the slot set by showPhotoPicker; with no slot chosen, the
	 * path is dropped. The item is marked changed so later code can tell it was edited.
	 */
	public void fillPhoto(String path) {
		if (currentPhoto != null) {
			currentPhoto.setPhotoPath(path);
			if (this.item != null) {
				item.markChanged();
			}
		}
	}

	private void initView() {
		addView(ViewMapUtil.map(this, LayoutInflater.from(context), null));


		// The order here fixes the "dataItem"+i keys used by saveState and restoreState: 0 store,
		// 1 bar, 2 table, 3 material.
		photoViews.add(storePhoto);
		photoViews.add(barPhoto);
		photoViews.add(tablePhoto);
		photoViews.add(materialPhoto);

		storePhoto.setOnClickListener(clickListener);
		materialPhoto.setOnClickListener(clickListener);
		barPhoto.setOnClickListener(clickListener);
		tablePhoto.setOnClickListener(clickListener);

		// Only the editable types 0 and 1 load the saved item; other types, and a shop with
		// nothing stored, start from an empty CompeteItem, so item is never null afterwards.
		if (viewType == 0 ||
				viewType == 1) {
			item = CompeteManager.getInstance().getItem(shopId);
		}

		if (item == null) {
			item = new CompeteItem();
		}

		// In non-editable types the save buttons lose their listeners and the material group is
		// disabled, so nothing can be changed or saved.
		if (viewType == 0 ||
				viewType == 1) {
			saveUploadLayout.setVisibility(View.VISIBLE);

			this.saveOnlyButton.setOnClickListener(clickListener);
			this.saveUploadButton.setOnClickListener(clickListener);
			this.matterGroup.setEnabled(true);


		} else {
			saveUploadLayout.setVisibility(View.GONE);
			this.saveOnlyButton.setOnClickListener(null);
			this.saveUploadButton.setOnClickListener(null);
			this.matterGroup.setEnabled(false);


		}
	}

	/**
	 * A slot with a local path opens the photo popup. An empty slot opens the picker only when
	 * viewType is at most 1, which includes the unset value -1.
	 */
	private void onPhotoClick(EDJPhotoView photoView) {
		if (photoView.photoData != null && !TextUtils.isEmpty(photoView.photoData.getPath())) {
			showUploadDialog(photoView);
		} else {
			if (viewType <= 1) //daily upload, can edit photo
			{
				showPhotoPicker(photoView);
			}
		}
	}

	/**
	 * 加载图片，或者重拍，或者删除图片
	 *
	 * @param photoView 照片
	 */
	private void showUploadDialog(EDJPhotoView photoView) {
		if (uploadDialog == null) {
			uploadDialog = new PhotoPopup(context);
		}
		// The popup gets mode 2 for view types above 1 and mode 1 otherwise.
		uploadDialog.show(photoView.photoData.getPath(), photoView.photoData.getTime(), photoView.photoData.getRemark(),
				viewType > 1 ?
						2
						: 1);
		uploadDialog.setCallback(new UploadCallback(this, photoView));
	}


	/**
	 * 提供点击操作的照片列表
	 *
	 * @param photoView 选择照片
	 */
	final void showPhotoPicker(EDJPhotoView photoView) {
		// Remembers the target slot before the picker opens, because fillPhoto writes into it
		// later. The chooser is created once and reset on later opens.
		this.currentPhoto = photoView;
		if (photoChooser == null) {
			photoChooser = new PhotoChooser(context);
		} else {
			photoChooser.reset();
		}
		photoChooser.setCallback(new PickerCallback(this));
	}


	/**
	 * Copies the item's URLs and remarks into the four slots, then converts it to a CompeteDetail
	 * for the full binding. A null item leaves the view unchanged.
	 */
	public void bindRecord(CompeteItem item) {
		if (item != null) {
			storePhoto.photoData.setUrlAndRemark(item.storeUrl, item.storeRemark);
			materialPhoto.photoData.setUrlAndRemark(item.materialUrl, item.materialRemark);
			barPhoto.photoData.setUrlAndRemark(item.barUrl, item.barRemark);
			tablePhoto.photoData.setUrlAndRemark(item.tableUrl, item.tableRemark);

			CompeteDetail detail = CompeteDetail.fromItem(item);
			bindDetail(detail);
		}
	}

	public void bindDetail(CompeteDetail detail) {
		if (detail == null) {
			// With no detail, the stored item for shopId is bound instead; if none is stored
			// either, bindRecord does nothing.
			CompeteItem item = CompeteManager.getInstance().getItem(shopId);
			bindRecord(item);
		} else {
			// 只有 url 没有本地路径时，由 url 得出本地路径
			if (!TextUtils.isEmpty(detail.storeUrl) && TextUtils.isEmpty(detail.storePath)) {
				detail.storePath = CompeteDetail.toLocalPath(detail.storeUrl);
			}
			if (!TextUtils.isEmpty(detail.materialUrl) && TextUtils.isEmpty(detail.materialPath)) {
				detail.materialPath = CompeteDetail.toLocalPath(detail.materialUrl);
			}
			if (!TextUtils.isEmpty(detail.barUrl) && TextUtils.isEmpty(detail.barPath)) {
				detail.barPath = CompeteDetail.toLocalPath(detail.barUrl);
			}
			if (!TextUtils.isEmpty(detail.tableUrl) && TextUtils.isEmpty(detail.tablePath)) {
				detail.tablePath = CompeteDetail.toLocalPath(detail.tableUrl);
			}

			storePhoto.photoData.setAddress(detail.storeAddress);
			materialPhoto.photoData.setAddress(detail.materialAddress);
			barPhoto.photoData.setAddress(detail.barAddress);
			tablePhoto.photoData.setAddress(detail.tableAddress);

			storePhoto.photoData.setUrl(detail.storeUrl);
			storePhoto.photoData.setPath(detail.storePath);
			materialPhoto.photoData.setUrl(detail.materialUrl);
			materialPhoto.photoData.setPath(detail.materialPath);
			barPhoto.photoData.setUrl(detail.barUrl);
			barPhoto.photoData.setPath(detail.barPath);
			tablePhoto.photoData.setUrl(detail.tableUrl);
			tablePhoto.photoData.setPath(detail.tablePath);

			storePhoto.photoData.setTime(detail.storeTime);
			materialPhoto.photoData.setTime(detail.materialTime);
			barPhoto.photoData.setTime(detail.barTime);
			tablePhoto.photoData.setTime(detail.tableTime);

			storePhoto.photoData.setTimestamp(detail.storeTimestamp);
			materialPhoto.photoData.setTimestamp(detail.materialTimestamp);
			barPhoto.photoData.setTimestamp(detail.barTimestamp);
			tablePhoto.photoData.setTimestamp(detail.tableTimestamp);

			storePhoto.photoData.setRemark(detail.storeRemark);
			materialPhoto.photoData.setRemark(detail.materialRemark);
			barPhoto.photoData.setRemark(detail.barRemark);
			tablePhoto.photoData.setRemark(detail.tableRemark);

			storePhoto.refreshPhoto();
			materialPhoto.refreshPhoto();
			barPhoto.refreshPhoto();
			tablePhoto.refreshPhoto();

			// In non-editable types, slots without a local path are hidden here, so a reviewed
			// record shows only its existing photos.
			updatePhotoVisibility();

			matterGroup.setMatters(detail.matters);

			// When viewType is above 1 and no matters exist, the material group, its divider and
			// its tip are hidden; otherwise all three are shown.
			if (viewType > 1 && (detail == null || detail.matters == null || detail.matters.size() == 0)) {
				//审核后，若是无物料，隐藏物料明细
				matterGroup.setVisibility(View.GONE);
				matterLine.setVisibility(View.GONE);
				matterTip.setVisibility(View.GONE);
			} else {
				matterGroup.setVisibility(View.VISIBLE);
				matterLine.setVisibility(View.VISIBLE);
				matterTip.setVisibility(View.VISIBLE);
			}
		}
	}

	private void updatePhotoVisibility() {
		if (viewType == 0 ||
				viewType == 1) {
			return;
		}

		// The check is on the local path, which bindDetail fills from the URL when only a URL is
		// present.
		if (TextUtils.isEmpty(storePhoto.photoData.getPath())) {
			storePhoto.setVisibility(View.GONE);
		} else {
			storePhoto.setVisibility(View.VISIBLE);
		}

		if (TextUtils.isEmpty(materialPhoto.photoData.getPath())) {
			materialPhoto.setVisibility(View.GONE);
		} else {
			materialPhoto.setVisibility(View.VISIBLE);
		}

		if (TextUtils.isEmpty(barPhoto.photoData.getPath())) {
			barPhoto.setVisibility(View.GONE);
		} else {
			barPhoto.setVisibility(View.VISIBLE);
		}

		if (TextUtils.isEmpty(tablePhoto.photoData.getPath())) {
			tablePhoto.setVisibility(View.GONE);
		} else {
			tablePhoto.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Returns true only when the save thread was started. The first matching tip wins, for
	 * example: upload is true, the store path is set and the material path is empty, and none of
	 * the material checks matches. The "门店图和回收物料图必传" tip is then shown and nothing is saved.
	 */
	public boolean save(FailedPromotionHelper helper, final boolean upload) {
		boolean b = false;
		if (item != null) {
			int count = 0;
			// Counts slots that have a URL, not a local path; the count is stored as photoCount.
			for (EDJPhotoView photo : photoViews) {
				if (!TextUtils.isEmpty(photo.photoData.getUrl())) {
					Log.d("photonum", "" + count);
					count++;
				}
			}

			if (count < 1 && (matterGroup.allMattersValid() || matterGroup.hasChosenMatter())) {
				TipUtil.showTip(context, "没有更改，不需要保存");
			} else if (upload && matterGroup.getVisibility() == View.VISIBLE && matterGroup.allMattersValid()) { //全部null，有可能物料组不可见
				TipUtil.showTip(context, "物料明细至少录入1条");
			} else if (upload && matterGroup.hasChosenMatter()) {
				TipUtil.showTip(context, "物料明细每条物料数量需大于0");
			} else if (upload && (TextUtils.isEmpty(storePhoto.photoData.getPath()) || TextUtils.isEmpty(materialPhoto.photoData.getPath()))) {
				TipUtil.showTip(context, "门店图和回收物料图必传");
			} else {
				final BaseActivity activity = (BaseActivity) context;
				if (activity != null) {
					activity.showProgress("正在保存...", false, false);
				}
				item.photoCount = count;
				item.mattersJson = matterGroup.getMattersJson();

				// Only type 1 stamps the save time and copies the failed-promotion helper's id and
				// note; a null helper leaves those fields as they were.
				if (viewType == 1) {
					//uploadHelper
					item.saveTime = System.currentTimeMillis();
					item.uploadState = 0;
					if (helper != null) {
						item.helperId = helper.id;
						item.helperNote = helper.note;
					}
				}

				item.uploadState = 0;
				item.syncState = 0;
				// The shop id and name are written last, so the item is keyed to the shop set on
				// this view before the background save runs.
				item.id = shopId;
				item.shopName = shopName;

				new Thread(new SaveTask(this, activity, upload)).start();
				b = true;
			}
		}
		return b;
	}

	public void restoreState(Bundle savedInstanceState) {
		if (savedInstanceState == null) {
			Log.e("competeCallback", "onReadInstanceState null");
		} else {
			Log.e("competeCallback", "onReadInstanceState");
			// The view type is restored without calling initView, and photos are restored only
			// when photoViews already holds the slots, that is, after setViewType has run.
			this.viewType = savedInstanceState.getInt("createViewType", -1);

			this.shopId = savedInstanceState.getInt("shopId", 0);
			this.shopName = savedInstanceState.getString("shopName");

			if (photoViews != null && photoViews.size() > 0) {
				int size = photoViews.size();

				for (int i = 0; i < size; i++) {
					PhotoData data = (PhotoData) savedInstanceState.getSerializable("dataItem" + i);
					// Only entries with a local path are restored, matching saveState, which
					// writes only those.
					if (data != null && !TextUtils.isEmpty(data.getPath())) {
						photoViews.get(i).setPhotoData(data);
					}
				}
			}

			// -1 means no scroll position was saved, and restoreScroll then does nothing.
			scrollX = savedInstanceState.getInt("scrollViewX", -1);
			scrollY = savedInstanceState.getInt("scrollViewY", -1);
		}
	}

	public void saveState(Bundle savedInstanceState) {

		if (savedInstanceState == null) {
			Log.e("competeCallback", "onSaveInstanceState null");
		} else {
			Log.e("competeCallback", "onSaveInstanceState");
			savedInstanceState.putInt("createViewType", this.viewType);

			savedInstanceState.putInt("shopId", this.shopId);
			savedInstanceState.putString("shopName", this.shopName);

			if (photoViews != null) {
				int size = photoViews.size();

				for (int i = 0; i < size; i++) {
					EDJPhotoView itemPhoto = photoViews.get(i);
					if (itemPhoto != null && itemPhoto.photoData != null && !TextUtils.isEmpty(itemPhoto.photoData.getPath())) {
						savedInstanceState.putSerializable("dataItem" + i, itemPhoto.photoData);
					}
				}
			}

			savedInstanceState.putInt("scrollViewX", scrollX);
			savedInstanceState.putInt("scrollViewY", scrollY);
		}
	}

	public void restoreScroll() {
		// scrollY -1 is the unset marker from the field default or restoreState; a real position
		// reaches here after saveScroll.
		if (scrollY != -1) {
			this.scrollView.smoothScrollTo(scrollX, scrollY);
		}
	}

	public void saveScroll() {
		scrollX = this.scrollView.getScrollX();
		scrollY = this.scrollView.getScrollY();
	}

	/**
	 * photo list
	 */
	@ViewMapping(R.id.compete_photo_store)
	EDJPhotoView storePhoto;
	@ViewMapping(R.id.compete_photo_material)
	EDJPhotoView materialPhoto;
	@ViewMapping(R.id.compete_photo_bar)
	EDJPhotoView barPhoto;
	@ViewMapping(R.id.compete_photo_table)
	EDJPhotoView tablePhoto;

	@ViewMapping(R.id.view_matter_group)
	private EDJMatterViewGroup matterGroup;

	@ViewMapping(R.id.line_view_matter_group)
	private View matterLine;
	@ViewMapping(R.id.txt_tip_matterlist)
	private TextView matterTip;

	@ViewMapping(R.id.ll_save_upload)
	private LinearLayout saveUploadLayout;
	@ViewMapping(R.id.btn_save_only)
	private Button saveOnlyButton;
	@ViewMapping(R.id.btn_save_upload)
	private Button saveUploadButton;

	@ViewMapping(R.id.view_scrollview)
	private ScrollView scrollView;

	private EDJPhotoView currentPhoto; //当前修改照片

	private List<EDJPhotoView> photoViews = new ArrayList<EDJPhotoView>();

	/**
	 * 视图类型
	 */
	int viewType = -1;

	private int shopId;
	private String shopName;

	PhotoChooser photoChooser;

	private PhotoPopup uploadDialog;

	CompeteItem item;

	/**
	 * One listener serves all four photo slots and both save buttons.
	 */
	View.OnClickListener clickListener = new PhotoClickListener(this);

	File photoFile;
	/**
	 * Not read anywhere in this class.
	 */
	String photoPath;
	/**
	 * 滚动到指定位置
	 */
	private int scrollX = -1;
	private int scrollY = -1;

	Context context;

}
