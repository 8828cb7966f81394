/*
 * Lets the user supply a document photo, either picked from the gallery or taken with the camera,
 * then shrinks and re-encodes it, shows it, writes it to a fixed file and uploads that file. Both
 * buttons start an activity for a result, and onActivityResult runs the same chain for either
 * source: comp, saveBitmap2, then uploadMethod. A reply whose header code is "1000" hands the
 * returned image URL back to the caller as result code 1, sets the "drivingLoaded" flag in SPUtils
 * and closes the screen. comit sends the customer id, the "idcardurl" extra placed by getIntent
 * and a driving URL to LoginApi in a separate request.
 */
package com.selsaro.youche.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;
import com.selsaro.youche.views.LoadingDialog;
import com.selsaro.youche.R;
import com.selsaro.youche.base.BaseActivity;
import com.selsaro.youche.constants.AppConstants;
import com.selsaro.youche.net.FileUploadApi;
import com.selsaro.youche.net.LoginApi;
import com.selsaro.youche.util.JsonUtil;
import com.selsaro.youche.util.NetUtil;
import com.selsaro.youche.util.SPUtils;
import com.selsaro.youche.util.ToastUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class CertificationActivity3 extends BaseActivity  {
	private TextView goback;
	private ImageView home;

	private ImageView iv_certification_front, iv_certification_verso;
	private Button bt_certification_photograph, bt_certification_selectfile, btn_cancle;
	
	private ImageView iv;
	private InputStream openInputStream;
	/**
	 * Set by onActivityResult on every accepted result, so they always describe the most recent
	 * pick or photo.
	 */
	private Uri uri;
	private String path;
	private File f;
	/**
	 * Created at the end of initView and shown for the whole time an upload or submit request is
	 * in flight.
	 */
	private LoadingDialog dialog;
	private String photoTemp;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_certification3);
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		NetUtil.isConnected(getApplication());
	}
	
	/**
	 * Receives clicks from the buttons and title views registered in initView and initListener,
	 * and routes each by view id.
	 */
	public void onClick(View v) {
			switch (v.getId()) {
			
			case R.id.btn_cancle:  						//取消
				finish();
				break;
				
			case R.id.bt_certification_selectfile:
				openPictures();
				break;
				
			case R.id.bt_certification_photograph: 
				takePhoto();
				break;
			case R.id.tv_title_gack:
				finish();
				break;
			case R.id.iv_title_home:
				startActivity(MainActivity.getIntent(this));
				break;
				
			default:
				break;
			}
	}
	
	public void initView() {
		//实例化
		bt_certification_photograph = (Button) findViewById(R.id.bt_certification_photograph);
		bt_certification_selectfile = (Button) findViewById(R.id.bt_certification_selectfile);
		btn_cancle = (Button) findViewById(R.id.btn_cancle);
		iv_certification_front = (ImageView) findViewById(R.id.iv_certification_front);
		goback = (TextView) findViewById(R.id.tv_title_gack);
		goback.setOnClickListener(this);
		home = (ImageView) findViewById(R.id.iv_title_home);
		home.setOnClickListener(this);

		initListener();

		// Without a stored login the login screen is started and this one closed, since the upload
		// and comit both need a signed-in customer.
		boolean isLogin = SPUtils.getBoolean("isLogin", false);
		if(!isLogin){
			startActivity(LoginActivity.getIntent(this,""));
			finish();
		}

		// Still reached when the login redirect fires, because finish() only schedules the close
		// and does not return from this method.
		dialog = new LoadingDialog(this);
	}
	
	public void initListener(){
		bt_certification_photograph.setOnClickListener(this);
		bt_certification_selectfile.setOnClickListener(this);
		btn_cancle.setOnClickListener(this);
		goback.setOnClickListener(this);
		home.setOnClickListener(this);
	}
	//选择图片
	private void openPictures() {
	    Intent intent = new Intent(Intent.ACTION_PICK,null);  
	    intent.setDataAndType(  
	            MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");  
	    // Request code 1 selects the gallery branch in onActivityResult; takePhoto uses 2.
	    startActivityForResult(intent, 1);  
	}
	//返回选择的图片
	 @Override  
	    protected void onActivityResult(int requestCode, int resultCode,Intent data) {  
	        // A cancelled pick or photo skips all processing, but the call to super at the end
	        // still runs.
	        if(resultCode == RESULT_OK){     					//是否选择，没选择就不会继续  判断是哪个回传 进行处理
	        	switch (requestCode) {
	    		case 1:
	    			  // The media provider is queried for the DATA column to turn the picked
	    			  // content URI into a file path that BitmapFactory can open.
	    			  uri = data.getData();  						// 获得图片的uri   
	    		      String[] proj = { MediaStore.Images.Media.DATA }; 		// 设置要检索的列 	     
	    		      Cursor cursor = managedQuery(uri, proj, null,null, null); 	        		// 执行查询,并返回Cursor。 	 
	    		      int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA); 	
	    		      cursor.moveToFirst(); 
	    		      String picturepath = cursor.getString(column_index);
	    		      
	    		      // Bounds first, then the pixels sampled down by the factor comp takes, so a large
	    		      // picture is never held at full size.
	    		      BitmapFactory.Options opts = new BitmapFactory.Options();
	    		      opts.inJustDecodeBounds = true;
	    		      BitmapFactory.decodeFile(picturepath, opts);
	    		      // Samples by the longer side: a 1920x1080 picture gives 1920/480 = 4, a
	    		      // 1080x3264 picture gives 3264/800 = 4, and a square one gives 1. A picture
	    		      // smaller than the target gives 0, which BitmapFactory treats the same as 1.
	    		      opts.inSampleSize = opts.outWidth > opts.outHeight ? (int) (opts.outWidth / 480f) : opts.outWidth < opts.outHeight ? (int) (opts.outHeight / 800f) : 1;
	    		      opts.inJustDecodeBounds = false;
	    		      Bitmap pictureBitmap = BitmapFactory.decodeFile(picturepath, opts);
	    		      // comp may shrink again and re-encode, so the preview shows the same pixels
	    		      // that are later written to disk.
	    		      Bitmap compPictureBitmap = comp(pictureBitmap);
	    		      iv_certification_front.setImageBitmap(compPictureBitmap);   

	    				// Both branches write to this one path, and saveBitmap2 deletes any
	    				// existing file first, so each new image replaces the last one.
	    				path = AppConstants.ApkPath.carPath;
	    				f = new File(path);

	    		      try {
	    				saveBitmap2(compPictureBitmap, f);
	    			} catch (IOException e1) {
	    				e1.printStackTrace();
	    			}

	    		      try {
	    				uploadMethod(path);
	    			} catch (FileNotFoundException e) {
	    				e.printStackTrace();
	    			}
	    			break;
	    			
	    		// Without an output URI the camera returns only a small thumbnail in the "data"
	    		// extra, so comp usually leaves its size unchanged.
	    		case 2:
	    			path = AppConstants.ApkPath.carPath;
	    			f = new File(path);
	    				    				
	    			Bitmap photoPitmap = (Bitmap) data.getExtras().get("data");
	    			
	    			Bitmap compphotoPitmap = comp(photoPitmap);
	    			
	    			iv_certification_front.setImageBitmap(compphotoPitmap);
	    			
	    			try {
						saveBitmap2(compphotoPitmap, f);
					} catch (IOException e1) {
						e1.printStackTrace();
					}

	    		      try {
	    				uploadMethod(path);
	    			} catch (FileNotFoundException e) {
	    				e.printStackTrace();
	    			}
	    			
	    	        break;
	    	        
	    		default:
	    			break;
	        	}
	            
	        }  
	        super.onActivityResult(requestCode, resultCode, data);  
	 }  

	/**
	 * Checks the network first and only then shows the dialog, so the dialog is never left open
	 * when the request cannot be sent.
	 */
	public void uploadMethod(String path) throws FileNotFoundException {
		if (!NetUtil.isConnected(getApplication())) {// 首先判断网络
			ToastUtil.toast(getResources().getString(R.string.net_not_avaliable));

		} else {
			dialog.show();
			FileUploadApi uploadApi = new FileUploadApi();
			uploadApi.upload(path, new RequestCallBack<String>() {

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					LogUtils.i(responseInfo.result);
					String headerErrorCode = JsonUtil
							.getHeaderErrorCode(responseInfo.result);
					// "1000" in the response header marks success; any other code shows a failure
					// toast and keeps the screen open.
					if ("1000".equals(headerErrorCode)) {
						dialog.dismiss();
						String bodyJson = JsonUtil.getBody(responseInfo.result);
						// Stays null when the body has no "imageurl" field, and the result is
						// still returned with that null value.
						String drivingurl = null;
						try {
							JSONObject jsonObject = new JSONObject(bodyJson);
							drivingurl = jsonObject.getString("imageurl");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						Intent mIntent = new Intent();
						mIntent.putExtra("drivingurl", drivingurl);
						// 设置结果，并进行传送
						mIntent.putExtra("isDriveUpLoaded","已上传");
						// Result code 1 plus the two extras are what the calling screen receives
						// in its own onActivityResult.
						CertificationActivity3.this.setResult(1, mIntent);
						SPUtils.putBoolean("drivingLoaded", true);
						finish();
					} else {
						Toast.makeText(getApplication(), "上传失败", Toast.LENGTH_SHORT).show();
					}
					dialog.dismiss();
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					LogUtils.i(error.getMessage());
					dialog.dismiss();
					ToastUtil.toast("服务器请求失败,请稍后在试!");
				}

				// Logs progress for both directions: bytes sent while uploading, then bytes of the
				// reply.
				@Override
				public void onLoading(long total, long current,
						boolean isUploading) {

					super.onLoading(total, current, isUploading);
					if (isUploading) {
						LogUtils.i("upload: " + current + "/" + total);
					} else {
						LogUtils.i("reply: " + current + "/" + total);
					}
				}

			});
		}
	}
	 /**拍照*/
	public void takePhoto(){
		// The camera is offered only while external storage is mounted; otherwise a toast is
		// shown.
		if(Environment.getExternalStorageState()
				.equals(Environment.MEDIA_MOUNTED)){
			try{
				Intent intent
					= new Intent
					(MediaStore.ACTION_IMAGE_CAPTURE);  
				// Throws ActivityNotFoundException when no app can handle image capture, which the
				// catch turns into a toast.
				startActivityForResult(intent, 2);
			}catch(ActivityNotFoundException e){
				Toast.makeText(this,
						"没有找到储存目录",
						Toast.LENGTH_LONG).show();
			}
		}else{
			Toast.makeText(this,
					"没有储存卡",
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Encodes at full JPEG quality, reads back only the bounds, then decodes with a sample factor
	 * that fits 480x800. For example, 1440x960 is wider than 480, so be = 1440/480 = 3; 600x1000
	 * gives (int) 1.25 = 1; a square image keeps be = 1. Returns null for a null input.
	 */
	private Bitmap comp(Bitmap image) {
		if(image==null){
			return null;
		}
	        ByteArrayOutputStream baos = new ByteArrayOutputStream();
	        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
	        
	        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
	        BitmapFactory.Options newOpts = new BitmapFactory.Options();
	        //开始读入图片，此时把options.inJustDecodeBounds 设为true了
	        newOpts.inJustDecodeBounds = true;
	        Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, newOpts);
	        newOpts.inJustDecodeBounds = false;
	        int w = newOpts.outWidth;
	        int h = newOpts.outHeight;
	        float hh = 800f;//这里设置高度为800f
	        float ww = 480f;//这里设置宽度为480f
	        //缩放比。由于是固定比例缩放，只用高或者宽其中一个数据进行计算即可
	        int be = 1;//be=1表示不缩放
	        if (w > h && w > ww) {//如果宽度大的话根据宽度固定大小缩放
				be = (int) (newOpts.outWidth / ww);
			} else if (w < h && h > hh) {//如果高度高的话根据高度固定大小缩放
				be = (int) (newOpts.outHeight / hh);
			}
	        if (be <= 0) {
				be = 1;
			}
	        newOpts.inSampleSize = be;//设置缩放比例
	        //把BitmapFactory.Options对象设置进去，重新读入图片，注意此时把options.inJustDecodeBounds 设回false了
	        isBm = new ByteArrayInputStream(baos.toByteArray());
	        bitmap = BitmapFactory.decodeStream(isBm, null, newOpts);
	        return compressImage(bitmap);//再次进行质量压缩
	}

	/**
	 * Encodes to JPEG at quality 100 and, while the result exceeds 300 KB, re-encodes at 80, 70
	 * and so on down to 10, stopping when options reaches 0. That makes at most eight more passes.
	 * The returned Bitmap holds the decoded pixels of the last pass, not its byte size.
	 */
	public static Bitmap compressImage(Bitmap image) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		image.compress(Bitmap.CompressFormat.JPEG, 100, baos);//质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中
		int options = 80;
		 // The size is compared in whole kilobytes, so a result up to 307,199 bytes already passes
		 // as 300.
		 while ( baos.toByteArray().length / 1024>300 && options > 0) {  //循环判断如果压缩后图片是否大于300kb,大于继续压缩		         
			baos.reset();//重置baos即清空baos
			image.compress(Bitmap.CompressFormat.JPEG, options, baos);//这里压缩options%，把压缩后的数据存放到baos中
			options -= 10;
	         }
		ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());//把压缩后的数据baos存放到ByteArrayInputStream中
		Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, null);//把ByteArrayInputStream数据生成图片
		return bitmap;
	}


	/**
	 * Deletes any existing file, then writes the bitmap as JPEG at quality 90. Any exception while
	 * writing is printed and not rethrown, and an error while closing is ignored.
	 */
	public static void saveBitmap2(Bitmap bitmap,File file)throws IOException {
		FileOutputStream fOut = null ;
		try{
			//判断文件是否存在
			if(file.exists()){
				file.delete();
			}
			//写入到文件
			fOut = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG,90,fOut);    //通过质量来修改图片的大小   100表示不压缩,质量压缩到原来的90%
			fOut.flush();    // 刷新此缓冲区的输出流
			
		} catch (Exception e){
			e.printStackTrace();
		}finally {  
            try {  
                if(fOut!=null){
                	fOut.close();
                }
            } catch (IOException e) { }  
        }  
	}
	/**
	 * Builds the launch intent; comit reads the "idcardurl" extra back from the intent that
	 * started this screen.
	 */
	public static Intent getIntent(Context context,
			String idcardurl) {
		Intent in = new Intent(context, CertificationActivity3.class);
		in.putExtra("idcardurl",idcardurl);
		return in;
	}

	/**
	 * Submits customerid from SPUtils (empty when none is stored), the launch intent's "idcardurl"
	 * and the given drivingurl; on header code "1000" it toasts and closes the screen.
	 */
	public void comit(String drivingurl){
		if(!NetUtil.isConnected(getApplication())){
			ToastUtil.toast(getResources().
					getString(R.string.net_not_avaliable));
		}else{
			String customerid=SPUtils.getString("customerid", "");
			String idcardurl=getIntent().getStringExtra("idcardurl");
			dialog.show();
			LoginApi loginApi=new LoginApi();
			loginApi.submitcertification(customerid,idcardurl,drivingurl, new RequestCallBack<String>() {

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					String headerErrorCode = JsonUtil.getHeaderErrorCode(responseInfo.result);
					if("1000".equals(headerErrorCode)) {
						ToastUtil.toast("提交成功!");
						dialog.dismiss();
						finish();
					}else{
						ToastUtil.toast("提交失败!");
						dialog.dismiss();
					}
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					dialog.dismiss();
					ToastUtil.toast("服务器请求失败,请稍后在试!");
				}
			});
		}
	}



}
