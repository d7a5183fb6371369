/*
 * Collects a new employee's details in a form, checks them, and posts them to a remote service as
 * an addEmployee request. On creation it loads the position list (GetPostTask) and, when no work
 * number is stored, asks for the next one (GetNumsTask), which it shows and saves through
 * managerUser. saveBtnClick fills the employeeName, sex and phone fields that ContentTask later
 * reads on a background thread, so validation must finish before the task starts. A successful
 * save clears the stored work number and opens a success screen. A duplicate-number reply fetches
 * a fresh number. Returning from PostAddActivity with SET equal to "OK" reloads the positions.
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
import com.lorreren.client.ibossfree.config.BS;
import com.lorreren.client.ibossfree.entity.SuccessJs;
import com.lorreren.client.ibossfree.entity.imanager.GetNums;
import com.lorreren.client.ibossfree.entity.imanager.PostLists;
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

public class StaffAddActivity   extends BaseActivity{
	/**
	 * Holds workNumber. It is reloaded from local properties before each use and saved back
	 * whenever the work number changes.
	 */
	private BS managerUser;
	/**
	 * Request code for PostAddActivity. onActivityResult matches it to reload the positions after
	 * a post is added.
	 */
	public  static final int ADDPOST_CODE = 0x06;
	@ViewInject(R.id.app_left_corner)
	private View leftView;
	@ViewInject(R.id.img_positionName)
	private ImageView img_positionName;
	@ViewInject(R.id.txt_positionName)
	private TextView txt_positionName;
	@ViewInject(R.id.txt_workNumber)
	private TextView txt_workNumber;
	@ViewInject(R.id.edit_employeeName)
	private EditText edit_employeeName;
	@ViewInject(R.id.edit_phone)
	private EditText edit_phone;
	@ViewInject(R.id.edit_address)
	private EditText edit_address;
	@ViewInject(R.id.edit_identityCard)
	private EditText edit_identityCard;
	@ViewInject(R.id.edit_emergencyContact)
	private EditText edit_emergencyContact;
	@ViewInject(R.id.edit_emergencyPhone)
	private EditText edit_emergencyPhone;
	@ViewInject(R.id.imgboy)
	private ImageView imgboy;
	@ViewInject(R.id.imggirl)
	private ImageView imggirl;
	@ViewInject(R.id.save_btn)
	private Button save_btn;
	@ViewInject(R.id.txt_goaddpn)
	private TextView txt_goaddpn;
	/**
	 * Set from the first position on load and replaced when a position is picked in the dialog. It
	 * is sent as positionId only if non-empty.
	 */
	public String positionId;
	public String positionName;
	public String employeeName;
	public String phone;
	/**
	 * Null until a sex image is tapped: "0" from imgboy, "1" from imggirl. onCreate resets it to
	 * null, so the sex check in saveBtnClick fails until a choice is made.
	 */
	public String sex;
	
	/**
	 * Static reference to the most recently created instance, set in onCreate.
	 */
	public static StaffAddActivity instance = null;
	
    /** ------------------按钮点击事件管理---------------------- **/
    @OnClick(R.id.app_left_corner)
    public void leftViewClick(View v){
    	finish();
    }
    
    
    @OnClick(R.id.imgboy)
    public void boyViewClick(View v){
    	// Clearing both images first leaves only the tapped option checked.
    	resetSexView();
    	imgboy.setImageResource(R.drawable.check_sel);
    	sex = "0";
    }
    public void resetSexView(){
    	imgboy.setImageDrawable(null);
    	imggirl.setImageDrawable(null);
    }
    
    @OnClick(R.id.imggirl)
    public void girlViewClick(View v){
    	resetSexView();
    	imggirl.setImageResource(R.drawable.check_sel);
    	sex = "1";
    }
    
    @OnClick(R.id.txt_goaddpn)
    public void goaddpnClick(View v){
    	// Opens PostAddActivity to add a position. Its result arrives in onActivityResult under
    	// ADDPOST_CODE.
    	startActivityForResult(new Intent(StaffAddActivity.this, PostAddActivity.class), ADDPOST_CODE);
    }
    
    
    @OnClick(R.id.save_btn)
    public void saveBtnClick(View v) {
    	// Disabled for the whole check-and-send flow to block a second submit. Every early return
    	// below, the catch block, and ContentTask.onPostExecute enable it again.
    	save_btn.setClickable(false);
    	if(StringUtils.isEmpty(edit_employeeName.getText().toString().trim())){
			ToastUtil.showShortMsg("员工姓名不能为空");
			save_btn.setClickable(true);
			return;
		}
		if(!StringUtils.isName(edit_employeeName.getText().toString().trim())){
			ToastUtil.showShortMsg("员工姓名格式错误");
			save_btn.setClickable(true);
			return;
		}
		// Stored only after passing both checks. ContentTask reads this field rather than the
		// EditText.
		employeeName = edit_employeeName.getText().toString().trim();
		if(StringUtils.isEmpty(sex)){
			ToastUtil.showShortMsg("员工性别不能为空");
			save_btn.setClickable(true);
			return;
		}
		if(StringUtils.isEmpty(edit_phone.getText().toString().trim())){
			ToastUtil.showShortMsg("员工手机不能为空");
			save_btn.setClickable(true);
			return;
		}
		// Only the trimmed text is validated and stored, so surrounding spaces do not reach the
		// request.
		if(!ValidateUtil.isPhoneNumber(edit_phone.getText().toString().trim())){
			ToastUtil.showShortMsg("手机号码格式错误");
			save_btn.setClickable(true);
			return;
		}
		phone = edit_phone.getText().toString().trim();
		// Optional fields are checked only when filled. An empty ID card, emergency contact or
		// emergency phone passes here and is left out of the request.
		if(StringUtils.isNotEmpty(edit_identityCard.getText().toString().trim())){
			if(!ValidateUtil.isID(edit_identityCard.getText().toString().trim())){
				ToastUtil.showShortMsg("身份证号格式错误");
				save_btn.setClickable(true);
				return;
			}
		}
		if(StringUtils.isNotEmpty(edit_emergencyContact.getText().toString().trim())){
			if(!StringUtils.isName(edit_emergencyContact.getText().toString().trim())){
				ToastUtil.showShortMsg("紧急联系人格式错误");
				save_btn.setClickable(true);
				return;
			}
		}
		if(StringUtils.isNotEmpty(edit_emergencyPhone.getText().toString().trim())){
			if(!ValidateUtil.isPhoneNumber(edit_emergencyPhone.getText().toString().trim())){
				ToastUtil.showShortMsg("紧急联系电话格式错误");
				save_btn.setClickable(true);
				return;
			}
		}
		try {
			// The timestamp serves only as the task's name. If starting the task throws, the
			// button is enabled again here because onPostExecute will not run.
			AsyncTaskExecutor.executeConcurrently(new ContentTask(String.valueOf(System.currentTimeMillis())));
		} catch (Exception e) {
			LogUtils.e(e.getMessage(), e);
			save_btn.setClickable(true);
		}
	}
    
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.staff_add);
		ViewUtils.inject(this);
		instance = this;
		loading = new LoadingProcessDialog(this);
		managerUser = BS.getInstance(this);
		managerUser.readLocalProperties(this);
		// Starts with no sex chosen and both check images empty.
		resetSexView();
		sex=null;
		if(txt_workNumber!=null){
			txt_workNumber.setText(managerUser.workNumber);
		}
		// When online, positions are fetched on every creation. A work number is requested only
		// when none is stored, so a number saved earlier and not yet cleared by a successful add
		// is shown again.
		if (CoreUtil.IS_ONLINE) {
			AsyncTaskExecutor.executeConcurrently(new GetPostTask(String.valueOf(System.currentTimeMillis())));
			if(StringUtils.isEmpty(managerUser.workNumber)){
				AsyncTaskExecutor.executeConcurrently(new GetNumsTask(String.valueOf(System.currentTimeMillis())));
			}
		}else{
			NetworkHttpUtils.showNetworkDialog(this);
		}
	}	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		if(requestCode == ADDPOST_CODE && resultCode == RESULT_OK){
			// Only a result carrying SET equal to "OK" triggers the reload. The loading dialog
			// shown here is dismissed in GetPostTask.onPostExecute.
			if(data.getStringExtra("SET").equals("OK")){
				if (CoreUtil.IS_ONLINE) {
					if (loading != null){ 
						loading.show();
					}
					AsyncTaskExecutor.executeConcurrently(new GetPostTask(String.valueOf(System.currentTimeMillis())));
				}else{
					NetworkHttpUtils.showNetworkDialog(this);
				}
			}
		}else{
			// Other request codes, or a result that is not RESULT_OK, get the default handling.
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	
    /**
     * Sends the addEmployee request built from the validated fields and any filled optional
     * fields, and maps the reply to SuccessJs. A null result means there was no reply or the reply
     * could not be parsed.
     */
    private class ContentTask extends AsyncTask<String, Integer, SuccessJs> {
    	private String name;
		public ContentTask(String name) {
			this.name = name;
		}
		@Override
		protected SuccessJs doInBackground(String... params) {
			SuccessJs jsonObject = null;
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("method", "bawo.imanage.api.addEmployee"));
			nameValuePairs.add(new BasicNameValuePair("employeeName", employeeName));
			nameValuePairs.add(new BasicNameValuePair("sex", sex));
			nameValuePairs.add(new BasicNameValuePair("phone", phone));
			// Re-reads local properties so the workNumber sent is the latest saved one, which
			// GetNumsTask may have updated.
			managerUser = BS.getInstance(StaffAddActivity.this);
			managerUser.readLocalProperties(StaffAddActivity.this);
			nameValuePairs.add(new BasicNameValuePair("workNumber", managerUser.workNumber));
			if(StringUtils.isNotEmpty(positionId)){
				nameValuePairs.add(new BasicNameValuePair("positionId", positionId));
			}	
			nameValuePairs.add(new BasicNameValuePair("merchantId",BaseApplication.merchantId));
			nameValuePairs.add(new BasicNameValuePair("storeId", BaseApplication.storeId));
			// Unlike the required fields, the optional values are read from the EditTexts here, at
			// send time.
			if(StringUtils.isNotEmpty(edit_identityCard.getText().toString().trim())){
				nameValuePairs.add(new BasicNameValuePair("identityCard", edit_identityCard.getText().toString().trim()));
			}			
			if(StringUtils.isNotEmpty(edit_address.getText().toString().trim())){
				nameValuePairs.add(new BasicNameValuePair("address", edit_address.getText().toString().trim()));
			}
			if(StringUtils.isNotEmpty(edit_emergencyContact.getText().toString().trim())){
				nameValuePairs.add(new BasicNameValuePair("emergencyContact", edit_emergencyContact.getText().toString().trim()));
			}
			if(StringUtils.isNotEmpty(edit_emergencyPhone.getText().toString().trim())){
				nameValuePairs.add(new BasicNameValuePair("emergencyPhone", edit_emergencyPhone.getText().toString().trim()));
			}
			// All three tasks post to the same service endpoint and select the API through the
			// method parameter.
			String result = NetworkService.post("http://203.0.113.10:7070/api/service?", nameValuePairs);
			// Parse errors are logged and leave jsonObject null. onPostExecute then does nothing
			// beyond enabling save again.
			if (result != null) {
				try {
					jsonObject = CoreUtil.getObjectMapper().readValue(result,SuccessJs.class);
				} catch (JsonParseException e) {
					LogUtils.e(e.getMessage(), e);
				} catch (JsonMappingException e) {
					LogUtils.e(e.getMessage(), e);
				} catch (IOException e) {
					LogUtils.e(e.getMessage(), e);
				}
			}
			return jsonObject;
		}

		@Override
		protected void onPostExecute(final SuccessJs result) {
			super.onPostExecute(result);
			// Enabled before the result is checked, so any outcome, including null, lets the user
			// retry.
			save_btn.setClickable(true);
			if(result!=null) {
				// On "000000" the stored work number is cleared and saved, so the next visit
				// requests a new one. The success screen then opens.
				if(result.code.equals("000000")){				
					managerUser.workNumber = "";
					managerUser.saveInstance(StaffAddActivity.this);
					ToastUtil.showLongMsg(result.message);  
					startActivity(new Intent(StaffAddActivity.this, StaffAddSuccessActivity.class));
				}else if(result.code.equals("100003")){
					ToastUtil.showLongMsg("员工工号已存在，请重试");
					if (CoreUtil.IS_ONLINE) {
						AsyncTaskExecutor.executeConcurrently(new GetNumsTask(String.valueOf(System.currentTimeMillis())));
					}else{
						NetworkHttpUtils.showNetworkDialog(StaffAddActivity.this);
					}
				}else{
					ToastUtil.showLongMsg(result.message);  
				}
			}	
		}
	}
    
	
	
    
    /**
     * Asks for the next work number. On a "000000" reply it reloads local properties, stores the
     * number, shows it in txt_workNumber and saves it. Any other reply, or null, leaves the stored
     * number unchanged.
     */
    private class GetNumsTask extends AsyncTask<String, Integer, GetNums> {
    	private String name;
		public GetNumsTask(String name) {
			this.name = name;
		}
		@Override
		protected GetNums doInBackground(String... params) {
			GetNums jsonObject = null;
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("method", "bawo.imanage.api.getNextWorkNumber"));
			nameValuePairs.add(new BasicNameValuePair("merchantId",BaseApplication.storeId));
			String result = NetworkService.post("http://203.0.113.10:7070/api/service?", nameValuePairs);
			if (result != null) {
				try {
					jsonObject = CoreUtil.getObjectMapper().readValue(result,GetNums.class);
				} catch (JsonParseException e) {
					LogUtils.e(e.getMessage(), e);
				} catch (JsonMappingException e) {
					LogUtils.e(e.getMessage(), e);
				} catch (IOException e) {
					LogUtils.e(e.getMessage(), e);
				}
			}
			return jsonObject;
		}
		@Override
		protected void onPostExecute(final GetNums result) {
			super.onPostExecute(result);
			// Dismisses the loading dialog whether or not this task's caller showed it.
			if(loading!=null) { 
				loading.dismiss();
			}
			if(result!=null) {
				if(result.code.equals("000000")){		
					managerUser = BS.getInstance(StaffAddActivity.this);
					managerUser.readLocalProperties(StaffAddActivity.this);
					managerUser.workNumber = result.workNumber;
					if(txt_workNumber!=null){
						txt_workNumber.setText(managerUser.workNumber);
					}
					managerUser.saveInstance(StaffAddActivity.this);
				}
			}	
		}
	}
    
    private AlertDialog dialog;
    
    /**
     * Loads the position list. On a "000000" reply with at least one entry, the first position
     * becomes the default selection and img_positionName gets a click listener that offers every
     * position name. An empty list leaves the selection and the listener as they were.
     */
    private class GetPostTask extends AsyncTask<String, Integer, PostLists> {
    	private String name;
		public GetPostTask(String name) {
			this.name = name;
		}
		@Override
		protected PostLists doInBackground(String... params) {
			PostLists jsonObject = null;
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("method", "bawo.imanage.api.getPositionList"));
			nameValuePairs.add(new BasicNameValuePair("merchantId",BaseApplication.storeId));
			String result = NetworkService.post("http://203.0.113.10:7070/api/service?", nameValuePairs);
			if (result != null) {
				try {
					jsonObject = CoreUtil.getObjectMapper().readValue(result,PostLists.class);
				} catch (JsonParseException e) {
					LogUtils.e(e.getMessage(), e);
				} catch (JsonMappingException e) {
					LogUtils.e(e.getMessage(), e);
				} catch (IOException e) {
					LogUtils.e(e.getMessage(), e);
				}catch(Exception e){
					LogUtils.e(e.getMessage(), e);
				}
			}
			return jsonObject;
		}
		@Override
		protected void onPostExecute(final PostLists result) {
			super.onPostExecute(result);
			if(loading!=null) { 
				loading.dismiss();
			}
			if(result!=null) {
				if(result.code.equals("000000")){		
					if(result.postList.size()>0){
						positionId=result.postList.get(0).positionId;
						positionName=result.postList.get(0).positionName;
						txt_positionName.setText(positionName);
						// items keeps the same order as postList, so the dialog's index which maps
						// straight back to the entry whose id and name are stored. For example,
						// picking the third name stores postList.get(2).
						final String[] items = new String[result.postList.size()];
						for(int i = 0; i < result.postList.size(); i++) {
							items[i] = result.postList.get(i).positionName;
						}
						// Each successful load replaces this listener, so the dialog offers the
						// newest list, such as one that includes a post just added in
						// PostAddActivity.
						img_positionName.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if(dialog != null){
									dialog.dismiss();
								}
				                 if(dialog == null){
				                	// From Honeycomb on, the holo light theme is applied.
				                	// Otherwise both branches build the same list dialog, which
				                	// touching outside does not close.
				                	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
				                		 android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(StaffAddActivity.this,android.app.AlertDialog.THEME_HOLO_LIGHT).setItems(items, new DialogInterface.OnClickListener(){
				                			 @Override
				                			 public void onClick(DialogInterface dialog, int which){
				                				 positionId=result.postList.get(which).positionId;
				                				 positionName=result.postList.get(which).positionName;
				                				 txt_positionName.setText(positionName);
				                			 }
				                		 });
						                 android.app.AlertDialog dialog = builder.create();
						                 dialog.setCanceledOnTouchOutside(false);
						                 dialog.show();
				                	}else{
				                		android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(StaffAddActivity.this).setItems(items, new DialogInterface.OnClickListener(){
				                			@Override
				                			public void onClick(DialogInterface dialog, int which){
				                				positionId=result.postList.get(which).positionId;
				                				positionName=result.postList.get(which).positionName;
				                				txt_positionName.setText(positionName);
				                			}
				                		});
						                android.app.AlertDialog dialog = builder.create();
						                dialog.setCanceledOnTouchOutside(false);
						                dialog.show();
				                	}
				                 }else{
				                	 dialog.show();
				                 }
				             }
				        });
					}
				}
			}	
		}
	}

}
