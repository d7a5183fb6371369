/*
 * Lets the user pick a gallery image or take a new photo, uploads the chosen image to the server
 * and stores the reply in the shared AppBWUser object. onCreate fills dataList from the media
 * store with a camera tile at index 0. updateList may then replace that list with paths passed in
 * the intent before it binds GridAdapter. The current pick lives in selpos, where 0 means nothing
 * is picked, since index 0 is the camera tile. The upload button and a successful camera result
 * both run FileUploadTask, which posts off the main thread and finishes the activity once the
 * reply arrives.
 */
package com.lorreren.client.ibossfree.activity.ifance;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.lorreren.client.ibossfree.BasesActivity;
import com.lorreren.client.ibossfree.R;
import com.lorreren.client.ibossfree.activity.AppBWUser;
import com.lorreren.client.ibossfree.utils.CommonDefine;
import com.lorreren.client.ibossfree.utils.FileUtils;
import com.lorreren.client.ibossfree.utils.ImageUtils;
import com.lorreren.client.ibossfree.utils.PictureUtil;
import com.lorreren.client.util.https.NetworkService;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class BWUploadActivity extends BasesActivity {
	@ViewInject(R.id.gridview)
	private GridView gridview;
	@ViewInject(R.id.app_left_corner)
	private View mNavBackBtn;
	/**
	 * Output file of the last camera request, read back in onActivityResult; if it is null there,
	 * it is rebuilt from the same fixed file name.
	 */
	private Uri uri;
	public Bitmap bitmap = null; // 头像Bitmap
	public ProgressDialog progressDialog;
	public ArrayList<String> dataList;
	/**
	 * Index into dataList of the picked image; 0 doubles as "nothing picked" because position 0 is
	 * always the camera tile.
	 */
	public int selpos = 0;//选择相片索引
	/**
	 * Every selection indicator the adapter has bound, kept so noneCheck can reset them all; since
	 * grid cells are recycled, getView adds a view only once.
	 */
	public ArrayList<ImageView> ImgLists = new ArrayList<ImageView>();
	private AppBWUser mbwUser;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.iboss_upload);
		ViewUtils.inject(this);
		loadPic();
		// loadPic runs first, so the media store list stays in use unless the intent carries a
		// "listPath" array.
		updateList(getIntent());
	}

	private void updateList(Intent intent) {
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			ArrayList<String> pathList = bundle.getStringArrayList("listPath");
			if (pathList != null) {
				this.dataList = pathList;
			}
		}
		gridview.setAdapter(new GridAdapter());
	}

	private void loadPic() {
		String[] proj = { MediaStore.Images.Media._ID,
				MediaStore.Images.Media.MINI_THUMB_MAGIC,
				MediaStore.Images.Media.DATA,
				MediaStore.Images.Media.BUCKET_DISPLAY_NAME,// 显示的文件夹名称
				MediaStore.Images.Media.BUCKET_ID };

		// 查询数据
		Cursor imagecursor = managedQuery(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, proj, null, null,
				MediaStore.Images.Media.DATE_ADDED + " DESC");

		dataList = new ArrayList<String>();
		// Runs count + 1 times: i = 0 adds the camera placeholder and i >= 1 reads cursor row i -
		// 1. With 3 images, dataList has 4 entries and row 2 lands at index 3.
		for (int i = 0; i < imagecursor.getCount() + 1; i++) {
			if (i == 0) {
				dataList.add("拍照");
			} else {
				imagecursor.moveToPosition(i - 1);
				int dataColumnIndex = imagecursor
						.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);// 文件名(绝对路径)
				dataList.add(imagecursor.getString(dataColumnIndex));
			}
		}
	}

	class GridAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return dataList.size();
		}

		@Override
		public Object getItem(int position) {
			return dataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final ViewHolder holder;
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.gridviewpp,
						null);
				holder = new ViewHolder();
				ViewUtils.inject(holder, convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			if (!ImgLists.contains(holder.selectPicImg)) {
				ImgLists.add(holder.selectPicImg);
			}
			
			// Position 0 is the camera tile: it hides the selection indicator and starts a capture
			// instead of selecting.
			if (position == 0) {
				holder.selectPicImg.setVisibility(View.GONE);
				holder.imageview.setImageResource(R.drawable.camera);
				holder.imageview.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent cameraIntent = new Intent();
				        cameraIntent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
				        cameraIntent.addCategory(Intent.CATEGORY_DEFAULT);
				        // Removes any earlier capture at the fixed path before the camera app is
				        // asked to write there.
				        File file = new File(Environment.getExternalStorageDirectory(), "syscamera.jpg");
				        if (file.exists()) {
				            file.delete();
				        }
			            uri = Uri.fromFile(file);
				        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
				        startActivityForResult(cameraIntent, CommonDefine.TAKE_PICTURE_FROM_CAMERA);
					}
				});
			} else {
				holder.selectPicImg.setVisibility(View.VISIBLE);
				// Clears the camera listener a recycled tile may still carry, so tapping an image
				// cell does not launch the camera.
				holder.imageview.setOnClickListener(null);
				// The indicator is set from selpos on every bind, so a recycled cell shows the
				// state of its new position.
				holder.selectPicImg.setImageResource(selpos == position ? R.drawable.selpress_img : R.drawable.sel_img);
				imageLoader.displayImage("file://" + dataList.get(position),
						holder.imageview, options, animateFirstListener);
				holder.selectPicImg.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
							// Picking another image first resets every indicator, then marks this
							// one. Tapping the picked image again sets selpos back to 0, so after
							// tapping 3 twice, upload shows the prompt again.
							if (selpos != position) {
								noneCheck();
								selpos = position;
								((ImageView) v).setImageResource(R.drawable.selpress_img);
							}else{
								selpos = 0;
								((ImageView) v).setImageResource(R.drawable.sel_img);
							}
						
					}
				});
			}
			return convertView;
		}
		public void noneCheck() {
			for (int i = 0; i < ImgLists.size(); i++) {
				ImgLists.get(i).setImageResource(R.drawable.sel_img);
			}
		}
		
		private final class ViewHolder {
			@ViewInject(R.id.imageviewh)
			private ImageView imageview;
			@ViewInject(R.id.select_pic_img)
			private ImageView selectPicImg;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case CommonDefine.TAKE_PICTURE_FROM_CAMERA:
				if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
					if (uri == null) {
						uri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "syscamera.jpg"));
					}
					// The capture is loaded through ImageUtils with 400 by 400 passed as bounds
					// and saved under the current time in milliseconds. That saved copy is what
					// gets uploaded.
					bitmap = ImageUtils.getUriBitmap(this, uri, 400, 400);
					String fileName = System.currentTimeMillis() + "";
					String path = FileUtils.saveBitToSD(bitmap, fileName);
					// A null path from FileUtils.saveBitToSD shows a toast prompting the user to
					// take a photo instead of uploading.
					if (path != null) {
						FileUploadTask task = new FileUploadTask();
						task.execute(path);
					}else{
						Toast.makeText(this, "请先点击拍照按钮拍摄照片", Toast.LENGTH_SHORT).show();
					}	
				}else{
					return;
				}
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@OnClick(R.id.left_nav_btn)
	public  void cancelButtonClick(View view){
		finish();
	}

	@OnClick(R.id.right_nav_btn)
	public  void uploadButtonClick(View view){
		// selpos 0 means no image is picked, so only a prompt is shown.
		if(selpos == 0){
			Toast.makeText(this, "请选择照片", Toast.LENGTH_SHORT).show();
		}else{
			FileUploadTask task = new FileUploadTask();
			task.execute(dataList.get(selpos));	
		}
	}
	
	private class FileUploadTask extends AsyncTask<String, Void, String> {
		@SuppressLint("SdCardPath")
		@Override
		protected String doInBackground(String... params) {
			String filePath = params[0];
			// The image is turned into a string by PictureUtil and sent as the organizeLogo form
			// field, together with the file's bare name and the API method name.
			String content = PictureUtil.bitmapToString(filePath);
			File f = new File(filePath);
			
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();// 将参数转为表单
			nameValuePairs.add(new BasicNameValuePair("method", "bawo.ifans.api.uploadLogo"));
			nameValuePairs.add(new BasicNameValuePair("organizeLogo", content));
			nameValuePairs.add(new BasicNameValuePair("organizeLogoName", f.getName()));
			
			String result = NetworkService.post("http://203.0.113.10:7070/api/service?", nameValuePairs);
			return result;
		}
		
		@Override
		protected void onPreExecute() {
			progressDialog = new ProgressDialog(BWUploadActivity.this,ProgressDialog.THEME_HOLO_LIGHT);
			progressDialog .setMessage("正在提交,请稍候...");
			progressDialog.show();
		}
		@Override
		protected void onPostExecute(String result) {
			// Dismissed before parsing so the dialog closes on success and on failure alike.
			progressDialog.dismiss();
			try {
				// AppBWUser is updated only when the reply has a code equal to "000000". In that
				// case its data is set from the reply, Imgchange is raised and the object is
				// saved. A parse exception is logged and shows the failure toast, and the activity
				// finishes in every case.
				if(new JSONObject(result).has("code")){
					if(new JSONObject(result).getString("code").equals("000000")){
						mbwUser=AppBWUser.getInstance(BWUploadActivity.this);
						mbwUser.data = new JSONObject(result).getString("data");
						mbwUser.Imgchange=true;
						mbwUser.saveInstance(BWUploadActivity.this);
					}
				}
			}catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
				Toast.makeText(BWUploadActivity.this, "上传失败", Toast.LENGTH_SHORT).show();
			}
			finish();
		}
	}
}
