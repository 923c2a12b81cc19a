/*
 * Runs the form for creating or editing a shop promotion record: shop name, phone, address,
 * remark, shop type, a new-or-not choice and five photo slots. The host calls setCreateViewType,
 * setPromotionIndex, setLocateAddress and setCreatId before the view is built, because
 * onCreateView reads those fields. In mode 1, onCreateView loads the stored record and fills the
 * form. Typing a name asks the server for nearby shop recommendations, and picking one fills the
 * other fields. Photo slots open a camera/album chooser or a detail dialog, and the results come
 * back through onActivityResult. savePromotion copies the form into promotionBaseModel and
 * finishes the save on a background thread.
 */
package cn.obbetor.market.promotion.activity.createPromotion;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.obbetor.android.common.network.ApiArrayRequest;
import cn.obbetor.android.common.network.ApiJsonRequest;
import cn.obbetor.android.common.network.ApiRequest.ApiRequestListener;
import cn.obbetor.android.common.network.EDJApiError;
import cn.obbetor.android.common.network.EDJError;
import cn.obbetor.market.promotion.R;
import cn.obbetor.market.promotion.activity.adapter.RecommendProAdapter;
import cn.obbetor.market.promotion.activity.promotionInfo.PromotionInfoActivity;
import cn.obbetor.market.promotion.app.AppInfo;
import cn.obbetor.market.promotion.app.CustomerAppProxy;
import cn.obbetor.market.promotion.app.EDJApp;
import cn.obbetor.market.promotion.base.BaseActivity;
import cn.obbetor.market.promotion.database.EDJDataBaseHelper;
import cn.obbetor.market.promotion.database.PromotionBaseModel;
import cn.obbetor.market.promotion.location.Address;
import cn.obbetor.market.promotion.location.LocationManager;
import cn.obbetor.market.promotion.network.UploadImageManager;
import cn.obbetor.market.promotion.network.UploadImageManager.UploadManagerListener;
import cn.obbetor.market.promotion.network.UploadStatus;
import cn.obbetor.market.promotion.network.api.PromoteDetail;
import cn.obbetor.market.promotion.network.api.PromoteRecommendInfo;
import cn.obbetor.market.promotion.network.api.PromoteTypeInfo;
import cn.obbetor.market.promotion.network.api.RequestFactory;
import cn.obbetor.market.promotion.utils.FileUtils;
import cn.obbetor.market.promotion.utils.ImageUtils;
import cn.obbetor.market.promotion.utils.Logger;
import cn.obbetor.market.promotion.utils.ViewUtils;
import cn.obbetor.market.promotion.view.EDJPhotoItemView;
import cn.obbetor.market.promotion.ui.view.EditTextWithDel;
import cn.obbetor.market.promotion.view.PhotoDetailDialog;
import cn.obbetor.market.promotion.view.PhotoDetailDialog.PhotoDetailListener;
import cn.obbetor.market.promotion.view.SelectDialog;
import cn.obbetor.market.promotion.view.SelectPhotoDialog;
import cn.obbetor.market.promotion.view.SelectPhotoDialog.SelectPhotoListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CreatePromotionFragment extends Fragment implements OnClickListener, TextWatcher, OnItemClickListener {

    /**
     * Request code for the camera intent. onActivityResult matches it and then reads the captured
     * image from the file field, not from the returned Intent.
     */
    public static final int            PHOTO_SHOT_REQUEST_CODE  = 1;
    /**
     * Request code for the gallery pick. It only has to differ from PHOTO_SHOT_REQUEST_CODE so
     * onActivityResult can tell the two results apart.
     */
    public static final int            ALBUM_REQUEST_CODE       = 0x79;
    /**
     * Length cap for both the name and the telephone fields, applied through
     * setNoSpaceLengthFilter in onCreateView.
     */
    private final       int            maxLength                = 50;
    private final       int            maxAddressLength         = 200;                                         // 地址最大长度
    private final       int            maxRemarkLength          = 100;                                         // 推广活动简介最大长度
    /**
     * savePromotion refuses to save while fewer than this many slots hold a photoUrl. The warning
     * toast states the number 3 as separate literal text.
     */
    private final       int            minPhotos                = 3;
    /**
     * Replaced with a new dialog each time a slot that already has a large photo URL is tapped.
     */
    public              PhotoDetailDialog photoDetailDialog;
    private             ImageView        btn_selecttype;
    /**
     * Timestamp-based name of the file handed to the camera by the latest startTakePhoto call.
     */
    private             String           fileName;
    private             EditTextWithDel  editText_name, editText_telephone, editText_address, editText_remark;
    private             TextView         textView_type, textView_new_or_not;
    private             ListView         listView_name;
    private             RecommendProAdapter recommendProAdapter;
    private             long             mCreatTime;
    private             RelativeLayout   layout_creat_bg;
    private EDJPhotoItemView promotion_photo_store, promotion_photo_bar, promotion_photo_table, promotion_photo_kt,
        promotion_photo_other;
    private             Button           btn_saveandupload, btn_saveOnly;
    private  LinearLayout layout_select_type;
    /**
     * Location used when saving a new record. The host sets it, and onCreateView substitutes an
     * empty Address if it is null, so the save buttons and showViewWithData can read it without a
     * null check. showViewWithData overwrites its coordinates.
     */
    private  Address      locateAddress;
    /**
     * Key passed to getWaitingUploadPromotion when createViewType is 1.
     */
    private  String       promotionIndex;
    private  LinearLayout layout_type, layout_new_or_not;
    /**
     * Mode chosen by the host. 1 edits a stored record. 3 gives a gray background and reports a
     * status change to the server after saving. 0 lets every name edit request recommendations.
     * Other values act as a new record with the green background.
     */
    private  int          createViewType;
    private  LinearLayout layouy_new_select_type;
    /**
     * Server id of the promotion. It is used only in mode 3, for the status request and the
     * handler message.
     */
    private  int          id;
    /**
     * The single record instance that every save writes into. It is loaded from the database in
     * mode 1 and created empty otherwise.
     */
    private  PromotionBaseModel promotionBaseModel;
    /**
     * Shop type id and new-or-not index picked in the UI. savePromotion does not read these; it
     * derives type and creatType from the displayed texts instead.
     */
    private  int      mType, mCreatType;
    private  TextView type_1, type_2, type_3, type_4;
    private  TextView new_or_not_1, new_or_not_2;
    /**
     * The five photo slots in order: store, bar, table, kt, other. savePromotion counts the filled
     * slots in this list.
     */
    private  List<EDJPhotoItemView>     photoArray = new ArrayList<EDJPhotoItemView>();
    /**
     * The slot that receives the next camera or album result. gotoSelectPhoto sets it.
     */
    private  EDJPhotoItemView           selectedPhotoView;
    /**
     * Copy of the last non-empty recommendation response. onItemClick indexes it by list position,
     * so it must stay in the same order as the adapter's data.
     */
    private  ArrayList<PromoteRecommendInfo> recommendData = new ArrayList<PromoteRecommendInfo>();
    /**
     * Stays true until showViewWithData finishes. While it is true and the mode is not 0, name
     * edits do not request recommendations, so filling the form in code does not trigger a lookup.
     */
    private  boolean                    isStart    = true;
    /** 拍照 */
    public   File                       file;
    /**
     * Created in gotoSelectPhoto. updatePhotoViewAfterSelect dismisses it without a null check, so
     * a photo result only works after gotoSelectPhoto has run.
     */
    public   SelectPhotoDialog          mSelectPhotoDialog;

    public CreatePromotionFragment() {
        super();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    public void setPromotionIndex(String index) {
        promotionIndex = index;
    }

    public void setLocateAddress(Address address) {
        locateAddress = address;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates without attaching to the container; the fragment framework attaches the
        // returned view.
        View view = inflater.inflate(R.layout.view_promotion_create, null);
        // Ensures the save buttons and showViewWithData always have an Address to read, even when
        // the host never called setLocateAddress.
        if (locateAddress == null) {
            locateAddress = new Address();
        }
        // Mode 1 reloads the stored record and restores its coordinates into locateAddress, so a
        // later save keeps the original location.
        if (createViewType == 1) {
            promotionBaseModel = EDJDataBaseHelper.getInstance().getWaitingUploadPromotion(promotionIndex);
            locateAddress.setLng(promotionBaseModel.locationLng);
            locateAddress.setLat(promotionBaseModel.locationLat);
        } else {
            promotionBaseModel = new PromotionBaseModel();
        }
        // Records the time the view was built.
        mCreatTime = System.currentTimeMillis();

        editText_name = (EditTextWithDel) view.findViewById(R.id.create_name_text);
        // The name field alone gets this fragment as text watcher, so only name edits drive
        // recommendation lookups in onTextChanged.
        editText_name.setNoSpaceLengthFilter(true, maxLength);
        editText_name.addTextChangedListener(this);

        editText_telephone = (EditTextWithDel) view.findViewById(R.id.create_phone_text);
        editText_telephone.setNoSpaceLengthFilter(true, maxLength);
        editText_address = (EditTextWithDel) view.findViewById(R.id.create_address_text);
        editText_address.setNoSpaceLengthFilter(true, maxAddressLength);
        editText_remark = (EditTextWithDel) view.findViewById(R.id.create_promotion_remark);
        editText_remark.setNoSpaceLengthFilter(true, maxRemarkLength);
        textView_type = (TextView) view.findViewById(R.id.create_type_textview);

        textView_new_or_not = (TextView) view.findViewById(R.id.create_new_textview);
        listView_name = (ListView) view.findViewById(R.id.create_name_list);
        listView_name.setOnItemClickListener(this);
        recommendProAdapter = new RecommendProAdapter(getActivity());
        listView_name.setAdapter(recommendProAdapter);
        layout_creat_bg = (RelativeLayout) view.findViewById(R.id.rl_creat_view_bg);

        btn_selecttype = (ImageView) view.findViewById(R.id.create_type_button);
        layout_type = (LinearLayout) view.findViewById(R.id.create_type_layout);
        layout_new_or_not = (LinearLayout) view.findViewById(R.id.create_new_layout);
        layout_type.setOnClickListener(this);
        layout_new_or_not.setOnClickListener(this);
        layout_select_type = (LinearLayout) view.findViewById(R.id.layout_select_type);
        layouy_new_select_type = (LinearLayout) view.findViewById(R.id.layout_new_select_type);
        new_or_not_1 = (TextView) view.findViewById(R.id.create_new_1);
        new_or_not_2 = (TextView) view.findViewById(R.id.create_new_2);

        new_or_not_1.setOnClickListener(this);
        new_or_not_2.setOnClickListener(this);

        btn_saveandupload = (Button) view.findViewById(R.id.btn_save_upload);
        btn_saveOnly = (Button) view.findViewById(R.id.btn_save_only);
        // A record that is uploading cannot be saved and uploaded again from this screen; only the
        // save-only button stays active.
        if (promotionBaseModel.status == UploadStatus.DOING_UPLOAD_STATUS) {
            btn_saveandupload.setEnabled(false);
        } else {
            btn_saveandupload.setEnabled(true);
        }
        btn_saveandupload.setOnClickListener(this);
        btn_saveOnly.setOnClickListener(this);
        promotion_photo_store = (EDJPhotoItemView) view.findViewById(R.id.promotion_photo_store);
        promotion_photo_store.setOnClickListener(this);
        // Each slot is appended in a fixed order. photoArray is only counted, so the order matters
        // only for reading this code.
        photoArray.add(promotion_photo_store);
        promotion_photo_bar = (EDJPhotoItemView) view.findViewById(R.id.promotion_photo_bar);
        promotion_photo_bar.setOnClickListener(this);
        photoArray.add(promotion_photo_bar);
        promotion_photo_table = (EDJPhotoItemView) view.findViewById(R.id.promotion_photo_table);
        promotion_photo_table.setOnClickListener(this);
        photoArray.add(promotion_photo_table);
        promotion_photo_kt = (EDJPhotoItemView) view.findViewById(R.id.promotion_photo_kt);
        promotion_photo_kt.setOnClickListener(this);
        photoArray.add(promotion_photo_kt);
        promotion_photo_other = (EDJPhotoItemView) view.findViewById(R.id.promotion_photo_other);
        promotion_photo_other.setOnClickListener(this);
        photoArray.add(promotion_photo_other);
        // Mode 3 uses the gray background; every other mode uses the green one.
        if (createViewType == 3) {
            layout_creat_bg.setBackgroundDrawable(getResources().getDrawable(R.drawable.gray_bg));
        } else {
            layout_creat_bg.setBackgroundDrawable(getResources().getDrawable(R.drawable.green));
        }
        // The form is filled here only in mode 1. In other modes the host may fill it later
        // through showViewWithData.
        if (promotionBaseModel != null && createViewType == 1) {
            showView(promotionBaseModel);
        }
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles a gallery result only when the user confirmed it and the Intent carries data; a
        // cancelled pick changes nothing.
        if (requestCode == ALBUM_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                // A gallery pick returns a content Uri; a picture whose file the provider does not
                // name is left out.
                String picturePath = ImageUtils.getPicturePath(getActivity().getContentResolver(), data.getData());
                if (picturePath != null) {
                    updatePhotoViewAfterSelect(picturePath);
                }

            }
        } else if (requestCode == PHOTO_SHOT_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            // The camera wrote into the file prepared by startTakePhoto, so the result Intent is
            // not consulted. The media scan makes the new picture visible to the gallery.
            if (file != null && file.exists()) {
                Logger.d("PHOTO", "take photo success " + file);
                updatePhotoViewAfterSelect(file.getAbsolutePath());
                MediaScannerConnection.scanFile(getActivity(), new String[] { file.getAbsolutePath() }, null, null);
            }

        }

    }

    public void setCreateViewType(int i) {
        createViewType = i;
    }

    public void setCreatId(int id) {
        this.id = id;
    }

    /**
     * Sends the typed name with locateAddress's longitude and latitude as strings, or "0" and "0"
     * when locateAddress is null. A non-empty response shows the list and replaces recommendData.
     * An empty response hides the list. A failed request is ignored, and the list keeps its last
     * state.
     */
    private void requestRecommendPro(String name) {
        ApiArrayRequest<PromoteRecommendInfo> request;
        if (locateAddress != null) {
            request = RequestFactory.creatRecomonProRequest(name, "" + locateAddress.getLng(), ""
                + locateAddress.getLat());
        } else {
            request = RequestFactory.creatRecomonProRequest(name, "0", "0");
        }
        request.setListener(new ApiRequestListener<ArrayList<PromoteRecommendInfo>>() {

            @Override
            public void onRequestSuccess(ArrayList<PromoteRecommendInfo> response) {
                if (response.size() > 0) {
                    listView_name.setVisibility(View.VISIBLE);
                    recommendProAdapter.setDataAndRefresh(response);
                    // Clearing before addAll keeps recommendData the same size and order as the
                    // adapter, so a tapped position maps to the same item.
                    recommendData.clear();
                    recommendData.addAll(response);
                } else {
                    listView_name.setVisibility(View.GONE);
                }
            }

            @Override
            public void onRequestError(EDJError error) {

            }
        });
        // Every qualifying keystroke enqueues its own request through the shared network manager.
        CustomerAppProxy.getProxy().getNetworkManager().enqueueRequest(request);

    }

    @Override
    public void onClick(View v) {
        // A fallback TextView so setCreatType always receives a TextView. Only the two create_new
        // options actually use its text.
        TextView textView = new TextView(getActivity());
        if (v instanceof TextView) {
            textView = (TextView) v;
        }
        switch (v.getId()) {
            // 照片
            case R.id.promotion_photo_store:
                ((EDJPhotoItemView) v).dataItem.setPhotoTitle(getActivity().getString(R.string.photo_store));
                // Each photo case first stores the slot's label as its photo title, so the detail
                // dialog opened by gotoPhoto can show it.
                gotoPhoto((EDJPhotoItemView) v);
                break;
            case R.id.promotion_photo_bar:
                ((EDJPhotoItemView) v).dataItem.setPhotoTitle(getActivity().getString(R.string.photo_bar));
                gotoPhoto((EDJPhotoItemView) v);
                break;
            case R.id.promotion_photo_table:
                ((EDJPhotoItemView) v).dataItem.setPhotoTitle(getActivity().getString(R.string.photo_table));
                gotoPhoto((EDJPhotoItemView) v);
                break;
            case R.id.promotion_photo_kt:
                ((EDJPhotoItemView) v).dataItem.setPhotoTitle(getActivity().getString(R.string.photo_kt));
                gotoPhoto((EDJPhotoItemView) v);
                break;
            case R.id.promotion_photo_other:
                ((EDJPhotoItemView) v).dataItem.setPhotoTitle(getActivity().getString(R.string.photo_others));
                gotoPhoto((EDJPhotoItemView) v);
                break;
            // 列表
            case R.id.create_name_text:
                // This case has no break, so after hiding both panels it falls through and also
                // runs the shop-type case below.
                hideList();
            case R.id.create_type_layout:
                // With no shop types cached, it shows the loading overlay and fetches the list;
                // the user must tap again after the success toast. With types cached, it rebuilds
                // the rows and toggles the panel.
                if (AppInfo.promteTypeList.size() <= 0) {
                    ((BaseActivity) getActivity()).showLoadingBack();
                    getNetType();
                } else {
                    // The rows are rebuilt on every open, so a refreshed AppInfo.promteTypeList
                    // shows up without extra work.
                    getData(layout_select_type, AppInfo.promteTypeList);
                    if (layout_select_type.getVisibility() == View.VISIBLE) {
                        hideSelectTypeView();
                    } else {
                        showSelectTypeView();
                    }
                }
                break;
            // Toggles the new-or-not panel. showNewTypeView also closes the shop-type panel, so at
            // most one panel is open.
            case R.id.create_new_layout:
                if (layouy_new_select_type.getVisibility() == View.VISIBLE) {
                    hideNewSelectView();
                } else {
                    showNewTypeView();
                }
                break;
            case R.id.create_new_1:
                // Index 0 goes with the first option's label and 1 with the second;
                // getNewOrNotType maps these labels back to 0 and 1.
                setCreatType(0, textView);
                break;
            case R.id.create_new_2:
                setCreatType(1, textView);
                break;
            case R.id.btn_save_only:
                Log.e("locateAddress", locateAddress.getLat() + ":" + locateAddress.getLng());
                // The location dialog appears only when the address is not normal, the host is a
                // CreateActivity and its getCount is below 3. A non-CreateActivity host, or
                // getCount of 3 or more, skips the dialog and saves with whatever location is
                // held.
                if (!locateAddress.isNormalAddress()
                    && (getActivity() instanceof CreateActivity)
                    && ((CreateActivity) getActivity()).getCount < 3) {
                    // The negative button only closes the dialog. The positive button asks the
                    // host to locate with false, matching this button's save-without-upload.
                    final SelectDialog dialog = new SelectDialog(getActivity());
                    dialog.showTitleWithMessage("未获取到商户位置", "请点击获取位置");
                    dialog.setNegativeButton(getResources().getString(R.string.common_cancle),
                        new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                    dialog.setPositiveButton(getResources().getString(R.string.commom_affirm), new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (getActivity() instanceof CreateActivity) {
                                ((CreateActivity) getActivity()).startLocate(false);
                            }
                            dialog.dismiss();
                        }
                    });
                } else {
                    // Saves locally without uploading. With no location, this branch still runs
                    // when the host is not a CreateActivity or its getCount has reached 3.
                    savePromotion(locateAddress, false);
                }
                break;
            case R.id.btn_save_upload:

                // Same location check as the save-only button. Here the dialog's positive button
                // passes true to startLocate, matching save-and-upload.
                if (!locateAddress.isNormalAddress()
                    && (getActivity() instanceof CreateActivity)
                    && ((CreateActivity) getActivity()).getCount < 3) {
                    final SelectDialog dialog = new SelectDialog(getActivity());
                    dialog.showTitleWithMessage("未获取到商户位置", "请点击获取位置");
                    dialog.setNegativeButton(getResources().getString(R.string.common_cancle),
                        new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                    dialog.setPositiveButton(getResources().getString(R.string.commom_affirm), new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (getActivity() instanceof CreateActivity) {
                                ((CreateActivity) getActivity()).startLocate(true);
                            }
                            dialog.dismiss();
                        }
                    });
                } else {
                    // Saves and then uploads, if savePromotion finds the record complete and at
                    // least three photos present.
                    savePromotion(locateAddress, true);
                }
                break;
        }
    }

    /**
     * A slot with a non-empty large photo URL already has a picture, so it opens the detail
     * dialog. An empty slot opens the camera/album chooser.
     */
    private void gotoPhoto(EDJPhotoItemView v) {
        if (v.dataItem.getPhotoUrl_large() != null && !TextUtils.isEmpty(v.dataItem.getPhotoUrl_large())) {
            gotoPhotoDetail(v);
        } else {
            gotoSelectPhoto(v);
        }
    }

    /**
     * Linear search of the cached types by id. Returns "" when no id matches or the list is empty,
     * so the type text then shows blank.
     */
    private String getTypeNameWithType(int type) {
        for (PromoteTypeInfo temp : AppInfo.promteTypeList) {
            if (temp.id == type) {
                return temp.typeName;
            }
        }
        return "";
    }

    // listview的onItemClick方法实现方式
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The text watcher is removed around setText, so filling the name from a recommendation
        // does not start another lookup and reopen the list.
        listView_name.setVisibility(View.GONE);
        PromoteRecommendInfo recommendInfo = recommendData.get(position);
        editText_name.removeTextChangedListener(this);
        editText_name.setText(recommendInfo.shopName);
        editText_name.addTextChangedListener(this);
        // Null recommendation fields leave whatever the user already typed in phone and address.
        if (recommendInfo.tel != null) {

            editText_telephone.setText(recommendInfo.tel);
        }
        if (recommendInfo.address != null) {
            editText_address.setText(recommendInfo.address);
        }
        // A recommendation type of -1 keeps the current type choice; any other value sets both
        // mType and the shown name.
        if (-1 != recommendInfo.type) {
            mType = recommendInfo.type;
            textView_type.setText(getTypeNameWithType(recommendInfo.type));
        }
    }

    /**
     * Called from the rows built in getData. It stores the type id, copies the row's text into the
     * type field and closes the panel.
     */
    private void setShopType(int i, TextView textView) {
        mType = i;
        textView_type.setText(textView.getText());
        hideSelectTypeView();
    }

    private void setCreatType(int i, TextView textView) {
        mCreatType = i;
        textView_new_or_not.setText(textView.getText());
        hideNewSelectView();
    }

    /**
     * Remembers the tapped slot so the later camera or album result lands in it. The dialog routes
     * to startTakePhoto or startSelectPhotoFromAlbum; cancel only dismisses it.
     */
    private void gotoSelectPhoto(final EDJPhotoItemView photoItemView) {
        selectedPhotoView = photoItemView;
        mSelectPhotoDialog = new SelectPhotoDialog(getActivity());
        mSelectPhotoDialog.setListener(new SelectPhotoListener() {

            @Override
            public void cancelSelect() {
                mSelectPhotoDialog.dismiss();
            }

            @Override
            public void selectTakePhoto() {
                startTakePhoto();
            }

            @Override
            public void selectFromAlbum() {
                startSelectPhotoFromAlbum();
            }
        });

    }

    /**
     * Shows the slot's stored large URL, time, address and title, plus the mode. Retake reopens
     * the chooser for the same slot; delete clears the slot through setPhotoInfo(null).
     */
    private void gotoPhotoDetail(final EDJPhotoItemView photoItemView) {

        photoDetailDialog = new PhotoDetailDialog(getActivity(), photoItemView.dataItem.getPhotoUrl_large(),
            photoItemView.dataItem.getPhotoTime(), photoItemView.dataItem.getPhotoAddress(),
            photoItemView.dataItem.getPhotoTitle(), createViewType);
        photoDetailDialog.setListener(new PhotoDetailListener() {

            @Override
            public void retakePhoto() {
                gotoSelectPhoto(photoItemView);
            }

            @Override
            public void deletePhoto() {
                photoItemView.setPhotoInfo(null);
            }
        });

    }

    /**
     * The remark field is hidden while the type panel is open, and hideSelectTypeView restores it.
     * The new-or-not panel is closed so only one panel shows.
     */
    private void showSelectTypeView() {
        editText_remark.setVisibility(View.GONE);
        layout_select_type.setVisibility(View.VISIBLE);
        // Scales only vertically, from 0.1 to full height, pivoting on the view's top edge at
        // mid-width. The list grows downward over 300 ms.
        Animation animation = new ScaleAnimation(1, 1, 0.1f, 1, Animation.RELATIVE_TO_SELF, 0.5f,
            Animation.RELATIVE_TO_SELF, 0);
        animation.setDuration(300);
        layout_select_type.startAnimation(animation);
        layouy_new_select_type.setVisibility(View.GONE);

    }

    /**
     * Mirror of showSelectTypeView for the new-or-not panel, with the same 300 ms grow-down
     * animation.
     */
    private void showNewTypeView() {
        layouy_new_select_type.setVisibility(View.VISIBLE);
        Animation animation = new ScaleAnimation(1, 1, 0.1f, 1, Animation.RELATIVE_TO_SELF, 0.5f,
            Animation.RELATIVE_TO_SELF, 0);
        animation.setDuration(300);
        layouy_new_select_type.startAnimation(animation);
        layout_select_type.setVisibility(View.GONE);
        editText_remark.setVisibility(View.GONE);

    }

    /**
     * Closing the type panel always brings the remark field back.
     */
    private void hideSelectTypeView() {
        layout_select_type.setVisibility(View.GONE);
        editText_remark.setVisibility(View.VISIBLE);
    }

    /**
     * Closes both panels but leaves the remark field's visibility as it was.
     */
    public void hideList() {
        layout_select_type.setVisibility(View.GONE);
        layouy_new_select_type.setVisibility(View.GONE);
    }

    public void hideNameList() {
        listView_name.setVisibility(View.GONE);
    }

    private void hideNewSelectView() {
        layouy_new_select_type.setVisibility(View.GONE);
        editText_remark.setVisibility(View.VISIBLE);
    }

    /**
     * Returns true once the background save has been started and false when too few photos exist.
     * Whether the later database write or upload succeeds is not reflected in the return value.
     */
    public boolean savePromotion(final Address address, final boolean isUpload) {
        boolean saved = false;
        // Outside mode 1 the record gets a fresh index (the current time in milliseconds as a
        // decimal string) and creation time. Mode 1 keeps its stored index, creation time and
        // coordinates.
        if (createViewType != 1) {
            promotionBaseModel.index = "" + System.currentTimeMillis();
            promotionBaseModel.createTime = System.currentTimeMillis();
            promotionBaseModel.status = UploadStatus.UN_UPLOAD_STATUS;
            // A null address leaves the record's previous coordinates in place.
            if (address != null) {
                promotionBaseModel.locationLat = address.getLat();
                promotionBaseModel.locationLng = address.getLng();
            }
        }

        promotionBaseModel.name = editText_name.getText().toString();
        promotionBaseModel.telephone = editText_telephone.getText().toString();
        promotionBaseModel.address = editText_address.getText().toString();
        promotionBaseModel.remark = editText_remark.getText().toString();
        if (!TextUtils.isEmpty(textView_type.getText().toString())) {
            // The type id is looked up from the displayed name, not from mType. A name missing
            // from AppInfo.promteTypeList maps to 0, and an empty text leaves the record's type
            // unchanged.
            promotionBaseModel.type = getTypeWithTypeName(textView_type.getText().toString().trim());
        }
        if (!TextUtils.isEmpty(textView_new_or_not.getText().toString())) {
            // The choice is parsed back from the label text. Any non-empty text that does not
            // contain the first option's label becomes 1.
            promotionBaseModel.creatType = getNewOrNotType(textView_new_or_not.getText().toString().trim());
        }
        // isSuitUpload decides the saved state. A suitable record is not uploaded and offers the
        // upload; anything else is incomplete and offers the edit. The check runs again after the
        // photo fields are filled.
        boolean uploadStatus = PromotionBaseModel.isSuitUpload(promotionBaseModel);
        if (uploadStatus) {
            promotionBaseModel.status = UploadStatus.UN_UPLOAD_STATUS;
            promotionBaseModel.watingType = UploadStatus.OPERATION_UPLOAD;
        } else {
            promotionBaseModel.status = UploadStatus.EDIT_UPLOAD_STATUS;
            promotionBaseModel.watingType = UploadStatus.OPERATION_EDIT;
        }
        // Counts slots whose small photoUrl is non-empty. For example, with store, bar and other
        // filled the count is 3 and the save proceeds; with only store and bar it stops at the
        // toast.
        int photonums = 0;
        for (EDJPhotoItemView itemView : photoArray) {
            if (!TextUtils.isEmpty(itemView.dataItem.getPhotoUrl())) {
                Log.d("photonum", "" + photonums);
                photonums++;
            }
        }
        if (photonums < minPhotos) {
            AppInfo.showToast(getActivity(), "照片数量最少为3张");
        } else {
            // A loading dialog covers the screen until one of the completion paths on the
            // background thread hides it.
            BaseActivity baseActivity = (BaseActivity) getActivity();
            if (baseActivity != null) {
                baseActivity.showLoadingDialog("正在保存...", false, false);
            }

            // The photo fields and the database write run off the UI thread. For each slot, a
            // stored path that differs from the slot's current one has its file deleted before the
            // new path is written, so replaced or cleared photos leave no orphan files. Example:
            // stored a.jpg, slot now b.jpg, so a.jpg is deleted; stored equals current, so nothing
            // is deleted.
            new Thread(new Runnable() {

                @Override
                public void run() {
                    if (promotionBaseModel.storePhotoUrl != null
                        && !promotionBaseModel.storePhotoUrl.equals(promotion_photo_store.dataItem.getPhotoUrl())) {
                        Log.e("storePhotoUrl", "in " + promotionBaseModel.storePhotoUrl);
                        FileUtils.deleteFile(promotionBaseModel.storePhotoUrl);
                    }
                    // 门头照片
                    promotionBaseModel.storePhotoUrl = promotion_photo_store.dataItem.getPhotoUrl();
                    // The large URL, location text, time and coordinates are copied for each slot,
                    // together with its small path.
                    promotionBaseModel.storePhotoUrlLarge = promotion_photo_store.dataItem.getPhotoUrl_large();
                    promotionBaseModel.storePhotoLocation = promotion_photo_store.dataItem.getPhotoAddress();
                    promotionBaseModel.storePhotoTime = promotion_photo_store.dataItem.getPhotoTime();
                    promotionBaseModel.storePhotoLat = promotion_photo_store.dataItem.getLat();
                    promotionBaseModel.storePhotoLong = promotion_photo_store.dataItem.getLng();
                    // 酒水照片
                    if (promotionBaseModel.barPhotoUrl != null
                        && !promotionBaseModel.barPhotoUrl.equals(promotion_photo_bar.dataItem.getPhotoUrl())) {
                        FileUtils.deleteFile(promotionBaseModel.barPhotoUrl);
                    }
                    promotionBaseModel.barPhotoUrl = promotion_photo_bar.dataItem.getPhotoUrl();
                    promotionBaseModel.barPhotoUrlLarge = promotion_photo_bar.dataItem.getPhotoUrl_large();
                    promotionBaseModel.barPhotoLocation = promotion_photo_bar.dataItem.getPhotoAddress();
                    promotionBaseModel.barPhotoTime = promotion_photo_bar.dataItem.getPhotoTime();
                    promotionBaseModel.barPhotoLat = promotion_photo_bar.dataItem.getLat();
                    promotionBaseModel.barPhotoLong = promotion_photo_bar.dataItem.getLng();
                    // 餐桌照片
                    if (promotionBaseModel.tablePhotoUrl != null
                        && !promotionBaseModel.tablePhotoUrl.equals(promotion_photo_table.dataItem.getPhotoUrl())) {
                        FileUtils.deleteFile(promotionBaseModel.tablePhotoUrl);
                    }
                    promotionBaseModel.tablePhotoUrl = promotion_photo_table.dataItem.getPhotoUrl();
                    promotionBaseModel.tablePhotoUrlLarge = promotion_photo_table.dataItem.getPhotoUrl_large();
                    promotionBaseModel.tablePhotoLocation = promotion_photo_table.dataItem.getPhotoAddress();
                    promotionBaseModel.tablePhotoTime = promotion_photo_table.dataItem.getPhotoTime();
                    promotionBaseModel.tablePhotoLat = promotion_photo_table.dataItem.getLat();
                    promotionBaseModel.tablePhotoLong = promotion_photo_table.dataItem.getLng();
                    // Same replace-and-delete rule as the slots above, for the kt slot.
                    if (promotionBaseModel.ktPhotoUrl != null && !promotionBaseModel.ktPhotoUrl.equals(promotion_photo_kt.dataItem.getPhotoUrl())) {
                        FileUtils.deleteFile(promotionBaseModel.ktPhotoUrl);
                    }
                    promotionBaseModel.ktPhotoUrl = promotion_photo_kt.dataItem.getPhotoUrl();
                    promotionBaseModel.ktPhotoUrlLarge = promotion_photo_kt.dataItem.getPhotoUrl_large();
                    promotionBaseModel.ktPhotoLocation = promotion_photo_kt.dataItem.getPhotoAddress();
                    promotionBaseModel.ktPhotoTime = promotion_photo_kt.dataItem.getPhotoTime();
                    promotionBaseModel.ktPhotoLat = promotion_photo_kt.dataItem.getLat();
                    promotionBaseModel.ktPhotoLong = promotion_photo_kt.dataItem.getLng();
                    // 其他照片
                    if (promotionBaseModel.otherPhotoUrl != null
                        && !promotionBaseModel.otherPhotoUrl.equals(promotion_photo_other.dataItem.getPhotoUrl())) {
                        FileUtils.deleteFile(promotionBaseModel.otherPhotoUrl);
                    }
                    promotionBaseModel.otherPhotoUrl = promotion_photo_other.dataItem.getPhotoUrl();
                    promotionBaseModel.otherPhotoUrlLarge = promotion_photo_other.dataItem.getPhotoUrl_large();
                    promotionBaseModel.otherPhotoLocation = promotion_photo_other.dataItem.getPhotoAddress();
                    promotionBaseModel.otherPhotoTime = promotion_photo_other.dataItem.getPhotoTime();
                    promotionBaseModel.otherPhotoLat = promotion_photo_other.dataItem.getLat();
                    promotionBaseModel.otherPhotoLong = promotion_photo_other.dataItem.getLng();

                    // This first save writes the record with all photo fields now filled.
                    promotionBaseModel.save();
                    // Outside mode 3 it confirms on the UI thread and closes the screen. The
                    // message says the location is still missing when the CreateActivity's
                    // getCount has reached 3.
                    if (createViewType != 3) {
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    if ((getActivity() instanceof CreateActivity)
                                            && ((CreateActivity) getActivity()).getCount >= 3) {
                                        ViewUtils.showOnlyMessageToast(getActivity(), "保存成功，地理位置仍然获取失败");
                                    } else {
                                        ViewUtils.showOnlyMessageToast(getActivity(),
                                            EDJApp.getInstance().getString(R.string.create_save_success));
                                    }
                                    // Hides the loading dialog and closes the host activity once
                                    // the toast has been shown.
                                    getActivity().runOnUiThread(new Runnable() {

                                        @Override
                                        public void run() {
                                            ((BaseActivity) getActivity()).hideLoadingDialog();
                                            getActivity().finish();
                                        }
                                    });
                                }
                            });
                        }
                    }

                    // Type 3 saves locally first, then reports status -1 for id to the server.
                    // Only on success does it save again, record the id in
                    // PromotionInfoActivity.deleteId, post that id as arg1 to its handler and
                    // finish. A failed request leaves the screen open and says why.
                    if (createViewType == 3) {

                        // Mode 3 reports status -1 for id. The outcome decides whether this screen
                        // closes.
                        ApiJsonRequest request = RequestFactory.creatModifyPromoteStatus(id, -1);

                        request.setListener(new ApiRequestListener<JSONObject>() {

                            @Override
                            public void onRequestSuccess(JSONObject response) {
                                getActivity().runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        // Saves again after the server has accepted the status
                                        // change, then tells PromotionInfoActivity which id
                                        // changed, through both its static deleteId and a handler
                                        // message with arg1 set to id.
                                        promotionBaseModel.save();
                                        PromotionInfoActivity.deleteId = id;
                                        Message msg = new Message();
                                        msg.arg1 = id;
                                        PromotionInfoActivity.sHandler.sendMessage(msg);
                                        ViewUtils.showOnlyMessageToast(getActivity(),
                                            EDJApp.getInstance().getString(R.string.create_save_success));
                                        getActivity().finish();
                                    }
                                });
                            }

                            @Override
                            public void onRequestError(EDJError error) {
                                // On failure the loading dialog is hidden and the error text is
                                // shown; the screen stays open for another try.
                                if (getActivity() != null) {
                                    ((BaseActivity) getActivity()).hideLoadingDialog();
                                    ViewUtils.showOnlyMessageToast(getActivity(), ViewUtils.getErrorMessage(error));
                                }
                            }
                        });
                        CustomerAppProxy.getProxy().getNetworkManager().enqueueRequest(request);

                    }


                    // Completeness is checked again now that the photo fields are filled. A record
                    // that fails the check is saved but neither uploaded nor queued.
                    if (PromotionBaseModel.isSuitUpload(promotionBaseModel)) {
                        UploadImageManager manager = UploadImageManager.getInstance();
                        if (isUpload) {
                            // The listener is set on the shared UploadImageManager and saves the
                            // model after either outcome, so the stored status follows the upload
                            // result.
                            manager.setManagerListener(new UploadManagerListener() {

                                @Override
                                public void uploadSuccessed(PromotionBaseModel model) {
                                    model.save();
                                }

                                @Override
                                public void uploadFailed(PromotionBaseModel model) {
                                    model.save();
                                }
                            });
                            manager.uploadModel(promotionBaseModel);
                        } else {
                            // Save-only hands the complete record to the manager's queue without
                            // starting an upload here.
                            manager.addModel(promotionBaseModel);
                        }

                    }
                }
            }).start();
            // Set as soon as the thread starts, before any of its work finishes.
            saved = true;
        }
        return saved;
    }

    /**
     * Fills the form from a PromoteDetail. Each slot gets its small URL and time shown, its
     * address, its large and small URLs, and a numeric time update when the time text is
     * non-empty. A non-empty time that is not a number makes Long.valueOf throw
     * NumberFormatException.
     */
    public void showViewWithData(PromoteDetail detail) {
        promotion_photo_store.ShowDatePhoto(detail.image_stores_s, detail.image_stores_time);
        promotion_photo_bar.ShowDatePhoto(detail.image_bar_s, detail.image_bar_time);
        promotion_photo_table.ShowDatePhoto(detail.image_table_s, detail.image_table_time);
        promotion_photo_kt.ShowDatePhoto(detail.image_kt_s, detail.image_kt_time);
        promotion_photo_other.ShowDatePhoto(detail.image_other_s, detail.image_other_time);
        promotion_photo_store.dataItem.setPhotoAddress(detail.image_stores_address);
        promotion_photo_bar.dataItem.setPhotoAddress(detail.image_bar_address);
        promotion_photo_table.dataItem.setPhotoAddress(detail.image_table_address);
        promotion_photo_other.dataItem.setPhotoAddress(detail.image_other_address);
        promotion_photo_kt.dataItem.setPhotoAddress(detail.image_kt_address);
        if (!TextUtils.isEmpty(detail.image_stores_time)) {
            promotion_photo_store.updatePhotoTime(Long.valueOf(detail.image_stores_time));
        }
        if (!TextUtils.isEmpty(detail.image_bar_time)) {
            promotion_photo_bar.updatePhotoTime(Long.valueOf(detail.image_bar_time));
        }
        if (!TextUtils.isEmpty(detail.image_table_time)) {
            promotion_photo_table.updatePhotoTime(Long.valueOf(detail.image_table_time));
        }
        if (!TextUtils.isEmpty(detail.image_kt_time)) {
            promotion_photo_kt.updatePhotoTime(Long.valueOf(detail.image_kt_time));
        }
        if (!TextUtils.isEmpty(detail.image_other_time)) {
            promotion_photo_other.updatePhotoTime(Long.valueOf(detail.image_other_time));
        }
        // The large URL decides whether a tap opens the detail dialog. The small URL is what
        // savePromotion counts and stores as the photo path.
        promotion_photo_store.dataItem.setPhotoUrl_large(detail.image_stores);
        promotion_photo_store.dataItem.setPhotoUrl(detail.image_stores_s);
        promotion_photo_table.dataItem.setPhotoUrl_large(detail.image_table);
        promotion_photo_table.dataItem.setPhotoUrl(detail.image_table_s);
        promotion_photo_bar.dataItem.setPhotoUrl_large(detail.image_bar);
        promotion_photo_bar.dataItem.setPhotoUrl(detail.image_bar_s);
        promotion_photo_kt.dataItem.setPhotoUrl_large(detail.image_kt);
        promotion_photo_kt.dataItem.setPhotoUrl(detail.image_kt_s);
        promotion_photo_other.dataItem.setPhotoUrl_large(detail.image_other);
        promotion_photo_other.dataItem.setPhotoUrl(detail.image_other_s);
        // The record's coordinates replace whatever location the host supplied.
        locateAddress.setLng(detail.lng);
        locateAddress.setLat(detail.lat);
        CustomerAppProxy.getProxy().getAccountManager().getAccount();
        // This setText fires onTextChanged while isStart is still true, so only mode 0 sends a
        // recommendation request for it.
        editText_name.setText(detail.shop_name);
        editText_address.setText(detail.address);

        editText_telephone.setText(detail.tel);
        editText_remark.setText(detail.remark);
        // The type name is resolved from the cached list. If the types have not been loaded yet,
        // the field shows blank while mType keeps the id.
        mType = detail.type;
        Log.e("aaa", "aaa" + mType);
        textView_type.setText(getTypeNameWithType(mType));

        // pomo_type 0 or 1 gives the matching label; any other value leaves the field empty.
        textView_new_or_not.setText(getNewOrNotType(detail.pomo_type));

        listView_name.setVisibility(View.GONE);
        // From here on, name edits in every mode request recommendations.
        isStart = false;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * An empty or all-space name hides the list. Otherwise mode 0 always requests, and other modes
     * request only after showViewWithData has cleared isStart.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (editText_name.getText().toString().trim().length() == 0) {
            listView_name.setVisibility(View.GONE);
        } else {
            if (createViewType == 0) {
                requestRecommendPro(editText_name.getText().toString().trim());
            } else {
                if (!isStart) {
                    requestRecommendPro(editText_name.getText().toString().trim());
                }
            }
        }

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * Exact match on the type name. Returns 0 when nothing matches, so an unknown or stale name is
     * saved as type 0.
     */
    private int getTypeWithTypeName(String typeName) {
        for (PromoteTypeInfo temp : AppInfo.promteTypeList) {
            if (temp.typeName.equals(typeName)) {
                return temp.id;
            }
        }
        return 0;
    }

    /**
     * Maps 0 and 1 to the two option labels. Any other value gives "".
     */
    private String getNewOrNotType(int creatType) {
        String para = "";
        switch (creatType) {
            case 0:
                para = EDJApp.getInstance().getString(R.string.create_promotion_new_1);
                break;
            case 1:
                para = EDJApp.getInstance().getString(R.string.create_promotion_new_2);
                break;
        }
        return para;
    }

    /**
     * Contains-check against the first label. Example: text equal to the second label, or any
     * unrelated text, returns 1.
     */
    private int getNewOrNotType(String creatType) {
        if (creatType.contains(EDJApp.getInstance().getString(R.string.create_promotion_new_1))) {
            return 0;
        } else {
            return 1;
        }
    }

    /** 开启拍照程序 */
    private void startTakePhoto() {
        // Names the photo from the current time in milliseconds plus .jpg.
        fileName = System.currentTimeMillis() + ".jpg";
        // 拍的照片放在sdcard上
        try {
            // The photo is stored under DCIM/Camera on external storage, named from the current
            // time in milliseconds plus .jpg. If createPhotoFile throws, the camera is not
            // launched.
            file = FileUtils.createPhotoFile(Environment.getExternalStorageDirectory() + "/DCIM/Camera", fileName);
        } catch (IOException e) {
            e.printStackTrace();
            ViewUtils.showOnlyMessageToast(getActivity(), "无法保存照片，请检查存储卡");
            return;
        }
        // EXTRA_OUTPUT makes the camera write the full image to file. onActivityResult then uses
        // the file field rather than the returned Intent.
        Intent camera_intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        camera_intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        startActivityForResult(camera_intent, PHOTO_SHOT_REQUEST_CODE);
    }

    /*
     * 相册获取图片
     */
    private void startSelectPhotoFromAlbum() {
        // Opens a picker over external-storage images. The selected content Uri comes back under
        // ALBUM_REQUEST_CODE.
        Intent picture = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(picture, ALBUM_REQUEST_CODE);
    }

    /**
     * Closes the chooser dialog and puts the path into the remembered slot. With no remembered
     * slot, the path is dropped.
     */
    public void updatePhotoViewAfterSelect(String path) {
        mSelectPhotoDialog.dismiss();
        if (selectedPhotoView != null) {
            selectedPhotoView.setPhotoInfo(path);
        }

    }

    /**
     * Stops the shared location service whenever this fragment stops.
     */
    @Override
    public void onStop() {
        super.onStop();
        LocationManager.getInstance().stopLocService();
    }

    public void showView(final PromotionBaseModel promotionBaseModel) {
        // The stored record is converted to a PromoteDetail so the same fill path as server data
        // is used.
        PromoteDetail detail = PromoteDetail.convertFromDB(promotionBaseModel);
        showViewWithData(detail);
        // Each slot's photo coordinates are set after showViewWithData, straight from the stored
        // record.
        promotion_photo_store.dataItem.setLatAndLng(promotionBaseModel.storePhotoLat, promotionBaseModel.storePhotoLong);
        promotion_photo_bar.dataItem.setLatAndLng(promotionBaseModel.barPhotoLat, promotionBaseModel.barPhotoLong);
        promotion_photo_kt.dataItem.setLatAndLng(promotionBaseModel.ktPhotoLat, promotionBaseModel.ktPhotoLong);
        promotion_photo_table.dataItem.setLatAndLng(promotionBaseModel.tablePhotoLat, promotionBaseModel.tablePhotoLong);
        promotion_photo_other.dataItem
            .setLatAndLng(promotionBaseModel.otherPhotoLat, promotionBaseModel.otherPhotoLong);
        // Restores the new-or-not index from the record.
        mCreatType = promotionBaseModel.creatType;
    }

    /**
     * Removes old rows and inflates one row per type in list order. Each row's click stores that
     * type's id and text through setShopType, which also closes the panel.
     */
    public void getData(LinearLayout layout, List<PromoteTypeInfo> list) {
        layout.removeAllViews();
        for (int i = 0; i < list.size(); i++) {
            final TextView textView = (TextView) LayoutInflater.from(getActivity())
                .inflate(R.layout.promote_type_item, null);
            final PromoteTypeInfo info = list.get(i);
            textView.setText(info.typeName);

            layout.addView(textView);

            textView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {

                    setShopType(info.id, textView);
                }
            });
        }
    }

    /**
     * Fetches shop types and replaces the shared AppInfo.promteTypeList with the response. The
     * panel is not opened afterwards; the toast asks the user to choose again.
     */
    public void getNetType() {
        ApiArrayRequest<PromoteTypeInfo> request = RequestFactory.creatGetPromotionTypeRequest();
        request.setListener(new ApiRequestListener<ArrayList<PromoteTypeInfo>>() {

            @Override
            public void onRequestSuccess(ArrayList<PromoteTypeInfo> response) {
                Log.d("shopType", "success");
                AppInfo.promteTypeList.clear();
                AppInfo.promteTypeList.addAll(response);
                ((BaseActivity) getActivity()).hideLoadingDialog();
                Toast.makeText(getActivity(), "商户类型加载成功，请重新选取", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onRequestError(EDJError error) {
                Log.d("shopType", "error");
                ((BaseActivity) getActivity()).hideLoadingDialog();
                // API-level errors get a retry-later message; any other error is reported as a
                // network failure.
                if (error instanceof EDJApiError) {
                    Toast.makeText(getActivity(), "加载失败，请稍后重试", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getActivity(), "网络连接失败，请检查您的网络", Toast.LENGTH_LONG).show();
                }
            }
        });
        CustomerAppProxy.getProxy().getNetworkManager().enqueueRequest(request);
    }

}
