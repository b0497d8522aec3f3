/*
 * Binds each Video to one row: a thumbnail in a banner area sized to the screen width, plus the
 * title, the time, and the source's rounded avatar and author name. The sizes and image options
 * are worked out once in the constructor and reused for every row.
 */
package com.tordavo.todayfocus.ui.leftMenu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tordavo.todayfocus.R;
import com.tordavo.todayfocus.model.Video;
import com.tordavo.todayfocus.util.CommonUtil;
import com.tordavo.todayfocus.util.MyArrayAdapter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class VideoAdapter extends ArrayAdapter<Video> {
    private Context context;
    private DisplayImageOptions options, roundOptions;
    /**
     * Banner size in pixels: the full screen width, and a height of width / 1.72.
     */
    private int topLayoutWidth, topLayoutHeight;

    public VideoAdapter(Context context) {
        super(context, 0);
        this.context = context;
        float density = context.getResources().getDisplayMetrics().density;

        // The avatar corner radius is half of 20 dp in pixels, for example 30 px at density 3.0.
        int radius = (int) (density * 20 / 2);
        options = CommonUtil.getImageBuilder().build();
        roundOptions = CommonUtil.getRoundedImageBuilder(radius).build();
        topLayoutWidth = context.getResources().getDisplayMetrics().widthPixels;
        // Truncated to an int: a screen 1080 px wide gives 1080 / 1.72 = 627.9, so 627 px.
        topLayoutHeight = (int) (topLayoutWidth / 1.72);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_video, null);
        }
        View videoTopLayout = MyArrayAdapter.ViewHolder.get(convertView,
                R.id.videoTopLayout);
        // The banner size is set again on every bind, recycled rows included, so every row gets
        // the same banner height.
        videoTopLayout.setLayoutParams(new LinearLayout.LayoutParams(
                topLayoutWidth, topLayoutHeight));
        ImageView videoBg = MyArrayAdapter.ViewHolder.get(
                convertView, R.id.videoBg);
        ImageView avatar = MyArrayAdapter.ViewHolder.get(
                convertView, R.id.avatar);
        TextView sourceTxt = MyArrayAdapter.ViewHolder.get(
                convertView, R.id.sourceTxt);
        TextView timeTxt = MyArrayAdapter.ViewHolder.get(
                convertView, R.id.timeTxt);
        TextView nameTxt = MyArrayAdapter.ViewHolder.get(
                convertView, R.id.nameTxt);
        Video data = getItem(position);
        // A null item leaves the row as it was inflated or recycled, still showing whatever it
        // last displayed.
        if (data != null) {
            ImageLoader.getInstance().displayImage(data.getThumb(), videoBg,
                    options);
            nameTxt.setText(data.getTitle());
            timeTxt.setText(data.getTime());

            // An item without a From shows the default avatar and no source.
            Video.From from = data.getFrom();
            ImageLoader.getInstance()
                    .displayImage(from == null ? null : from.getFile(), avatar, roundOptions);
            sourceTxt.setText(from == null ? "" : from.getAuthor());
        }
        return convertView;
    }
}
