package com.selsaro.youche.ui.base;

import android.support.v4.app.Fragment;

import butterknife.Unbinder;

import io.reactivex.disposables.CompositeDisposable;

/**
 * Shared base for the program's fragments, like BaseActivity: it owns a CompositeDisposable and an
 * optional Unbinder. When the view goes, the bindings are released and the running subscriptions
 * are cancelled (the CompositeDisposable stays usable for a new view); when the fragment goes, the
 * CompositeDisposable is disposed.
 */
public class BaseFragment extends Fragment {

    public CompositeDisposable disposable = new CompositeDisposable();
    public Unbinder unbinder;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // clear, unlike dispose, lets subscriptions be added again if the view is created anew.
        disposable.clear();
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }
}
