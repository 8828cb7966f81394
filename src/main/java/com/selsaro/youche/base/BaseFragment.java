package com.selsaro.youche.base;

import android.content.Context;
import android.support.v4.app.Fragment;

/**
 * 所有的fragment基类
 */
public class BaseFragment extends Fragment {

	/**
	 * The host activity, set when the fragment is attached. It stays null until then, so callers
	 * that may run earlier (setUserVisibleHint) check it for null.
	 */
	protected Context context;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		this.context = context;
	}
}
