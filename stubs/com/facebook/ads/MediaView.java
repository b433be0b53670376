// Stand-in for Facebook Audience Network's com.facebook.ads.MediaView, written for this project:
// an empty FrameLayout (inflatable from XML) that shows no ad media.
package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MediaView extends FrameLayout {

    public MediaView(Context context) {
        super(context);
    }

    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Does nothing here; the real MediaView shows the ad's cover image or video.
     */
    public void setNativeAd(NativeAd nativeAd) {
    }
}
