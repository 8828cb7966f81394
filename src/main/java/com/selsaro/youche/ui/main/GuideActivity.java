/*
 * First-run guide that pages through three full-screen images and then hands over to MainActivity.
 * onCreate makes the window draw under the status bar, inflates act_guide and binds views, then
 * calls initGetPermisson and initView. initView builds one ImageView per guide picture;
 * GuideViewPagerAdapter serves those same views to the pager. The page listener hides the close
 * icon on the last page. Both the close icon and btn_guide run onGuideViewClick, which records the
 * isfirstopen flag and replaces this screen with MainActivity.
 */
package com.selsaro.youche.ui.main;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.selsaro.youche.R;
import com.selsaro.youche.data.preference.SPUtil;
import com.selsaro.youche.ui.base.BaseActivity;
import com.selsaro.youche.util.UrcarUtil;

import java.util.ArrayList;

public class GuideActivity extends BaseActivity {


    @BindView(R.id.pager_guide)
    ViewPager viewPager;
    @BindView(R.id.iv_guide_cancel)
    ImageView cancelImage;
    @BindView(R.id.layout_guide_dot)
    LinearLayout dotLayout;

    ArrayList<ImageView> guideImageViews;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // API 23 is needed both for getColor with a theme and for SYSTEM_UI_FLAG_LIGHT_STATUS_BAR,
        // which gives dark status icons over the transparent bar; older versions fall back to
        // hiding the status bar entirely.
        if (Build.VERSION.SDK_INT >= 23) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.transparent, getTheme()));
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        } else {
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        setContentView(R.layout.act_guide);
        ButterKnife.bind(this);

        UrcarUtil.initGetPermisson(this);

        initView();
    }

    private void initView() {

        // The array length sets the page count, so adding a picture here adds a page; the
        // last-page check in onPageSelected uses a fixed index and must change with it.
        int[] guideBgResources = new int[]{R.drawable.pic_guide1, R.drawable.pic_guide2, R.drawable.pic_guide3};
        guideImageViews = new ArrayList<>(guideBgResources.length);
        for (int i = 0; i < guideBgResources.length; i++) {
            ImageView imageView = new ImageView(this);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            imageView.setLayoutParams(layoutParams);
            imageView.setImageResource(guideBgResources[i]);
            guideImageViews.add(imageView);
        }

        // The views list must be filled before the adapter is set, because getCount reads its
        // size.
        viewPager.setAdapter(new GuideViewPagerAdapter());

        viewPager.addOnPageChangeListener(onPageChangeListener);
    }

    @OnClick({R.id.btn_guide, R.id.iv_guide_cancel})
    public void onGuideViewClick() {
        // Writes isfirstopen as true before leaving, and finish removes the guide from the back
        // stack.
        SPUtil.setBoolean("isfirstopen", true);
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }


    private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Index 2 is the third and last page, where the close icon is hidden.
            if (position == 2) {
                cancelImage.setVisibility(View.INVISIBLE);
            } else {
                cancelImage.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    /**
     * Pages are the prebuilt ImageViews, not newly made ones. instantiateItem attaches a view and
     * returns that same view as the page key, so isViewFromObject can compare by identity.
     * destroyItem detaches it again so the view can be re-added when the page comes back.
     */
    private class GuideViewPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return guideImageViews.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
            return view == o;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView(guideImageViews.get(position));
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            container.addView(guideImageViews.get(position));
            return guideImageViews.get(position);
        }
    }
}
