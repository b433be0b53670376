/*
 * Lets the user pick one of six app themes from image cards and, when ads are allowed, shows a
 * native ad beside them. onCreate first resets the PasswordState flags and ad prefs if a reset is
 * pending, then shows or hides the ad area. It opens the private VALUES preferences, puts an
 * editor for them in MainActivity.valuesEditor, loads the card images with Glide, and attaches
 * this activity as each card's click listener. onClick maps card_view1 to card_view6 to theme
 * numbers 1 to 6, saves THEMECHANGED and THEME, sets MainActivity.restartRequested, and finishes.
 * A click from any other view does nothing.
 */
package com.example.project.filemanager.Activity;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.example.project.filemanager.MainActivity;
import com.example.project.filemanager.PasswordState;
import com.example.project.filemanager.AdPrefs;
import com.facebook.ads.MediaView;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;
import com.infinite.android.filemanagerapp.R;

import java.util.ArrayList;
import java.util.List;

public class Theme_Activity extends AppCompatActivity implements View.OnClickListener {

    /**
     * The private VALUES preferences; set in onCreate before any click listener is attached.
     */
    private SharedPreferences themePrefs;
    private LinearLayout firstLayout, secondLayout, adLayout, adContainer;
    private NativeAd nativeAd;

    /**
     * The ad view is built only after the ad loads. Any exception while filling it is swallowed,
     * and onError does nothing, so a failed ad leaves the container empty and the themes still
     * usable.
     */
    private void loadNativeAd() {

        nativeAd = new NativeAd(this, "YOUR_PLACEMENT_ID");
        nativeAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded(com.facebook.ads.Ad ad) {
                try {
                    adContainer = findViewById(R.id.native_ad_container);
                    LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
                    // Add the Ad view into the ad container.
                    adLayout = (LinearLayout) inflater.inflate(R.layout.native_ad_layout, adContainer, false);
                    adContainer.addView(adLayout);

                    // Create native UI using the ad metadata.
                    ImageView nativeAdIcon = adLayout.findViewById(R.id.native_ad_icon);
                    TextView nativeAdTitle = adLayout.findViewById(R.id.native_ad_title);
                    MediaView nativeAdMedia = adLayout.findViewById(R.id.native_ad_media);
                    TextView nativeAdSocialContext = adLayout.findViewById(R.id.native_ad_social_context);
                    TextView nativeAdBody = adLayout.findViewById(R.id.native_ad_body);
                    Button nativeAdCallToAction = adLayout.findViewById(R.id.native_ad_call_to_action);

                    // Set the Text.
                    nativeAdTitle.setText(nativeAd.getAdTitle());
                    nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
                    nativeAdBody.setText(nativeAd.getAdBody());
                    nativeAdCallToAction.setText(nativeAd.getAdCallToAction());

                    // Display the ad icon.
                    NativeAd.downloadAndDisplayImage(nativeAd.getAdIcon(), nativeAdIcon);
                    nativeAdMedia.setNativeAd(nativeAd);

                    // Add the AdChoices icon
                    LinearLayout adChoicesContainer = findViewById(R.id.ad_choices_container);
                    com.facebook.ads.AdChoicesView adChoicesView = new com.facebook.ads.AdChoicesView(Theme_Activity.this, nativeAd, true);
                    adChoicesContainer.addView(adChoicesView);

                    // Title and call-to-action button passed to the ad.
                    List<View> clickableViews = new ArrayList<>();
                    clickableViews.add(nativeAdTitle);
                    clickableViews.add(nativeAdCallToAction);

                    // Registers the whole container, but only the title and call-to-action button
                    // respond to clicks.
                    nativeAd.registerViewForInteraction(adContainer, clickableViews);
                } catch (Exception ignored) {

                }

            }

            @Override
            public void onError(com.facebook.ads.Ad ad, com.facebook.ads.AdError error) {

            }

            @Override
            public void onAdClicked(com.facebook.ads.Ad ad) {

            }

            @Override
            public void onLoggingImpression(com.facebook.ads.Ad ad) {

            }
        });

        // Loading is asynchronous; the views above are filled in the listener, not here.
        nativeAd.loadAd();

    }

    @SuppressLint("CommitPrefEdits")
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // This case writes through the editor created in onCreate, while the other cases store
            // a fresh editor in MainActivity.valuesEditor first.
            case R.id.card_view1:
                themePrefs.edit().putBoolean("THEMECHANGED", true).apply();
                MainActivity.restartRequested = true;
                MainActivity.valuesEditor.putInt("THEME", 1).apply();
                MainActivity.valuesEditor.putInt("THEME", 1);
                break;
            case R.id.card_view2:
                themePrefs.edit().putBoolean("THEMECHANGED", true).apply();
                MainActivity.restartRequested = true;
                MainActivity.valuesEditor = themePrefs.edit();
                MainActivity.valuesEditor.putInt("THEME", 2).apply();
                break;
            case R.id.card_view3:
                themePrefs.edit().putBoolean("THEMECHANGED", true).apply();
                MainActivity.restartRequested = true;
                MainActivity.valuesEditor = themePrefs.edit();
                MainActivity.valuesEditor.putInt("THEME", 3).apply();
                break;
            case R.id.card_view4:
                themePrefs.edit().putBoolean("THEMECHANGED", true).apply();
                MainActivity.restartRequested = true;
                MainActivity.valuesEditor = themePrefs.edit();
                MainActivity.valuesEditor.putInt("THEME", 4).apply();
                break;
            case R.id.card_view5:
                themePrefs.edit().putBoolean("THEMECHANGED", true).apply();
                MainActivity.restartRequested = true;
                MainActivity.valuesEditor = themePrefs.edit();
                MainActivity.valuesEditor.putInt("THEME", 5).apply();
                break;
            case R.id.card_view6:
                themePrefs.edit().putBoolean("THEMECHANGED", true).apply();
                MainActivity.restartRequested = true;
                MainActivity.valuesEditor = themePrefs.edit();
                MainActivity.valuesEditor.putInt("THEME", 6).apply();
                break;
            default:
                // Returns without finishing, so only the six theme cards close the screen.
                return;
        }
        // Reached after any of the six cards, once THEME and THEMECHANGED have been applied.
        finish();
    }

    @SuppressLint("CommitPrefEdits")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_theme);

        firstLayout = findViewById(R.id.firstLinear);
        secondLayout = findViewById(R.id.linear1);

        // A pending reset clears all five PasswordState flags and the ad prefs before the ad
        // decision below reads them.
        if (PasswordState.resetPending) {
            AdPrefs.reset(getApplicationContext());
            PasswordState.disabled = false;
            PasswordState.changed = false;
            PasswordState.created = false;
            PasswordState.resetPending = false;
            PasswordState.unlocked = false;
        }

        try {

            // When ads are shown, the second layout is made visible and the ad loads. Otherwise it
            // is hidden, and the first layout gets full size with weight 10 so the cards fill the
            // screen.
            if (AdPrefs.shouldShowAds(getApplicationContext())) {
                secondLayout.setVisibility(View.VISIBLE);
                loadNativeAd();
            } else {
                secondLayout.setVisibility(View.GONE);
                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                param.weight = 10;
                firstLayout.setLayoutParams(param);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Private mode. onClick writes here, and the listeners are attached only after
        // themePrefs and valuesEditor are set, so a click never finds them unset.
        themePrefs = getSharedPreferences("VALUES", MODE_PRIVATE);
        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = getTheme();
        theme.resolveAttribute(R.attr.colorPrimaryDark, typedValue, true);
        MainActivity.valuesEditor = themePrefs.edit();

        ImageView card1 = findViewById(R.id.card1);
        ImageView card2 = findViewById(R.id.card2);
        ImageView card3 = findViewById(R.id.card3);
        ImageView card4 = findViewById(R.id.card4);
        ImageView card5 = findViewById(R.id.card5);
        ImageView card6 = findViewById(R.id.card6);

        // Glide loads each card's drawable into its ImageView; card n shows ic_themen, matching
        // theme number n in onClick.
        Glide.with(this).load(R.drawable.ic_theme1).into(card1);
        Glide.with(this).load(R.drawable.ic_theme2).into(card2);
        Glide.with(this).load(R.drawable.ic_theme3).into(card3);
        Glide.with(this).load(R.drawable.ic_theme4).into(card4);
        Glide.with(this).load(R.drawable.ic_theme5).into(card5);
        Glide.with(this).load(R.drawable.ic_theme6).into(card6);

        CardView blueCardView = findViewById(R.id.card_view1);
        CardView orangeCardView = findViewById(R.id.card_view2);
        CardView greenCardView = findViewById(R.id.card_view3);
        CardView redCardView = findViewById(R.id.card_view4);
        CardView violetCardView = findViewById(R.id.card_view5);
        CardView brownCardView = findViewById(R.id.card_view6);

        // All six cards share this activity as listener, and onClick tells them apart by view id.
        blueCardView.setOnClickListener(this);
        orangeCardView.setOnClickListener(this);
        greenCardView.setOnClickListener(this);
        redCardView.setOnClickListener(this);
        violetCardView.setOnClickListener(this);
        brownCardView.setOnClickListener(this);
    }
}
