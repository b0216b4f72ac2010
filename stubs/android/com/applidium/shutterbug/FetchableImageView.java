// Stand-in for Shutterbug's com.applidium.shutterbug.FetchableImageView (served by no registry
// here): an ImageView that fetches its image from a URL, through universal-image-loader, which
// VipRewardsApplication initialises.
package com.applidium.shutterbug;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

public class FetchableImageView extends ImageView {

    public FetchableImageView(Context context) {
        super(context);
    }

    public FetchableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FetchableImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setImage(String url) {
        ImageLoader.getInstance().displayImage(url, this);
    }
}
