/*
 * Full-screen event image popup. onCreate inflates dialog_event and sets its root LinearLayout as
 * content at match-parent size. setImg loads a URL into the image through Universal Image Loader.
 * Tapping the image, tapping outside or pressing back closes it.
 */
package com.ralnelor.cheche.android.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralnelor.cheche.android.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class PopImgDialog extends Dialog {

    private ImageView eventImage;
    private Context context;

    public PopImgDialog(Context context) {
        this(context, R.style.event_dialog);
        this.context = context;
    }

    private PopImgDialog(Context context, int theme) {
        super(context, R.style.event_dialog);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated with a null parent, so the root's own layout params are dropped; setContentView
        // supplies match-parent params instead.
        View v = LayoutInflater.from(context).inflate(R.layout.dialog_event,
                null);
        LinearLayout layout = (LinearLayout) v
                .findViewById(R.id.dialog_event);
        setContentView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        // Looked up in the inflated tree v, the same tree now shown as content.
        eventImage = (ImageView) v.findViewById(R.id.event_img);

        eventImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses only while the dialog is on screen.
                if (isShowing()) {
                    dismiss();
                }

            }
        });

        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }

    /**
     * eventImage exists only after onCreate, so call this after show. Loading, an empty URI
     * and a failure all show base_info_banner, and the image is cached in memory and on disk.
     */
    public void setImg(String url) {
        DisplayImageOptions optionsImageLoader = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.base_info_banner).showImageForEmptyUri(R.drawable.base_info_banner)
                .showImageOnFail(R.drawable.base_info_banner).cacheInMemory(true)
                .cacheOnDisk(true).considerExifParams(true).build();
        // Needs the ImageLoader singleton to have been initialised before this call.
        ImageLoader.getInstance().displayImage(url, eventImage, optionsImageLoader);
    }


}
