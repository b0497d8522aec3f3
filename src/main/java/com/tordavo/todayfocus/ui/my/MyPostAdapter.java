/*
 * Binds each Post's first picture, name and time into item_my_post rows and deletes posts on the
 * server. The constructor casts its Context to MyPostActivity, which lets DeleteHandler reach that
 * activity's loadNullLayout and showToast. deletePost sends the post id together with the login
 * token. Only a success reply removes the post, refreshes the list and shows the empty view when
 * no posts remain.
 */
package com.tordavo.todayfocus.ui.my;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tordavo.todayfocus.R;
import com.tordavo.todayfocus.app.MyApplication;
import com.tordavo.todayfocus.model.Post;
import com.tordavo.todayfocus.model.User;
import com.tordavo.todayfocus.util.Common;
import com.tordavo.todayfocus.util.CommonUtil;
import com.tordavo.todayfocus.util.MyArrayAdapter;
import com.tordavo.todayfocus.util.http.HttpResponseHandler;
import com.tordavo.todayfocus.util.http.HttpUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;

import org.json.JSONObject;

public class MyPostAdapter extends ArrayAdapter<Post> {

    private MyPostActivity context;
    private String userId;
    /**
     * Built once and shared by every row's image load.
     */
    private DisplayImageOptions options;

    public MyPostAdapter(Context context,String userId) {
        super(context, 0);
        // Throws ClassCastException if created with any context other than MyPostActivity.
        this.context = (MyPostActivity) context;
        this.userId = userId;
        options = CommonUtil.getImageBuilder().build();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // Recycled rows are reused as they are; only new rows are inflated, and without a parent.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_my_post, null);
        }

        ImageView image = MyArrayAdapter.ViewHolder
                .get(convertView, R.id.image);
        TextView titleTxt = MyArrayAdapter.ViewHolder.get(convertView,
                R.id.titleTxt);
        TextView timeTxt = MyArrayAdapter.ViewHolder
                .get(convertView, R.id.timeTxt);

        final Post data = getItem(position);
        if (data != null) {
            // The image shows only when pics is non-null and non-empty and its first entry is
            // non-empty; pics = ["", "b"] stays hidden. Hiding it otherwise keeps a recycled row
            // from showing a stale picture.
            boolean isNoImg = true;
            String[] pics = data.getPics();
            if (pics != null && pics.length != 0) {
                if (!TextUtils.isEmpty(pics[0])) {
                    isNoImg = false;
                    image.setVisibility(View.VISIBLE);
                    ImageLoader.getInstance()
                            .displayImage(pics[0], image, options);
                }
            }
            if (isNoImg) {
                image.setVisibility(View.GONE);
            }

            titleTxt.setText(data.getName());
            timeTxt.setText(data.getTime());
        }

        return convertView;
    }

    /**
     * Adds the token only when a user is logged in; the result goes to a DeleteHandler bound to
     * this post.
     */
    void deletePost(Post post) {
        HashMap<String, Object> requestMap = new HashMap<String, Object>();
        String id = post.getId();
        requestMap.put("post_id", id);
        User user = MyApplication.getInstance().getLoginUser();
        if (user != null) {
            requestMap.put("token", user.getToken());
        }

        String url = "https://www.app-server.example/api5/post/delete";
        HttpUtil.post(context, url, requestMap, new DeleteHandler(post));
    }

    private class DeleteHandler extends HttpResponseHandler {

        /**
         * The exact post to remove once the server confirms the delete.
         */
        private Post post;

        public DeleteHandler(Post post) {
            this.post = post;
        }

        @Override
        public void onSuccess(String content) throws Exception {

            JSONObject json = new JSONObject(content);
            int status = json.optInt("status");
            // On a failure status, the data field is shown as the error message.
            String message = json.optString("data");
            switch (status) {
            case Common.SUCCESS:
                // remove() uses the post's equals to find the row, then the list redraws.
                remove(post);
                notifyDataSetChanged();
                // 无帖子时显示空布局
                context.loadNullLayout
                        .setVisibility(getCount() == 0 ? View.VISIBLE
                                : View.GONE);
                break;
            default:
                if (!TextUtils.isEmpty(message)) {
                    // A non-success reply with an empty message shows nothing.
                    context.showToast(message);
                }
                break;
            }

        }

        @Override
        public void onFailure(Throwable error) {
            // Shows the fallback toast only when HttpUtil has not already shown one for this
            // error.
            if (!HttpUtil.hasShowErrorToast(error)) {
                Toast.makeText(context, "帖子删除失败", Toast.LENGTH_LONG).show();
            }

        }
    }

}
