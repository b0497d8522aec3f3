package com.tordavo.todayfocus.ui.my;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordavo.todayfocus.R;
import com.tordavo.todayfocus.model.ChatMsg;
import com.tordavo.todayfocus.model.ChatUserInfo;
import com.tordavo.todayfocus.util.CommonUtil;
import com.tordavo.todayfocus.util.MyArrayAdapter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ChatAdapter extends ArrayAdapter<ChatMsg> {
	private long timeDelta = 5 * 60 * 1000;

	private Context context;
	private ChatUserInfo myUserInfo;
	private ChatUserInfo targetUserInfo;

	private DisplayImageOptions options, roundOptions;

	public ChatAdapter(Context context) {
		super(context, 0);
		this.context = context;

		options = CommonUtil.getImageBuilder().build();

		float density = context.getResources().getDisplayMetrics().density;
		int radius = (int) (20 * density);
		DisplayImageOptions.Builder builder = CommonUtil
				.getRoundedImageBuilder(radius);
		roundOptions = builder.build();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_chat, null);
		}

		TextView timeTxt = MyArrayAdapter.ViewHolder.get(convertView,
				R.id.timeTxt);
		View leftLayout = MyArrayAdapter.ViewHolder.get(convertView,
				R.id.leftLayout);
		ImageView avatar1 = MyArrayAdapter.ViewHolder.get(convertView,
				R.id.avatar1);
		TextView content1Txt = MyArrayAdapter.ViewHolder.get(convertView,
				R.id.content1Txt);
		ImageView image1 = MyArrayAdapter
				.ViewHolder.get(convertView, R.id.image1);

		View rightLayout = MyArrayAdapter.ViewHolder.get(convertView,
				R.id.rightLayout);
		ImageView avatar2 = MyArrayAdapter.ViewHolder.get(convertView,
				R.id.avatar2);
		TextView content2Txt = MyArrayAdapter.ViewHolder.get(convertView,
				R.id.content2Txt);
		ImageView image2 = MyArrayAdapter
				.ViewHolder.get(convertView, R.id.image2);

		ChatMsg data = getItem(position);
		if (data != null) {
			// type 1 为自己发送的消息
			boolean isSend = data.getType() == 1;
			ChatUserInfo userInfo = isSend ? myUserInfo : targetUserInfo;

			leftLayout.setVisibility(isSend ? View.GONE : View.VISIBLE);
			rightLayout.setVisibility(isSend ? View.VISIBLE : View.GONE);

			timeTxt.setText(data.getTime());
			timeTxt.setVisibility(isLately(position) ? View.GONE
					: View.VISIBLE);

			boolean isText = data.getContentType() == 1;

			ImageView avatar = isSend ? avatar2 : avatar1;
			TextView contentTxt = isSend ? content2Txt : content1Txt;
			ImageView image = isSend ? image2 : image1;

			contentTxt.setVisibility(isText ? View.VISIBLE : View.GONE);
			image.setVisibility(isText ? View.GONE : View.VISIBLE);

			if (isText) {
				contentTxt.setText(data.getContent());
			} else {
				ImageLoader.getInstance().displayImage(data.getContent(), image,
						options);
			}
			ImageLoader.getInstance().displayImage(userInfo.getFiles(),
					avatar, roundOptions);
		}
		return convertView;
	}

	@SuppressLint("SimpleDateFormat")
	private boolean isLately(int position) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		boolean isLateLy = false;
		if (position > 0 && position < getCount()) {
			try {
				String timeStr = getItem(position).getTime();
				Date time = format.parse(timeStr);

				String preTimeStr = getItem(position - 1).getTime();
				Date preTime = format.parse(preTimeStr);

				isLateLy = (time.getTime() - preTime.getTime() < timeDelta);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}

		return isLateLy;
	}

	public void setUserInfo(List<ChatUserInfo> userInfos) {
		for (ChatUserInfo info : userInfos) {
			if (info.getType() == 1) {
				myUserInfo = info;
			} else {
				targetUserInfo = info;
			}
		}
	}
}
