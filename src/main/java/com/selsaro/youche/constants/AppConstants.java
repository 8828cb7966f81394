package com.selsaro.youche.constants;

import com.selsaro.youche.UrcarApp;

import java.io.File;

/**
 * 应用常量
 */
public class AppConstants {

	/**
	 * Files the app writes. They live in the app's cache directory, which always exists, so the
	 * callers can write them without creating a folder first.
	 */
	public static class ApkPath {
		/** 身份证照片 (CertificationActivity) */
		public static final String personPath = new File(UrcarApp.getInstance().getCacheDir(), "person.jpg").getAbsolutePath();
		/** 驾驶证照片 (CertificationActivity3) */
		public static final String carPath = new File(UrcarApp.getInstance().getCacheDir(), "car.jpg").getAbsolutePath();
	}
}
