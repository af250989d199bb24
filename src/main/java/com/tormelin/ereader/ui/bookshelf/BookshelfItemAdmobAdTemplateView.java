/*
 * Binds an AdMob native ad to a bookshelf-styled item view built from a template layout. The
 * constructor inflates the template into this FrameLayout. onFinishInflate then looks up the child
 * views into public fields. setNativeAd fills those views from the ad and registers each one with
 * the NativeAdView before handing it the ad. The fields stay null until onFinishInflate runs, so
 * setNativeAd must come after it.
 */
package com.tormelin.ereader.ui.bookshelf;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tormelin.ereader3.R;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

public class BookshelfItemAdmobAdTemplateView extends FrameLayout {
    /**
     * Last ad passed to setNativeAd; getNativeAd returns it.
     */
    public NativeAd nativeAd;
    public NativeAdView nativeAdView;
    public FrameLayout background;
    public TextView primaryText;
    public TextView secondaryText;
    public RatingBar ratingBar;
    public TextView adNotificationView;
    public ImageView icon;
    public Button ctaButton;
    public TextView bodyText;
    public MediaView mediaView;

    public BookshelfItemAdmobAdTemplateView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        // Inflating in the constructor places the template's children inside this view before
        // onFinishInflate searches for them.
        inflateLayout(context, attrs);
    }

    public final void inflateLayout(@NonNull Context context, @Nullable AttributeSet attrs) {

        LayoutInflater inflater =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this as root attaches the inflated layout as children of this FrameLayout.
        inflater.inflate(R.layout.bookshelf_item_admob_ad_template_view, this);
    }

    /**
     * True only when the ad names a store but no advertiser, for example a store string with a
     * null or empty advertiser; setNativeAd uses it to choose what the secondary line shows.
     */
    public final boolean isStoreOnly(@NonNull NativeAd nativeAd) {
        String store = nativeAd.getStore();
        String advertiser = nativeAd.getAdvertiser();
        return !TextUtils.isEmpty(store) && TextUtils.isEmpty(advertiser);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        nativeAdView = findViewById(R.id.native_ad_view);
        mediaView = findViewById(R.id.media_view);
        bodyText = findViewById(R.id.body);
        ctaButton = findViewById(R.id.cta);
        primaryText = findViewById(R.id.primary);
        secondaryText = findViewById(R.id.secondary);
        adNotificationView = findViewById(R.id.ad_notification_view);
        ratingBar = findViewById(R.id.rating_bar);
        // Disabled so the bar only displays the ad's rating and cannot be changed by touch.
        ratingBar.setEnabled(false);
        icon = findViewById(R.id.icon);
        background = findViewById(R.id.background);
    }


    public void setNativeAd(NativeAd nativeAd) {
        this.nativeAd = nativeAd;

        String body = nativeAd.getBody();
        String cta = nativeAd.getCallToAction();

        nativeAdView.setMediaView(mediaView);

        nativeAdView.setCallToActionView(ctaButton);

        bodyText.setText(body);
        nativeAdView.setBodyView(bodyText);
        ctaButton.setText(cta);

        String store = nativeAd.getStore();
        String advertiser = nativeAd.getAdvertiser();
        String headline = nativeAd.getHeadline();
        Double starRating = nativeAd.getStarRating();
        NativeAd.Image icon = nativeAd.getIcon();

        nativeAdView.setHeadlineView(primaryText);
        adNotificationView.setVisibility(View.VISIBLE);

        // Chooses the secondary line: the store when the ad is store-only, otherwise the
        // advertiser when present (copied into store for display), otherwise an empty string with
        // no view registered.
        if (isStoreOnly(nativeAd)) {
            nativeAdView.setStoreView(secondaryText);
        } else if (!TextUtils.isEmpty(advertiser)) {
            nativeAdView.setAdvertiserView(secondaryText);
            store = advertiser;
        } else {
            store = "";
        }

        primaryText.setText(headline);
        // A positive rating replaces the secondary line: for 4.5 the text is hidden and the bar
        // shows 4.5 stars, so no store or advertiser text is set in that case.
        if (starRating != null && starRating > 0) {
            secondaryText.setVisibility(View.GONE);
            ratingBar.setVisibility(View.VISIBLE);
            ratingBar.setRating(starRating.floatValue());
            nativeAdView.setStarRatingView(ratingBar);
        } else {
            secondaryText.setText(store);
            secondaryText.setVisibility(View.VISIBLE);
            ratingBar.setVisibility(View.GONE);
        }

        // Without an icon asset the icon view is hidden and not registered.
        if (icon != null) {

            this.icon.setVisibility(View.VISIBLE);
            this.icon.setImageDrawable(icon.getDrawable());
            nativeAdView.setIconView(this.icon);
        } else {
            this.icon.setVisibility(View.GONE);
        }

        // Called last, after every asset view shown above has been registered with the
        // NativeAdView.
        nativeAdView.setNativeAd(nativeAd);
    }

    public NativeAd getNativeAd() {
        return nativeAd;
    }

    public NativeAdView getNativeAdView() {
        return nativeAdView;
    }
}
