/*
 * Fetches the block's ADX splash ad in preload and, in show, hands it to a new SplashAdxStrategy
 * that draws into the container. The status becomes 1 at the request, 2 when the reply has at
 * least one ad, 4 on failure and 3 at show. The preload listener is told of ready or failure, and
 * the strategy made in show gets the same listener. The lifecycle calls go to that strategy and do
 * nothing before show.
 */
package com.valretix.platform.splash;

import android.app.Activity;
import android.view.ViewGroup;

import com.valretix.ValretixAdsError;
import com.valretix.adutil.network.AdRequestStateListener;
import com.valretix.adutil.network.HttpHelper;
import com.valretix.adutil.parser.AdData;
import com.valretix.adutil.utils.MacroReplace;
import com.valretix.listener.SplashAdListener;
import com.valretix.strategy.SplashAdxStrategy;
import com.valretix.strategy.SplashStrategy;

import org.json.JSONObject;

import java.util.Collections;
import java.util.Map;

/**
 * The SDK's own ADX splash platform: preload fetches the block's ADX splash ad; show hands it to
 * SplashAdxStrategy, which downloads the image and shows it in the container.
 */
public class ValretixSplash extends BaseSplashPlatform {
    public static final String NAME = "Valretix";
    /**
     * 0 until preload runs.
     */
    private int mStatusCode = 0;
    private Activity mActivity;
    private AdData mAdData;
    private SplashAdListener mListener;
    private SplashStrategy mStrategy;

    @Override
    public int getStatusCode(String ourBlockId) {
        return mStatusCode;
    }

    @Override
    public void preload(final Activity activity, String appKey, String appSecret, String thirdBlockId,
                        final String ourBlockId, SplashAdListener listener) {
        mActivity = activity;
        mListener = listener;
        mStatusCode = 1;
        // The reply comes back through the listener below, and the result is read under the key
        // AdData.
        HttpHelper.getInstance().getConfig(1, 4, appKey, ourBlockId, null, new AdRequestStateListener() {
            @Override
            public void onRequestStart() {
            }

            @Override
            public void onRequestSuccess(int adType, Map<String, Object> result) {
                AdData adData = new AdData();
                adData.decode((JSONObject) result.get("AdData"));
                // Macros in the ad data are replaced through the app context before the data is
                // checked or kept.
                MacroReplace.replaceMacro(activity.getApplicationContext(), adData);
                // An empty ad list goes down the failure path, so the status ends at 4 and not 2.
                if (adData.getAdInfos().isEmpty()) {
                    onRequestFailed(adType, ValretixAdsError.CONFIG_DATA_ERROR);
                    return;
                }
                // Kept only on success; a failed request leaves any earlier data in place.
                mAdData = adData;
                mStatusCode = 2;
                mListener.onAdsReady(ourBlockId);
            }

            @Override
            public void onRequestFailed(int adType, ValretixAdsError error) {
                mStatusCode = 4;
                mListener.onAdsFailure(ourBlockId, error, "no ADX splash ad for " + ourBlockId);
            }
        });
    }

    @Override
    public void show(ViewGroup container, String thirdBlockId, String ourBlockId) {
        // show sets status 3 without checking for 2, and the strategy gets mAdData as it stands.
        mStatusCode = 3;
        mStrategy = new SplashAdxStrategy(mActivity, container, ourBlockId, mListener);
        // The ad data is wrapped in a one-entry map under the key AdData for parseData.
        mStrategy.parseData(Collections.<String, Object>singletonMap("AdData", mAdData));
    }

    @Override
    public void onResume() {
        // Null before show, so lifecycle calls before then are skipped.
        if (mStrategy != null) {
            mStrategy.onResume();
        }
    }

    @Override
    public void onPause() {
        if (mStrategy != null) {
            mStrategy.onPause();
        }
    }

    @Override
    public void onDestory() {
        if (mStrategy != null) {
            mStrategy.onDestory();
        }
    }
}
