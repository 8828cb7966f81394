package com.selsaro.youche.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.selsaro.youche.UrcarApp;

public class SPUtils {
	private SPUtils(){}
	/**
	 * 内部使用名称
	 */
	private static final String name = "SharedPreferences";
	
	/**
	 * SharedPreferences 的存储路径就是工程路径下的data下面的data\shared_prefs文件中
	 */
	public static SharedPreferences sp = UrcarApp.getInstance().getApplicationContext().getSharedPreferences(name, Context.MODE_PRIVATE);
	public static SharedPreferences.Editor ed = sp.edit();
	
	/**
	 * 保存Boolean值的键值对
	 * @param key
	 * @param value
	 */
	public static boolean putBoolean(String key, boolean value) {
		try {
			ed.putBoolean(key, value);
			ed.commit();
			return true;
		} catch (Exception e) {
			return false;
		}
	}
	
	/**
	 * 返回Boolean值的键值对
	 * @param key
	 * @param value
	 */
	public static boolean getBoolean(String key, boolean value) {
		return sp.getBoolean(key, value);
	}
	
	/**
	 * 保存Float值的键值对
	 * @param key
	 * @param value
	 */
	public static boolean putFloat(String key, float value) {
		try {
			ed.putFloat(key, value);
			ed.commit();
			return true;
		} catch (Exception e) {
			return false;
		}
	}
	
	/**
	 * 返回Float值的键值对
	 * @param key
	 * @param value
	 */
	public static float getFloat(String key, float value) {
		return sp.getFloat(key, value);
	}
	
	/**
	 * 保存Int值的键值对
	 * @param key
	 * @param value
	 */
	public static boolean putInt(String key, int value) {
		try {
			ed.putInt(key, value);
			ed.commit();
			return true;
		} catch (Exception e) {
			return false;
		}
	}
	
	/**
	 * 返回Int值的键值对
	 * @param key
	 * @param value
	 */
	public static int getInt(String key, int value) {
		return sp.getInt(key, value);
	}
	
	/**
	 * 保存Long值的键值对
	 * @param key
	 * @param value
	 */
	public static boolean putLong(String key, Long value) {
		try {
			ed.putLong(key, value);
			ed.commit();
			return true;
		} catch (Exception e) {
			return false;
		}
	}
	
	/**
	 * 返回Long值的键值对
	 * @param key
	 * @param value
	 */
	public static long getLong(String key, Long value) {
		return sp.getLong(key, value);
	}
	
	/**
	 * 保存String值的键值对
	 * @param key
	 * @param value
	 */
	public static boolean putString(String key, String value) {
		try {
			ed.putString(key, value);
			ed.commit();
			return true;
		} catch (Exception e) {
			return false;
		}
	}
	
	/**
	 * 返回String值的键值对
	 * @param key
	 * @param value
	 */
	public static String getString(String key, String value) {
		return sp.getString(key,value);
	}
	
	/**
	 * 替除键值对
	 * @param key
	 */
	public static void remove(String key) {
		sp.edit().remove(key).commit();
	}
	
}
