/*
 * Binds Follow items to rows showing a round avatar, name, description and a button labelled from
 * the item's status, where 1 means already followed. Tapping the button posts the token and the
 * user's yid. On success FollowHandler flips that item's status between 1 and 0 and relabels the
 * same button. Otherwise it shows the server's message or a failure toast.
 */
package com.tordavo.todayfocus.ui.my;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tordavo.todayfocus.R;
import com.tordavo.todayfocus.app.MyApplication;
import com.tordavo.todayfocus.model.Follow;
import com.tordavo.todayfocus.ui.BaseActivity;
import com.tordavo.todayfocus.util.Common;
import com.tordavo.todayfocus.util.CommonUtil;
import com.tordavo.todayfocus.util.MyArrayAdapter;
import com.tordavo.todayfocus.util.http.HttpResponseHandler;
import com.tordavo.todayfocus.util.http.HttpUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;

import org.json.JSONObject;

public class FollowAdapter extends ArrayAdapter<Follow> {

	private Context context;
	private DisplayImageOptions roundOptions;
	private String token;

	public FollowAdapter(Context context) {
		super(context, 0);
		this.context = context;
		float density = context.getResources().getDisplayMetrics().density;
		// Half of 40 dp in pixels. For example, density 3.0 gives 40 * 3.0 / 2 = 60.
		int width = (int) (40 * density / 2);
		roundOptions = CommonUtil.getRoundedImageBuilder(width).build();
		// Read once per adapter. A logged-in user must exist when the adapter is built.
		token = MyApplication.getInstance().getLoginUser().getToken();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Recycled rows keep old content, so every field below is set again from the current
			// item.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_follow, null);
		}

		ImageView avatar = MyArrayAdapter.ViewHolder.get(convertView, R.id.avatar);
		TextView nameTxt = MyArrayAdapter.ViewHolder.get(convertView, R.id.nameTxt);
		TextView introduceTxt = MyArrayAdapter.ViewHolder.get(convertView, R.id.introduceTxt);
		Button followBtn = MyArrayAdapter.ViewHolder.get(convertView, R.id.followBtn);

		final Follow data = getItem(position);
		if (data != null) {
			ImageLoader.getInstance().displayImage(data.getFiles(), avatar, roundOptions);
			nameTxt.setText(data.getNickname());
			introduceTxt.setText(data.getDescription());
			// Only status 1 shows the cancel label. Any other value shows the follow label.
			String btnTxt = data.getStatus() == 1 ? "取消关注" : "关注";
			followBtn.setText(btnTxt);
			// The listener is replaced on every bind, so a recycled button acts on the item it now
			// shows.
			followBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					follow(data, (Button) v);
				}
			});
		}

		return convertView;
	}

	private void follow(final Follow data, final Button button) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("token", token);

		// The request names no action. The same call serves follow and unfollow, and the new state
		// is inferred client-side by toggling.
		map.put("yid", data.getYid());
		HttpUtil.post(context, "https://www.app-server.example/api5/user/relations", map, new FollowHandler(button, data));
	}

	private class FollowHandler extends HttpResponseHandler {
		private Button button;
		private Follow follow;

		public FollowHandler(Button button, Follow data) {
			this.button = button;
			this.follow = data;
		}

		public void onSuccess(String content) throws Exception {
			JSONObject json = new JSONObject(content);
			int status = json.optInt("status");
			String data = json.optString("data");
			switch (status) {
			case Common.SUCCESS:
				// Toggles the local copy: 1 becomes 0, and any other value becomes 1.
				int newStatus = follow.getStatus() == 1 ? 0 : 1;
				follow.setStatus(newStatus);
				String btnTxt = follow.getStatus() == 1 ? "取消关注" : "关注";
				button.setText(btnTxt);
				break;

			default:
				// This cast requires the adapter's context to be a BaseActivity.
				if (!TextUtils.isEmpty(data)) {
					((BaseActivity) context).showToast(data);
				}
				break;
			}
		}

		public void onFailure(Throwable error) {
			// Skipped when HttpUtil already showed a toast for this error. The status is unchanged
			// on failure, so the text names the action that was attempted.
			if (!HttpUtil.hasShowErrorToast(error)) {
				String txt = follow.getStatus() == 1 ? "取消关注" : "关注";
				Toast.makeText(context, txt + "失败", Toast.LENGTH_LONG).show();
			}
		}
	}

}
