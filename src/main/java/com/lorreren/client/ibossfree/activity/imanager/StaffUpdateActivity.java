/*
 * Lets a user edit a staff record passed in through the launching Intent, check the entered values
 * and post the changes to a remote service. onCreate fills the form from the record and, when
 * online, starts GetPostTask to fetch the merchant's positions, which installs a picker on the
 * position icon; an OK result from PostAddActivity repeats that fetch. The sex toggles, the
 * position picker and the save handler all write into the same record object, and ContentTask
 * reads it together with the optional text fields to build the update request. A successful save
 * closes this screen and StaffDetailActivity.
 */
package com.lorreren.client.ibossfree.activity.imanager;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorreren.client.ibossfree.BaseApplication;
import com.lorreren.client.ibossfree.R;
import com.lorreren.client.ibossfree.entity.SuccessJs;
import com.lorreren.client.ibossfree.entity.imanager.PostLists;
import com.lorreren.client.ibossfree.entity.imanager.StaffLists;
import com.lorreren.client.util.BaseActivity;
import com.lorreren.client.util.dialog.LoadingProcessDialog;
import com.lorreren.client.util.https.NetworkHttpUtils;
import com.lorreren.client.util.https.NetworkService;
import com.lorreren.client.util.multithread.AsyncTaskExecutor;
import com.lorreren.client.util.toast.ToastUtil;
import com.lorreren.client.util.tools.CoreUtil;
import com.lorreren.client.util.tools.StringUtils;
import com.lorreren.client.util.tools.ValidateUtil;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class StaffUpdateActivity extends BaseActivity {

	/**
	 * Assigned in onCreate, so it refers to the most recently created instance of this screen.
	 */
	public static StaffUpdateActivity instance;
	
	@ViewInject(R.id.app_left_corner)
	private View leftView;
	
	@ViewInject(R.id.edit_employeeName)
	private EditText edit_employeeName;
	
	@ViewInject(R.id.imgboy)
	private ImageView imgboy;
	
	@ViewInject(R.id.imggirl)
	private ImageView imggirl;
	
	@ViewInject(R.id.edit_phone)
	private EditText edit_phone;
	
	@ViewInject(R.id.txt_workNumber)
	private TextView txt_workNumber;
	
	@ViewInject(R.id.txt_positionName)
	private TextView txt_positionName;
	
	@ViewInject(R.id.img_positionName)
	private ImageView img_positionName;
	
	@ViewInject(R.id.txt_goaddpn)
	private TextView txt_goaddpn;
	
	@ViewInject(R.id.edit_identityCard)
	private EditText edit_identityCard;
	
	@ViewInject(R.id.edit_address)
	private EditText edit_address;
	
	@ViewInject(R.id.edit_emergencyContact)
	private EditText edit_emergencyContact;
	
	@ViewInject(R.id.edit_emergencyPhone)
	private EditText edit_emergencyPhone;
	
	@ViewInject(R.id.save_btn)
	private Button save_btn;
	
	/**
	 * Record being edited, read from the "RECORD" Parcelable extra; sex clicks, the position
	 * picker and save validation change it in place, and ContentTask sends its fields.
	 */
	private StaffLists.StaffPage.Staff sf;
	
	private AlertDialog dialog;
	
	/**
	 * Request code for PostAddActivity, matched again in onActivityResult.
	 */
	public static final int ADDPOST_CODE = 0x6;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.staff_update);
		ViewUtils.inject(this);
		instance = this;
		// Without the extra, sf stays null and the prefill block below is skipped.
		sf = getIntent().getParcelableExtra("RECORD");
		
		if(sf != null)
		{
			if(StringUtils.isNotEmpty(sf.employeeName))
			{
				edit_employeeName.setText(sf.employeeName);
			}
			
			if(StringUtils.isNotEmpty(sf.sex))
			{
				// Sex "0" checks the boy image and "1" checks the girl image; any other value
				// leaves both images as the layout set them.
				if (sf.sex.equals("0"))
				{
					resetSexView();
					imgboy.setImageResource(R.drawable.check_sel);
					sf.sex = "0";
				}
				else if (sf.sex.equals("1"))
				{
					resetSexView();
					imggirl.setImageResource(R.drawable.check_sel);
					sf.sex = "1";
				}
			}
			
			if(StringUtils.isNotEmpty(sf.positionName))
			{
				txt_positionName.setText(sf.positionName);
			}
			
			if(StringUtils.isNotEmpty(sf.phone))
			{
				edit_phone.setText(sf.phone);
			}
			
			if(StringUtils.isNotEmpty(sf.workNumber))
			{
				txt_workNumber.setText(sf.workNumber);
			}
			
			if(StringUtils.isNotEmpty(sf.identityCard))
			{
				edit_identityCard.setText(sf.identityCard);
			}
			
			if(StringUtils.isNotEmpty(sf.address))
			{
				edit_address.setText(sf.address);
			}
			
			if(StringUtils.isNotEmpty(sf.emergencyContact))
			{
				edit_emergencyContact.setText(sf.emergencyContact);
			}
			
			if(StringUtils.isNotEmpty(sf.emergencyPhone))
			{
				edit_emergencyPhone.setText(sf.emergencyPhone);
			}
		}
		
		// Not shown for the first fetch; onActivityResult shows it before a refetch, and
		// GetPostTask dismisses it when the request ends.
		loading = new LoadingProcessDialog(this);
		
		// When offline, a network dialog appears instead, and no position picker is attached to
		// the icon.
		if(CoreUtil.IS_ONLINE)
		{
			// The current time in milliseconds becomes the task's name.
			AsyncTaskExecutor.executeConcurrently(new GetPostTask(String.valueOf(System.currentTimeMillis())));
		}else{
			NetworkHttpUtils.showNetworkDialog(this);
		}
	}
	
	@OnClick(R.id.app_left_corner)
	public void leftViewClick(View v)
	{
		finish();
	}
	
	@OnClick(R.id.imgboy)
	public void boyViewClick(View v)
	{
		resetSexView();
		imgboy.setImageResource(R.drawable.check_sel);
		sf.sex = "0";
	}

	/**
	 * Clears both check images so that the one set afterwards is the only checked choice.
	 */
	public void resetSexView()
	{
		imgboy.setImageDrawable(null);
		imggirl.setImageDrawable(null);
	}
	
	@OnClick(R.id.imggirl)
	public void girlViewClick(View v)
	{
		resetSexView();
		imggirl.setImageResource(R.drawable.check_sel);
		sf.sex = "1";
	}
	
	@OnClick(R.id.txt_goaddpn)
	public void goaddpnClick(View v)
	{
		Intent ss = new Intent(this,PostAddActivity.class);
		startActivityForResult(ss, ADDPOST_CODE);
	}
	
	@OnClick(R.id.save_btn)
	public void saveBtnClick(View v)
	{
		// Disabled while validating; every failing check turns it back on before returning, and on
		// success it is turned on again right after the task starts, not when the request
		// finishes.
		save_btn.setClickable(false);
		
		// The name is required and must pass StringUtils.isName; only then is the trimmed text
		// stored in the record.
		if(StringUtils.isEmpty(edit_employeeName.getText().toString().trim()))
		{
			ToastUtil.showShortMsg("员工姓名不能为空");
			save_btn.setClickable(true);
			return;
		} else if(!StringUtils.isName(edit_employeeName.getText().toString().trim())) {
			ToastUtil.showShortMsg("员工姓名格式错误");
			save_btn.setClickable(true);
			return;
		} else {
			sf.employeeName = edit_employeeName.getText().toString().trim();
		}
		
		// Sex is checked on the record, not on a view, so it must come from the prefill or a
		// toggle click.
		if(StringUtils.isEmpty(sf.sex))
		{
			ToastUtil.showShortMsg("员工性别不能为空");
			save_btn.setClickable(true);
			return;
		}
		
		if(StringUtils.isEmpty(edit_phone.getText().toString().trim()))
		{
			ToastUtil.showShortMsg("员工手机不能为空");
			save_btn.setClickable(true);
			return;
		} else if(!ValidateUtil.isPhoneNumber(edit_phone.getText().toString().trim())) {
			ToastUtil.showShortMsg("手机号码格式错误");
			save_btn.setClickable(true);
			return;
		} else {
			sf.phone = edit_phone.getText().toString().trim();
		}
		
		// Identity card, emergency contact and emergency phone are checked only when not blank;
		// they are not copied into sf, because ContentTask reads them again from the EditTexts.
		if(StringUtils.isNotEmpty(edit_identityCard.getText().toString().trim()) && !ValidateUtil.isID(edit_identityCard.getText().toString().trim()))
		{
			ToastUtil.showShortMsg("身份证号格式错误");
			save_btn.setClickable(true);
			return;
		}
		
		if(StringUtils.isNotEmpty(edit_emergencyContact.getText().toString().trim()) && !StringUtils.isName(edit_emergencyContact.getText().toString().trim()))
		{
			ToastUtil.showShortMsg("紧急联系人格式错误");
			save_btn.setClickable(true);
			return;
		}
		
		if(StringUtils.isNotEmpty(edit_emergencyPhone.getText().toString().trim()) && !ValidateUtil.isPhoneNumber(edit_emergencyPhone.getText().toString().trim()))
		{
			ToastUtil.showShortMsg("紧急联系电话格式错误");
			save_btn.setClickable(true);
			return;
		}
		
		try
		{
			// An exception while starting the task is logged, and the button is turned back on
			// either way.
			AsyncTaskExecutor.executeConcurrently(new ContentTask(String.valueOf(System.currentTimeMillis())));
		}catch(Exception e)
		{
			LogUtils.e(e.getMessage(),e);
		}
		save_btn.setClickable(true);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Other request codes and non-OK results go to the superclass.
		if(requestCode == ADDPOST_CODE && resultCode == RESULT_OK)
		{
			String retuVal = data.getStringExtra("SET");
			// Only a "SET" extra of "OK" refetches the positions, so a position added on that
			// screen appears in the picker.
			if(retuVal.equals("OK"))
			{
				if(CoreUtil.IS_ONLINE)
				{
					if(loading != null)
					{
						loading.show();
					}
					AsyncTaskExecutor.executeConcurrently(new GetPostTask(String.valueOf(System.currentTimeMillis())));
				}else{
					NetworkHttpUtils.showNetworkDialog(this);
				}
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	//////////////
	//修改员工信息
	//////////////
	private class ContentTask extends AsyncTask<String, Integer, SuccessJs> 
	{
		private String name;

		public ContentTask(String name)
		{
			this.name = name;
		}
		
		@Override
		protected SuccessJs doInBackground(String... params) 
		{
			SuccessJs js = null;
			
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			// The method value selects the service operation; employeeId, workNumber and
			// merchantId go out unchanged from the record, and positionId is sent only when it is
			// not empty.
			nameValuePairs.add(new BasicNameValuePair("method","bawo.imanage.api.updateEmployee"));
			nameValuePairs.add(new BasicNameValuePair("employeeId",sf.employeeId));
			nameValuePairs.add(new BasicNameValuePair("employeeName",sf.employeeName));
			nameValuePairs.add(new BasicNameValuePair("sex",sf.sex));
			nameValuePairs.add(new BasicNameValuePair("phone",sf.phone));
			nameValuePairs.add(new BasicNameValuePair("workNumber",sf.workNumber));
			if(StringUtils.isNotEmpty(sf.positionId))
				nameValuePairs.add(new BasicNameValuePair("positionId",sf.positionId));
			nameValuePairs.add(new BasicNameValuePair("merchantId",sf.merchantId));
			
			// Blank optional fields are left out of the request rather than sent as empty values.
			if(StringUtils.isNotEmpty(edit_address.getText().toString().trim()))
				nameValuePairs.add(new BasicNameValuePair("address",edit_address.getText().toString().trim()));
			
			if(StringUtils.isNotEmpty(edit_identityCard.getText().toString().trim()))
				nameValuePairs.add(new BasicNameValuePair("identityCard",edit_identityCard.getText().toString().trim()));
			
			if(StringUtils.isNotEmpty(edit_emergencyContact.getText().toString().trim()))
				nameValuePairs.add(new BasicNameValuePair("emergencyContact",edit_emergencyContact.getText().toString().trim()));
			
			if(StringUtils.isNotEmpty(edit_emergencyPhone.getText().toString().trim()))
				nameValuePairs.add(new BasicNameValuePair("emergencyPhone",edit_emergencyPhone.getText().toString().trim()));
			
			String result = NetworkService.post("http://203.0.113.10:7070/api/service?",nameValuePairs);
			
			// A null response, or a parse, mapping or IO failure, leaves js null, and
			// onPostExecute then does nothing.
			if (result != null)
			{
				try 
				{
					js = CoreUtil.getObjectMapper().readValue(result, SuccessJs.class);
				} catch (JsonParseException e) {
					LogUtils.e(e.getMessage(),e);
				} catch (JsonMappingException e) {
					LogUtils.e(e.getMessage(),e);
				} catch (IOException e) {
					LogUtils.e(e.getMessage(),e);
				}
			}
			return js;
		}

		@Override
		protected void onPostExecute(SuccessJs result) 
		{
			super.onPostExecute(result);
			// Code "000000" means success: the server message is toasted, this screen finishes and
			// the detail screen is closed through its static instance, and any failure there is
			// only logged. Any other code just shows the message and keeps the form open.
			if (result != null)
			{
				//000000代表成功
				if (result.code.equals("000000"))
				{
					ToastUtil.showLongMsg(result.message);
					finish();
					try{
						StaffDetailActivity.instance.finish();
					} catch (Exception e)
					{
						LogUtils.e(e.getMessage(),e);
					}
				} else {
					ToastUtil.showLongMsg(result.message);
				}
			}
		}
	}
	
	//////////////
	//获取岗位列表
	//////////////
	private class GetPostTask extends AsyncTask<String, Integer, PostLists> 
	{
		private String name;

		public GetPostTask(String name) 
		{
			this.name = name;
		}

		@Override
		protected PostLists doInBackground(String... params) 
		{
			PostLists ps = null;
			
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("method","bawo.imanage.api.getPositionList"));
			// The merchant id comes from BaseApplication.storeId, not from the record being
			// edited.
			nameValuePairs.add(new BasicNameValuePair("merchantId",BaseApplication.storeId));

			String result = NetworkService.post("http://203.0.113.10:7070/api/service?",nameValuePairs);
			if (result != null)
			{
				try 
				{
					ps = CoreUtil.getObjectMapper().readValue(result, PostLists.class);
				} catch (JsonParseException e) {
					LogUtils.e(e.getMessage(),e);
				} catch (JsonMappingException e) {
					LogUtils.e(e.getMessage(),e);
				} catch (IOException e) {
					LogUtils.e(e.getMessage(),e);
				} catch (Exception e) {
					LogUtils.e(e.getMessage(),e);
				}
			}
			return ps;
		}

		@Override
		protected void onPostExecute(final PostLists result) 
		{
			super.onPostExecute(result);
			// The spinner is dismissed whether or not the request succeeded.
			if(loading != null)
			{
				loading.dismiss();
			}
			if (result != null)
			{
				//000000代表成功
				if (result.code.equals("000000") && result.postList.size() > 0)
				{
					// A record with no position takes the first entry as its default: for a list
					// [A, B] and an empty positionId, A's id and name are stored and A is shown.
					if(StringUtils.isEmpty(sf.positionId))
					{
						sf.positionId = result.postList.get(0).positionId;
						sf.positionName = result.postList.get(0).positionName;
						txt_positionName.setText(sf.positionName);
					}
					// The labels keep postList order, so a dialog row index maps to the same
					// postList entry.
					String[] items = new String[result.postList.size()];
					for(int i=0;i<result.postList.size();i++)
					{
						items[i] = result.postList.get(i).positionName;
					}
					
					// Each successful fetch replaces the listener, so the picker always works on
					// the latest list.
					img_positionName.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							
							if(StaffUpdateActivity.this.dialog != null)
							{
								StaffUpdateActivity.this.dialog.dismiss();
							}
							
							if(StaffUpdateActivity.this.dialog == null)
							{
								// On Honeycomb or later the dialog uses the holo light theme,
								// otherwise the default builder; both branches store the chosen
								// position in the same way, and touching outside the dialog does
								// not cancel it.
								if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
									AlertDialog dialog = new AlertDialog.Builder(StaffUpdateActivity.this, AlertDialog.THEME_HOLO_LIGHT).setItems(items, new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											// The tapped row index picks the entry: tapping the
											// second row gives which = 1 and stores
											// postList.get(1)'s id and name, then updates the
											// label.
											sf.positionId = result.postList.get(which).positionId;
											sf.positionName = result.postList.get(which).positionName;
											txt_positionName.setText(sf.positionName);
										}
							        }).create();
									dialog.setCanceledOnTouchOutside(false);
									dialog.show();
								} else {
									AlertDialog dialog = new AlertDialog.Builder(StaffUpdateActivity.this).setItems(items, new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											sf.positionId = result.postList.get(which).positionId;
											sf.positionName = result.postList.get(which).positionName;
											txt_positionName.setText(sf.positionName);
										}
									}).create();
									dialog.setCanceledOnTouchOutside(false);
									dialog.show();
								}
							} else {
								StaffUpdateActivity.this.dialog.show();
							}
						}
					});
				}
			}
		}
	}
}
