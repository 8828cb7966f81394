package com.selsaro.youche.widgets;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;
import com.selsaro.youche.data.network.service.UpdateIntentService;
import com.selsaro.youche.net.UpdateApi;
import com.selsaro.youche.util.JsonUtil;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 版本更新: asks the server (service "checkversion") whether a newer version than the installed one
 * exists, and if so offers it in a dialog. Accepting downloads and installs it through
 * UpdateIntentService.
 */
public class UpdateVersionService {

	private Context context;

	public UpdateVersionService(Context context) {
		this.context = context;
	}

	/**
	 * Header code "1000" means a newer version exists; its body holds "version", "url" (the apk)
	 * and "desc". Any other code, or a failed request, shows nothing.
	 */
	public void CheckUpdate() {
		new UpdateApi().checkversion(getVersionName(), new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if (!"1000".equals(JsonUtil.getHeaderErrorCode(responseInfo.result))) {
					return;
				}
				try {
					JSONObject body = new JSONObject(JsonUtil.getBody(responseInfo.result));
					String url = body.optString("url");
					if (url.length() == 0) {
						return;
					}
					showUpdateDialog(body.optString("version"), body.optString("desc"), url);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				LogUtils.i("checkversion: " + msg);
			}
		});
	}

	private String getVersionName() {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	private void showUpdateDialog(String version, String desc, final String url) {
		// The reply may arrive after the screen has closed; a dialog needs a live window.
		if (context instanceof Activity && ((Activity) context).isFinishing()) {
			return;
		}
		String message = desc.length() > 0 ? desc : "发现新版本" + version + "，是否更新？";
		new AlertDialog.Builder(context).setTitle("版本更新").setMessage(message)
				.setPositiveButton("更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent updateIntent = new Intent(context, UpdateIntentService.class);
						updateIntent.setAction("intentservice.action.download");
						updateIntent.putExtra("downloadUrl", url);
						updateIntent.putExtra("apkPath",
								new File(context.getExternalCacheDir(), "youche.apk").getAbsolutePath());
						context.startService(updateIntent);
					}
				}).setNegativeButton("以后再说", null).show();
	}
}
