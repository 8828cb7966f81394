/*
 * Shows a full-screen, cancelable dialog that pages through banner images, one page per
 * PopWindowBanner entry, with a row of dot indicators below. onCreate sets the layout and binds
 * the pager, dot row and close button, then initView builds one image page and one dot per entry
 * in the same order, so index i in contents, dots and entities always refers to the same banner.
 * The page-change listener recolors the dots as the user swipes. Tapping a banner that has a
 * detail URL opens WebActivity, and the close button dismisses.
 */
package com.selsaro.youche.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.selsaro.youche.R;
import com.selsaro.youche.data.beans.AppInitEntity;
import com.selsaro.youche.ui.web.WebActivity;

import java.util.ArrayList;
import java.util.List;

public class AdDialog extends AlertDialog {

    @BindView(R.id.pager_addialog)
    ViewPager adPager;
    @BindView(R.id.layout_addialog_dot)
    LinearLayout dotLayout;
    /**
     * Page views and dot views, index-aligned with entities; both are filled in initView.
     */
    ArrayList<ImageView> contents;
    ArrayList<ImageView> dots;
    Context mContext;
    List<AppInitEntity.PopWindowBanner> entities;
    /**
     * Index of the dot shown as active; it starts at 0, matching the first dot that initView
     * colors orange.
     */
    int prePosition;
    Unbinder unbinder;

    /**
     * Uses the ad dialog theme; urls must be non-null before the dialog is shown, because initView
     * reads its size.
     */
    public AdDialog(Context context, List<AppInitEntity.PopWindowBanner> urls) {
        this(context, R.style.Theme_AdDialog);
        mContext = context;
        entities = urls;
    }

    public AdDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_ad);
        unbinder = ButterKnife.bind(this);
        setCancelable(true);
        // Makes the window fill the screen in both directions so the pager and dot row get the
        // whole area.
        getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        initView();
    }

    private void initView() {

        contents = new ArrayList<>(entities.size());
        dots = new ArrayList<>(entities.size());
        for (int i = 0; i < entities.size(); i++) {
            ImageView iv = new ImageView(getContext());
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            iv.setLayoutParams(layoutParams);

            // The same drawable is shown while an image loads and if loading fails, so each page
            // always has an image.
            RequestOptions options = new RequestOptions()
                    .error(R.drawable.pic_adback)
                    .placeholder(R.drawable.pic_adback);
            Glide.with(getContext()).setDefaultRequestOptions(options)
                    .load(entities.get(i).bannerUrl)
                    .into(iv);
            // Copied into a final local so the anonymous listener can capture it; pages with a
            // null or empty detail URL get no click listener, and tapping them does nothing.
            final String url=entities.get(i).bannerDetailUrl;
            if (!TextUtils.isEmpty(url)) {
                iv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Starts from mContext and passes the link under the "url" extra key.
                        Intent intent = new Intent(mContext, WebActivity.class);
                        intent.putExtra("url", url);
                        mContext.startActivity(intent);
                    }
                });
            }

            contents.add(iv);

            ImageView dotImages = new ImageView(getContext());
            // Dots are wrap-content wide and 50 px tall, and the 20 px left padding spaces them
            // apart.
            LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    50);
            dotImages.setPadding(20, 0, 0, 0);
            dotImages.setLayoutParams(layoutParams1);
            // Only the first dot starts orange, matching the pager's first page and prePosition 0.
            if (i == 0) {
                dotImages.setImageResource(R.drawable.shape_circle_orange);
            } else {
                dotImages.setImageResource(R.drawable.shape_circle_gray);
            }
            dotLayout.addView(dotImages);
            dots.add(dotImages);
        }
        // The adapter and listener are attached only after all pages and dots exist, since both
        // index into these lists.
        adPager.setAdapter(new AdDialogViewPagerAdapter());
        adPager.addOnPageChangeListener(onPageChangeListener);
    }

    private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            dots.get(position).setImageResource(R.drawable.shape_circle_orange);
            dots.get(prePosition).setImageResource(R.drawable.shape_circle_gray);
            prePosition = position;
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    @OnClick(R.id.iv_addialog_close)
    public void onClick() {
        dismiss();
    }

    /**
     * Serves the prebuilt views from contents rather than creating a view per position; each
     * page's key is the view itself, which is why isViewFromObject compares by identity.
     */
    private class AdDialogViewPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return contents.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
            return view == o;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // Removes the view so that it can be added again when instantiateItem is called for
            // that position.
            container.removeView(contents.get(position));
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            container.addView(contents.get(position));
            return contents.get(position);
        }
    }
}
