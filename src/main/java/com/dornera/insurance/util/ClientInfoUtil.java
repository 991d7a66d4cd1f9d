/*
 * Stateless static helpers that map stored code strings for sex, income, role and gift type to
 * Chinese display text, rewrite dates written with 年, 月 and 日 into hyphenated form, and test such
 * dates against today. setClientInfo packs a Client's details into an Intent for WebViewActivity,
 * and getPlanUserStr reads the name, sex and age extras back out of such an Intent and serialises
 * them as a Gson JSON string.
 */
package com.dornera.insurance.util;

import android.content.Intent;
import android.text.TextUtils;

import com.dornera.insurance.moder.Client;
import com.dornera.insurance.moder.MyApplication;
import com.dornera.insurance.view.WebViewActivity;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class ClientInfoUtil {

	/**
	 * Returns "" for null or empty input and null for any code other than "0" or "1", so callers
	 * can get three kinds of result.
	 */
	public static String getSex(String sex) {
		String str = null;
		if (TextUtils.isEmpty(sex))
			return "";
		if (sex.equals("0")) {
			str = "男";
		}else if(sex.equals("1")){
			str = "女";
		}
		return str;
	}

	/**
	 * A string switch throws NullPointerException when income is null; an unrecognised code
	 * matches no case and returns "".
	 */
	public static String getIncome(String income) {
		String str = "";
		switch (income) {
		case "0":
			str = "10万以下";
			break;
		case "1":
			str = "10~30万";
			break;
		case "2":
			str = "30~50万";
			break;
		case "3":
			str = "50~100万";
			break;
		case "4":
			str = "100~300万";
			break;
		case "5":
			str = "300万以上";
			break;
		}
		return str;
	}

	/**
	 * @param dateStr
	 *            日期，可含“年”“月”“日”，转换后按 yyyy-MM-dd 解析
	 * @return 日期不晚于今天返回true，否则或解析失败返回false
	 */
	public static boolean compareDate(String dateStr) {
		// Both dates are parsed with the same pattern at midnight, so a date equal to today counts
		// as not after today. Example: "Y年M月D日" becomes "Y-M-D" through getDate; null or empty
		// input becomes "", whose ParseException is caught and leaves the result false.
		boolean notAfterToday = false;
		Calendar c = Calendar.getInstance();
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
		try {
			Date date = df.parse(getDate(dateStr));
			// Calendar months are zero-based, hence the +1; the parts are not zero-padded, and
			// parsing with this pattern accepts single-digit month and day.
			String todayStr = c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.DATE);
			Date today = df.parse(todayStr);
			if (date.getTime() <= today.getTime()) {
				notAfterToday = true;
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		return notAfterToday;
	}

	public static String getRole(String str) {
		String role;
		switch (str) {
		case "1":
			role = "部长";
			break;
		case "2":
			role = "组长";
			break;
		case "3":
			role = "业务员";
			break;
		default:
			role = "无";
			break;
		}
		return role;
	}

	public static String getDate(String date) {
		if (TextUtils.isEmpty(date))
			return "";
		// Only these three characters are replaced; all other text passes through unchanged.
		return date.replace("年", "-").replace("月", "-").replace("日", "");
	}

	/**
	 * Code "0" and any unknown code yield the same prompt text, so the result cannot tell them
	 * apart; null still throws from the switch.
	 */
	public static String getGiftType(String giftType) {
		String str = "";
		switch (giftType) {
		case "0":
			str = "选择准备赠送的礼物";
			break;
		case "1":
			str = "准备赠送的礼物[蛋糕]";
			break;
		case "2":
			str = "准备赠送的礼物[鲜花]";
			break;
		default:
			str = "选择准备赠送的礼物";
			break;
		}
		return str;
	}

	public static String getClientGiftType(String giftType) {
		String str = "";
		switch (giftType) {
		case "0":
			str = "没有赠送";
			break;
		case "1":
			str = "蛋糕";
			break;
		case "2":
			str = "鲜花";
			break;
		default:
			str = "没有赠送";
			break;
		}
		return str;
	}

	public static Intent setClientInfo(Client client) {
		Intent intent = new Intent(Constant.ACTION_URL_USER_DETAIL);
		intent.setClass(MyApplication.getMyApplicationContext(), WebViewActivity.class);
		intent.putExtra("uid", client.getUid());
		intent.putExtra("grade", client.getGrade());
		intent.putExtra("name", client.getName());
		intent.putExtra("sex", client.getSex());
		intent.putExtra("age", client.getAge());
		return intent;
	}

	/**
	 * Reads the same extra keys that setClientInfo writes, so renaming a key in one method needs
	 * the same change in the other.
	 */
	public static String getPlanUserStr(Intent intent) {
		String name = intent.getStringExtra("name");
		String sex = intent.getStringExtra("sex");
		String age = intent.getStringExtra("age");
		JsonObject user = new JsonObject();
		user.addProperty("name", name);
		user.addProperty("sex", sex);
		user.addProperty("age", age);
		return user.toString();
	}
}
