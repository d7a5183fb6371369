/*
 * Shows one acquiring transaction passed in through the launching Intent and prints it as a
 * receipt on a Bluetooth printer. onCreate loads the logged-in user's saved properties, fills the
 * TextViews from the transaction and copies the same values into a PosPrint holder. Both print
 * controls run print(), which checks the shared Variable.mBTService connection and may start
 * ServiceOne with a saved address. If that connection is still not in state 3, print() opens
 * BluetoothPrintActivity instead. Once it is, startPrint builds the receipt text and sendMessage
 * encodes it and writes it to that service.
 */
package com.lorreren.client.ibossfree.activity.acct;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorreren.client.ibossfree.BaseApplication;
import com.lorreren.client.ibossfree.R;
import com.lorreren.client.ibossfree.activity.print.BluetoothPrintActivity;
import com.lorreren.client.ibossfree.bluetooth.PosPrint;
import com.lorreren.client.ibossfree.bluetooth.ServiceOne;
import com.lorreren.client.ibossfree.bluetooth.Variable;
import com.lorreren.client.ibossfree.config.BS;
import com.lorreren.client.ibossfree.entity.pos.AcquirRecord;
import com.lorreren.client.util.BaseActivity;
import com.lorreren.client.util.config.BSUser;
import com.lorreren.client.util.toast.ToastUtil;
import com.lorreren.client.util.tools.StringUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.UnsupportedEncodingException;

public class AcquirRecordResultsActivity extends BaseActivity{
	
	@ViewInject(R.id.pay_type)
	TextView paytype_txt;
	@ViewInject(R.id.strBargainCost_txt)
	private TextView strBargainCost_txt;
	@ViewInject(R.id.payAcct_txt)
	private TextView payAcct_txt;
	@ViewInject(R.id.incomeAcct_txt)
	private TextView incomeAcct_txt;
	@ViewInject(R.id.bargainTime_txt)
	private TextView bargainTime_txt;
	@ViewInject(R.id.otherpaySerialId_txt)
	private TextView otherpaySerialId_txt;
	@ViewInject(R.id.bw_left_corner)
	private View leftView;
	@ViewInject(R.id.paytype_img)
	ImageView paytype_img;
	
	private BSUser mBSUser;
	
	/**
	 * Transaction received under the "IPOSBARGAIN" extra; it stays null when the extra is absent,
	 * and then no transaction text is filled in.
	 */
	public AcquirRecord.Datas.IposBargain pb = null;
	/**
	 * Receipt data holder: onCreate fills it with user and transaction values and startPrint reads
	 * them back, so the transaction fields are only set by this class when pb was present.
	 */
	public PosPrint pp;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.payrecord_results);
		ViewUtils.inject(this);
		
		pp = new PosPrint();
		
		mBSUser = BSUser.getInstance(this);
		mBSUser.readLocalProperties(this);
		// Stores the merchant and store ids in static fields of BaseApplication, where they are
		// visible to the rest of the app.
		BaseApplication.merchantId = mBSUser.MerchantId;
		BaseApplication.storeId = mBSUser.storeId;
		pp.adminName = mBSUser.adminName;
		pp.MerchantId = mBSUser.MerchantId;
		pp.organizeName = mBSUser.organizeName;
		pp.phone = mBSUser.phone;
		
		
		pb = getIntent().getParcelableExtra("IPOSBARGAIN");

		if(pb != null){
			
			// Maps the payment code to one label used both on screen and on the receipt; for
			// example "3" takes the second branch, while any code other than 2 through 6, such as
			// "1", falls through to the last branch.
			if(pb.otherpayType.equals("2")){
				paytype_txt.setText("付款方式 :支付宝");
				pp.otherpayType = "支付宝";
			}else if(pb.otherpayType.equals("3")){
				paytype_txt.setText("付款方式 :微信支付");
				pp.otherpayType = "微信支付";
			}else if(pb.otherpayType.equals("5")){
				paytype_txt.setText("付款方式 :现金支付");
				pp.otherpayType = "现金支付";
			}else if(pb.otherpayType.equals("4")){
				paytype_txt.setText("付款方式 :卡券支付");
				pp.otherpayType = "卡券支付";
			}else if(pb.otherpayType.equals("6")){
				paytype_txt.setText("付款方式 :百度钱包");
				pp.otherpayType = "百度钱包";
			}else{
				paytype_txt.setText("付款方式 :银联");
				pp.otherpayType = "银联";
			}
			
			strBargainCost_txt.setText("￥ "+pb.strBargainCost);
			pp.bargainCost = pb.strBargainCost;
			
			payAcct_txt.setText("付款方 : "+pb.payAcct);
			pp.payAcct = pb.payAcct;
			
			incomeAcct_txt.setText("收款方 : "+pb.incomeAcct);
			pp.incomeAcct = pb.incomeAcct;
			
			// The serial number is shown without a label prefix, unlike the other fields.
			otherpaySerialId_txt.setText(pb.bargainSerialNbr);
			pp.bargainSerialNbr = pb.bargainSerialNbr;
			
			bargainTime_txt.setText("订单时间 : "+pb.bargainTime);
			pp.bargainTime = pb.bargainTime;
		}
	}
	
	@OnClick(R.id.bw_left_corner)
	public void leftViewClick(View v){
		finish();
	}
	
	@OnClick(R.id.print_img)
	public void rightViewClick(View v){
		print();
	}

	/**
	 * Leads to one of three outcomes. With no service object, or with a service still not in state
	 * 3 after the reconnect attempt, it shows a failure toast and opens BluetoothPrintActivity;
	 * only state 3 leads to printing.
	 */
	private void print() {
		if(Variable.mBTService ==null){
			ToastUtil.showLongMsg("调用远程蓝牙打印机失败，设备未连接");
			startActivity(new Intent(this,BluetoothPrintActivity.class));
		}else{
			// 3 = connected
			if(Variable.mBTService.getState() != 3){
				// Reconnect attempt: reads the saved printer address from BS and, only if one is
				// stored, starts ServiceOne with it under the "mmm" extra; with no address nothing
				// is started.
				bs = BS.getInstance(this);
				bs.readLocalProperties(this);
				if(StringUtils.isNotEmpty(bs.CAddress)){
		        	// 得到蓝牙设备句柄
		    		Intent serverIntent = new Intent(this, ServiceOne.class);
		    		serverIntent.putExtra("mmm", bs.CAddress); // 这里是mac地址
		    		startService(serverIntent);
		        }
			}
			
			// Re-reads the state instead of reusing the first check, so a connection that is up by
			// now is used.
			if(Variable.mBTService.getState() != 3){
				ToastUtil.showLongMsg("调用远程蓝牙打印机失败，设备未连接");
				startActivity(new Intent(this,BluetoothPrintActivity.class));
			}else{
				// Loads BS again because the reconnect branch above is skipped when already
				// connected, so bs may not have been loaded yet.
				bs = BS.getInstance(this);
				bs.readLocalProperties(this);
				
				// Vibrates only for the exact value "YES"; an empty or differently spelled setting
				// skips it.
				if(StringUtils.isNotEmpty(bs.BeepOn) && bs.BeepOn.equals("YES")){
					vibrate();
				}
				ToastUtil.showLongMsg("正在调用远程蓝牙打印机......");
				startPrint();
			}
		}
	}
	
	
	@OnClick(R.id.p)
	public void printBtnClick(View v){
		print();
	}
	
	/**
	 * Settings holder assigned inside print() before each read; onCreate never sets it.
	 */
	public BS bs;
	private void vibrate() {
		
		Vibrator vibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
		// The argument is the duration in milliseconds.
		vibrator.vibrate(500);
	}
	
	/**
	 * Lays out the receipt as feed lines and a separator, then the organization name, then one
	 * labelled line per PosPrint field with blank lines between, and finally a footer with many
	 * trailing newlines.
	 */
	public void startPrint(){
		StringBuffer sb = new StringBuffer();
        sb.append("\n\n\n");
        sb.append("================================\n");
        sb.append("\n\n");
        // ESC ! : bold, double height and width; ESC a 1 : centered
        sb.append((char) 0x1b);
        sb.append((char) 0x21);
        sb.append((char) 0x38);
        sb.append((char) 0x1b);
        sb.append((char) 0x61);
        sb.append((char) ((1 & 0xff)));
        sb.append(pp.organizeName+"\n");
        // back to normal text, left aligned
        sb.append((char) 0x1b);  
        sb.append((char) 0x21);  
        sb.append((char) ((0 & 0xff)));  
        sb.append((char) 0x1b);  
        sb.append((char) 0x61);  
        sb.append((char) ((0 & 0xff)));
        sb.append("\n\n");
        sb.append("商户编号 ： " + pp.MerchantId + "\n");
        sb.append("\n");
        sb.append("收银员 ： " + pp.adminName + "\n");
        sb.append("\n");
        sb.append("金额 ： ￥" + pp.bargainCost + "\n");
        sb.append("\n");
        sb.append("支付方式 ： " + pp.otherpayType + "\n");
        sb.append("\n");
        // The order number is printed two lines below its label rather than beside it.
        sb.append("订单编号 ： " + "\n"+"\n" + pp.bargainSerialNbr + "\n");
        sb.append("\n");
        sb.append("收款账户 ： " + pp.incomeAcct + "\n");
        sb.append("\n");
        sb.append("付款账户 ： " + pp.payAcct + "\n");
        sb.append("\n");
        sb.append("交易时间 ： " + pp.bargainTime + "\n");
        sb.append("\n\n");
        sb.append("================================\n");
        sb.append("\n");
        sb.append("服务热线 ： 400-123-4567\n");
        sb.append("\n\n\n\n\n\n\n\n");
        sb.append("\n\n\n");
        
        sendMessage(sb.toString());
	}
	
	/**
	 * Returns without any message if the connection dropped between print() and here.
	 */
	private void sendMessage(String message) {
		// Check that we're actually connected before trying anything
		if (Variable.mBTService.getState() != 3) {
		    return;
		}
		
		// Check that there's actually something to send
		if (message.length() > 0) {
		    // Get the message bytes and tell the Bluetooth service to write
		    byte[] send;
		    try {
		        // Encodes the text, including the Chinese labels, as GBK; if that charset is
		        // unsupported, the platform default encoding is used instead.
		        send = message.getBytes("GBK");
		    } catch (UnsupportedEncodingException e) {
		        send = message.getBytes();
		    }
		    // The whole receipt, control bytes included, goes out in a single write call.
		    Variable.mBTService.write(send);
		}
	}
}
