/*
 * Lets a logged-in user write a post for a group, with a title and a body that mixes text with
 * inline images. Images are stored in the text as `<img src="path"/>` markers and shown through
 * ImageSpans. Drafts are kept in preferences under keys suffixed with the user's token. When a
 * draft is restored, remote image URLs are first downloaded to local files, and then the markers
 * are turned into spans. Photos that are picked or captured are recompressed as JPEG, tracked in
 * picDirs and appended as marker text. Submitting drops images no longer in the text, uploads the
 * rest one after another, swaps each local path for its returned URL, and then publishes.
 */
package com.tordavo.todayfocus.ui.circle;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.tordavo.todayfocus.R;
import com.tordavo.todayfocus.app.MyApplication;
import com.tordavo.todayfocus.model.User;
import com.tordavo.todayfocus.ui.BaseActivity;
import com.tordavo.todayfocus.util.Common;
import com.tordavo.todayfocus.util.L;
import com.tordavo.todayfocus.util.PreferencesConfig;
import com.tordavo.todayfocus.util.http.HttpResponseHandler;
import com.tordavo.todayfocus.util.http.HttpUtil;
import com.tordavo.todayfocus.util.imageSelector.AvatorDialog;
import com.tordavo.todayfocus.view.CustomDialog;
import com.lidroid.xutils.http.HttpHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.image.ImageOptions;
import org.xutils.x;

public class Group_ContributeActivity extends BaseActivity {

	/**
	 * Intent extra key for the group id, which is sent as group_id in the publish request.
	 */
	public static final String ID = "id";

	/**
	 * Request code for the gallery pick, matched in onActivityResult; RESULT_CAMERA is the code
	 * for a camera capture.
	 */
	private final int RESULT_CHOOSEPIC = 1;
	private String groupId;

	/**
	 * Absolute path returned by getDir. Gallery copies and camera captures are written here as
	 * temppic_<yyyyMMddHHmmss>.jpg.
	 */
	private String directory;
	private final int RESULT_CAMERA = 2;
	/**
	 * File Uri handed to the camera as its output target. The camera branch of onActivityResult
	 * reads the photo back from this path, so it is set before the capture starts.
	 */
	private Uri origUri;
	private AvatorDialog avatorDialog;
	private EditText contentEdt;
	private EditText titleEdt;
	private LinearLayout loadingLayout;
	/**
	 * The latest upload or publish request. Each new request overwrites it, and onDestroy cancels
	 * whichever one it holds.
	 */
	private HttpHandler<String> handler;

	private PreferencesConfig preferencesConfig;
	/**
	 * Draft keys are built from the login token, so each account reads and writes its own draft.
	 */
	private String titleKey;
	private String contentKey;
	private String title;
	/**
	 * Body text shared between loadImage, submit, UploadHandler and publish. Each of them rewrites
	 * image paths or URLs in it in turn.
	 */
	private String content;
	private int imgWidth;// 图片展示宽度
	/**
	 * Local image files referenced by the text. Their order sets the upload order, and
	 * UploadHandler finds the next file by its position in this list.
	 */
	private List<File> picDirs = new ArrayList<File>();
	private List<String> picURLs = new ArrayList<String>();// 文章中图片的网络地址
	/**
	 * Counts downloads that reached onFinished, whether or not they succeeded.
	 */
	private int finishedImageCount;// 已经完成下载的文章中图片数量

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contribute);

		Intent intent = getIntent();
		groupId = intent.getStringExtra(ID);

		initView();
		initAvatorDialog();
		// Creates the image directory up front, so that gallery copies and camera output have
		// somewhere to be written.
		directory = getDir();

		preferencesConfig = MyApplication.getInstance().getPreferencesConfig();
		String token = MyApplication.getInstance().getLoginUser().getToken();
		titleKey = "group_draft_title" + token;
		contentKey = "group_draft_content" + token;

		title = preferencesConfig.getString(titleKey);
		content = preferencesConfig.getString(contentKey);

		// Runs after the draft title and content are read, because initData uses both fields.
		initData();
	}

	private void initData() {

		if (!TextUtils.isEmpty(title)) {
			titleEdt.setText(title);
		}

		// Deferred until after layout so that getWidth returns the real width; for example, an
		// editor 900 px wide gives imgWidth 300.
		contentEdt.post(new Runnable() {

			@Override
			public void run() {
				imgWidth = contentEdt.getWidth() / 3;
				if (!TextUtils.isEmpty(content)) {
					// Drafts holding remote image markers go through loadImage, which downloads
					// the images before rendering. Purely local drafts are rendered at once.
					if (content.contains("<img src=\"http:")) {
						loadImage();
					} else {
						contentEdt.setText(dealPic(content));
					}

				}
			}
		});

	}

	/**
	 * Gathers every marker containing "http:" and asks the xUtils image loader for a local file
	 * for each URL. It puts each file path into content in place of its URL, and after the last
	 * URL finishes it renders the text with dealPic. The greedy `.*` does not cross line breaks,
	 * so one match runs from the first marker on a line to the last "/>" on that line. url2Pic
	 * keeps markers on lines of their own.
	 */
	protected void loadImage() {

		// 匹配img标签的正则表达式
		Pattern p = Pattern.compile("<img src.*/>");
		Matcher matcher = p.matcher(content);

		while (matcher.find()) {
			String group = matcher.group();
			if (group.contains("http:")) {
				String url = getURLOrPath(group);
				picURLs.add(url);
			}
		}
		for (int i = 0; i < picURLs.size(); i++) {
			final String url = picURLs.get(i);
			x.image().loadFile(url, new ImageOptions.Builder().build(),
					new Callback.CacheCallback<File>() {

						@Override
						public void onCancelled(Callback.CancelledException cex) {
						}

						@Override
						public void onError(Throwable ex, boolean isOnCallback) {
						}

						@Override
						public void onFinished() {
							// Reaching the total here does not require every download to succeed.
							// A URL that failed stays in content, and dealPic leaves it as plain
							// text because no file with that name exists.
							finishedImageCount++;
							L.i("onFinished");
							if (finishedImageCount == picURLs.size()) {
								contentEdt
										.setText(dealPic(content));
							}
						}

						@Override
						public void onSuccess(File file) {
							// Both the cache hit and a fresh download replace the URL with the
							// local path, so dealPic can open the image as a file.
							content = content.replace(url,
									file.getAbsolutePath());

						}

						@Override
						public boolean onCache(File file) {
							content = content.replace(url,
									file.getAbsolutePath());
							return false;
						}

					});
		}
	}

	// 返回链接或者地址
	private String getURLOrPath(String orginURL) {

		// The start is the fixed length of the prefix `<img src="` (10), and the end is the first
		// `"/>`. For `<img src="/a/b.jpg"/>` that gives 10 and 18, and the result is "/a/b.jpg".
		// With no closing `"/>`, the result is an empty string.
		int beginIndex = "<img src=\"".length();
		int endIndex = orginURL.indexOf("\"/>");
		String url = "";
		if (beginIndex != -1 && beginIndex < endIndex) {
			url = orginURL.substring(beginIndex, endIndex);
		}
		return url;

	}

	/**
	 * Wraps the whole text and lays an ImageSpan over each marker, so the marker text itself stays
	 * in the editor. That is why getText().toString() still yields the markers that saveDraft and
	 * submit depend on. Markers whose file is missing stay as plain text, and each file that is
	 * found is added to picDirs.
	 */
	private SpannableStringBuilder dealPic(String content) {

		// 匹配img标签的正则表达式
		Pattern p = Pattern.compile("<img src.*/>");
		Matcher matcher = p.matcher(content);

		SpannableStringBuilder sb = new SpannableStringBuilder(content);
		while (matcher.find()) {
			String group = matcher.group();
			String path = getURLOrPath(group);
			File newFile = new File(path);
			if (!newFile.exists()) {
				continue;
			}

			picDirs.add(newFile);

			// 获取原始图片的宽高
			BitmapFactory.Options option = new BitmapFactory.Options();
			option.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(newFile.getAbsolutePath(), option);
			// Only the bounds were decoded, so these give the image size without allocating a
			// bitmap.
			int width = option.outWidth;
			int height = option.outHeight;

			// 按展示宽度等比计算高度
			int imgHeight = imgWidth * height / width;

			// 使用universal加载器加载图片，使用图片缓存
			DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder()
					.cacheInMemory(true).cacheOnDisk(true)
					.considerExifParams(true);
			DisplayImageOptions options = builder.build();
			Bitmap pic = ImageLoader.getInstance().loadImageSync(
					"file:///" + newFile.getPath(), options);
			if (pic == null) {
				finish();
				break;
			}

			// 根据图片展示的宽度按比例获取高度
			Bitmap scaledBitmap = Bitmap.createScaledBitmap(pic, imgWidth,
					imgHeight, false);

			// 释放原始图片
			pic.recycle();

			// 根据压缩好的图片创建ImageSpan
			ImageSpan imageSpan = new ImageSpan(this, scaledBitmap,
					ImageSpan.ALIGN_BOTTOM);

			// 将ImageSpan和占位符替换
			sb.setSpan(imageSpan, matcher.start(), matcher.start()
					+ group.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		}
		return sb;
	}

	/**
	 * Uses the app's external files directory when external storage is emulated, otherwise the
	 * internal files directory, and in both cases an "image" subdirectory that is created if
	 * absent.
	 */
	private String getDir() {
		String dir = "";
		if (Environment.isExternalStorageEmulated()) {
			dir = new File(getExternalFilesDir(null), "image/")
					.getAbsolutePath();
		} else {
			dir = new File(getFilesDir(), "image/").getAbsolutePath();
		}
		File dirFile = new File(dir);
		if (!dirFile.exists()) {
			dirFile.mkdirs();
		}
		return dir;
	}

	private void initView() {
		loadingLayout = (LinearLayout) findViewById(R.id.contribute_loading);
		contentEdt = (EditText) findViewById(R.id.contribute_etx_content);
		titleEdt = (EditText) findViewById(R.id.contribute_etx_title);

	}

	private void initAvatorDialog() {
		// The negative button opens the gallery and the positive button opens the camera; each
		// dismisses the dialog first.
		avatorDialog = new AvatorDialog(this);
		avatorDialog.setTitle("选择照片");
		avatorDialog.setNegativeButton("从手机相册中选择",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						avatorDialog.dismiss();
						Intent intent = new Intent(Intent.ACTION_PICK, null);
						intent.setDataAndType(
								MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
								"image/*");
						startActivityForResult(intent, RESULT_CHOOSEPIC);
					}
				});
		avatorDialog.setPositiveButton("拍照",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						avatorDialog.dismiss();
						// The timestamp has one-second resolution and names the capture file.
						String timeStamp = new SimpleDateFormat(
								"yyyyMMddHHmmss", Locale.CHINA)
								.format(new Date());
						origUri = Uri.fromFile(new File(directory, "temppic_"
								+ timeStamp + ".jpg"));
						Intent intent = new Intent(
								MediaStore.ACTION_IMAGE_CAPTURE);
						// With EXTRA_OUTPUT set, the camera writes the full image to origUri, so
						// the result is read from that file rather than from the returned intent.
						intent.putExtra(MediaStore.EXTRA_OUTPUT, origUri);

						startActivityForResult(intent, RESULT_CAMERA);
					}
				});
	}

	/**
	 * 保存草稿
	 */
	public void saveDraft(View view) {
		// Stores the plain text, markers included, and loses the spans. dealPic rebuilds them on
		// restore, provided the referenced files still exist.
		String title = titleEdt.getText().toString();
		String content = contentEdt.getText().toString();
		preferencesConfig.setString(titleKey, title);
		preferencesConfig.setString(contentKey, content);
		showToast("保存草稿成功");
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// 调用photo
		case RESULT_CHOOSEPIC:
			// The gallery branch checks only that data is present, not resultCode.
			if (data != null) {
				String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss",
						Locale.CHINA).format(new Date());
				File outfile = new File(directory, "temppic_" + timeStamp
						+ ".jpg");
				Uri uri = data.getData();
				String scheme = uri.getScheme();
				String path = null;
				// A content Uri is resolved to a file path through the MediaStore DATA column;
				// other schemes use the Uri path directly.
				if ("content".equals(scheme)) {
					path = getRealPathFromURI(uri);
				} else {
					path = uri.getPath();
				}
				// Skips the insertion when no path was found or the image cannot be decoded. The
				// gallery source is only read, and the compressed copy goes to outfile.
				if (TextUtils.isEmpty(path) || !compressPic(new File(path), outfile)) break;
				picDirs.add(outfile);
				contentEdt.append(url2Pic(outfile));
			}
			break;
		// 调用相机
		case RESULT_CAMERA:
			if (resultCode == RESULT_OK) {
				File file = new File(origUri.getPath());
				// The camera file is both the input and the output here, so it is overwritten by
				// its own compressed version.
				if (!compressPic(file, file)) break;
				picDirs.add(file);
				contentEdt.append(url2Pic(file));
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Returns "" when the query yields no cursor or no row, and the caller treats "" as a failure.
	 */
	public String getRealPathFromURI(Uri contentUri) {
		String res = "";
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = getContentResolver().query(contentUri, proj, null, null,
				null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				int column_index = cursor
						.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				res = cursor.getString(column_index);
			}
			cursor.close();
		}
		return res;
	}

	/**
	 * Builds "\n<img src=\"path\"/>\n" and spans from index 1 to length-1. This covers the marker
	 * but not the newlines, so each image sits on a line of its own while the marker text stays in
	 * the editor.
	 */
	private CharSequence url2Pic(File file) {
		// 获取原始图片的宽高
		BitmapFactory.Options option = new BitmapFactory.Options();
		option.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getPath(), option);
		int width = option.outWidth;
		int height = option.outHeight;

		// 按展示宽度等比计算高度
		int imgHeight = imgWidth * height / width;

		SpannableStringBuilder sb = new SpannableStringBuilder("\n<img src=\""
				+ file.getPath() + "\"/>\n");

		// 使用universal加载器加载图片，使用图片缓存
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisk(true)
				.considerExifParams(true);
		DisplayImageOptions options = builder.build();
		Bitmap pic = ImageLoader.getInstance().loadImageSync(
				"file:///" + file.getPath(), options);
		// 根据图片展示的宽度按比例获取高度
		Bitmap scaledBitmap = Bitmap.createScaledBitmap(pic, imgWidth,
				imgHeight, false);

		// 释放原始图片
		pic.recycle();

		// 根据压缩好的图片创建ImageSpan
		ImageSpan imageSpan = new ImageSpan(this, scaledBitmap,
				ImageSpan.ALIGN_BOTTOM);

		// 将ImageSpan和占位符替换
		sb.setSpan(imageSpan, 1, sb.length() - 1,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return sb;

	}

	/**
	 * Opens the photo source dialog only when external storage is mounted; otherwise it shows a
	 * toast.
	 */
	public void showChooseDialog(View v) {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			avatorDialog.show();
		} else {
			Toast.makeText(getApplicationContext(), "内存卡不可用，请检测", Toast.LENGTH_SHORT).show();
		}

	}

	public void submit(View v) {
		String title = titleEdt.getText().toString().trim();
		content = contentEdt.getText().toString().trim();

		// With no tracked images there is nothing to upload, so the post is published straight
		// away.
		if (picDirs.size() == 0) {
			publish(title, content);
			return;
		}

		// 过滤文本中删除了的图片
		for (int i = 0; i < picDirs.size(); i++) {
			File f = picDirs.get(i);
			// Drops files whose path no longer appears in the text. The i-- keeps the loop from
			// skipping the element that shifts into the freed index.
			if (!content.contains(f.getAbsolutePath())) {
				picDirs.remove(f);
				i--;
			}
		}
		L.i("picDirs.size:" + picDirs.size());

		// 非jpg结尾的图片复制为jpg文件，并替换文中的路径
		picURLs.clear();
		// Copies any file not ending in ".jpg" to the same path plus ".jpg", then points both the
		// list entry and the text at the copy. For example, "/x/a.png" becomes "/x/a.png.jpg".
		for (int i = 0; i < picDirs.size(); i++) {
			File file = picDirs.get(i);
			if (!file.getAbsolutePath().endsWith(".jpg")) {
				String newPath = file.getAbsolutePath() + ".jpg";
				File newFile = new File(newPath);
				renameFile(file, newFile);
				picDirs.set(i, newFile);
				content = content.replace(file.getAbsolutePath(),
						newFile.getAbsolutePath());
			}
		}
		for (File f : picDirs) {
			L.d("path:" + f.getAbsolutePath());
		}

		// Pruning may have emptied the list. Otherwise only the first file is uploaded here, and
		// UploadHandler chains the rest.
		if (picDirs.size() != 0) {
			upload(picDirs.get(0));
		} else {
			publish(title, content);
		}

	}

	/**
	 * Copies the bytes in 1 KB chunks and leaves the source file in place. Errors are only logged.
	 */
	public void renameFile(File file, File newFile) {
		// 将文件内容复制到新文件
		FileInputStream fis = null;
		FileOutputStream fos = null;
		try {
			fis = new FileInputStream(file);
			fos = new FileOutputStream(newFile);
			byte[] buffer = new byte[1024];
			int len;
			while ((len = fis.read(buffer)) != -1) {
				fos.write(buffer, 0, len);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 上传图片
	 * 
	 * @param file
	 *            图片
	 */
	private void upload(File file) {
		// Nothing is sent when no user is logged in. The request carries the token, the file and
		// imgType 2.
		L.d("upload file.exists:" + file.exists());
		User user = MyApplication.getInstance().getLoginUser();
		if (user != null) {
			String token = user.getToken();
			HashMap<String, Object> requestMap = new HashMap<String, Object>();
			requestMap.put("token", token);
			requestMap.put("file", file);
			requestMap.put("imgType", 2);
			handler = HttpUtil.post(this, "https://www.app-host.example/api5/user/addImage", requestMap,
					new UploadHandler(file));
		}
	}

	/**
	 * Holds the file of its own request, so that on success it knows which path to replace and
	 * which list entry comes next.
	 */
	private class UploadHandler extends HttpResponseHandler {
		private File file;

		public UploadHandler(File file) {
			this.file = file;
		}

		@Override
		public void onSuccess(String jsonContent) throws Exception {

			JSONObject object = new JSONObject(jsonContent);
			int status = object.optInt("status");
			String data = object.optString("data");

			switch (status) {
			case Common.SUCCESS:
				String url = new JSONObject(data).getString("url");
				for (File f : picDirs) {
					if (file.equals(f)) {
						content = content.replaceAll(file.getAbsolutePath(),
								url);
						break;
					} else {
						L.i("f.getAbsolutePath:" + f.getAbsolutePath()
								+ "publishContent:" + content);
					}
				}

				// After the last file in picDirs, the post is published with the title read again
				// from the editor. Otherwise the next file by index is uploaded, so only one
				// upload runs at a time.
				if (file.equals(picDirs.get(picDirs.size() - 1))) {
					String title = titleEdt.getText().toString();
					publish(title, content);
				} else {
					for (int i = 0; i < picDirs.size(); i++) {
						if (file.equals(picDirs.get(i))) {
							upload(picDirs.get(i + 1));
							break;
						}
					}
				}
				break;
			default:
				// A non-success status shows the server's message and starts no further upload, so
				// the chain stops at this file.
				if (!TextUtils.isEmpty(data)) {
					Toast.makeText(Group_ContributeActivity.this, data,
							Toast.LENGTH_SHORT).show();
				}
				break;
			}

		}

		@Override
		public void onFailure(Throwable error) {
			// A failed upload hides the loading view and ends the chain.
			loadingLayout.setVisibility(View.GONE);
			if (!HttpUtil.hasShowErrorToast(error)) {
				Toast.makeText(Group_ContributeActivity.this, "上传图片失败",
						Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Puts a <br/> before and after every marker so each image takes a line of its own in the
	 * published post. The title is checked before the content, and the request is sent only when
	 * both are non-empty.
	 */
	private void publish(String title, String content) {

		// 对文章中的图片增加换行符，好让文章中的图片能单独占有一行
		Pattern p = Pattern.compile("<img src.*/>");
		Matcher matcher = p.matcher(content);
		while (matcher.find()) {
			String group = matcher.group();
			content = content
					.replace(group, "<br/>" + group + "<br/>");
		}

		if (TextUtils.isEmpty(title)) {
			showToast("请输入标题");
		} else if (TextUtils.isEmpty(content)) {
			showToast("请输入内容");
		} else {
			loadingLayout.setVisibility(View.VISIBLE);
			User user = MyApplication.getInstance().getLoginUser();
			if (user != null) {
				String token = user.getToken();
				HashMap<String, Object> requestMap = new HashMap<String, Object>();
				requestMap.put("token", token);
				requestMap.put("group_id", groupId);
				requestMap.put("name", title);
				requestMap.put("content", content);
				handler = HttpUtil.post(this, "https://www.app-host.example/api5/post/add", requestMap,
						new PublishHandler());
			}
		}
	}

	/**
	 * On success it clears both draft keys and closes the screen; any other status shows the
	 * server's message. The loading view is hidden in every case.
	 */
	private class PublishHandler extends HttpResponseHandler {
		@Override
		public void onSuccess(String content) throws Exception {

			JSONObject object = new JSONObject(content);
			int status = object.optInt("status");
			String data = object.optString("data");
			switch (status) {
			case Common.SUCCESS:
				preferencesConfig.setString(titleKey, "");
				preferencesConfig.setString(contentKey, "");
				finish();
				break;
			default:
				if (!TextUtils.isEmpty(data)) {
					showToast(data);
				}
				break;
			}
			loadingLayout.setVisibility(View.GONE);
		}

		@Override
		public void onFailure(Throwable error) {
			loadingLayout.setVisibility(View.GONE);
			if (!HttpUtil.hasShowErrorToast(error)) {
				showToast("投稿失败");
			}

		}
	}

	// 图片无法解码时返回false，不写出文件
	private boolean compressPic(File infile, File outfile) {
		Bitmap pic;
		// 获取原始图片的宽高
		BitmapFactory.Options op = new BitmapFactory.Options();
		op.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(infile.getPath(), op);

		// When the bounds cannot be read, outWidth is not above 650, so the loader path runs; if
		// it returns null, the method returns false.
		if (op.outWidth > 650) {
			op.inJustDecodeBounds = false;
			// 按宽度650计算采样率，四舍五入取整
			double totalSize = 1.0 * op.outWidth / 650.0 + 0.5;
			op.inSampleSize = (int) totalSize;
			pic = BitmapFactory.decodeFile(infile.getPath(), op);

		} else {

			// 使用universal加载器加载图片，使用图片缓存
			DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder()
					.cacheInMemory(true).cacheOnDisk(true)
					.considerExifParams(true);
			DisplayImageOptions options = builder.build();
			pic = ImageLoader.getInstance().loadImageSync(
					"file:///" + infile.getPath(), options);

		}
		if (pic == null) {
			return false;
		}

		// 压缩图片
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(outfile);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		}
		try {
			pic.compress(Bitmap.CompressFormat.JPEG, 70, fos);

		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		// The decoded bitmap is no longer needed once it has been written out.
		pic.recycle();
		return true;
	}

	@Override
	public void onBack(View view) {
		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		String title = titleEdt.getText().toString().trim();
		String content = contentEdt.getText().toString().trim();
		// The non-short-circuit `|` evaluates both checks, but it yields the same result as `||`.
		// If either field has text, the user is asked whether to keep a draft. Choosing save
		// stores it, and choosing cancel clears both keys with null; both choices then close the
		// screen.
		if (!TextUtils.isEmpty(title) | !TextUtils.isEmpty(content)) {
			// 草稿
			new CustomDialog(context).setMsg("是否保存草稿？")
					.setPositiveButton("保存", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							saveDraft(null);
							finish();
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							preferencesConfig.setString(titleKey, null);
							preferencesConfig.setString(contentKey, null);
							finish();
						}
					}).show();
		} else {
			// With both fields empty, any stored draft is cleared before the screen closes.
			preferencesConfig.setString(titleKey, null);
			preferencesConfig.setString(contentKey, null);
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels the latest upload or publish request when the screen is destroyed.
		if (handler != null) {
			handler.cancel(true);
		}
	}
}
