/*
 * Shows a news item's comments as list rows with avatar, nickname, text, time and a praise count,
 * and handles the taps on each row. Tapping the avatar or nickname opens that user's profile.
 * Tapping the row opens a shared CommentSubDialog, and a reply posted there is put at the top of
 * the list. Tapping the praise label calls praiseComment, whose PraiseHandler updates the same
 * Comment object and label when the server answers. The Comment model is the shared state here:
 * getView reads its praised flag and count, and the handler changes them, so a later redraw of
 * that row agrees with the server's result.
 */
package com.tordavo.todayfocus.ui.newsDetail;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tordavo.todayfocus.R;
import com.tordavo.todayfocus.app.MyApplication;
import com.tordavo.todayfocus.model.Comment;
import com.tordavo.todayfocus.model.User;
import com.tordavo.todayfocus.ui.BaseActivity;
import com.tordavo.todayfocus.ui.my.OtherUserInfoActivity;
import com.tordavo.todayfocus.util.Common;
import com.tordavo.todayfocus.util.CommonUtil;
import com.tordavo.todayfocus.util.MyArrayAdapter;
import com.tordavo.todayfocus.util.http.HttpResponseHandler;
import com.tordavo.todayfocus.util.http.HttpUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;

import org.json.JSONObject;

public class NewsDetailCommentAdapter extends MyArrayAdapter<Comment> {

    private Context context;
    private DisplayImageOptions options;

    /**
     * Possible values for the constructor's type argument; the adapter never branches on them and
     * only passes the value on to CommentSubDialog.show with the article id.
     */
    public static final int TYPE_ARTICLE = 1;
    public static final int TYPE_POSTS = 2;
    public static final int TYPE_ACTIVITYS = 3;
    private CommentSubDialog commentSubDialog;

    private String article_id;
    private int type;

    public NewsDetailCommentAdapter(Context context, String article_id, int type) {
        super(context);
        this.article_id = article_id;
        this.type = type;

        // A single dialog is built per adapter and reused for every row, so each row click only
        // supplies its own comment, article id and type.
        commentSubDialog = new CommentSubDialog(context);
        commentSubDialog.setOnSubSuccessListener(new CommentSubDialog.OnSubSuccessListener() {
            @Override
            public void success(Comment comment) {
                // Inserting at index 0 puts the newly posted comment first in the list.
                NewsDetailCommentAdapter.this.insert(comment, 0);
            }
        });

        this.context = context;
        // The avatar size is read once here and used to build rounded image options shared by all
        // rows.
        int avatarWidth = (int) context.getResources().getDimension(R.dimen.avatar_width);
        options = CommonUtil.getRoundedImageBuilder(avatarWidth).build();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row view is inflated only when there is none to recycle, so the text, icon and
        // listeners below are set again for every bind to replace the values left by the row's
        // earlier comment.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_hot_comment2, null);
        }
        ImageView imageView = ViewHolder.get(convertView, R.id.image);
        final TextView authorTxt = ViewHolder.get(convertView, R.id.authorTxt);
        TextView contentTxt = ViewHolder.get(convertView, R.id.contentTxt);
        final TextView authorPraise = ViewHolder.get(convertView, R.id.authorPraise);
        TextView timeTxt = ViewHolder.get(convertView, R.id.timeTxt);

        final Comment comment = getItem(position);
        if (comment != null) {
            authorTxt.setText(comment.getNickname());
            contentTxt.setText(comment.getContents());
            timeTxt.setText(comment.getTime());
            ImageLoader.getInstance().displayImage(comment.getFiles(), imageView, options);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A null uid or the value "0" means there is no profile to open, so the tap
                    // does nothing.
                    if (comment.getUid() != null && !"0".equals(comment.getUid())) {
                        Intent intent = new Intent(context, OtherUserInfoActivity.class);
                        intent.putExtra("userId", comment.getUid());
                        context.startActivity(intent);
                    }
                }
            });

            authorTxt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (comment.getUid() != null && !"0".equals(comment.getUid())) {
                        Intent intent = new Intent(context, OtherUserInfoActivity.class);
                        intent.putExtra("userId", comment.getUid());
                        context.startActivity(intent);
                    }
                }
            });

            // The icon is chosen from the model's flag on each bind because recycled rows would
            // otherwise keep the previous comment's icon.
            int resId = comment.isPraised() ? R.drawable.newsdetail_praise_pressed : R.drawable.newsdetail_praise_normal;
            Drawable right = context.getResources().getDrawable(resId);
            authorPraise.setCompoundDrawablesWithIntrinsicBounds(null, null, right, null);
            int good = comment.getGood();
            // A count of zero shows an empty label instead of "0"; a count of 3 shows "3".
            authorPraise.setText(good == 0 ? "" : "" + good);

            authorPraise.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only a comment not yet praised sends a request; once the handler sets the
                    // flag, further taps on that comment do nothing.
                    if (!comment.isPraised())
                        praiseComment(view, comment);
                }
            });

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    commentSubDialog.show(comment, article_id, type);
                }
            });
        }
        return convertView;
    }

    /**
     * Posts the comment id with a fixed type value of 4, plus the login token when a user is
     * logged in; with no login the token key is left out. The response goes to a PraiseHandler
     * bound to this label and comment.
     */
    public void praiseComment(View praiseBtn, Comment comment) {
        HashMap<String, Object> requestMap = new HashMap<>();
        requestMap.put("id", comment.getId());
        requestMap.put("type", 4);
        User user = MyApplication.getInstance().getLoginUser();
        if(user != null) {
            requestMap.put("token", user.getToken());
        }

        HttpUtil.post(context, "https://www.newsapp.example/api5/article/zan", requestMap, new PraiseHandler(praiseBtn, comment));
    }

    /**
     * Handles the reply to one praise request, holding the label that was tapped and the comment
     * it belongs to.
     */
    private class PraiseHandler extends HttpResponseHandler {

        private TextView praiseBtn;

        private Comment comment;

        public PraiseHandler(View praiseBtn, Comment comment) {
            // The cast requires a TextView; getView passes the authorPraise label.
            this.praiseBtn = (TextView) praiseBtn;
            this.comment = comment;
        }

        @Override
        public void onSuccess(String content) throws Exception {
            JSONObject object = new JSONObject(content);
            int status = object.optInt("status");
            String data = object.optString("data");
            switch (status) {
                // On success the count goes up locally, for example from 4 to 5. Then the label
                // text and icon are updated, and the flag is set so the next bind and the next tap
                // both see the comment as praised.
                case Common.SUCCESS:
                    Toast.makeText(context, R.string.praise_success, Toast.LENGTH_SHORT).show();
                    Drawable right = context.getResources().getDrawable(R.drawable.newsdetail_praise_pressed);
                    comment.setGood(comment.getGood() + 1);
                    praiseBtn.setText("" + comment.getGood());
                    praiseBtn.setCompoundDrawablesWithIntrinsicBounds(null, null, right, null);
                    comment.setPraised(true);
                    break;
                default:
                    // For any other status the label is made clickable again, and the server's
                    // message is shown only if one was sent. The cast needs the adapter's context
                    // to be a BaseActivity.
                    praiseBtn.setClickable(true);
                    if(!TextUtils.isEmpty(data))
                        ((BaseActivity) context).showToast(data);
                    break;
            }
        }

        @Override
        public void onFailure(Throwable error)  {
            // On a network failure the label is made clickable again, and a toast appears only if
            // HttpUtil has not already shown one for this error.
            praiseBtn.setClickable(true);
            if(!HttpUtil.hasShowErrorToast(error))
                Toast.makeText(context, "点赞失败", Toast.LENGTH_LONG).show();
        }
    }
}
