/*
 * Runs the change-avatar flow for a host Activity: pick or take a photo, crop it square, upload it
 * and show it round. imageChooseItem prepares timestamped file paths on external storage and opens
 * AvatorDialog. The host must forward camera and gallery results to onActivityResult, which starts
 * a crop; the cropped bitmap is written to protraitFile and posted with the login token through
 * HttpUtil. UploadFileHandler decodes that local file, clips it to a circle and puts it in the
 * ImageView given to setAvatar(ImageView). setAvatar(String) downloads a remote image on a worker
 * thread and posts it to the UI thread.
 */
package com.tordavo.todayfocus.util.imageSelector;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.widget.ImageView;
import android.widget.Toast;

import com.tordavo.todayfocus.app.MyApplication;
import com.tordavo.todayfocus.model.User;
import com.tordavo.todayfocus.ui.BaseActivity;
import com.tordavo.todayfocus.util.Common;
import com.tordavo.todayfocus.util.http.HttpResponseHandler;
import com.tordavo.todayfocus.util.http.HttpUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONObject;

public class UserHead {
    /**
     * init creates this directory on primary external storage when it is missing.
     */
    private final static String FILE_SAVEPATH = Environment.getExternalStorageDirectory()
            .getAbsolutePath() + "/ZDBEAT/Portrait/";

    AvatorDialog avatorDialog;

    /**
     * The camera writes the full photo to origUri; protraitFile receives the crop and is the file
     * that gets uploaded.
     */
    private Uri origUri;
    private Uri cropUri;
    private File protraitFile;
    private String protraitPath;
    protected int mScreenWidth;
    private Activity activity;
    /**
     * The download thread in setAvatar(String) writes image, and the UI thread reads it
     * afterwards.
     */
    protected Bitmap image;
    private ImageView avatar;


    public UserHead(Activity activity){
        this.activity = activity;

        DisplayMetrics metric = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metric);
        mScreenWidth = metric.widthPixels;
    }


    public void imageChooseItem() {
        // init runs first so that origUri and protraitFile exist before either button can start an
        // activity.
        init();
        // Without storage there is no file for the photo or the crop
        if (protraitFile == null) {
            return;
        }
        avatorDialog = new AvatorDialog(activity);
        avatorDialog.setTitle("选择照片");
        // These listeners run after AvatorDialog's own button handler has already dismissed it.
        avatorDialog.setPositiveButton("拍 照", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The camera result comes back as request code 5 and the gallery result as code 4,
                // both through onActivityResult.
                startActionCamera(origUri);
                avatorDialog.dismiss();
            }
        });
        avatorDialog.setNegativeButton("从手机相册中选择", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startActionPickCrop(cropUri);
                avatorDialog.dismiss();
            }
        });
        avatorDialog.show();
    }


    /**
     * 初始化数据
     */
    public void init() {

        // The directory and file paths are prepared only when storage is mounted. Otherwise a
        // toast appears and the previous paths are kept, which are null on first use.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File savedir = new File(FILE_SAVEPATH);
            if (!savedir.exists()) {
                savedir.mkdirs();
            }
            initFile();
        } else {
            Toast.makeText(activity, "无法保存上传的头像，请检查SD卡是否挂载", Toast.LENGTH_LONG)
                    .show();
        }

    }

    public void initFile() {

        // Both names share one second-resolution stamp, so a photo and its crop pair up; two calls
        // within the same second reuse the names and overwrite the earlier files.
        String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA)
                .format(new Date());

        String origFileName = "zdb_" + timeStamp + ".jpg";
        String cropFileName = "zdb_crop_" + timeStamp + ".jpg";
        protraitPath = FILE_SAVEPATH + cropFileName;
        protraitFile = new File(protraitPath);
        origUri = Uri.fromFile(new File(FILE_SAVEPATH, origFileName));

    }


    /**************************** 拍照与图片获取 start ******************************/

    private void startActionPickCrop(Uri output) {
        // The chosen image's Uri returns in the result data under request code 4, where
        // onActivityResult crops it into protraitFile.
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");

        activity.startActivityForResult(intent, 4);
    }

    private void startActionCamera(Uri output) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // EXTRA_OUTPUT makes the camera write the photo to origUri, so the code 5 branch reads
        // that file and not the returned Intent.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);

        activity.startActivityForResult(intent, 5);
    }


    /**
     * 裁剪图片
     */
    public void startActionCrop(Uri input, Uri output) {
        Intent cropIntent = new Intent("com.android.camera.action.CROP");
        cropIntent.setDataAndType(input, "image/*");
        cropIntent.putExtra("crop", true);
        cropIntent.putExtra("aspectX", 1);
        cropIntent.putExtra("aspectY", 1);//输出是X，Y方向比例
        cropIntent.putExtra("outputX", 200);
        cropIntent.putExtra("outputY", 200);//输出图片大小
        cropIntent.putExtra("output", output);
        // return-data puts the cropped bitmap into the result extras under "data", and
        // upload(File, Intent) reads it from there for request code 6.
        cropIntent.putExtra("return-data", true);

        activity.startActivityForResult(cropIntent, 6);
    }

    /**
     * Writes the bitmap returned by the crop into temp and uploads it. A null Intent, missing
     * extras or a missing "data" bitmap ends silently without an upload.
     */
    public  void upload(File temp,Intent data){
        if (data != null) {
            Bundle bundle = data.getExtras();

            if (bundle != null) {
                Bitmap photo = bundle.getParcelable("data");
                if (photo != null) {
                    try {
                        // PNG is lossless, so the quality value 100 has no effect on the bytes
                        // written.
                        photo.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(
                                temp));
                        //上传
                        upload(temp);
                    } catch (FileNotFoundException e) {
                        // If temp cannot be opened, the stack trace is printed and nothing is
                        // uploaded.
                        e.printStackTrace();
                    }
                }
            }
        }
    }




    /**
     * 上传头像
     * @param file 待上传的文件
     */
    public void upload(File file) {
        // Without a logged-in user nothing is sent and no callback runs.
        User user = MyApplication.getInstance().getLoginUser();

        if (user != null) {
            String token = user.getToken();

            HashMap<String, Object> requestMap = new HashMap<String, Object>();

            requestMap.put("token", token);
            // This is a POST, so HttpUtil.request sends the File as a body part and the token as a
            // body parameter.
            requestMap.put("file", file);

            // The non-null hint makes HttpUtil show a loading dialog until the request finishes.
            HttpUtil.post(activity, "https://www.service-host.example/api5/user/ChangeUserInfo", requestMap, new UploadFileHandler(file), "正在上传图片");
        }

    }

    /**
     * Keeps the uploaded file because the shown avatar is decoded from it, not from the server
     * reply.
     */
    private class UploadFileHandler extends HttpResponseHandler {
        private File file;

        public  UploadFileHandler(File file){
            this.file = file;
        }

        @Override
        public void onSuccess(String content) throws Exception {

            // A malformed body throws here; MyHttpResponseHandler catches it and calls onFailure
            // below.
            JSONObject object = new JSONObject(content);
            int status = object.optInt("status");
            String data = object.optString("data");
            switch (status) {
                // On success the local file is decoded and clipped, and avatar must already have
                // been set through setAvatar(ImageView).
                case Common.SUCCESS:
                    Bitmap bitmap = BitmapFactory
                            .decodeFile(file.getAbsolutePath());
                    bitmap = getRoundCornerImage(bitmap);
                    avatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    avatar.setImageBitmap(bitmap);

                    break;
                default:
                    // Any other status shows the server's data text, if present, through
                    // BaseActivity, so the host activity must be a BaseActivity.
                    if (!TextUtils.isEmpty(data)) {
                        ((BaseActivity)activity).showToast(data);
                    }
                    break;
            }
        }

        /**
         * Draws an opaque rounded rectangle whose corner radii are half the width and half the
         * height, which gives an ellipse. SRC_IN then keeps source pixels only inside that shape.
         * A 200 by 200 crop gives radii 100 and 100, a full circle.
         */
        private Bitmap getRoundCornerImage(Bitmap bitmap) {

            int width = bitmap.getWidth();
            int height = bitmap.getHeight();

            Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(output);

            Paint paint = new Paint();
            paint.setAntiAlias(true);

            RectF rectF = new RectF(0, 0, width, height);

            canvas.drawRoundRect(rectF, width / 2, height / 2, paint);

            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(bitmap, 0, 0, paint);

            return output;

        }

        @Override
        public void onFailure(Throwable error) {
            // Skips the generic toast when HttpUtil has already shown a network toast for this
            // error.
            if (!HttpUtil.hasShowErrorToast(error)) {
                Toast.makeText(activity, "上传图片失败", Toast.LENGTH_LONG).show();
            }

        }
    }


    public void setAvatar(String url) {
        // The download runs on a new thread because Android forbids network access on the main
        // thread; the ImageView is touched only inside runOnUiThread.
        Thread t = new Thread() {
            @Override
            public void run() {
                image = getRemoteImage(url);


                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A failed download leaves image null and the current picture unchanged; a
                        // missing avatar view also skips the update.
                        if (image != null && avatar != null) {
                            avatar.setImageBitmap(image);
                        }
                    }
                });

            }
        };
        t.start();
    }


    /**
     * 获取远程图片资源
     */
    public Bitmap getRemoteImage(final String urlString) {
        // Returns null on any IOException; BitmapFactory.decodeStream also returns null when the
        // bytes are not a decodable image.
        Bitmap bit;
        try {
            URL url = new URL(urlString);
            URLConnection conn = url.openConnection();
            conn.connect();
            BufferedInputStream bis = new BufferedInputStream(conn.getInputStream());
            bit = BitmapFactory.decodeStream(bis);

            bis.close();
        } catch (IOException e) {
            bit = null;
        }
        return bit;
    }

    /**
     * The host activity must forward its results here. Codes 4 (gallery), 5 (camera) and 6 (crop)
     * match those used when the activities were started; other codes are ignored.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 4:

                // The gallery branch ignores resultCode and crops only when the result carries a
                // Uri.
                if(data != null){
                    final Uri uri = data.getData();
                    if(uri != null){

                        startActionCrop(uri, Uri.fromFile(protraitFile));

                    }
                }
                break;
            case 5:
                //拍照返回
                if (resultCode == Activity.RESULT_OK) {
                    startActionCrop(origUri,
                                    Uri.fromFile(protraitFile));
                }
                break;
            case 6:
                // resultCode is not checked; upload(File, Intent) does nothing when the crop
                // returns no data.
                upload(protraitFile, data);

                break;
            default:
                break;
        }
    }

    /**
     * Call this before an upload can succeed, since the success path draws into this view.
     */
    public void setAvatar(ImageView avatar) {
        this.avatar = avatar;
    }
}
