/*
 * Shows the details of one order. onCreate reads the order id from the ORDER_ID extra, and
 * loadData posts it with the user's token. MyHttpHandler parses the data field into an OrderDetail
 * with fastjson and hands it to updateUI, which fills the image and text views. Every response
 * outcome hides the loading view. The fail view appears when the request fails, when the status is
 * not success, or when the data does not parse. Without a logged-in user, no request is sent and
 * the login screen opens instead.
 */
package com.tordavo.todayfocus.ui.circle;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.tordavo.todayfocus.R;
import com.tordavo.todayfocus.app.MyApplication;
import com.tordavo.todayfocus.model.OrderDetail;
import com.tordavo.todayfocus.model.User;
import com.tordavo.todayfocus.ui.BaseActivity;
import com.tordavo.todayfocus.ui.LoginActivity;
import com.tordavo.todayfocus.util.Common;
import com.tordavo.todayfocus.util.CommonUtil;
import com.tordavo.todayfocus.util.http.HttpResponseHandler;
import com.tordavo.todayfocus.util.http.HttpUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;

import org.json.JSONObject;

public class OrderDetailActivity extends BaseActivity {
    /**
     * Intent extra key whose string value is sent to the server as order_id.
     */
    public static final String ORDER_ID = "order_id";

    private ImageView image;
    private TextView billNomTxt;
    private TextView activityNameTxt;
    private TextView timeTxt;
    private TextView addressTxt;
    private TextView peopleCountTxt;
    private TextView feeTxt;
    private TextView nameTxt;
    private TextView telTxt;
    private TextView noteTxt;
    private View loadFailLayout;
    private View loadingLayout;
    private String orderId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail);
        setStateBarColor(getResources().getColor(R.color.style_base));
        orderId = getIntent().getStringExtra(ORDER_ID);
        initView();
        loadData();
    }

    public void initView(){
        image = (ImageView) findViewById(R.id.image);
        ViewGroup.LayoutParams params = image.getLayoutParams();
        // Keeps the image height proportional to the screen width: a 1080-pixel-wide screen gives
        // 1080 / 1.7 = 635.29, cast to 635 pixels high.
        params.height = (int) (getResources().getDisplayMetrics().widthPixels / 1.7);
        image.requestLayout();
        billNomTxt = (TextView) findViewById(R.id.billNomTxt);
        activityNameTxt = (TextView) findViewById(R.id.activityNameTxt);
        timeTxt = (TextView) findViewById(R.id.timeTxt);
        addressTxt = (TextView) findViewById(R.id.addressTxt);
        peopleCountTxt = (TextView) findViewById(R.id.peopleCountTxt);
        feeTxt = (TextView) findViewById(R.id.feeTxt);
        nameTxt = (TextView) findViewById(R.id.nameTxt);
        telTxt = (TextView) findViewById(R.id.telTxt);
        noteTxt = (TextView) findViewById(R.id.noteTxt);
        loadFailLayout = findViewById(R.id.view_load_fail);
        loadingLayout = findViewById(R.id.view_loading);
    }

    public void loadData(){
        HashMap<String, Object> requestMap = new HashMap<>();
        requestMap.put("order_id", orderId);
        User user= MyApplication.getInstance().getLoginUser();
        if(user != null){
            requestMap.put("token", user.getToken());
            HttpUtil.post(context, "https://www.api-server.example/api5/order/orderDetail", requestMap, new MyHttpHandler());
        }else{
            // This activity is not finished here, so it stays beneath the login screen.
            startActivity(new Intent(this, LoginActivity.class));
        }
    }

    private class MyHttpHandler extends HttpResponseHandler {
        @Override
        public void onSuccess(String content) throws Exception {
            JSONObject object = new JSONObject(content);
            int status = object.optInt("status");
            String data = object.optString("data");
            switch (status) {
                case Common.SUCCESS:
                    OrderDetail orderDetail = JSON.parseObject(data, OrderDetail.class);
                    // The fail layout also shows when status is 1 but the data did not parse into
                    // an order.
                    loadingLayout.setVisibility(View.GONE);

                    if(orderDetail != null){
                        updateUI(orderDetail);
                    }else{
                        loadFailLayout.setVisibility(View.VISIBLE);
                    }

                    break;
                default:
                    if (!TextUtils.isEmpty(data)) {
                        // The server's data text is shown as the toast when present, and then the
                        // fail view replaces the loading view.
                        showToast(data);
                    }
                    loadingLayout.setVisibility(View.GONE);
                    loadFailLayout.setVisibility(View.VISIBLE);
                    break;
            }
        }

        @Override
        public void onFailure(Throwable error) {
            // A toast is shown only if HttpUtil has not already shown one for this error.
            if (!HttpUtil.hasShowErrorToast(error)) {
                Toast.makeText(context, "获取订单失败", Toast.LENGTH_LONG).show();
            }
            loadingLayout.setVisibility(View.GONE);
            loadFailLayout.setVisibility(View.VISIBLE);
        }
    }

    public void updateUI(OrderDetail orderDetail){
        DisplayImageOptions options = CommonUtil.getImageBuilder().build();
        // The image loads asynchronously from getFile's value, while the text fields below are set
        // right away.
        ImageLoader.getInstance().displayImage(orderDetail.getFile(), image, options);

        billNomTxt.setText(orderDetail.getOrder_no());
        activityNameTxt.setText(orderDetail.getActivity_name());
        // Start and end times appear on one line, joined by a hyphen with a space on each side.
        timeTxt.setText(orderDetail.getActivity_start_time() + " - " +orderDetail.getActivity_end_time());
        addressTxt.setText(orderDetail.getActivity_address());
        peopleCountTxt.setText(orderDetail.getActivity_num());
        feeTxt.setText(orderDetail.getActivity_price());
        nameTxt.setText(orderDetail.getName());
        telTxt.setText(orderDetail.getPhone());
        noteTxt.setText(orderDetail.getBeizhu());
    }
}
