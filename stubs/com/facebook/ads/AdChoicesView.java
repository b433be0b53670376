// Stand-in for Facebook Audience Network's com.facebook.ads.AdChoicesView, written for this
// project: an empty FrameLayout; there is no ad to show choices for.
package com.facebook.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdChoicesView extends FrameLayout {

    /**
     * The ad and the expandable flag are ignored, so nothing is shown; the real AdChoicesView
     * shows the AdChoices icon and link for the given ad.
     */
    public AdChoicesView(Context context, NativeAd nativeAd, boolean expandable) {
        super(context);
    }
}
