/*
 * Shows a dialog with three choices (pick from the album, take a photo or cancel) and forwards
 * each button click to a SelectPhotoListener set by the caller. The dialog is visible as soon as
 * the constructor returns. Clicks that arrive before setListener is called are ignored. None of
 * the buttons closes the dialog, so closing it is left to dismiss.
 */
package cn.obbetor.market.promotion.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import cn.obbetor.market.promotion.R;

/**
 * 选择取照片的方式
 */
public class SelectPhotoDialog {

    final Context context;
    public Dialog ad;
    Button button_selectalbum, button_takephoto, button_cancel;
    /**
     * Read when a click happens rather than captured in the constructor, so it may be set or
     * replaced after the dialog is showing.
     */
    public SelectPhotoListener listener;

    public void setListener(SelectPhotoListener listener) {
        this.listener = listener;
    }

    public SelectPhotoDialog(Context context) {
        this.context = context;
        ad = new Dialog(context, R.style.select_photo_dialog);
        // The cast requires the context to be an Activity; any other Context fails here with
        // ClassCastException.
        ad.setOwnerActivity((Activity) context);
        ad.show();
        ad.setCancelable(true);
        Window window = ad.getWindow();

        window.setContentView(R.layout.activity_selectphoto_way);

        button_selectalbum = (Button)window.findViewById(R.id.btn_select_album);
        button_takephoto = (Button)window.findViewById(R.id.btn_select_takephoto);
        button_cancel = (Button)window.findViewById(R.id.btn_select_cancel);
        button_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.cancelSelect();
                }
            }
        });
        button_selectalbum.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.selectFromAlbum();
                }
            }
        });
        button_takephoto.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.selectTakePhoto();
                }
            }
        });

        setCancelNotClicked();
    }

    /**
     * Sizes the given layout params to the full screen width and to the height below the top of
     * the visible frame. On a 1080x1920 display whose visible frame starts at 72 px, this sets
     * 1080 by 1848.
     */
    private void setParams(ViewGroup.LayoutParams lay) {
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        Rect rect = new Rect();
        View view = ((Activity)context).getWindow().getDecorView();
        view.getWindowVisibleDisplayFrame(rect);
        lay.height = dm.heightPixels - rect.top;
        lay.width = dm.widthPixels;
    }

    public void dismiss() {
        // Guarded so that repeated calls, or calls after the dialog has already closed, do
        // nothing.
        if(null != ad && ad.isShowing()) {
            ad.dismiss();
        }

    }

    public void setCancelNotClicked() {
        ad.setCanceledOnTouchOutside(false);//点击周围dialog不消失
    }

    /**
     * Each callback matches one button and runs on the UI thread from that button's click
     * listener.
     */
    public interface SelectPhotoListener {
        void selectFromAlbum();

        void selectTakePhoto();

        void cancelSelect();
    }
}
