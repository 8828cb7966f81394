package com.selsaro.youche.util;

import android.app.Activity;

import com.selsaro.youche.R;

/**
 * @ClassName: AnimUtils
 */
public class AnimUtils {
	
	/**
	 * 
	 * @param activity
	 * @return_type void
	 */
	public static void left2right(Activity activity){
		activity.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
	}
	/**
	 * 
	 * @param activity
	 * @return_type void
	 */
	public static void right2left(Activity activity){
		activity.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
	}

}
