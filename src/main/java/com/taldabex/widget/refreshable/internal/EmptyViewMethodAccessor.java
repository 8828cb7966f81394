package com.taldabex.widget.refreshable.internal;

import android.view.View;

/**
 * 
 * Describe: PullToRefreshBase 空视图接口</br>
 * 
 */
public interface EmptyViewMethodAccessor {
	// 空视图接口
	void setEmptyViewInternal(View emptyView);
	
	// 设置空视图
	void setEmptyView(View emptyView);
}
