/*
 * Shows a list of image URLs as full-screen swipeable pages, with a row of dot indicators.
 * initView builds one page view and one dot per URL in parallel lists, so index i in images,
 * contents and dots always refers to the same image. The pager adapter hands out those prebuilt
 * views, and the page listener recolours the dots when the page changes. prePosition is the state
 * that links the listener to the dot it last highlighted.
 */
package com.selsaro.youche.views;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.selsaro.youche.R;

import java.util.ArrayList;
import java.util.List;

public class ImageBrowseDialog extends AlertDialog {
    Context mContext;
    List<String> images;
    @BindView(R.id.pager_imagebrowsedialog)
    ViewPager adPager;
    ArrayList<ImageView> contents;
    @BindView(R.id.layout_imagebrowsedialog_dot)
    LinearLayout dotLayout;
    ArrayList<ImageView> dots;
    int prePosition;

    /**
     * The list must be non-null before show(), because onCreate iterates over it; the theme-only
     * constructor leaves images null.
     */
    public ImageBrowseDialog(Context context, List<String> images) {
        this(context, R.style.Theme_AdDialog);
        mContext = context;
        this.images = images;
    }

    public ImageBrowseDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_imagebrowse);
        ButterKnife.bind(this);
        // MATCH_PARENT both ways, so the dialog window fills the screen.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Runs after bind so adPager and dotLayout are set. An empty list gives no pages and no
        // dots.
        initView();
    }

    private void initView() {
        contents = new ArrayList<>(images.size());
        dots = new ArrayList<>(images.size());
        for (int i = 0; i < images.size(); i++) {
            final ImageView imageView = new ImageView(getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            imageView.setLayoutParams(params);
            // Glide loads each URL asynchronously, so a page can appear blank until its image
            // arrives.
            Glide.with(getContext()).load(images.get(i)).into(imageView);
            contents.add(imageView);
            final ImageView dotImage = new ImageView(getContext());
            // 50 is a fixed pixel height; the 20px left padding spaces the dots apart.
            LinearLayout.LayoutParams dotParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 50);
            dotImage.setPadding(20, 0, 0, 0);
            dotImage.setLayoutParams(dotParams);
            // Only the first dot starts orange, which matches prePosition's default of 0 and the
            // pager's first page.
            if (i == 0) {
                dotImage.setImageResource(R.drawable.shape_circle_orange);
            } else {
                dotImage.setImageResource(R.drawable.shape_circle_gray);
            }
            dotLayout.addView(dotImage);
            dots.add(dotImage);
        }
        adPager.setAdapter(new AdDialogViewPagerAdapter());
        adPager.addOnPageChangeListener(onPageChangeListener);
    }

    /**
     * Serves the prebuilt views from contents instead of creating new ones, so the view removed in
     * destroyItem is the same instance that instantiateItem adds back later.
     */
    private class AdDialogViewPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return contents.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // The identity check works because instantiateItem returns the page view itself as the
            // key object.
            return view == object;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView(contents.get(position));
        }

        @Override
        @NonNull
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            container.addView(contents.get(position));
            return contents.get(position);
        }
    }

    private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Highlights the new page's dot, greys the dot recorded last time, and then moves
            // prePosition. For example, swiping from page 0 to page 2 turns dot 2 orange and dot 0
            // grey.
            dots.get(position).setImageResource(R.drawable.shape_circle_orange);
            dots.get(prePosition).setImageResource(R.drawable.shape_circle_gray);
            prePosition = position;
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };
}
