/*
 * Binds featured "choice" items to full-width image cards. The item type picks the label, title
 * source, image source, event info and tap target. Four types exist: feature, game, article and
 * ad. Pressing a card starts a one-second fade of its overlay, which ends with only the image
 * showing. Releasing the press brings the overlay back and opens the item's destination. A
 * cancelled gesture brings the overlay back without opening anything. All touch handling lives in
 * the per-row listener, which is rebuilt on every bind.
 */
package com.tordavo.todayfocus.ui.main;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tordavo.todayfocus.R;
import com.tordavo.todayfocus.model.Choice;
import com.tordavo.todayfocus.model.News;
import com.tordavo.todayfocus.ui.circle.ActivitysDetailActivity;
import com.tordavo.todayfocus.ui.leftMenu.FeatureDetailActivity;
import com.tordavo.todayfocus.ui.newsDetail.NewsDetailActivity;
import com.tordavo.todayfocus.util.CommonUtil;
import com.tordavo.todayfocus.util.MyArrayAdapter;
import com.tordavo.todayfocus.util.ScreenUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class ChoiceAdapter extends MyArrayAdapter<Choice> {
	private Context context;
	private DisplayImageOptions options;

	private int height;

	public static final int TYPE_FEATURE = 1;
	public static final int TYPE_GAME = 2;
	public static final int TYPE_ARTICLE = 3;
	public static final int TYPE_AD = 4;

	public ChoiceAdapter(Context context) {
		super(context);
		this.context = context;
		options = CommonUtil.getImageBuilder().build();
		int width = ScreenUtils.getScreenWidth(context);
		// Card height follows screen width at a 1.75 ratio, truncated to int. A 1080-pixel-wide
		// screen gives 617 (from 617.14).
		height = (int) ((width) / 1.75f);
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are inflated and sized only when there is no recycled view. A recycled row keeps
		// the layout params it already has.
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_choice, null);
			convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height));
		}
		
		final Choice choice = getItem(position);
		final TextView banner_tg = ViewHolder.get(convertView, R.id.banner_tg);
		final TextView item_choice_laber = ViewHolder.get(convertView, R.id.item_choice_laber);
		final TextView titleTxt = ViewHolder.get(convertView, R.id.titleTxt);
		final ImageView item_choice_pic = ViewHolder.get(convertView, R.id.item_choice_pic);
		final View gameLayout = ViewHolder.get(convertView, R.id.gameLayout);
		final RelativeLayout item_choice_rl = ViewHolder.get(convertView, R.id.item_choice_rl);

		final int type = choice.getType();

		// Because rows are recycled, every branch sets visibility in both directions. A row reused
		// from another type therefore keeps no stale label.
		if(type==TYPE_AD){
			banner_tg.setVisibility(View.VISIBLE);
			item_choice_laber.setVisibility(View.GONE);
		}else{
			banner_tg.setVisibility(View.GONE);
			item_choice_laber.setVisibility(View.VISIBLE);
			// Types other than the four constants fall through with an empty label.
			String laber = "";
			if (type == TYPE_FEATURE) {
				laber = "专题";
			} else if (type == TYPE_GAME) {
				laber = "活动";
			}else if(type == TYPE_ARTICLE){
				laber = choice.getCategoryName();
			}
			item_choice_laber.setText(laber);
		}
		
		
		// Game rows show the event as "start - end" plus its address. Other rows hide the game
		// block.
		if (type == TYPE_GAME) {
			gameLayout.setVisibility(View.VISIBLE);
			TextView timeTxt = ViewHolder.get(convertView, R.id.timeTxt);
			TextView addressTxt = ViewHolder.get(convertView, R.id.addressTxt);
			timeTxt.setText(choice.getHuodong_start_time() + " - " + choice.getHuodong_end_time());
			addressTxt.setText(choice.getHuodong_address());
		} else {
			gameLayout.setVisibility(View.GONE);
		}

		String title= "";
		if(type==TYPE_AD){
			title = choice.getAdtitle();
		}else{
			title = choice.getTitle();
		}
		// Game titles get one line and other titles get two.
		titleTxt.setLines(type == TYPE_GAME ? 1 : 2);
		titleTxt.setText(title);
		
		String imgUrl = "";
		// Ad rows take their title and image from the ad fields. All other types use title and big
		// thumbnail.
		if (type == TYPE_AD) {
			imgUrl = choice.getAdImg();
		} else {
			imgUrl = choice.getBigThumb();
		}
		ImageLoader.getInstance().displayImage(imgUrl, item_choice_pic, options);

		// Picks the one label view that is visible for this type, so the touch animation fades and
		// restores the right view.
		final View labelView;
		if (type == TYPE_AD) {
			labelView = banner_tg;
		} else {
			labelView = item_choice_laber;
		}
		
		// A new listener is set on every bind, capturing this row's item and type. A recycled row
		// therefore always acts on its current item.
		item_choice_rl.setOnTouchListener(new View.OnTouchListener() {
			ValueAnimator animator;

			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// A fresh animator is created on each press. It fades label, title, container
					// and, for games, the event block from alpha 1 to 0 over 1000 ms.
					animator = ValueAnimator.ofFloat(1f, 0);// 透明度从1到0
					animator.setDuration(1000);
					animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

						@Override
						public void onAnimationUpdate(ValueAnimator animation) {
							float progress = (Float) animation.getAnimatedValue();
							labelView.setAlpha(progress);
							titleTxt.setAlpha(progress);
							item_choice_rl.setAlpha(progress);
							if(type == TYPE_GAME){
								gameLayout.setAlpha(progress);
							}
							
						}
					});
					// Cancel and end both run layoutEnd. Android's cancel() also fires
					// onAnimationEnd, so layoutEnd may run twice, which only repeats the same
					// settings.
					animator.addListener(new Animator.AnimatorListener() {

						@Override
						public void onAnimationCancel(Animator arg0) {
							layoutEnd();
						}

						@Override
						public void onAnimationEnd(Animator arg0) {
							layoutEnd();
						}

						@Override
						public void onAnimationRepeat(Animator arg0) {

						}

						@Override
						public void onAnimationStart(Animator arg0) {

						}

						// Resets alpha to 1 but hides the overlay views and clears the tint. When
						// held to completion, the image is left showing alone.
						private void layoutEnd() {
							labelView.setAlpha(1f);
							titleTxt.setAlpha(1f);
							item_choice_rl.setAlpha(1f);
							if(type == TYPE_GAME){
								gameLayout.setAlpha(1f);
								gameLayout.setVisibility(View.GONE);
							}
							labelView.setVisibility(View.GONE);
							item_choice_rl.setBackgroundColor(Color.TRANSPARENT);
							titleTxt.setVisibility(View.GONE);
						}
					});
					animator.start();
					break;
				case MotionEvent.ACTION_UP:
					// Cancelling first lets layoutEnd run before the overlay is restored below. In
					// the opposite order, layoutEnd would hide the overlay again.
					animator.cancel();
					item_choice_rl.setBackgroundColor(getContext().getResources().getColor(R.color.black40));
					labelView.setVisibility(View.VISIBLE);
					titleTxt.setVisibility(View.VISIBLE);
					if(type == TYPE_GAME){
						gameLayout.setVisibility(View.VISIBLE);
					}
					// Each type opens a different target with a different extra: feature sends aid
					// as "id", game sends aid as "activity_id", and article sends id as "news_id".
					// An ad is wrapped in a News built from its ad fields and passed to
					// CommonUtil.adClick.
					if (type == TYPE_FEATURE) {
						Intent intent = new Intent(context, FeatureDetailActivity.class);
						intent.putExtra("id", choice.getAid());
						context.startActivity(intent);
					} else if (type == TYPE_GAME) {
						Intent intent = new Intent(context, ActivitysDetailActivity.class);
						intent.putExtra("activity_id", choice.getAid());
						context.startActivity(intent);
					}else if(type == TYPE_ARTICLE){
						Intent intent = new Intent(context, NewsDetailActivity.class);
						intent.putExtra("news_id", choice.getId());
						context.startActivity(intent);
					}else if(type == TYPE_AD){
						News news = new News();
						news.setAdIo(choice.getAdIo());
						news.setTitle(choice.getAdtitle());
						news.setAdUrl(choice.getAdUrl());
						news.setBigThumb(choice.getAdImg());
						CommonUtil.adClick(context, news);
					}
					break;
				// A cancelled gesture restores the overlay just like a release but opens nothing.
				case MotionEvent.ACTION_CANCEL:
					animator.cancel();
					item_choice_rl.setBackgroundColor(getContext().getResources().getColor(R.color.black40));
					labelView.setVisibility(View.VISIBLE);
					titleTxt.setVisibility(View.VISIBLE);
					if(type == TYPE_GAME){
						gameLayout.setVisibility(View.VISIBLE);
					}
					break;
				}
				// Consuming every event lets this view receive the rest of the gesture, including
				// the UP or CANCEL that restores the overlay.
				return true;
			}
		});
		return convertView;
	}
}
