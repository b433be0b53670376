// Stand-in for Facebook Audience Network's com.facebook.ads.Ad, written for this project: the
// type the ad callbacks receive. No ad is ever served.
package com.facebook.ads;

public interface Ad {

    void loadAd();
}
