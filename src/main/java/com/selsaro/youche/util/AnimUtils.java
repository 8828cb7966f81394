package com.selsaro.youche.util;

import android.app.Activity;

import com.selsaro.youche.R;

/**
 * @ClassName: AnimUtils
 */
public class AnimUtils {
	
	/**
	 * 
	 * @param id
	 * @return_type void
	 */
	public static void left2right(Activity id){
		id.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
	}
	/**
	 * 
	 * @param id
	 * @return_type void
	 */
	public static void right2left(Activity id){
		id.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
	}

}
