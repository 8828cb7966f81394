/*
 * Base activity that holds two per-screen resources and the shared toolbar helpers. Subclasses add
 * RxJava subscriptions to disposable and may store a ButterKnife Unbinder; onDestroy releases
 * both. The helpers look views up by fixed ids (toolbar, iv_back, iv_right, tv_title, tv_right),
 * so they only work after a layout containing those ids is set, and each one quietly does nothing
 * when its anchor view is absent.
 */
package com.selsaro.youche.ui.base;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import com.selsaro.youche.R;

import io.reactivex.disposables.CompositeDisposable;

public class BaseActivity extends AppCompatActivity {


    /**
     * Created with the activity and disposed once in onDestroy; subscriptions added after that are
     * disposed immediately by RxJava.
     */
    public CompositeDisposable disposable = new CompositeDisposable();
    public Unbinder unbinder;

    @Override
    protected void onDestroy() {
        // Each release is guarded, so a screen that never stored an unbinder or whose disposable
        // is already disposed destroys without error.
        super.onDestroy();
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        if (unbinder != null) {
            unbinder.unbind();
        }
    }

    /**
     * 设置标题栏属性
     *
     * @param toolbarBgColorResid 标题栏背景色的资源id
     * @param titleResid          标题的资源id
     * @param backResid           返回按钮图片的资源id
     * @param rightBtnResid       右按钮图片的资源id
     * @param rightTextsid        右按钮文本的资源id
     */
    public void setToolbar(int toolbarBgColorResid, int titleResid, int backResid, int rightBtnResid, int rightTextsid) {
        // Only the toolbar itself is null-checked; once it exists, the four child views are used
        // unchecked, so the toolbar layout must contain all of them.
        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            if (toolbarBgColorResid != 0) {
                toolbar.setBackgroundResource(toolbarBgColorResid);
            }
            ImageView back = findViewById(R.id.iv_back);
            ImageView rightImage = findViewById(R.id.iv_right);
            TextView title = findViewById(R.id.tv_title);
            TextView rightText = findViewById(R.id.tv_right);

            back.setImageResource(backResid);

            // The title becomes INVISIBLE, keeping its space so the bar's layout stays stable,
            // while the right image and text below become GONE and free their space.
            if (titleResid == 0) {
                title.setVisibility(View.INVISIBLE);
            } else {
                title.setText(titleResid);
            }

            if (rightBtnResid == 0) {
                rightImage.setVisibility(View.GONE);
            } else {
                rightImage.setImageResource(rightBtnResid);
            }

            if (rightTextsid == 0) {
                rightText.setVisibility(View.GONE);
            } else {
                rightText.setText(rightTextsid);
            }
        }
    }

    /**
     * Turns tv_title into the city selector look: small text flanked by the logo on the left and
     * an orange down arrow on the right.
     */
    public void setMainTitleText(String city) {
        TextView title = findViewById(R.id.tv_title);
        if (title != null) {
            title.setText(city);
            // The single-argument setTextSize is in scaled pixels, so 12 follows the user's font
            // scale.
            title.setTextSize(12);
            title.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_logo_title), null, getResources().getDrawable(R.drawable.ic_downarrow_orange), null);
        }
    }

    public void setTitleText(String text) {
        TextView title = findViewById(R.id.tv_title);
        if (title != null) {
            title.setText(text);
        }
    }

    public void setRightTextColor(int color) {
        TextView right = findViewById(R.id.tv_right);
        if (right != null) {
            // Forces tv_right visible, undoing a GONE set by setToolbar when rightTextsid was 0.
            if (right.getVisibility() != View.VISIBLE) {
                right.setVisibility(View.VISIBLE);
            }
            // color is passed to setTextColor as a colour value, not as a resource id.
            right.setTextColor(color);
        }
    }
}
