/*
 * Settings screen. On creation it shows the scan device label, organisation name, phone and app
 * version. The logout button is shown only when the stored merchant id is non-empty. Tapping the
 * scan device row opens a two-item chooser, but only when BaseApplication.getDeviceId_2() is
 * non-empty. The choice writes scanGear "urovo" or "camera" into the stored BSUser, which the
 * coupon menu reads to pick its scan screen. Logout blanks the merchant id and phone, saves them,
 * opens the login screen and finishes MainActivity.instance.
 */
package com.lorreren.client.ibossfree.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorreren.client.ibossfree.BaseApplication;
import com.lorreren.client.ibossfree.R;
import com.lorreren.client.ibossfree.activity.print.BluetoothPrintActivity;
import com.lorreren.client.util.BaseActivity;
import com.lorreren.client.util.config.BSUser;
import com.lorreren.client.util.tools.AppInfoUtils;
import com.lorreren.client.util.tools.StringUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 我的设置
 */
public class Tabbar4Activity extends BaseActivity {

	
	/**
	 * Shows the current scan device, as the first or second label of the chooser.
	 */
	@ViewInject(R.id.txt_scanning)
	private TextView txt_scanning;
	
	@ViewInject(R.id.txt_name)
	private TextView txt_name;
	
	
	@ViewInject(R.id.txt_phone)
	private TextView txt_phone;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.bs_tabbar_4_view);
		ViewUtils.inject(this);
		
		mBSUser = BSUser.getInstance(this);
		mBSUser.readLocalProperties(this);
		
		// "urovo" shows the first label (laser scan head). Any other value shows the second (HD
		// camera), matching item indexes 0 and 1 in the chooser.
		if (mBSUser.scanGear.equals("urovo")) {
			txt_scanning.setText("激光扫描头");
		} else {
			txt_scanning.setText("高清摄像头");
		}
		
		
		BaseApplication.merchantId = mBSUser.MerchantId;
		BaseApplication.storeId = mBSUser.storeId;
		BaseApplication.adminName = mBSUser.adminName;
		
		// A null or empty merchant id hides the logout button.
		if (StringUtils.isNotEmpty(mBSUser.MerchantId)) {
			loginout_btn.setVisibility(View.VISIBLE);
		} else {
			loginout_btn.setVisibility(View.GONE);
		}
		
		txt_name.setText(mBSUser.organizeName);
		txt_phone.setText(mBSUser.phone);
		// The version name gets a "v" prefix, for example "1.2" becomes "v1.2".
		txt_version.setText("v"+AppInfoUtils.getVersionName(this));
	}

	private BSUser mBSUser;

	@OnClick(R.id.cornertext)
	public void cornerTextClick(View v) {
		this.finish();
	}

	@OnClick(R.id.Bluetooth_print)
	public void BluetoothPrintClick(View v) {
		startActivity(new Intent(Tabbar4Activity.this,
				BluetoothPrintActivity.class));
	}

	@OnClick(R.id.ll_ScanningEquip)
	public void llScanningEquipClick(View v) {
		// When the device id is empty, the click does nothing at all.
		if (StringUtils.isNotEmpty(BaseApplication.getDeviceId_2())) {
			String[] items = { "激光扫描头", "高清摄像头" };

			if (this.dialog != null) {
				this.dialog.dismiss();
			}

			if (this.dialog == null) {
				// On Honeycomb and later, the builder takes the holo-light theme. Older builds use
				// the default builder. Both branches install the same item handlers.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					AlertDialog dialog = new AlertDialog.Builder(Tabbar4Activity.this,
							AlertDialog.THEME_HOLO_LIGHT).setItems(items,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// which is the tapped item's index: 0 stores "urovo", 1 stores
									// "camera". Any other index leaves the dialog open.
									switch (which) {
									case 0:
										// The stored values are re-read before scanGear is
										// changed, so saveInstance writes the current stored
										// fields plus the new gear. The re-read after saving also
										// refreshes the merchant and store ids published on
										// BaseApplication.
										mBSUser = BSUser.getInstance(Tabbar4Activity.this);
										mBSUser.readLocalProperties(Tabbar4Activity.this);
										mBSUser.scanGear = "urovo";
										mBSUser.saveInstance(Tabbar4Activity.this);
										mBSUser.readLocalProperties(Tabbar4Activity.this);
										BaseApplication.merchantId = mBSUser.MerchantId;
										BaseApplication.storeId = mBSUser.storeId;
										dialog.cancel();
										// Updates the label on screen so it matches the stored
										// choice without reloading the activity.
										txt_scanning.setText("激光扫描头");
										break;
									case 1:
										mBSUser = BSUser.getInstance(Tabbar4Activity.this);
										mBSUser.readLocalProperties(Tabbar4Activity.this);
										mBSUser.scanGear = "camera";
										mBSUser.saveInstance(Tabbar4Activity.this);
										mBSUser.readLocalProperties(Tabbar4Activity.this);
										BaseApplication.merchantId = mBSUser.MerchantId;
										BaseApplication.storeId = mBSUser.storeId;
										dialog.cancel();
										txt_scanning.setText("高清摄像头");
										break;

									default:
										break;
									}
								}
							}).create();
					// A touch outside the dialog does not close it. Only picking an item or the
					// back key does.
					dialog.setCanceledOnTouchOutside(false);
					dialog.show();
				} else {
					AlertDialog dialog = new AlertDialog.Builder(Tabbar4Activity.this)
							.setItems(items,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											// Same index-to-value mapping as the themed branch: 0
											// stores "urovo", 1 stores "camera".
											switch (which) {
											case 0:
												mBSUser = BSUser.getInstance(Tabbar4Activity.this);
												mBSUser.readLocalProperties(Tabbar4Activity.this);
												mBSUser.scanGear = "urovo";
												mBSUser.saveInstance(Tabbar4Activity.this);
												mBSUser.readLocalProperties(Tabbar4Activity.this);
												BaseApplication.merchantId = mBSUser.MerchantId;
												BaseApplication.storeId = mBSUser.storeId;
												dialog.cancel();
												txt_scanning.setText("激光扫描头");
												break;
											case 1:
												mBSUser = BSUser.getInstance(Tabbar4Activity.this);
												mBSUser.readLocalProperties(Tabbar4Activity.this);
												mBSUser.scanGear = "camera";
												mBSUser.saveInstance(Tabbar4Activity.this);
												mBSUser.readLocalProperties(Tabbar4Activity.this);
												BaseApplication.merchantId = mBSUser.MerchantId;
												BaseApplication.storeId = mBSUser.storeId;
												dialog.cancel();
												txt_scanning.setText("高清摄像头");
												break;
											default:
												break;
											}
										}
									}).create();
					dialog.setCanceledOnTouchOutside(false);
					dialog.show();
				}
			} else {
				this.dialog.show();
			}
		}
	}

	@OnClick(R.id.set_preference)
	public void setZhekouClick(View v) {
		startActivity(new Intent(Tabbar4Activity.this,
				SetBillPreferenceActivity.class));
	}

	@ViewInject(R.id.ll_ScanningEquip)
	private LinearLayout ll_ScanningEquip;
	@ViewInject(R.id.loginout_btn)
	private Button loginout_btn;
	@ViewInject(R.id.txt_version)
	private TextView txt_version;
	/**
	 * When non-null, llScanningEquipClick dismisses this dialog and shows it again instead of
	 * building a new one.
	 */
	private AlertDialog dialog;

	@OnClick(R.id.loginout_btn)
	public void loginoutBtnClick(View v) {
		// Only the merchant id and phone are blanked; storeId and adminName stay stored. Saving
		// makes the next onCreate see an empty id and hide this button.
		mBSUser.MerchantId = "";
		mBSUser.phone = "";
		BaseApplication.merchantId = "";
		mBSUser.saveInstance(Tabbar4Activity.this);
		loginout_btn.setVisibility(View.GONE);
		startActivity(new Intent(Tabbar4Activity.this, LoginActivity.class));
		// MainActivity.instance is a static reference, so this finishes the main screen even
		// though this activity did not start it.
		MainActivity.instance.finish();
	}
	
	//修改手机号
	@OnClick(R.id.close_btn)
	public void closeBtnClick(View v) {
		// Passes the phone currently on screen, trimmed, under the "PHONE" extra.
		startActivity(new Intent(Tabbar4Activity.this,
				ReplacementPhoneActivity.class).putExtra("PHONE", txt_phone.getText().toString().trim()));
	}
	
	@OnClick(R.id.pwd_btn)
	public void pwdBtnClick(View v) {
		startActivity(new Intent(Tabbar4Activity.this, UpdatePwdActivity.class));
	}
	@OnClick(R.id.W_btn)
	public void wBtnClick(View v) {
		startActivity(new Intent(Tabbar4Activity.this, ToApplyWActivity.class));
	}
	@OnClick(R.id.Z_btn)
	public void zBtnClick(View v) {
		startActivity(new Intent(Tabbar4Activity.this, ToApplyZActivity.class));
	}
}
