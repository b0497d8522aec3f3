/*
 * Builds each recommended row from a Recommend: an author header with avatar, name, a new badge,
 * description and a follow toggle, and below it one inflated view per related article. getView
 * reuses the row layout and calls setAuthor and then setArticle. setArticle clears and rebuilds
 * the article views on every bind, since a recycled row may hold a different number of them.
 * Tapping follow sends a request for the logged-in user or opens LoginActivity, and on success
 * FollowHandler flips the button label and the author's guanzhu value. The inner RecommendAdapter
 * draws the same article view for a list of Recommend.Article items.
 */
package com.tordavo.todayfocus.ui.leftMenu;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tordavo.todayfocus.R;
import com.tordavo.todayfocus.app.MyApplication;
import com.tordavo.todayfocus.model.OtherArticle;
import com.tordavo.todayfocus.model.Recommend;
import com.tordavo.todayfocus.model.User;
import com.tordavo.todayfocus.ui.BaseActivity;
import com.tordavo.todayfocus.ui.LoginActivity;
import com.tordavo.todayfocus.ui.newsDetail.AuthorArticleActivity;
import com.tordavo.todayfocus.ui.newsDetail.NewsDetailActivity;
import com.tordavo.todayfocus.util.Common;
import com.tordavo.todayfocus.util.ImageUtils;
import com.tordavo.todayfocus.util.MyArrayAdapter;
import com.tordavo.todayfocus.util.http.HttpResponseHandler;
import com.tordavo.todayfocus.util.http.HttpUtil;

import java.util.HashMap;

import org.json.JSONObject;
import org.xutils.common.util.DensityUtil;

/**
 * 推荐信息适配器
 * 
 */
public class RecommendedAdapter extends ArrayAdapter<Recommend> {
	private LayoutInflater inflater;
	/**
	 * Used to start activities. FollowHandler casts it to BaseActivity to show the server's error
	 * text, which needs an activity of that type.
	 */
	private Context context;
	
	public RecommendedAdapter(Context context) {
		// Resource id 0 is passed because getView inflates its own layout. Rows arrive through
		// clear and addAll from the activity.
		super(context, 0);
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = inflater.inflate(R.layout.item_recomment, parent, false);
		Recommend data = getItem(position);
		if (data != null) {
			setAuthor(convertView, data); // 作者信息
			setArticle(convertView, data); // 相关文章
		}
		return convertView;
	}
	
	/**
	 * 作者信息
	 * @param convertView
	 * @param data
	 */
	private void setAuthor(View convertView, Recommend data){
		// The author views are filled only when the Recommend carries an author.
		final OtherArticle author = data.getAuthor();
		if (author != null) {
			View authorLayout = MyArrayAdapter.ViewHolder.get(convertView, R.id.authorLayout);
			ImageView avatar = MyArrayAdapter.ViewHolder.get(convertView, R.id.avatar);
			TextView nameTxt = MyArrayAdapter.ViewHolder.get(convertView, R.id.nameTxt);
			TextView introduceTxt = MyArrayAdapter.ViewHolder.get(convertView, R.id.introduceTxt);
			Button followBtn = MyArrayAdapter.ViewHolder.get(convertView, R.id.followBtn);
			ImageUtils.displayRoundImage(avatar, author.getFiles());
			nameTxt.setText(author.getName());
			
			// The badge is set back to null for authors whose isnew is not 1, so a recycled row
			// does not keep an earlier author's badge.
			Drawable drawable = null;
			if (author.isnew() == 1) {
				drawable = context.getResources().getDrawable(R.drawable.recoment_new);
			}
			nameTxt.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
			
			introduceTxt.setText(author.getDescription());
			// A guanzhu of 1 shows the unfollow label and anything else the follow label.
			// FollowHandler later compares this text to decide which way to flip.
			followBtn.setText(author.getGuanzhu() == 1 ? "取消关注" : "关注");
			followBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The login user is read when the button is clicked, so a login made after the
					// list loaded is used.
					User user = MyApplication.getInstance().getLoginUser();
					if(user != null){
						follow(user.getToken(), author, (Button)v);
					} else {
						context.startActivity(new Intent(context,LoginActivity.class));
					}
				}
			});
			authorLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent authorArticleIntent = new Intent(context, AuthorArticleActivity.class);
					// The detail screen gets the type "writer" and the OtherArticle under the key
					// "author article". Passing the object in an Intent requires OtherArticle to
					// be Serializable or Parcelable.
					authorArticleIntent.putExtra("type", "writer");
					authorArticleIntent.putExtra("author article", author);
					context.startActivity(authorArticleIntent);
				}
			});
		}
	}
	
	/**
	 * 加载相关新闻
	 * @param convertView
	 * @param data
	 */
	private void setArticle(View convertView, Recommend data){
		LinearLayout articleLayout = MyArrayAdapter.ViewHolder.get(convertView, R.id.articleLayout);
		// The row may be recycled, so article views from the previous item are removed before new
		// ones are added.
		articleLayout.removeAllViews();
		
		Recommend.Article[] articles = data.getArticle();
		if(articles != null && articles.length != 0){
			for (int i = 0; i < articles.length; i++) {
				// Inflating with a null parent drops the item layout's own layout params, so the
				// LinearLayout applies its defaults.
				View layout = inflater.inflate(R.layout.item_relative_news, null);
				// 2 dp becomes pixels, for example 4 px at density 2.0. The background is made
				// fully transparent and the title white.
				int padding = DensityUtil.dip2px(2);
				layout.setPadding(padding, padding, padding, padding);
				layout.setBackgroundColor(0x00000000);
				articleLayout.addView(layout);
				
				TextView title = (TextView) layout.findViewById(R.id.titleTxt);
				title.setTextColor(0xffffffff);
				ImageView image = (ImageView) layout.findViewById(R.id.image);
				
				// Each loop pass captures its own article, so each view's listener opens the
				// article it shows.
				final Recommend.Article article = articles[i];
				title.setText(article.getTitle());
				ImageUtils.displayImage(image, article.getThumb());
				
				layout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent(context, NewsDetailActivity.class);
						intent.putExtra("news_id", article.getId());
						context.startActivity(intent);
					}
				});
			}
		}
	}
	
	/**
	 * 关注
	 * @param token
	 * @param author
	 * @param button
	 */
	private void follow(String token, OtherArticle author, Button button){
		// Only the token and the author id under yid are sent, with no direction. The reply
		// handler decides follow or unfollow from the button's current label.
		HashMap<String, String> requestMap = new HashMap<String, String>();
		requestMap.put("token", token);
		requestMap.put("yid", author.getId());
		HttpUtil.post(context, "https://news.example/api5/user/relations", requestMap, new FollowHandler(button, author));
	}
	
	/**
	 * Keeps the tapped button and its author, so a reply updates that row's label and the
	 * OtherArticle that the next getView reads.
	 */
	private class FollowHandler extends HttpResponseHandler{
		private Button button;
		private OtherArticle author;
		public FollowHandler(Button button, OtherArticle author){
			this.button = button;
			this.author = author;
		}
		
		@Override
		public void onSuccess(String content) throws Exception {
			JSONObject json = new JSONObject(content);
			int status = json.optInt("status");
			String data = json.optString("data");
			
			// On success the label and guanzhu flip together. A label matching neither string
			// changes nothing.
			switch (status) {
			case Common.SUCCESS:
				if("关注".equals(button.getText())){
					button.setText("取消关注");
					author.setGuanzhu(1);
				} else if("取消关注".equals(button.getText())){
					button.setText("关注");
					author.setGuanzhu(0);
				}
				break;
			// On an error status, the server's data text is shown as a toast through BaseActivity,
			// and nothing is shown when it is empty.
			case 0:
			default:
				if(!TextUtils.isEmpty(data))
					((BaseActivity)context).showToast(data);
				break;
			}
		}

		@Override
		public void onFailure(Throwable error) {
			// A toast is shown only when HttpUtil has not already shown one for this error. The
			// message follows the current label, since the label is unchanged after a failure.
			if(!HttpUtil.hasShowErrorToast(error)){
				if("关注".equals(button.getText())){
					Toast.makeText(getContext(), "关注失败", Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(getContext(), "取消关注失败", Toast.LENGTH_LONG).show();
				}
			}
		}
	}
	
	/**
	 * 相关资讯适配器
	 * 
	 */
	public class RecommendAdapter extends MyArrayAdapter<Recommend.Article>{

		/**
		 * A non-static inner class that uses the outer adapter's inflater and context, so it can
		 * only be built from a RecommendedAdapter instance.
		 */
		public RecommendAdapter(Context context) {
			super(context);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Padding and the transparent background are set only on a fresh inflate. Title
			// colour, text, image and listener are set again on every bind.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_relative_news, null);
				
				int padding = DensityUtil.dip2px(2);
				convertView.setPadding(padding, padding, padding, padding);
				convertView.setBackgroundColor(0x00000000);
			}
			
			TextView title = (TextView) convertView.findViewById(R.id.titleTxt);
			title.setTextColor(0xffffffff);
			ImageView image = (ImageView) convertView.findViewById(R.id.image);
			
			final Recommend.Article article = getItem(position);
			title.setText(article.getTitle());
			ImageUtils.displayImage(image, article.getThumb());
			
			// A new listener replaces the old one on each bind, so a recycled view opens the
			// article it now shows.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(context, NewsDetailActivity.class);
					intent.putExtra("news_id", article.getId());
					context.startActivity(intent);
				}
			});
			
			return convertView;
		}
	}
}
