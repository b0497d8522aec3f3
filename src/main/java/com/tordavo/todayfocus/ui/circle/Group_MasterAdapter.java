/*
 * Binds Master entries to item_follow rows and lets the user follow or unfollow each one from its
 * button. getView fills the avatar, name, level and description, and wires the button to follow.
 * follow sends the relations request, or opens LoginActivity when no user is logged in.
 * FollowHandler flips the entry's is_guanzhu flag and the button text only after a success status,
 * so the progress text and any failure toast name the state from before the toggle.
 */
package com.tordavo.todayfocus.ui.circle;

import android.content.Context;
import android.content.Intent;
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
import com.tordavo.todayfocus.model.Master;
import com.tordavo.todayfocus.model.User;
import com.tordavo.todayfocus.ui.BaseActivity;
import com.tordavo.todayfocus.ui.LoginActivity;
import com.tordavo.todayfocus.util.Common;
import com.tordavo.todayfocus.util.CommonUtil;
import com.tordavo.todayfocus.util.MyArrayAdapter;
import com.tordavo.todayfocus.util.http.HttpResponseHandler;
import com.tordavo.todayfocus.util.http.HttpUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 哪些大v加入该圈子
 */
public class Group_MasterAdapter extends ArrayAdapter<Master> {

	private Context context;
	/**
	 * Round avatar options, built once per adapter in the constructor.
	 */
	private DisplayImageOptions roundOptions; // 头像
	
	public Group_MasterAdapter(Context context) {
		// getView is overridden and inflates item_follow itself, so the resource id 0 is not used
		// for these rows.
		super(context, 0);
		this.context = context;
		
		// 通过getResources().getDisplayMetrics().density，得到屏幕像素密度，实现根据相应的像素密度变换大小
		int px = (int) (40 * context.getResources().getDisplayMetrics().density);
		roundOptions = CommonUtil.getRoundedImageBuilder(px / 2).build();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = LayoutInflater.from(context).inflate(R.layout.item_follow, null);

		ImageView avatar = MyArrayAdapter.ViewHolder.get(convertView, R.id.avatar);
		TextView nameTxt = MyArrayAdapter.ViewHolder.get(convertView, R.id.nameTxt);
		TextView gradeTxt = MyArrayAdapter.ViewHolder.get(convertView, R.id.gradeTxt);
		TextView introduceTxt = MyArrayAdapter.ViewHolder.get(convertView, R.id.introduceTxt);
		// 操作按钮
		final Button followBtn = MyArrayAdapter.ViewHolder.get(convertView, R.id.followBtn);

		// A null item returns the row unchanged, so a recycled row keeps what it showed before.
		final Master data = getItem(position); // 获取当前要显示的项
		if (data == null)
			return convertView;

		ImageLoader.getInstance().displayImage(data.getFiles(), avatar, roundOptions);
		nameTxt.setText(data.getNickname());
		gradeTxt.setText("LV" + data.getAuthor_dengji());
		introduceTxt.setText(data.getDescription());

		// The label names the action a tap will take: 取消关注 while followed, 关注 otherwise.
		followBtn.setText(data.isIs_guanzhu() ? "取消关注" : "关注");
		// A new listener on each bind captures this row's Master, so a recycled row never acts on
		// the item it showed earlier.
		followBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				follow(data, (Button) v);
			}
		});

		return convertView;
	}

	/**
	 * The same request with token and yid is sent for follow and unfollow; only the progress
	 * message differs.
	 */
	private void follow(Master data, Button button) {
		HashMap<String, String> requestMap = new HashMap<String, String>();
		User user = MyApplication.getInstance().getLoginUser();
		// Without a login no request is sent and LoginActivity opens instead.
		if (user == null) {
			context.startActivity(new Intent(context, LoginActivity.class));
		} else {
			requestMap.put("token", user.getToken());
			requestMap.put("yid", data.getId());
			// 注意get和post的区别
			HttpUtil.post(context, "https://api.example/api5/user/relations", requestMap, new FollowHandler(button, data),
					data.isIs_guanzhu() ? "正在取消关注" : "正在关注");
		}
	}

	private class FollowHandler extends HttpResponseHandler {

		private Button button;
		private Master master;

		public FollowHandler(Button button, Master master) {
			this.button = button;
			this.master = master;
		}

		@Override
		public void onSuccess(String content) throws Exception {
			JSONObject root = new JSONObject(content);
			int status = root.optInt("status");
			String data = root.optString("data");
			switch (status) {
			case Common.SUCCESS:
				// Toggles from the state before the request; e.g. a followed entry becomes
				// unfollowed and its button reads 关注.
				if (master.isIs_guanzhu()) {
					master.setIs_guanzhu(false);
					button.setText("关注");
				} else {
					master.setIs_guanzhu(true);
					button.setText("取消关注");
				}
				// Rebinding visible rows keeps labels in step with the flag even if this button's
				// row was recycled meanwhile.
				Group_MasterAdapter.this.notifyDataSetChanged();
				break;
			default:
				// On other statuses the data field holds the message; the cast requires the
				// adapter's context to be a BaseActivity.
				if (!TextUtils.isEmpty(data))
					((BaseActivity) context).showToast(data);
				break;
			}
		}

		@Override
		public void onFailure(Throwable error) {
			// The flag has not been flipped yet, so the text names the action that failed.
			if (!HttpUtil.hasShowErrorToast(error)) {// 判断是否提示过
				String text = master.isIs_guanzhu() ? "取消关注" : "关注";
				Toast.makeText(context, text + "失败", Toast.LENGTH_LONG).show();
			}
		}
	}
}
