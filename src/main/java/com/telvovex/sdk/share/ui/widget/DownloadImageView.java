/*
 * Adds one field to ImageView: the address of the image last requested for this view.
 * ImageDownloader.download sets it before starting and compares it when the bitmap arrives,
 * dropping bitmaps for any older address.
 */
package com.telvovex.sdk.share.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 网络图片：记住正在显示的地址，下载完成时只有地址仍相同才设置图片（列表复用时不会错位）。
 */
public class DownloadImageView extends ImageView {
    private String imageUrl;

    public DownloadImageView(Context context) {
        super(context);
    }

    public DownloadImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DownloadImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
