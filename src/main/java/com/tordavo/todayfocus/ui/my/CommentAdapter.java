/*
 * Renders each MyComment as a row with an avatar image, a "nickname commented on your
 * article《title》:" line with the nickname tinted, the time and the decoded comment body. Rows are
 * reused through convertView, and their child views are fetched with
 * MyArrayAdapter.ViewHolder.get.
 */
package com.tordavo.todayfocus.ui.my;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordavo.todayfocus.R;
import com.tordavo.todayfocus.model.MyComment;
import com.tordavo.todayfocus.util.CommonUtil;
import com.tordavo.todayfocus.util.MyArrayAdapter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.net.URLDecoder;

/**
 * 我的-评论列表
 * 
 */
public class CommentAdapter extends MyArrayAdapter<MyComment> {
    @SuppressWarnings("unused")
    private String commentId;
    private Context context;
    private int color;
    private DisplayImageOptions options;

    public CommentAdapter(Context context) {
        super(context);

        this.context = context;
        // Tint for the nickname span, read once from R.color.style_base.
        color = context.getResources().getColor(R.color.style_base);

        int avatarWidth = (int) context.getResources().getDimension(R.dimen.avatar_width);
        // Rounded-image options for the avatar, built from the avatar_width dimension;
        // getDimension returns pixels as a float, which the cast truncates.
        options = CommonUtil.getRoundedImageBuilder(avatarWidth).build();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_msg_comment, null);
        }

        ImageView imageView = MyArrayAdapter.ViewHolder.get(convertView, R.id.image);

        TextView titleTxt = MyArrayAdapter.ViewHolder.get(convertView, R.id.titleTxt);
        TextView timeTxt = MyArrayAdapter.ViewHolder.get(convertView, R.id.timeTxt);
        TextView contentTxt = MyArrayAdapter.ViewHolder.get(convertView, R.id.contentTxt);

        MyComment data = getItem(position);
        if (data != null) {
			ImageLoader.getInstance().displayImage(data.getFiles(), imageView,
					options);

			SpannableString s = new SpannableString(data.getNickname()
					+ "评论了你的文章《" + data.getTitle() + "》:");
			// The span covers characters 0 up to the nickname length, so only the name is tinted.
			// For nickname "Ann" it colors indices 0 to 2. INCLUSIVE_EXCLUSIVE extends the span to
			// text inserted at its start but not at its end.
			s.setSpan(new ForegroundColorSpan(color), 0,
					data.getNickname().length(),
					Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

			titleTxt.setText("文章：" + data.getTitle());
			// The spannable line built above is what the title view shows.
			titleTxt.setText(s);
			timeTxt.setText(data.getTime());

			// Comment text arrives URL-encoded. The one-argument decode uses the platform default
			// charset and throws IllegalArgumentException on a malformed % escape.
			String content = URLDecoder.decode(data.getContent());
			contentTxt.setText(content);
		}
		return convertView;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
        // Every data change also resets commentId to null, after the superclass has notified the
        // list.
        commentId = null;
    }

    public String getCommentId() {
        return commentId;
    }
}
