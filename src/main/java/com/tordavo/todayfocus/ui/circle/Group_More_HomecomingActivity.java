/*
 * Lets a logged-in user fill in a form (name, phone, school and an optional second school field),
 * attach a photo if they want, and post it all to the server as an application. The photo comes
 * from the gallery or the camera through startActivityForResult. onActivityResult re-encodes it
 * with compressPic into the app's image directory, and upload then sends it. The server returns a
 * URL for the photo, which is kept in pic until submit includes it. Both requests share the
 * loading overlay and the handler field, so onBackPressed can hide the overlay and cancel
 * whichever request started last.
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
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.tordavo.todayfocus.R;
import com.tordavo.todayfocus.app.MyApplication;
import com.tordavo.todayfocus.model.User;
import com.tordavo.todayfocus.ui.BaseActivity;
import com.tordavo.todayfocus.util.Common;
import com.tordavo.todayfocus.util.CommonUtil;
import com.tordavo.todayfocus.util.http.HttpResponseHandler;
import com.tordavo.todayfocus.util.http.HttpUtil;
import com.tordavo.todayfocus.util.imageSelector.AvatorDialog;
import com.lidroid.xutils.http.HttpHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONObject;

public class Group_More_HomecomingActivity extends BaseActivity {
	private EditText group_more_homecoming_name;
	private EditText group_more_homecoming_phone;
	private EditText group_more_homecoming_school;
	private EditText group_more_homecoming_academy;
	private ImageView group_more_homecoming_pic;
	private LinearLayout loadingLayout;

	private DisplayImageOptions options;
	private AvatorDialog avatorDialog;
	private String directory;

	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult: 1 for the
	 * gallery pick and 2 for the camera.
	 */
	private final int RESULT_CHOOSEPIC = 1;
	private final int RESULT_CAMERA = RESULT_CHOOSEPIC + 1;

	/**
	 * File URI given to the camera as its output target. It is set when the camera button is
	 * tapped and read back in the RESULT_CAMERA branch, where the captured file is compressed in
	 * place.
	 */
	private Uri origUri;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_more_homecoming);
		initView();
		initAvatorDialog();
		// The directory must exist before either picker runs, because both result paths write a
		// JPEG into it.
		directory = getDir();
		options = CommonUtil.getImageBuilder().build();
	}

	private void initView() {
		group_more_homecoming_name = (EditText) findViewById(R.id.group_more_homecoming_name);
		group_more_homecoming_phone = (EditText) findViewById(R.id.group_more_homecoming_phone);
		group_more_homecoming_school = (EditText) findViewById(R.id.group_more_homecoming_school);
		group_more_homecoming_academy = (EditText) findViewById(R.id.group_more_homecoming_academy);
		group_more_homecoming_pic = (ImageView) findViewById(R.id.group_more_homecoming_pic);
		loadingLayout = (LinearLayout) findViewById(R.id.loading);
	}

	private void initAvatorDialog() {
		avatorDialog = new AvatorDialog(this);
		avatorDialog.setTitle("选择照片");
		avatorDialog.setNegativeButton("从手机相册中选择", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				avatorDialog.dismiss();
				// ACTION_PICK over the external images table returns a content URI, which
				// onActivityResult turns into a file path through getRealPathFromURI.
				Intent intent = new Intent(Intent.ACTION_PICK, null);
				intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				startActivityForResult(intent, RESULT_CHOOSEPIC);
			}
		});
		avatorDialog.setPositiveButton("拍照", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				avatorDialog.dismiss();
				String path;
				// The name is temppic_ followed by year, month, day, hour, minute and second as 14
				// digits, so names are unique only down to the second.
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);
				String time = dateFormat.format(new Date());
				path = "temppic_" + time + ".jpg";
				origUri = Uri.fromFile(new File(directory, path));
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, origUri);
				startActivityForResult(intent, RESULT_CAMERA);
			}
		});
	}

	/**
	 * Uses the app-specific folder on external storage when that storage is emulated, and the
	 * internal files folder otherwise. In either case it adds an image subfolder and creates it
	 * along with any missing parents.
	 */
	private String getDir() {
		String directory;
		if (Environment.isExternalStorageEmulated()) {
			directory = new File(getExternalFilesDir(null), "image/").getAbsolutePath();
		} else {
			directory = new File(getFilesDir(), "image/").getAbsolutePath();
		}
		File file = new File(directory);
		if (!file.exists()) {
			file.mkdirs();
		}
		return directory;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case RESULT_CHOOSEPIC:
			// This branch checks for returned data, not resultCode. The picked image is left
			// untouched and a compressed copy is written to a new timestamped file. Nothing is
			// uploaded if the path cannot be resolved or the image does not decode.
			if (data != null) {
				File outfile;
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);
				String time = dateFormat.format(new Date());
				String path = "temppic_" + time + ".jpg";
				outfile = new File(directory, path);
				String picked = getRealPathFromURI(data.getData());
				if (picked == null || !compressPic(new File(picked), outfile)) break;
				upload(outfile);
			}
			break;

		case RESULT_CAMERA:
			if (resultCode == RESULT_OK) {
				File file = new File(origUri.getPath());
				// The camera has already written into origUri's file, so that file is both the
				// source and the target of the compression. It is uploaded only if it decoded.
				if (!compressPic(file, file)) break;
				upload(file);
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private String pic;
	private HttpHandler<String> handler;
	private File totalfile;

	/**
	 * 上传图片
	 *
	 * @param file
	 */
	private void upload(File file) {
		totalfile = file;

		loadingLayout.setVisibility(View.VISIBLE);
		User user = MyApplication.getInstance().getLoginUser();
		if (user != null) {
			// Clearing pic first means a failed or rejected upload leaves no earlier URL for
			// submit to send. The request carries the token, the file and imgType 2, and its
			// handle is kept so back can cancel it.
			pic = null;
			String token = user.getToken();
			HashMap<String, Object> requestMap = new HashMap<String, Object>();
			requestMap.put("token", token);
			requestMap.put("file", file);
			requestMap.put("imgType", 2);
			handler = HttpUtil.post(this, "https://www.api-server.example/api5/user/addImage", requestMap, new UploadHandler(file));
		}
	}

	/**
	 * Remembers which local file was sent, so on success the preview shows that file instead of
	 * downloading the server's copy.
	 */
	private class UploadHandler extends HttpResponseHandler {
		private File file;

		public UploadHandler(File file) {
			this.file = file;
		}

		@Override
		public void onSuccess(String content) throws Exception {
			JSONObject object = new JSONObject(content);
			int status = object.optInt("status");
			String data = object.optString("data");
			switch (status) {
			case Common.SUCCESS:
				ImageLoader.getInstance().displayImage(Uri.fromFile(file).toString(), group_more_homecoming_pic, options);
				// The data field is itself a JSON object, and its url string becomes the pic value
				// that submit later sends.
				pic = new JSONObject(data).getString("url");
				break;
			default:
				if (!TextUtils.isEmpty(data)) {
					Toast.makeText(Group_More_HomecomingActivity.this, data, Toast.LENGTH_SHORT).show();
				}
				break;
			}
			// The overlay is hidden for every status here, and onFailure hides it as well, so each
			// finished upload clears it.
			loadingLayout.setVisibility(View.GONE);
		}

		@Override
		public void onFailure(Throwable error) {
			loadingLayout.setVisibility(View.GONE);
			if (!HttpUtil.hasShowErrorToast(error)) {
				Toast.makeText(Group_More_HomecomingActivity.this, "上传图片失败", Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Returns null when the query yields no cursor, no row or no data column.
	 */
	public String getRealPathFromURI(Uri contentUri) {
		// Asks MediaStore for the DATA column, which holds the file system path behind the content
		// URI.
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = getContentResolver().query(contentUri, proj, null, null, null);
		String res = null;
		if (cursor != null && cursor.moveToFirst()) {
			int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
			res = column_index < 0 ? null : cursor.getString(column_index);
		}
		if (cursor != null) cursor.close();
		return res;
	}

	/**
	 * 显示选择照片对话框
	 */
	public void showChooseDialog(View v) {
		// The picker dialog opens only while external storage is mounted; otherwise a toast is
		// shown.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			avatorDialog.show();
		} else {
			Toast.makeText(getApplicationContext(), "内存卡不可用，请检测", Toast.LENGTH_SHORT).show();
		}
	}

	public void submit(View v) {
		// Fields are checked in the order name, phone, school, and only the first empty one gets a
		// toast. A field holding only spaces counts as empty, but the untrimmed text is what gets
		// sent.
		if (group_more_homecoming_name.getText() == null || group_more_homecoming_name.getText().toString().trim().isEmpty()) {
			Toast.makeText(Group_More_HomecomingActivity.this, "请输入名字", Toast.LENGTH_SHORT).show();
		} else if (group_more_homecoming_phone.getText() == null || group_more_homecoming_phone.getText().toString().trim().isEmpty()) {
			Toast.makeText(Group_More_HomecomingActivity.this, "请输入手机号", Toast.LENGTH_SHORT).show();
		} else if (group_more_homecoming_school.getText() == null || group_more_homecoming_school.getText().toString().trim().isEmpty()) {
			Toast.makeText(Group_More_HomecomingActivity.this, "请输学校", Toast.LENGTH_SHORT).show();
		} else {
			loadingLayout.setVisibility(View.VISIBLE);
			User user = MyApplication.getInstance().getLoginUser();
			if (user != null) {
				String token = user.getToken();
				HashMap<String, Object> requestMap = new HashMap<>();
				requestMap.put("token", token);
				requestMap.put("realname", group_more_homecoming_name.getText().toString());
				requestMap.put("mobil", group_more_homecoming_phone.getText().toString());
				requestMap.put("school", group_more_homecoming_school.getText().toString());
				// The academy field is optional and is sent as school2 only when it has non-blank
				// text. pic is added only after a successful upload has set it.
				if (group_more_homecoming_academy.getText() != null && !group_more_homecoming_academy.getText().toString().trim().isEmpty()) {
					requestMap.put("school2", group_more_homecoming_academy.getText().toString());
				}
				if (pic != null) {
					requestMap.put("pic", pic);
				}
				// Overwrites the handler field, replacing any upload handle, so a back press
				// cancels this request.
				handler = HttpUtil.post(this, "https://www.api-server.example/api5/group/schoolApply", requestMap, new PublishHandler());
			}
		}
	}

	private class PublishHandler extends HttpResponseHandler {
		@Override
		public void onSuccess(String content) throws Exception {
			JSONObject object = new JSONObject(content);
			int status = object.optInt("status");
			String data = object.optString("data");
			switch (status) {
			// On success the activity closes. On any other status the overlay is hidden and the
			// form stays open for another try.
			case Common.SUCCESS:
				Toast.makeText(Group_More_HomecomingActivity.this, "创建成功", Toast.LENGTH_SHORT).show();
				finish();
				break;
			default:
				if (!TextUtils.isEmpty(data)) {
					Toast.makeText(Group_More_HomecomingActivity.this, data, Toast.LENGTH_SHORT).show();
				}
				break;
			}
			loadingLayout.setVisibility(View.GONE);
		}

		@Override
		public void onFailure(Throwable error) {
			loadingLayout.setVisibility(View.GONE);
			if (!HttpUtil.hasShowErrorToast(error)) {
				Toast.makeText(Group_More_HomecomingActivity.this, "创建失败", Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Re-encodes infile as JPEG quality 70 into outfile. infile and outfile may be the same file.
	 * Returns false, writing nothing, when infile does not decode as an image.
	 */
	private boolean compressPic(File infile, File outfile) {
		BitmapFactory.Options op = new BitmapFactory.Options();
		op.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(infile.getPath(), op);// 此时返回 bm 为空
		Bitmap pic;
		if (op.outWidth > 650) {
			op.inJustDecodeBounds = false;
			// The added 0.5 makes the cast round to the nearest whole number. For example, width
			// 2000 gives 2000 / 650 ≈ 3.08, plus 0.5 is 3.58, truncated to a sample size of 3.
			// Width 900 gives 1.88, truncated to 1, so that image is decoded at full size.
			double totalSize = ((double) op.outWidth / 650) + 0.5;
			op.inSampleSize = (int) totalSize;
			pic = BitmapFactory.decodeFile(infile.getPath(), op);
		} else {
			// Images 650 pixels wide or narrower are loaded whole through Universal Image Loader,
			// and considerExifParams makes it apply the photo's EXIF orientation.
			DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).considerExifParams(true);
			DisplayImageOptions options = builder.build();
			pic = ImageLoader.getInstance().loadImageSync("file:///" + infile.getPath(), options);
		}
		if (pic == null) return false;

		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(outfile);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		}
		try {
			// Decoding finishes before the output stream opens, which is why the same file can be
			// both input and output.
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
		// Frees the bitmap's pixel memory once it has been encoded.
		pic.recycle();
		return true;
	}

	@Override
	public void onBackPressed() {
		// While a request is running, back hides the overlay, cancels the request and stays on the
		// screen; a second press then leaves.
		if (loadingLayout.getVisibility() == View.VISIBLE) {
			loadingLayout.setVisibility(View.GONE);
			if (handler != null) {
				handler.cancel(true);
			}
		} else {
			super.onBackPressed();
		}
	}
}
