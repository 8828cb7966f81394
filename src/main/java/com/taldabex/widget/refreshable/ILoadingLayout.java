package com.taldabex.widget.refreshable;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

/**
 * 
 * Describe:下拉控件接口
 */
public interface ILoadingLayout {
	/**
	 * Set the last update time
	 * 
	 * @param label
	 */
	void setLastUpdatedLabel(CharSequence label);

	/**
	 * Set drawable
	 * 
	 * @param imageDrawable
	 */
	void setLoadingDrawable(Drawable imageDrawable);

	/**
	 * Set label pulling
	 * 
	 * @param pullLabel
	 */
	void setPullLabel(CharSequence pullLabel);

	/**
	 * Set label refreshing
	 * 
	 * @param refreshingLabel
	 */
	void setRefreshingLabel(CharSequence refreshingLabel);

	/**
	 * Set pull to release lable
	 * 
	 * @param releaseLabel
	 */
	void setReleaseLabel(CharSequence releaseLabel);
	
	/**
	 * Set the label font(ˈtaɪp ˈfeɪs)
	 * @param typeface
	 */
	void setTextTypeface(Typeface typeface);
}
