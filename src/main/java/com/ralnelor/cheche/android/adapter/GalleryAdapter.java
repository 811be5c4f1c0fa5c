/*
 * Feeds an endlessly looping image strip. getCount reports Integer.MAX_VALUE, and getItem and
 * getView map any position back onto the list with position % list.size(). Each bound view gets
 * the item's title as its content description and its icon loaded by the shared ImageLoader.
 */
package com.ralnelor.cheche.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ralnelor.cheche.android.R;
import com.ralnelor.cheche.android.model.TopicInfoDetail;
import com.ralnelor.cheche.android.util.Constants;

import java.util.List;

/**
 * 首页推荐轮播图。首页每两秒把选中项加一，所以数量给得足够大，
 * 位置对图片数取余，图片循环显示。
 */
public class GalleryAdapter extends BaseAdapter {

    private Context context;
    private List<TopicInfoDetail> list;

    public GalleryAdapter(Context context, List<TopicInfoDetail> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        // With 3 images, position 7 shows 7 % 3 = 1, the second image, so scrolling forward keeps
        // cycling and never reaches an end.
        return Integer.MAX_VALUE;
    }

    @Override
    public Object getItem(int position) {
        // Needs a non-empty list, because a remainder by zero throws ArithmeticException.
        return list.get(position % list.size());
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            // Inflating against parent with attachToRoot false gives the item the parent's layout
            // params without adding it to the parent; the widget adds it itself.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_gallery_topic, parent, false);
            holder = new Holder();
            holder.img = (ImageView) convertView.findViewById(R.id.img_item_gallery);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        TopicInfoDetail detail = list.get(position % list.size());
        // Gives accessibility services the title of an item that shows only an image.
        holder.img.setContentDescription(detail.getTitle());
        ImageLoader.getInstance().displayImage(detail.getIconUrl(), holder.img, Constants.optionsImageLoader);
        return convertView;
    }

    class Holder {
        ImageView img;
    }
}
