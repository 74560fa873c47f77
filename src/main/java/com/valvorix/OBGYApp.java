package com.valvorix;

import android.app.Application;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.valvorix.utils.SharedPreferenceUtil;

/**
 * Application class: sets up the shared preferences and the image loader that the rest of the
 * app uses through static calls.
 */
public class OBGYApp extends Application {

    private static OBGYApp instance;

    public static OBGYApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        SharedPreferenceUtil.init(this);
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }

    /**
     * Options for question and answer images.
     */
    public DisplayImageOptions getDisplayImageOptions() {
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.placeholder1)
                .showImageForEmptyUri(R.drawable.placeholder1)
                .showImageOnFail(R.drawable.placeholder1)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .build();
    }
}
