/*
 * Feeds a list that mixes promotions stored locally and not yet uploaded with promotions returned
 * from the server, and draws each with one of four row layouts. getItemViewType picks the layout:
 * a PromotionBaseModel is type 0, and anything else is cast to PromoteInfo and uses its
 * checkStatus, which must be 1, 2 or 3 to match a layout. getView inflates and tags a ViewHolder
 * only for new rows, setConvertView then fills it, and a row click opens the editor or a detail
 * screen according to the same type. setDataAndNotify replaces the contents.
 */
package cn.obbetor.market.promotion.activity.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.obbetor.market.promotion.R;
import cn.obbetor.market.promotion.activity.promotionDetail.FailedPromotionDetailActivity;
import cn.obbetor.market.promotion.activity.promotionDetail.PromotionDetailActivity;
import cn.obbetor.market.promotion.activity.promotionDetail.PromotionEditDetailActivity;
import cn.obbetor.market.promotion.activity.promotionInfo.PromotionInfoActivity;
import cn.obbetor.market.promotion.app.CustomerAppProxy;
import cn.obbetor.market.promotion.database.PromotionBaseModel;
import cn.obbetor.market.promotion.network.UploadImageManager;
import cn.obbetor.market.promotion.network.UploadStatus;
import cn.obbetor.market.promotion.network.api.PromoteInfo;
import cn.obbetor.market.promotion.utils.TimeUtil;

import java.util.ArrayList;
import java.util.List;

public class CheckAdapter<T> extends BaseAdapter {

    Context mContext;
    private LayoutInflater mInflater;

    /**
     * Each item must be a PromotionBaseModel or a PromoteInfo, since getItemViewType casts
     * everything else to PromoteInfo.
     */
    List<T> mInfos = new ArrayList<T>();

    public CheckAdapter(Context context) {
        mContext = context;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getViewTypeCount() {

        // The count must exceed every type getItemViewType returns, which is 0 to 3 here. The list
        // view recycles rows only within a type, so a recycled convertView always has the layout
        // of its position.
        return 4;// 未上传、未审核、已成功、失败上传
    }

    @Override
    public int getItemViewType(int position) {
        // For example, a PromoteInfo with checkStatus 3 becomes type 3 and gets the failed layout,
        // while a local PromotionBaseModel is type 0 whatever its status.
        return (mInfos.get(position) instanceof PromotionBaseModel) ? 0 : ((PromoteInfo) mInfos
                .get(position)).checkStatus;
    }

    @Override
    public int getCount() {
        return mInfos.size();
    }

    @Override
    public T getItem(int position) {
        return mInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not stay the same across setDataAndNotify.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {

        final int type = getItemViewType(position);
        Log.d("testertype", type + "");
        // Views are built only for new rows; a recycled convertView already carries a ViewHolder
        // of the same type in its tag.
        if (convertView == null) {
            switch (type) {
                case 0:
                    ViewHolder notUploadHodler = new ViewHolder();

                    // 未上传
                    convertView = mInflater.inflate(R.layout.item_not_upload, null);
                    notUploadHodler.creatTime = (TextView) convertView
                            .findViewById(R.id.tv_creat_time);
                    notUploadHodler.shopName = (TextView) convertView
                            .findViewById(R.id.tv_shop_name);
                    notUploadHodler.clickOpreation = (TextView) convertView
                            .findViewById(R.id.tv_upload_operation);
                    notUploadHodler.stausInfo = (TextView) convertView
                            .findViewById(R.id.tv_upload_status);

                    convertView.setTag(notUploadHodler);
                    break;
                case 1:
                    ViewHolder waitForCheckHodler = new ViewHolder();

                    // 未审核
                    convertView = mInflater.inflate(R.layout.item_wait_for_check,
                            null);
                    waitForCheckHodler.creatTime = (TextView) convertView
                            .findViewById(R.id.tv_creat_time);
                    waitForCheckHodler.shopName = (TextView) convertView
                            .findViewById(R.id.tv_shop_name);
                    waitForCheckHodler.stausInfo = (TextView) convertView
                            .findViewById(R.id.tv_check_status);

                    convertView.setTag(waitForCheckHodler);
                    break;
                // The success row uses stausInfo for its tv_title label and completeTime for the
                // pass time.
                case 2:
                    ViewHolder successForCheckHodler = new ViewHolder();

                    // 成功
                    convertView = mInflater.inflate(R.layout.item_success_for_check,
                            null);
                    successForCheckHodler.creatTime = (TextView) convertView
                            .findViewById(R.id.tv_creat_time);
                    successForCheckHodler.shopName = (TextView) convertView
                            .findViewById(R.id.tv_shop_name);
                    successForCheckHodler.completeTime = (TextView) convertView
                            .findViewById(R.id.tv_success_time);
                    successForCheckHodler.stausInfo = (TextView) convertView
                            .findViewById(R.id.tv_title);

                    convertView.setTag(successForCheckHodler);
                    break;
                // The failed row has no stausInfo; the server message goes to unpassedReason
                // instead.
                case 3:
                    ViewHolder failedForCheckHodler = new ViewHolder();

                    // 失败
                    convertView = mInflater.inflate(R.layout.item_failed_for_check,
                            null);
                    failedForCheckHodler.creatTime = (TextView) convertView
                            .findViewById(R.id.tv_creat_time);
                    failedForCheckHodler.shopName = (TextView) convertView
                            .findViewById(R.id.tv_shop_name);
                    failedForCheckHodler.completeTime = (TextView) convertView
                            .findViewById(R.id.tv_failed_time);
                    failedForCheckHodler.unpassedReason = (TextView) convertView
                            .findViewById(R.id.tv_failed_reason);

                    convertView.setTag(failedForCheckHodler);
                    break;
            }
        }

        // Runs for new and recycled rows alike, so every field a row shows is set again on each
        // bind.
        setConvertView(convertView, position, type);

        // A new listener replaces the old one on each bind. It captures this call's position and
        // type, so a recycled row opens the item it now shows.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (type) {
                    case 0:
                        // 未上传
                        PromotionBaseModel promotionBaseModel = ((PromotionBaseModel) mInfos
                                .get(position));
                        // A local item opens the editor only when it is neither waiting nor uploading.
                        if (promotionBaseModel.status != UploadStatus.DOING_UPLOAD_STATUS
                                && promotionBaseModel.status != UploadStatus.WAIT_UPLOAD_STATUS) {
                            Intent intent = new Intent();
                            intent.setClass(mContext, PromotionEditDetailActivity.class);
                            intent.putExtra("promotionIndex", promotionBaseModel.index);
                            mContext.startActivity(intent);
                        }
                        break;
                    case 1:
                        // 未审核
                        PromoteInfo info = (PromoteInfo) mInfos.get(position);
                        // Waiting and passed rows both open PromotionDetailActivity and are told
                        // apart by the 1 or 2 passed in; the id is sent as a string.
                        PromotionDetailActivity.startUnUploadPromotionDetail(mContext,
                                String.valueOf(info.id), 1, info.shop_name, info.msg);

                        break;
                    case 2:
                        // 成功
                        PromoteInfo successInfo = (PromoteInfo) mInfos.get(position);
                        PromotionDetailActivity.startUnUploadPromotionDetail(mContext,
                                String.valueOf(successInfo.id), 2, successInfo.shop_name, successInfo.msg);
                        break;
                    case 3:
                        // 失败
                        PromoteInfo failedInfo = (PromoteInfo) mInfos.get(position);
                        // Failed rows open a separate screen that takes no status number.
                        FailedPromotionDetailActivity.starFailedPromotionDetail(mContext,
                                String.valueOf(failedInfo.id), failedInfo.shop_name, failedInfo.msg);
                        break;
                }
            }

        });

        return convertView;
    }

    private void setConvertView(View convertView, final int position, int type) {

        switch (type) {
            case 0:
                // Both are final because the button listener below reads them after this call
                // returns.
                final ViewHolder notUploadHodler = (ViewHolder) convertView.getTag();
                final PromotionBaseModel promotionBaseModel = ((PromotionBaseModel) mInfos
                        .get(position));
                notUploadHodler.creatTime.setText(TimeUtil
                        .parserTimeYMDHM(promotionBaseModel.createTime));
                notUploadHodler.shopName.setText(promotionBaseModel.name);
                Log.e("name", promotionBaseModel.name + "");
                Log.e("status", promotionBaseModel.status + "");
                Log.e("watinttype", promotionBaseModel.watingType + "");
                // 根据status改变statusinfo

                notUploadHodler.stausInfo
                        .setText(promotionBaseModel.getStatusInfo(promotionBaseModel.status));

                notUploadHodler.clickOpreation.setText(promotionBaseModel
                        .getStringWating(promotionBaseModel.watingType));
                // The colour follows the offered operation. Any other value leaves the colour as it
                // was.
                if (promotionBaseModel.watingType == UploadStatus.OPERATION_UPLOAD) {
                    notUploadHodler.clickOpreation.setTextColor(mContext.getResources().getColor(
                            R.color.blue));
                } else if (promotionBaseModel.watingType == UploadStatus.OPERATION_CANCEL) {
                    notUploadHodler.clickOpreation.setTextColor(mContext.getResources().getColor(
                            R.color.red));
                } else if (promotionBaseModel.watingType == UploadStatus.OPERATION_EDIT) {
                    notUploadHodler.clickOpreation.setTextColor(mContext.getResources().getColor(
                            R.color.green));
                }
                // The button reads watingType at click time, not at bind time. After an upload or
                // a cancel, notifyDataSetChanged redraws the rows with whatever status the model
                // then holds.
                notUploadHodler.clickOpreation.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (promotionBaseModel.watingType == UploadStatus.OPERATION_UPLOAD) {
                            // 上传
                            notUploadHodler.clickOpreation.setTextColor(16711680);
                            UploadImageManager.getInstance().uploadModel(promotionBaseModel);
                            notifyDataSetChanged();
                        } else if (promotionBaseModel.watingType == UploadStatus.OPERATION_CANCEL) {
                            // 取消上传
                            notUploadHodler.clickOpreation.setTextColor(33479);
                            UploadImageManager.getInstance().cancelModelUpload(promotionBaseModel);
                            notifyDataSetChanged();
                        } else if (promotionBaseModel.watingType == UploadStatus.OPERATION_EDIT) {
                            // 查看详情
                            PromotionBaseModel promotionBaseModel = (PromotionBaseModel) mInfos
                                    .get(position);
                            Intent intent = new Intent();
                            intent.setClass(mContext, PromotionEditDetailActivity.class);
                            intent.putExtra("promotionIndex", promotionBaseModel.index);
                            mContext.startActivity(intent);
                        }
                    }
                });
                break;
            case 1:
                ViewHolder waitForCheckHodler = (ViewHolder) convertView.getTag();
                PromoteInfo info = (PromoteInfo) mInfos.get(position);
                waitForCheckHodler.shopName.setText(info.shop_name);
                // info.time must be a numeric string; Long.valueOf throws NumberFormatException on
                // any other text and on null.
                waitForCheckHodler.creatTime.setText(TimeUtil.parserTimeYMDHM(Long
                        .valueOf(info.time)));
                waitForCheckHodler.stausInfo.setText(info.msg);

                break;
            case 2:
                ViewHolder successForCheckHodler = (ViewHolder) convertView.getTag();
                PromoteInfo successInfo = (PromoteInfo) mInfos.get(position);
                successForCheckHodler.shopName.setText(successInfo.shop_name);
                successForCheckHodler.creatTime.setText(TimeUtil.parserTimeYMDHM(Long
                        .valueOf(successInfo.time)));
                // time_changed goes through the same parse as the creation time, so it must be
                // numeric too.
                successForCheckHodler.completeTime.setText(TimeUtil
                        .parserTimeYMDHM(Long.valueOf(successInfo.time_changed)));
                successForCheckHodler.stausInfo.setText("通过时间");

                break;
            case 3:
                ViewHolder failedForCheckHodler = (ViewHolder) convertView.getTag();
                PromoteInfo failedInfo = (PromoteInfo) mInfos.get(position);
                failedForCheckHodler.shopName.setText(failedInfo.shop_name);
                failedForCheckHodler.creatTime.setText(TimeUtil.parserTimeYMDHM(Long
                        .valueOf(failedInfo.time)));
                failedForCheckHodler.completeTime.setText(TimeUtil
                        .parserTimeYMDHM(Long.valueOf(failedInfo.time_changed)));
                failedForCheckHodler.unpassedReason.setText(failedInfo.msg);

                break;
        }
    }

    /**
     * Caches the views of one row. Each layout fills only the fields it has and leaves the rest
     * null, so a field may be read only under the type that set it.
     */
    private class ViewHolder {

        TextView unpassedReason;
        TextView creatTime;
        TextView shopName;
        TextView stausInfo;
        TextView clickOpreation;
        TextView completeTime;
    }

    public void setDataAndNotify(List<T> list) {
        // With an empty list, mContext must be a PromotionInfoActivity, because the cast is
        // unchecked. The rows are emptied, the empty view is shown on the UI thread and 5 is
        // posted on the event bus.
        if (list.size() == 0) {
            mInfos.clear();
            notifyDataSetChanged();
            ((PromotionInfoActivity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((PromotionInfoActivity) mContext).showEmptyView(
                            mContext.getResources().getString(R.string.no_history),
                            R.drawable.no_history);
                }
            });

            CustomerAppProxy.getProxy().getEventBus().post(5);
        } else {
            // The caller's items are copied into mInfos, so later changes to that list do not
            // reach the adapter until the next call.
            mInfos.clear();
            mInfos.addAll(list);
            notifyDataSetChanged();
        }
    }

}
