/*
 * Bottom-sheet dialog offering edit, delete and cancel for one of the user's articles, plus a
 * static helper that posts an edit or delete operation to the server. The owner calls setArticle
 * and setFragmentPosition before show(). Delete goes through editArticle, whose EditHandler parses
 * the JSON reply, shows a toast, dismisses the dialog if one was passed and hands the article to
 * the Callback. Edit instead starts ContributeActivity with the article id and closes the dialog.
 */
package com.tordavo.todayfocus.ui.my;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.tordavo.todayfocus.R;
import com.tordavo.todayfocus.app.MyApplication;
import com.tordavo.todayfocus.model.Article;
import com.tordavo.todayfocus.ui.memberCenter.ContributeActivity;
import com.tordavo.todayfocus.util.Common;
import com.tordavo.todayfocus.util.JsonUtil;
import com.tordavo.todayfocus.util.L;
import com.tordavo.todayfocus.util.http.HttpResponseHandler;
import com.tordavo.todayfocus.util.http.HttpUtil;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 个人中心--我的文章-编辑文章
 * 
 */
public class MyArticleEditDialog extends AlertDialog implements
		View.OnClickListener {

	/**
	 * Decides whether the edit button is shown in initView: 0 hides it, any other value shows it.
	 */
	private int fragmentPosition;
	/**
	 * Article acted on; it must be set before any edit or delete click, because onClick reads its
	 * id.
	 */
	private Article article;
	private View edtArticleBtn;
	/**
	 * Must be an Activity for the edit action, since onClick casts it to start ContributeActivity
	 * for a result.
	 */
	private Context context;
	private Callback callback;
	private View mView;

	/**
	 * Called after a successful operation. For delete it receives the article set on the dialog;
	 * for edit it receives the one parsed from the reply data.
	 */
	public interface Callback {
		public void onSuccess(Article article);
	}

	public MyArticleEditDialog(Context context, Callback callback) {
		super(context);
		this.context = context;
		this.callback = callback;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The feature request and transparent background come before super.onCreate and
		// setContentView, because window features must be requested before content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		super.onCreate(savedInstanceState);
		Window window = getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		// Stretches the window to the full screen width and pins it to the bottom, so it slides in
		// as a bottom sheet with the given animation.
		final int width = getContext().getResources().getDisplayMetrics().widthPixels;
		params.width = width;
		params.gravity = Gravity.BOTTOM;
		window.setAttributes(params);
		window.setWindowAnimations(R.style.dialog_window_animation);
		mView = LayoutInflater.from(getContext()).inflate(
				R.layout.dialog_my_article_edt, null);
		setContentView(mView);
		initView();
	}

	private void initView() {
		LinearLayout linearLayout = (LinearLayout) mView;
		linearLayout.setPadding(20, 20, 20, 20);
		
		
		edtArticleBtn = mView.findViewById(R.id.edtArticleBtn);
		edtArticleBtn.setOnClickListener(this);
		// Visibility is computed once, when the dialog is first created on show(); changing
		// fragmentPosition later leaves it as it was.
		edtArticleBtn.setVisibility(fragmentPosition == 0 ? View.GONE
				: View.VISIBLE);

		mView.findViewById(R.id.deleteArticleBtn).setOnClickListener(this);
		mView.findViewById(R.id.cancelBtn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.edtArticleBtn:
			// The result goes back to the hosting Activity with request code 0, not to this
			// dialog, which is dismissed right away.
			Intent intent = new Intent(context, ContributeActivity.class);
			intent.putExtra("id", article.getId());
			((Activity) context).startActivityForResult(intent, 0);
			dismiss();
			break;
		case R.id.deleteArticleBtn:
			// Type 1 asks the server to delete. The dialog is passed in so the handler dismisses
			// it only after success, leaving it open on failure.
			editArticle(context, 1, article.getId(), this, article, callback);
			break;
		case R.id.cancelBtn:
			dismiss();
			break;
		}
	}

	public void setArticle(Article article) {
		this.article = article;
	}

	public void setFragmentPosition(int fragmentPosition) {
		this.fragmentPosition = fragmentPosition;
	}

	/**
	 * Overload with no dialog or article; on success, the delete path reports a null article to
	 * the callback.
	 */
	public static void editArticle(Context context, int type, String articleId,
			Callback callback) {
		editArticle(context, type, articleId, null, null, callback);
	}

	/**
	 * 
	 * @param type
	 *            0编辑，1删除
	 */
	public static void editArticle(final Context context, final int type,
			String articleId, MyArticleEditDialog articleDialog,
			Article article, Callback callback) {
		// The request carries the login token, the operation type and the article id, so a
		// logged-in user is required.
		String token = MyApplication.getInstance().getLoginUser().getToken();
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("token", token);
		map.put("type", type);
		map.put("id", articleId);

		HttpUtil.post(context, "https://www.news-app.example/api5/user/OperateSubmission", map,
				new EditHandler(context, type, articleDialog, article, callback));
	}

	private static class EditHandler extends HttpResponseHandler {
		String text;
		private Context context;
		private MyArticleEditDialog dialog;
		private int type;
		private Callback callback;
		private Article article;

		public EditHandler(Context context, int type,
				MyArticleEditDialog articleDialog, Article article,
				Callback callback) {
			this.context = context;
			this.type = type;
			this.dialog = articleDialog;
			this.article = article;
			// Label used only in the generic failure toast; type 1 gives the delete wording, and
			// any other type gives the edit wording.
			text = type == 1 ? "删除" : "编辑";
			this.callback = callback;
		}

		@Override
		public void onSuccess(String content) throws Exception {
			JSONObject jsonObject = new JSONObject(content);
			L.i("content:" + content);
			// A missing status reads as 0 and a missing data as empty text. The default branch
			// shows data as a toast only when it is non-empty.
			int status = jsonObject.optInt("status");
			String data = jsonObject.optString("data");

			switch (status) {
			case Common.SUCCESS:
				if (type == 1) {// 删除
					Toast.makeText(context, "删除成功", Toast.LENGTH_LONG).show();
					if (dialog != null)
						dialog.dismiss();

					if (callback != null) {
						callback.onSuccess(article);
					}
				} else {// 编辑
					// For any type other than 1, the data field is parsed as an Article, and that
					// new object goes to the callback instead of the stored one.
					Article article = JsonUtil.toBean(data, Article.class);

					if (callback != null) {
						callback.onSuccess(article);
					}
				}
				break;
			default:
				if (!TextUtils.isEmpty(data)) {
					Toast.makeText(context, data, Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}

		@Override
		public void onFailure(Throwable error) {
			// Skips the generic toast when HttpUtil reports it has already shown one for this
			// error.
			if (!HttpUtil.hasShowErrorToast(error))
				Toast.makeText(context, text + "失败", Toast.LENGTH_SHORT).show();
		}

	}
}
