/*
 * Sends an edited coupon type to the server and acts on the reply. The constructor stores the
 * coupon data, context and type ID. doInBackground turns them into form fields, adding card fields
 * by the sort code and validity fields by validityType, then posts them. onPostExecute either
 * opens the coupon management screen or shows the server's message.
 */
package com.lorreren.client.ibossfree.tasks;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.lorreren.client.ibossfree.BaseApplication;
import com.lorreren.client.ibossfree.activity.coupon.QuanAdministrationActivity;
import com.lorreren.client.ibossfree.entity.VoucherMessage;
import com.lorreren.client.util.https.NetworkService;
import com.lorreren.client.util.toast.ToastUtil;
import com.lidroid.xutils.util.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class PubContentTask extends AsyncTask<String, Void, String> {
	String response;
	private VoucherMessage.Datas dtats;
	private Context mcontext;
	private String name;
	private String mtypeId;
	
	public PubContentTask(String name, VoucherMessage.Datas mdtats,
			Context context,String typeId) {
		this.name = name;
		this.dtats = mdtats;
		this.mcontext = context;
		this.mtypeId = typeId;
	}

	@Override
	protected String doInBackground(String... arg0) {
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		
			nameValuePairs.add(new BasicNameValuePair("method",
					"bawo.icoupon.api.updateIcouponType"));
			// storeIds and creator are both filled with the same store ID from the application.
			nameValuePairs.add(new BasicNameValuePair("storeIds",
					BaseApplication.storeId));
			nameValuePairs.add(new BasicNameValuePair("creator",
					BaseApplication.storeId));
			nameValuePairs.add(new BasicNameValuePair("name", dtats.name));
			
			nameValuePairs.add(new BasicNameValuePair("icouponTypeId", mtypeId));
			
			
			/**
			 * 如果为充值卡  
			 * 则发送充值卡相关信息
			 */
			if (dtats.sort.equals("2")) {
				nameValuePairs.add(new BasicNameValuePair("initMoney",
						String.valueOf(dtats.initMoney)));
				nameValuePairs.add(new BasicNameValuePair("saleMoney",
						String.valueOf(dtats.saleMoney)));
				nameValuePairs.add(new BasicNameValuePair("isBack", dtats.isBack));
				// minConsumeMoney is optional for both card kinds and is sent only when it is set.
				if (dtats.minConsumeMoney != null) {
					nameValuePairs.add(new BasicNameValuePair("minConsumeMoney",
							String.valueOf(dtats.minConsumeMoney)));
				}
			}else if (dtats.sort.equals("3")) {
				/**
				 * 如果为折扣卡
				 */
				
				if (dtats.minConsumeMoney != null) {
					nameValuePairs.add(new BasicNameValuePair("minConsumeMoney",
							String.valueOf(dtats.minConsumeMoney)));
				}
				// For sort "3" the discount is always sent; a sort other than "2" or "3" sends no
				// card-specific fields at all.
				nameValuePairs.add(new BasicNameValuePair("consumeDiscount",
						String.valueOf(dtats.consumeDiscount)));
			}
			
			// Only validityType "1" sends a day count and only "2" sends start and end days; any
			// other value sends just validityType itself.
			if (dtats.validityType.equals("1")) {
				nameValuePairs.add(new BasicNameValuePair("validityDay",
						String.valueOf(dtats.validityDay)));
			} else if (dtats.validityType.equals("2")){
				nameValuePairs.add(new BasicNameValuePair("validityEndDay",
						String.valueOf(dtats.validityEndDay)));
				nameValuePairs.add(new BasicNameValuePair("validityStartDay",
						String.valueOf(dtats.validityStartDay)));
			}
			nameValuePairs.add(new BasicNameValuePair("validityType",
					dtats.validityType));
			nameValuePairs.add(new BasicNameValuePair("initNum",
					String.valueOf(dtats.initNum)));
			nameValuePairs.add(new BasicNameValuePair("remark",
					dtats.remark));
			// Appends ten random numbers from 0 to 99 as the ss field, e.g. draws of 7, 42 and 3
			// add "7423".
			Random ran = new Random(System.currentTimeMillis());
			for (int i = 0; i < 10; i++) {
				randomSuffix += String.valueOf(ran.nextInt(100));
			}
			nameValuePairs.add(new BasicNameValuePair("ss",
					randomSuffix));
			response = NetworkService.post("http://203.0.113.10:7070/api/service?", nameValuePairs);
		if (response != null) {
			return response;
		}
		return null;
	}

	@Override
	protected void onPostExecute(String result) {
		try {
			// A null result, or a reply without a code field, leaves the screen unchanged;
			// malformed JSON is caught and only logged.
			if (result != null && new JSONObject(result).has("code")) {
				// Only the exact code "000000" opens the management screen; any other code shows
				// the reply's message field as a short toast.
				if (new JSONObject(result).getString("code").equals(
						"000000")) {

					mcontext.startActivity(new Intent(mcontext,
							QuanAdministrationActivity.class));

				} else {
					
					ToastUtil.showShortMsg(new JSONObject(result).getString(
							"message"));
				}
			}
		} catch (Exception e) {
			LogUtils.e(e.getMessage(), e);
		}

	}

	String randomSuffix;

}
