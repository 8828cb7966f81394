package com.selsaro.youche.util;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * DES as the old "service" protocol uses it for its fields: DES/CBC/PKCS5Padding, the first 8
 * bytes of the key (UTF-8) serving both as key and as IV, the result in Base64 without line
 * breaks.
 */
public class DES {

	/**
	 * Encrypts the UTF-8 bytes of encryptString. A key shorter than 8 bytes or a null text
	 * throws.
	 */
	public static String encryptDES(String encryptString, String encryptKey) throws Exception {
		byte[] key = encryptKey.getBytes("UTF-8");
		IvParameterSpec iv = new IvParameterSpec(key, 0, 8);
		SecretKeySpec secretKey = new SecretKeySpec(key, 0, 8, "DES");
		Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, secretKey, iv);
		byte[] encryptedData = cipher.doFinal(encryptString.getBytes("UTF-8"));
		return Base64.encodeToString(encryptedData, Base64.NO_WRAP);
	}
}
