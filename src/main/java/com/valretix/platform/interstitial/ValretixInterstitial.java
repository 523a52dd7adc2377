/*
 * Shows the block's cached ADX image as a full-screen layer added to the activity. preload hands
 * loading to an AdxLoader, which holds the ad info, the listener and the status. show needs status
 * 2, builds the layer with the image and a close button, marks status 3 and reports the
 * impression. A click on the image reports the click and opens the deep link, or the target URL
 * when the deep link is empty. Closing removes the layer, resets the status to 0 and reports the
 * close.
 */
package com.valretix.platform.interstitial;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.valretix.ValretixAdsConfig;
import com.valretix.ValretixAdsError;
import com.valretix.adutil.network.AdxReportHelper;
import com.valretix.adutil.parser.AdData;
import com.valretix.adutil.utils.IdsUtil;
import com.valretix.adx.AdxLoader;
import com.valretix.common.utils.BitmapUtil;
import com.valretix.common.utils.ContextUtil;
import com.valretix.common.utils.ResourceUtil;
import com.valretix.common.utils.ScreenUtil;
import com.valretix.listener.InterstitialAdEventListener;

/**
 * The SDK's own ADX interstitial: the block's ADX ad is synced from the ad server and its image
 * cached; show puts the image over the whole activity with a close control.
 */
public class ValretixInterstitial extends BasePlatform {
    /**
     * The name the factories match to create this platform.
     */
    public static final String NAME = "Valretix";
    /**
     * One loader per instance, and the factory keeps one instance per block id and name, so each
     * block has its own loader.
     */
    private final AdxLoader mLoader = new AdxLoader();

    @Override
    public int getStatusCode(String ourBlockId) {
        // The block id is ignored; the status is the loader's.
        return mLoader.getStatusCode();
    }

    @Override
    public void preload(Activity activity, String appKey, String thirdBlockId, String appSecret,
                        String ourBlockId, InterstitialAdEventListener listener) {
        // Only the app key and block id go to the loader; thirdBlockId and appSecret are not used.
        // The listener given here is the one that show and the click handlers report to.
        mLoader.load(activity, 2, appKey, ourBlockId, listener, null);
    }

    @Override
    public void show(final Activity activity, String thirdBlockId, final String ourBlockId) {
        final AdData.AdInfo adInfo = mLoader.getAdInfo();
        final InterstitialAdEventListener listener = mLoader.getListener();
        // Any status but 2, e.g. still loading (1) or already shown (3), fails the show through
        // the listener.
        if (mLoader.getStatusCode() != 2) {
            listener.onAdFailed(ourBlockId, ValretixAdsError.SHOW_ERROR, NAME + " has no ad ready");
            return;
        }
        final FrameLayout layer = new FrameLayout(activity);
        // An alpha of 0xCC (204 of 255) dims the content behind the ad by about 80%.
        layer.setBackgroundColor(0xCC000000);
        // Touches on the dimmed area stay with the ad, not the game below.
        layer.setClickable(true);
        ImageView image = new ImageView(activity);
        // The file name comes from the first image URL and sits under the interstitial cache
        // folder, so the URL list must not be empty.
        String path = ValretixAdsConfig.AD_INTERSTITIAL_ROOT_PATH
                + IdsUtil.getFileAllNameByUrl(adInfo.getExtraInfo().getImgUrls().get(0));
        // The screen's width and height are passed as the bitmap's target size.
        image.setImageBitmap(BitmapUtil.getBitmapFromFile(path, ScreenUtil.getScreenWidth(activity),
                ScreenUtil.getScreenHeight(activity)));
        image.setContentDescription("ad");
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click code is reported before the listener is told and the link is opened.
                AdxReportHelper.track(adInfo, ourBlockId, "06");
                listener.onAdClick(ourBlockId);
                AdData.BasicInfo basicInfo = adInfo.getBasicInfo();
                // An empty deep link falls back to the target URL.
                ContextUtil.openUri(activity, basicInfo.getDeepLink().isEmpty() ? basicInfo.getTargetUrl() : basicInfo.getDeepLink());
            }
        });
        layer.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        ImageView close = new ImageView(activity);
        close.setImageDrawable(ResourceUtil.getDrawableResource(activity, "adx_close.png"));
        close.setContentDescription("close");
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ViewGroup) layer.getParent()).removeView(layer);
                // Back to 0, idle, so a further show call fails until the status is 2 again.
                mLoader.setStatusCode(0);
                AdxReportHelper.track(adInfo, ourBlockId, "07");
                listener.onAdClose(ourBlockId);
            }
        });
        // 32 dp in pixels, e.g. 96 px at density 3.0, which gives margins of half that, 48 px.
        int size = (int) (32 * activity.getResources().getDisplayMetrics().density);
        FrameLayout.LayoutParams closeParams = new FrameLayout.LayoutParams(size, size, Gravity.TOP | Gravity.END);
        closeParams.setMargins(size / 2, size / 2, size / 2, size / 2);
        layer.addView(close, closeParams);
        // addContentView places the layer over the activity's existing content.
        activity.addContentView(layer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // Marked shown (3) only once the layer is attached, and then the impression is reported.
        mLoader.setStatusCode(3);
        AdxReportHelper.track(adInfo, ourBlockId, "05");
        listener.onAdShow(ourBlockId, NAME);
    }
}
