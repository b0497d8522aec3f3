/*
 * Lets the user pick an image from the gallery or take one with the camera, shrinks it to a JPEG
 * and uploads it for the logged-in user. showChooseDialog opens the choice dialog, and each button
 * starts an activity for result on the context, so the context must be an Activity that forwards
 * its results to onActivityResult. The request code there selects the source; the picture is then
 * compressed into the image directory and posted. UploadHandler passes the returned URL to
 * Callback or shows a toast.
 */
package com.tordavo.todayfocus.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.Toast;

import com.tordavo.todayfocus.app.MyApplication;
import com.tordavo.todayfocus.model.User;
import com.tordavo.todayfocus.util.http.HttpResponseHandler;
import com.tordavo.todayfocus.util.http.HttpUtil;
import com.tordavo.todayfocus.util.imageSelector.AvatorDialog;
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

public class UploadImage {

    private Context context;
    private Callback callback;
    private String directory;// 拍照及压缩后图片存放目录

    /**
     * Set only by the camera button; the camera branch of onActivityResult reads it, so it depends
     * on that earlier press on the same instance.
     */
    private Uri origUri;// 拍照时的原图路径

    private AvatorDialog avatorDialog;

    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult, so they must
     * not clash with other codes the hosting Activity uses.
     */
    private final int RESULT_CHOOSEPIC = 1;// 相册
    private final int RESULT_CAMERA = 2;// 拍照

    public UploadImage(Context context, Callback callback) {
        this.context = context;
        this.callback = callback;
        directory = getDir();

        initAvatorDialog();
    }

    /**
     * Uses app-specific external storage when it is emulated and internal storage otherwise, and
     * creates the image subfolder so later output files have an existing parent directory.
     */
    private String getDir() {
        String dir;
        if (Environment.isExternalStorageEmulated()) {
            dir = new File(context.getExternalFilesDir(null), "image/")
                    .getAbsolutePath();
        } else {
            dir = new File(context.getFilesDir(), "image/").getAbsolutePath();
        }

        File dirFile = new File(dir);
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }

        return dir;
    }

    /**
     * 初始化dialog
     */
    private void initAvatorDialog() {

        avatorDialog = new AvatorDialog(context);
        avatorDialog.setTitle("选择照片");

        avatorDialog.setNegativeButton("从手机相册中选择",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        avatorDialog.dismiss();

                        // ACTION_PICK on the external image collection opens a gallery picker; the
                        // chosen item comes back as a content Uri in the result Intent.
                        Intent getAlbum = new Intent(Intent.ACTION_PICK, null);
                        getAlbum.setDataAndType(
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                "image/*");

                        ((Activity) context).startActivityForResult(getAlbum,
                                RESULT_CHOOSEPIC);
                    }
                });

        avatorDialog.setPositiveButton("拍照",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        avatorDialog.dismiss();

                        // The yyyyMMddHHmmss pattern gives a 14-digit timestamp, which keeps file
                        // names distinct for shots taken in different seconds.
                        String timeStamp = new SimpleDateFormat(
                                "yyyyMMddHHmmss", Locale.CHINA).format(new Date());
                        File tempFile = new File(directory, "temppic_"
                                + timeStamp + ".jpg");
                        origUri = Uri.fromFile(tempFile);

                        Intent getImageByCamera = new Intent(
                                "android.media.action.IMAGE_CAPTURE");
                        // EXTRA_OUTPUT makes the camera write the full-size photo to this file
                        // instead of returning a small bitmap in the result Intent.
                        getImageByCamera.putExtra(
                                MediaStore.EXTRA_OUTPUT, origUri);

                        ((Activity) context).startActivityForResult(
                                getImageByCamera, RESULT_CAMERA);
                    }
                });
    }

    /**
     * 显示dialog选择照片
     */
    public void showChooseDialog() {
        // The dialog is offered only while external storage is mounted; otherwise a toast asks the
        // user to check the storage card.
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            avatorDialog.show();
        } else {
            Toast.makeText(context, "内存卡不可用，请检测", Toast.LENGTH_SHORT).show();
        }

    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {
            case RESULT_CHOOSEPIC:// 相册中选择照片

                // Only the presence of result data is checked, not resultCode; when the Intent is
                // null, nothing is compressed or uploaded.
                if (data != null) {

                    String timeStamp = new SimpleDateFormat(
                            "yyyyMMddHHmmss", Locale.CHINA).format(new Date());
                    File outfile = new File(directory, "temppic_"
                            + timeStamp + ".jpg");

                    // The content Uri is resolved to a file path because compressPic reads by
                    // path; a null path ends this case with a toast.
                    String path = getRealPathFromURI(data.getData());
                    if (path == null) {
                        Toast.makeText(context, "无法读取该图片", Toast.LENGTH_SHORT).show();
                        break;
                    }
                    // The compressed copy goes to a new file, so the gallery image is left
                    // unchanged, and it is this copy that gets uploaded.
                    compressPic(new File(path),
                            outfile);
                    upload(outfile);
                }
                break;
            case RESULT_CAMERA:// 相机拍照
                if (resultCode == Activity.RESULT_OK) {
                    // The camera wrote its photo to origUri; it is compressed in place,
                    // overwriting the full-size original, and then uploaded.
                    File file = new File(origUri.getPath());
                    compressPic(file, file);// 将压缩图片直接保存在原图片上
                    upload(file);

                }
                break;
            default:
                break;


        }

    }

    /**
     * Implemented by the caller to receive the image URL taken from the server response after a
     * successful upload.
     */
    public interface Callback {

        void onSuccess(String profilePic);
    }

    /**
     * convert Uri to Path
     *
     * @param contentUri
     * @return
     */
    public String getRealPathFromURI(Uri contentUri) {
        // Queries the content provider for the DATA column and returns null when there is no
        // cursor, no row or no such column; the cursor is closed whenever one was returned.
        String res = null;
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = context.getContentResolver().query(contentUri, proj,
                null, null, null);
        if (cursor == null) {
            return null;
        }
        if (cursor.moveToFirst()) {
            int column_index = cursor
                    .getColumnIndex(MediaStore.Images.Media.DATA);
            res = column_index == -1 ? null : cursor.getString(column_index);
        }
        cursor.close();
        return res;
    }

    /**
     * compress pic
     *
     * @param infile
     * @param outfile
     */
    private void compressPic(File infile, File outfile) {

        // Wider images are decoded with a sample size of width/650 plus 0.5, truncated: width 2000
        // gives 3.57, so 3. The decoder rounds this down to a power of two, 2, so the bitmap comes
        // out 1000 pixels wide.
        int size = 650;
        BitmapFactory.Options op = new BitmapFactory.Options();
        // First pass fills only op.outWidth and op.outHeight and returns no bitmap.
        op.inJustDecodeBounds = true;
        Bitmap pic = BitmapFactory.decodeFile(infile.getPath(), op);

        if (op.outWidth > size) {

            op.inJustDecodeBounds = false;
            op.inSampleSize = (int) (op.outWidth * 1.0 / size + 0.5);

            pic = BitmapFactory.decodeFile(infile.getPath(), op);

        } else {
            // 宽度不超过上限时按原尺寸加载，并按EXIF方向处理
            DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder()
                    .cacheInMemory(true).cacheOnDisk(true)
                    .considerExifParams(true);
            DisplayImageOptions options = builder.build();
            pic = ImageLoader.getInstance().loadImageSync(
                    "file:///" + infile.getPath(), options);

        }

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(outfile);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        try {
            // Always writes JPEG at quality 70 whatever the source format; the finally block
            // closes the stream even if compress throws.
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
        // Frees the bitmap's pixel memory right away, since it is not used after being written
        // out.
        pic.recycle();

    }

    /**
     * Nothing is sent when no user is logged in. The request carries the user's token, the file
     * and an image type field, and UploadHandler handles the response.
     */
    private void upload(File file) {
        User user = MyApplication.getInstance().getLoginUser();
        if (user != null) {
            String token = user.getToken();
            HashMap<String, Object> requestMap = new HashMap<String, Object>();
            requestMap.put("token", token);
            requestMap.put("file", file);
            requestMap.put("imgType", 2);

            String url = "https://www.newsapp.example/api5/user/addImage";
            HttpUtil.post(context, url, requestMap, new UploadHandler(file));
        }
    }

    private class UploadHandler extends HttpResponseHandler {

        private File file;

        public UploadHandler(File file) {
            this.file = file;
        }

        @Override
        public void onSuccess(String content) throws Exception {
            // Expects a JSON object with status and data fields; optInt and optString give 0 and
            // an empty string when a field is missing.
            JSONObject object = new JSONObject(content);
            int status = object.optInt(Common.STATUS);
            String data = object.optString(Common.DATA);
            switch (status) {
                case Common.SUCCESS:
                    // On success, data is itself a JSON string whose url field is passed to the
                    // callback.
                    String url = new JSONObject(data).getString("url");

                    if (callback != null)
                        callback.onSuccess(url);

                    break;
                default:
                    // For any other status, data holds the message shown to the user, and nothing
                    // is shown when it is empty.
                    if (!TextUtils.isEmpty(data))
                        Toast.makeText(context, data, Toast.LENGTH_SHORT).show();
                    break;
            }

        }

        @Override
        public void onFailure(Throwable error) {

            // A generic failure toast is shown only when HttpUtil reports that it has not already
            // shown one for this error.
            if (!HttpUtil.hasShowErrorToast(error)) {
                Toast.makeText(context, "上传图片失败", Toast.LENGTH_LONG).show();
            }
        }
    }
}
