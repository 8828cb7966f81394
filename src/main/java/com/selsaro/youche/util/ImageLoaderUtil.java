package com.selsaro.youche.util;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

/**
 * 网络图片加载, handed on to Glide.
 */
public class ImageLoaderUtil {

	private static ImageLoaderUtil instance;

	/**
	 * Application context, so the single instance holds no Activity.
	 */
	private final Context context;

	private ImageLoaderUtil(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized ImageLoaderUtil getInstance(Context context) {
		if (instance == null) {
			instance = new ImageLoaderUtil(context);
		}
		return instance;
	}

	/**
	 * Loads the image at url into imageView. The image the view shows now stays until the new one
	 * arrives, and also stays when url is null or the load fails.
	 */
	public void loadImage(String url, ImageView imageView) {
		RequestOptions options = new RequestOptions()
				.placeholder(imageView.getDrawable())
				.error(imageView.getDrawable())
				.fallback(imageView.getDrawable());
		Glide.with(context).load(url).apply(options).into(imageView);
	}
}
