package com.tordavo.todayfocus.ui.my;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tordavo.todayfocus.R;
import com.tordavo.todayfocus.app.MyApplication;
import com.tordavo.todayfocus.model.User;
import com.tordavo.todayfocus.ui.BaseActivity;
import com.tordavo.todayfocus.util.Common;
import com.tordavo.todayfocus.util.L;
import com.tordavo.todayfocus.util.http.HttpResponseHandler;
import com.tordavo.todayfocus.util.http.HttpUtil;
import com.tordavo.todayfocus.util.imageSelector.UserHead;
import com.tordavo.todayfocus.view.SexDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

/*******
 * 个人资料
 */
public class UserInfoActivity extends BaseActivity implements
		View.OnClickListener {
	private EditText nicknameEdt, majorEdt, introduceEdt, schoolEdt, addressEdt;
	private ImageView avatar;
	private Button ageBtn, sexBtn;
	private UserHead mUserHead;
	private SexDialog dialog;
	private int age;

	private String nickname, major, school, address, introduce;
	private int sex = 0; // 性别，0、未知，1、男，2、女
	private DisplayImageOptions options;
	private DisplayImageOptions.Builder builder;

	public void initView() {
		avatar = (ImageView) findViewById(R.id.avatar);
		findViewById(R.id.avatarLayout).setOnClickListener(this);
		nicknameEdt = (EditText) findViewById(R.id.nicknameEdt);
		ageBtn = (Button) findViewById(R.id.ageBtn);
		ageBtn.setOnClickListener(this);
		sexBtn = (Button) findViewById(R.id.sexBtn);
		sexBtn.setOnClickListener(this);
		schoolEdt = (EditText) findViewById(R.id.schoolEdt);
		majorEdt = (EditText) findViewById(R.id.majorEdt);
		addressEdt = (EditText) findViewById(R.id.addressEdt);
		introduceEdt = (EditText) findViewById(R.id.introduceEdt);
		findViewById(R.id.saveBtn).setOnClickListener(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_info);
		initView();
		updateUserInfo();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.sexBtn:
				if (dialog == null) {
					dialog = new SexDialog(context, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							String sexStr = ((TextView) v).getText().toString();
							// Any label other than "男" maps to 2. Only the initial value 0 means
							// unknown, and checkInput rejects 0.
							sex = "男".equals(sexStr) ? 1 : 2;
							sexBtn.setText(sexStr);
						}
					});
				}
				dialog.show();
				break;
			case R.id.saveBtn:
				save();
				break;
			// A new UserHead is made on each tap, and it shows the picked image in the avatar
			// view.
			case R.id.avatarLayout:
				mUserHead = new UserHead((Activity) context);
				mUserHead.setAvatar(avatar);
				mUserHead.imageChooseItem();
				break;
			case R.id.ageBtn:
				alertAgeDialog();
				break;
			default:
				break;
		}
	}

	private void alertAgeDialog() {
		Calendar mCalendar = Calendar.getInstance();
		final int currentYear = mCalendar.get(Calendar.YEAR);
		final int currentMouth = mCalendar.get(Calendar.MONTH);
		final int currentDay = mCalendar.get(Calendar.DAY_OF_MONTH);

		DatePickerDialog dialog = new DatePickerDialog(context, null,
				currentYear, currentMouth, currentDay);
		final DatePicker datePicker = dialog.getDatePicker();
		datePicker.init(currentYear, currentMouth, currentDay,
				new DatePicker.OnDateChangedListener() {

					@Override
					public void onDateChanged(DatePicker view, int year,
											  int monthOfYear, int dayOfMonth) {
						// Any date after today resets the picker to today. The conditions use
						// non-short-circuit `|`, so all three are evaluated. The result is the
						// same as `||`.
						if (year > currentYear
								| (year == currentYear && monthOfYear > currentMouth)
								| (year == currentYear
								&& monthOfYear == currentMouth && dayOfMonth > currentDay)) {
							view.init(currentYear, currentMouth, currentDay, this);
						}
						// Years before 1900 are raised to 1900, keeping the chosen month and day.
						if (view.getYear() < 1900) {
							view.init(1900, monthOfYear, dayOfMonth, this);
						}
					}
				});
		dialog.setButton(DialogInterface.BUTTON_POSITIVE, "确定",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
							// DatePicker 的月份从 0 开始
							String dataOfBirth = datePicker.getYear() + "-"
									+ (datePicker.getMonth() + 1) + "-"
									+ datePicker.getDayOfMonth();
							// An unpadded string such as month 3, day 7 still parses, because the
							// "MM" and "dd" patterns accept single digits.
							age = getAge(parse(dataOfBirth));
							ageBtn.setText(age + "");
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				});
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	private void updateUserInfo() {
		User user = MyApplication.getInstance().getLoginUser();
		if (user != null) {
			// The radius is half of 100dp in pixels. At density 3.0 that is 150 px.
			int radius = (int) (getResources().getDisplayMetrics().density * 100 / 2); // 圆形半径是控件的一半
			builder = new DisplayImageOptions.Builder().cacheInMemory(true)
					.cacheOnDisk(true).considerExifParams(true)
					.showImageOnLoading(R.drawable.my_icon)
					.showImageForEmptyUri(R.drawable.my_icon)
					.showImageOnFail(R.drawable.my_icon)
					.displayer(new RoundedBitmapDisplayer(radius));
			options = builder.build();
			if (!TextUtils.isEmpty(user.getFiles())) { // 头像
				ImageLoader.getInstance().displayImage(user.getFiles(), avatar,
						options);
			}

			// 昵称
			String nickname = user.getNickname();
			if (!TextUtils.isEmpty(nickname)) {
				nicknameEdt.setText(nickname);
				nicknameEdt.setSelection(nickname.length());
			}
			age = user.getAge();
			ageBtn.setText(age + "");
			// An empty server sex shows as "未知" and leaves sex at 0, so the user must pick one
			// before saving.
			String sexName = TextUtils.isEmpty(user.getSex()) ? "未知" : user
					.getSex();
			if ("男".equals(sexName)) {
				sex = 1;
			} else if ("女".equals(sexName)) {
				sex = 2;
			}
			sexBtn.setText(sexName);
			// 专业
			major = user.getZhuanye();
			if (!TextUtils.isEmpty(major)) {
				majorEdt.setText(major);
			}
			// 所在学校
			school = user.getXuexiao();
			if (!TextUtils.isEmpty(school)) {
				schoolEdt.setText(school);
			}
			// 所在地区
			address = user.getDizhi();
			if (!TextUtils.isEmpty(address)) {
				addressEdt.setText(address);
			}
			// 个人简介
			introduce = user.getDescription();
			if (!TextUtils.isEmpty(introduce)) {
				introduceEdt.setText(introduce);
			}
		}
	}

	/**
	 * 将字符串转为日期
	 * 
	 */
	public java.util.Date parse(String strDate) throws ParseException {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		return sdf.parse(strDate);
	}

	/**
	 * 根据生日计算年龄
	 * 
	 * @param birthDay
	 * @throws Exception
	 */
	public int getAge(java.util.Date birthDay) throws Exception {
		Calendar cal = Calendar.getInstance();
		if (cal.before(birthDay)) {
			throw new IllegalArgumentException(
					"The birthDay is before Now.It's unbelievable!");
		}
		int yearNow = cal.get(Calendar.YEAR);
		int monthNow = cal.get(Calendar.MONTH);
		int dayOfMonthNow = cal.get(Calendar.DAY_OF_MONTH);
		cal.setTime(birthDay);
		int yearBirth = cal.get(Calendar.YEAR);
		int monthBirth = cal.get(Calendar.MONTH);
		int dayOfMonthBirth = cal.get(Calendar.DAY_OF_MONTH);
		// Subtract a year when this year's birthday is still ahead. Born on the 20th of this month
		// and today is the 10th gives yearNow - yearBirth - 1. Today being the 20th keeps the full
		// difference.
		int age = yearNow - yearBirth;
		if (monthNow <= monthBirth) {
			if (monthNow == monthBirth) {
				if (dayOfMonthNow < dayOfMonthBirth) {
					age--;
				}
			} else {
				age--;
			}
		}
		return age;
	}

	private void save() {
		if (checkInput()) {
			HashMap<String, Object> requestMap = new HashMap<String, Object>();
			requestMap.put("token", MyApplication.getInstance().getLoginUser().getToken());
			requestMap.put("nickname", nickname);
			requestMap.put("sex", sex);
			requestMap.put("age", age);
			// Empty optional fields are left out of the request rather than sent as empty strings.
			if (!TextUtils.isEmpty(school))
				requestMap.put("xuexiao", school);
			if (!TextUtils.isEmpty(address))
				requestMap.put("dizhi", address);
			if (!TextUtils.isEmpty(major))
				requestMap.put("zhuanye", major);
			if (!TextUtils.isEmpty(introduce))
				requestMap.put("description", introduce);
			HttpUtil.post(context, "https://app-server.example/api5/user/alterUserInfo", requestMap,
					new UpdateHandler(), "");
		}
	}

	private boolean checkInput() {
		// The trimmed values are stored in the fields that save() sends, so checkInput must run
		// before the request map is built.
		nickname = nicknameEdt.getText().toString().trim();
		major = majorEdt.getText().toString().trim();
		school = schoolEdt.getText().toString().trim();
		address = addressEdt.getText().toString().trim();
		introduce = introduceEdt.getText().toString().trim();
		if (TextUtils.isEmpty(nickname)) {
			Toast.makeText(context, "请输入昵称", Toast.LENGTH_LONG).show();
		} else {
			int count = nickname.length();
			L.i("count:" + count);
			// The nickname must be 2 to 16 characters after trimming.
			if (count > 16 || count < 2) {
				Toast.makeText(context, "昵称不能小2个字或者大于16个字",
						Toast.LENGTH_LONG).show();
			} else if (sex == 0) {
				showToast("请选择性别");
			} else {
				if (!TextUtils.isEmpty(introduce)) {
					count = introduce.length();
					L.i("brief count:" + count);
					// The introduction may be empty. If given, it must be at most 34 characters.
					if (count > 34) {
						Toast.makeText(context, "简介不能大于34字", Toast.LENGTH_LONG)
								.show();
						return false;
					}
				}
				return true;
			}

		}
		// Every failing check shows a toast and ends here with false.
		return false;

	}

	private class UpdateHandler extends HttpResponseHandler {

		@Override
		public void onSuccess(String content) throws Exception {
			JSONObject object = new JSONObject(content);
			int status = object.optInt("status");
			String data = object.optString("data");
			switch (status) {
				// Status 1 means saved. Any other status shows the server's "data" text, if there
				// is one, and keeps the screen open.
				case Common.SUCCESS:
					showToast("修改成功");
					finish();
					break;

				default:
					if (!TextUtils.isEmpty(data)) {
						showToast(data);
					}
					break;
			}
		}

		@Override
		public void onFailure(Throwable error) {
			// No toast is shown here if HttpUtil already showed one for this error.
			if (!HttpUtil.hasShowErrorToast(error)) {
				Toast.makeText(context, "修改失败", Toast.LENGTH_LONG)
						.show();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results go to mUserHead only after the avatar picker was opened from this screen.
		if (mUserHead != null) {
			mUserHead.onActivityResult(requestCode, resultCode, data);
		}

	}


}
