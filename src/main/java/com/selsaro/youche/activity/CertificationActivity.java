/*
 * Lets a signed-in user supply an identity card photo, either picked from the gallery or taken
 * with the camera, then shrinks it, saves it to a fixed app path and uploads it. A click starts
 * the picker (request 1) or the camera (request 2). onActivityResult turns either result into a
 * Bitmap, runs it through comp and then compressImage, writes it with saveBitmap2 and hands the
 * path to uploadMethod. On a "1000" reply the returned image URL goes back to the caller as the
 * "idcardurl" extra with result code 0, and the screen closes. The loading dialog created in
 * initView is shown for the request and dismissed in both onSuccess and onFailure.
 */
package com.selsaro.youche.activity;

import android.content.ActivityNotFoundException;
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

public class CertificationActivity extends BaseActivity {

	private Button btn_cancle;// 取消按钮
	private File photoFile;// 保存的文件名字
	private Button bt_certification_selectfile;// 选择文件
	private Button bt_certification_photograph;// 拍照按钮

	private ImageView iv;
	private ImageView iv_certification_front;
	private ImageView iv_certification_verso;
	private InputStream openInputStream;
	private Uri uri;
	// 返回 ，主页的按钮
	private TextView goback;// 回退按钮
	private ImageView home;// 主页按钮

	private String photoTemp;
	private String path;
	private LoadingDialog dialog;// 加载动画
	
	

	/**
	 * 新建、启动证件上传界面
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_certification2);
		initView();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		NetUtil.isConnected(getApplication());
		
	}

	/**
	 * 点击事件处理
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_cancle:// 关闭本界面
			finish();
			break;
		case R.id.bt_certification_selectfile:// 上传文件
			openPictures();
			break;
		case R.id.bt_certification_photograph:// 拍照上传
			takePhoto();
			break;
		case R.id.tv_title_gack:
			finish();
			break;
		case R.id.iv_title_home:
			startActivity(MainActivity.getIntent(this));

			break;
		}
	}

	/**
	 * 初始化控件
	 */
	@Override
	public void initView() {
		bt_certification_photograph = (Button) findViewById(R.id.bt_certification_photograph);// 拍照按钮
		bt_certification_selectfile = (Button) findViewById(R.id.bt_certification_selectfile);// 选择本地上传的按钮
		btn_cancle = (Button) findViewById(R.id.btn_cancle);
		iv_certification_front = (ImageView) findViewById(R.id.iv_certification_front);
		// 回退主页，设置监听
		goback = (TextView) findViewById(R.id.tv_title_gack);
		goback.setOnClickListener(this);
		home = (ImageView) findViewById(R.id.iv_title_home);
		home.setOnClickListener(this);
		// 注册点击事件监听
		initListener();

		// 首先判断是否已经登录,
		boolean isLogin = SPUtils.getBoolean("isLogin", false);
		// Login is checked only after the views and listeners are wired. A signed-out user is sent
		// to the login screen and this one is finished, though initView still goes on to create
		// the dialog.
		if (!isLogin) {
			startActivity(LoginActivity.getIntent(this, ""));
			finish();
		}
		// 添加动画
		dialog = new LoadingDialog(this);

	}

	/**
	 * 注册点击事件监听
	 */
	@Override
	public void initListener() {
		bt_certification_photograph.setOnClickListener(this);
		bt_certification_selectfile.setOnClickListener(this);
		btn_cancle.setOnClickListener(this);
		goback.setOnClickListener(this);
		home.setOnClickListener(this);
	}

	/**
	 * 从相册选择身份证照片
	 */
	private void openPictures() {
		// Request code 1 routes the picked image to the gallery branch of onActivityResult.
		Intent intent = new Intent(Intent.ACTION_PICK, null);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				"image/*");
		startActivityForResult(intent, 1);
	}

	/**
	 * 处理选图与拍照的回调函数
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result other than RESULT_OK, such as the user backing out, is ignored, so no upload
		// starts.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {

			// 本地选择的照片
			case 1:
				uri = data.getData();
				String[] proj = { MediaStore.Images.Media.DATA };
				// The content Uri is resolved to a file path through its DATA column, because
				// BitmapFactory.decodeFile below needs a path.
				Cursor cursor = managedQuery(uri, proj, null, null, null);
				int column_index = cursor
						.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				cursor.moveToFirst();
				String picturepath = cursor.getString(column_index);
				// Bounds first, then the pixels sampled down by the factor comp takes, so a large
				// picture is never held at full size.
				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(picturepath, opts);
				// The sample factor follows the longer side: landscape divides width by 480,
				// portrait divides height by 800, and a square gets 1. A 2448x3264 photo gives
				// 3264/800 = 4.08, truncated to 4, so it decodes at 612x816. Sides under the limit
				// give 0, which BitmapFactory treats as 1.
				opts.inSampleSize = opts.outWidth > opts.outHeight ? (int) (opts.outWidth / 480f) : opts.outWidth < opts.outHeight ? (int) (opts.outHeight / 800f) : 1;
				opts.inJustDecodeBounds = false;
				Bitmap pictureBitmap = BitmapFactory.decodeFile(picturepath, opts);// 选择路径转换为bitmap
				Bitmap compPictureBitmap = comp(pictureBitmap);
				iv_certification_front.setImageBitmap(compPictureBitmap);

				// 形成File文件，保存压缩的文件到App路径
				path = AppConstants.ApkPath.personPath;
				// Both branches write to this same path, so each new photo replaces the previous
				// file before it is uploaded.
				photoFile = new File(path);
				try {
					CertificationActivity.saveBitmap2(compPictureBitmap,
							photoFile);
				} catch (IOException e) {
					e.printStackTrace();
				}
				try {
					uploadMethod(path);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}

				break;
			// 照相机回调
			case 2:
				// 拍照。形成File文件，保存压缩的文件到App路径
				path = AppConstants.ApkPath.personPath;// 设置文件路径与名称
				photoFile = new File(path);// 初始化一个photoFile
				// 相机返回的缩略图
				Bundle extras = data.getExtras();
				// No output Uri was given to the camera Intent, so the camera returns only a small
				// thumbnail in the "data" extra, and that thumbnail is what gets compressed and
				// uploaded.
				Bitmap photoPitmap = (Bitmap) extras.get("data");

				Bitmap compphotoPitmap = comp(photoPitmap);
				iv_certification_front.setImageBitmap(compphotoPitmap);
				try {
					CertificationActivity.saveBitmap2(compphotoPitmap,
							photoFile);
				} catch (IOException e) {
					e.printStackTrace();
				}
				// 上传
				try {
					uploadMethod(path);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
				break;
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 调用网络接口，上传图片
	 * 
	 * @param path
	 * @throws FileNotFoundException
	 */
	public void uploadMethod(String path) throws FileNotFoundException {
		// 首先检查网络
		if (!NetUtil.isConnected(getApplication())) {
			
				// With no network only this toast shows; no dialog appears and nothing is sent.
				ToastUtil.toast(getResources().getString(
						R.string.net_not_avaliable));
			}
		// 网络可用
		else {

			dialog.show();// 动画显示
			// 调用网络请求
			FileUploadApi fileUploadApi = new FileUploadApi();
			fileUploadApi.upload(path, new RequestCallBack<String>() {
				// Upload请求成功回调函数
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {

					// 首先判断返回码
					LogUtils.i(responseInfo.result);
					String returnCode = JsonUtil
							.getHeaderErrorCode(responseInfo.result);
					String imageurl = null;
					// Only the header code "1000" counts as success. On a JSON error imageurl
					// stays null and is still returned, which CertificationActivity1 reads as not
					// uploaded.
					if ("1000".equals(returnCode)) {
						dialog.dismiss();
						// 访问成功,解析Boby值
						String body = JsonUtil.getBody(responseInfo.result);
						try {
							// 获取图片的下载地址
							imageurl = new JSONObject(body).getString(
									"imageurl").toString();
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// 返回数据的返回
						Intent intent = new Intent();
						intent.putExtra("idcardurl", imageurl);
						intent.putExtra("isUpLoaded", "已上传");
						// Result code 0 is the value CertificationActivity1 checks before reading
						// "idcardurl".
						setResult(0, intent);
						// Records that an identity card was uploaded; CertificationActivity1 reads
						// this flag back in its initView.
						SPUtils.putBoolean("idCardLoaded", true);

						finish();
					} else {
						// 未收到正确的参数返回
						Toast.makeText(getApplication(), "上传失败",
								Toast.LENGTH_SHORT).show();
					}
					dialog.dismiss();

				}

				// 上传请求失败处理函数
				@Override
				public void onFailure(HttpException error, String msg) {
					// 弹窗提示失败内容
					LogUtils.i(error.getMessage());
					dialog.dismiss();
					ToastUtil.toast("服务器请求失败,请稍后在试!");
				};

				@Override
				public void onLoading(long total, long current,
						boolean isUploading) {
					super.onLoading(total, current, isUploading);
					// isUploading separates progress while the file is sent from progress while
					// the reply is read; both only go to the log.
					if (isUploading) {
						LogUtils.i("upload: " + current + "/" + total);
					} else {
						LogUtils.i("reply: " + current + "/" + total);
					}
				}
			});

		}
	}

	/**
	 * 调用系统自带的照相机拍照上传
	 */
	public void takePhoto() {
		// 必须确保已经插入SDcard,才能使用拍照
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {

			// The camera is only offered while external storage is mounted.
			// ActivityNotFoundException covers a device with no app for ACTION_IMAGE_CAPTURE.
			try {
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				startActivityForResult(intent, 2);
			} catch (ActivityNotFoundException e) {
				Toast.makeText(this, "没有找到储存目录", Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, "没有储存卡", Toast.LENGTH_LONG).show();
		}

	}

	/**
	 * 按比例缩放后再进行质量压缩
	 * 
	 * @param image
	 * @return
	 */
	private Bitmap comp(Bitmap image) {
		if (image != null) {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// The Bitmap is re-encoded at full JPEG quality so that its bounds can be read from
			// bytes and the image then decoded again at a smaller sample size.
			image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
			ByteArrayInputStream isBm = new ByteArrayInputStream(
					baos.toByteArray());
			BitmapFactory.Options newOpts = new BitmapFactory.Options();
			// 开始读入图片，此时把options.inJustDecodeBounds 设回true了
			newOpts.inJustDecodeBounds = true;
			Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, newOpts);
			newOpts.inJustDecodeBounds = false;
			int w = newOpts.outWidth;
			int h = newOpts.outHeight;
		
			float hh = 800f;
			float ww = 480f;
			// 缩放比。由于是固定比例缩放，只用高或者宽其中一个数据进行计算即可
			int be = 1;// be=1表示不缩放
			// Scaling keeps the aspect ratio, so one side decides: width over 480 on a landscape
			// image, or height over 800 on a portrait image. A 1920x1080 input gives 1920/480 = 4,
			// and a 1280x960 one gives 2.67, truncated to 2. A square image always stays at 1.
			if (w > h && w > ww) {// 如果宽度大的话根据宽度固定大小缩放
				be = (int) (newOpts.outWidth / ww);
			} else if (w < h && h > hh) {// 如果高度高的话根据高度固定大小缩放
				be = (int) (newOpts.outHeight / hh);
			}
			if (be <= 0)
				be = 1;
			newOpts.inSampleSize = be;// 设置缩放比例
			// 重新读入图片，注意此时已经把options.inJustDecodeBounds 设回false了
			isBm = new ByteArrayInputStream(baos.toByteArray());
			bitmap = BitmapFactory.decodeStream(isBm, null, newOpts);
			return compressImage(bitmap);// 压缩好比例大小后再进行质量压缩
		}
		return null;
	}

	/**
	 * 图片压缩
	 * 
	 * @param image
	 * @return
	 */
	public static Bitmap compressImage(Bitmap image) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		int options = 80;
		// Starts from the quality-100 encoding and, while it is over 300 KB, re-encodes at 80, 70
		// and so on down to 10, at most eight tries. The last encoding is used even if it is still
		// larger.
		while (baos.toByteArray().length / 1024 > 300 && options >0) {
			baos.reset();// 重置baos即清空baos
			image.compress(Bitmap.CompressFormat.JPEG, options, baos);// 这里压缩options%，把压缩后的数据存放到baos中
			options -= 10;// 每次都减少10
		}
		ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());// 把压缩后的数据baos存放到ByteArrayInputStream中
		// Decoding the chosen JPEG bytes returns a Bitmap that carries that quality level's loss;
		// its pixel size is unchanged.
		Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, null);// 把ByteArrayInputStream数据生成图片
		return bitmap;
	}

	/**
	 * 保存文件
	 * 
	 * @param bitmap
	 * @param file
	 * @throws IOException
	 */
	public static void saveBitmap2(Bitmap bitmap, File file) throws IOException {
		FileOutputStream os = null;
		int rate = 90;// 压缩比

		try {
			// Any earlier file at the path is deleted first, and the image is written as JPEG at
			// quality 90. Errors while writing are printed here rather than passed to the caller,
			// and a failed close is ignored.
			if (file.exists()) {
				file.delete();
			}
			os = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, rate, os);
			os.flush();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (os != null) {
				try {
					os.close();
				} catch (IOException ie) {
				}
			}
		}
	}

}
