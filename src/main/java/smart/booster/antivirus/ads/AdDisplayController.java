/*
 * Shows one ad inside views supplied by an AdHost, loaded from either Facebook Audience Network or
 * AdMob. The constructor picks the source once. The Facebook path inflates the host layout and
 * later loads through loadFacebookAd. The AdMob path builds a banner AdView or a native express
 * view, according to the host's type code. refreshAD is the shared way to send a new request,
 * throttled by refreshInterval. Load callbacks set adLoaded and admobAdLoaded, which performClick
 * reads, and report to the host through onAdLoaded and onAdShow.
 */
package smart.booster.antivirus.ads;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.MediaView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.NativeExpressAdView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import smart.booster.antivirus.R;
import smart.booster.antivirus.app.ApplicationEx;
import smart.booster.antivirus.util.Logger;
import smart.booster.antivirus.manager.FontHelper;
import smart.booster.antivirus.monitor.Analytics;
import smart.booster.antivirus.monitor.DimenUtil;
import smart.booster.antivirus.monitor.ScreenUtil;
import smart.booster.antivirus.thread.TaskScheduler;

public class AdDisplayController {

    /**
     * Layout values and callbacks the controller pulls from its owner. isBanner, the type and the
     * container getters are read inside the constructor, so the host must be able to answer them
     * before it passes itself in.
     */
    public interface AdHost {
        ImageView getSmallIconView();

        int getMediaViewPaddingLeft();

        int getMediaViewPaddingRight();

        int getMediaViewHeight();

        int getAdViewMarginLeft();

        int getAdViewMarginRight();

        FrameLayout getAdmobContainerView();

        String getAdmobKey();

        LinearLayout getFbContainerView();

        String getFbKey();

        boolean shouldLogClickTime();

        void onAdClicked(boolean isAdmob);

        void onAdLoaded();

        void onAdShow();

        void onRefreshClicked();

        /**
         * A padding value of -1 keeps the layout's own padding for that side.
         */
        int getAdViewPaddingLeft();

        int getAdViewPaddingTop();

        int getAdViewPaddingRight();

        int getAdViewPaddingBottom();

        Drawable getBgDrawable();

        /**
         * -1 means no background color is applied. As ARGB, -1 is also opaque white, so white
         * cannot be requested through this value.
         */
        int getBgColor();

        /**
         * 0 builds no AdMob view, 1 a banner and 2 a native express view; any other value also
         * builds nothing.
         */
        int getAdmobType();

        int getAdmobWidth();

        int getAdmobHeight();

        /**
         * Layout for the AdMob native binders, chosen by type and by whether the ad is an
         * app-install ad. It must contain tv_title, iv_icon, tv_content, iv_content and
         * btn_callToAction.
         */
        int getAdmobViewRes(int type, boolean isAppInstall);

        int getFbViewRes();

        /**
         * True selects the compact Facebook binding and skips wiring the close button and progress
         * bar.
         */
        boolean isBanner();
    }

    private com.facebook.ads.NativeAd fbAd;
    private AdView admobAdView;
    private AdLoader admobNativeLoader;
    /**
     * Set by every successful load callback of either network and never cleared in this class, so
     * it stays true through later failures.
     */
    boolean adLoaded;

    /**
     * True while the AdMob path owns the view. It selects which timestamp refreshAD compares and
     * is passed to host.onAdClicked.
     */
    boolean admobActive = false;
    private AdChoicesView adChoicesView;

    private ProgressBar loadingProgress;

    /**
     * Time of the last Facebook load call. Clicks, errors and forceRefreshAD move it back by one
     * interval so the next refreshAD passes at once.
     */
    private long lastRequestTime;
    private long lastForcedTime;
    private LinearLayout fbContainer;
    private LinearLayout fbAdView;
    FrameLayout admobContainer;

    /**
     * Stays 0 when the Facebook path is chosen, because only the AdMob branch of chooseAdSource
     * reads the host type.
     */
    private int adType = 0;

    /**
     * Computed in bindFacebookNative; it stays 0 until a non-banner Facebook ad has been bound.
     */
    private int defaultMediaViewHeight;

    private boolean refreshWhenClicked = true;

    private boolean bannerMode = false;

    /**
     * Stays false if setupFacebookView throws, and loadAdmobNativeExpressAd sets it false, so
     * refreshAD then does nothing.
     */
    private boolean adReady;

    private boolean refreshPending = false;

    /**
     * Time of the last AdMob request, set in requestAd. It starts at 0, so the first refreshAD on
     * the banner path requests at once.
     */
    private long lastLoadTime;

    /**
     * Milliseconds between loads, shared by both networks and by the auto-refresh schedule.
     */
    private long refreshInterval = 60 * 1000;
    private boolean autoRefresh = false;

    private Runnable refreshTask;


    /**
     * -1 marks each of these as not set; each is read again from the host whenever a view is
     * built.
     */
    private int bgColor = -1;

    private int paddingLeft = -1;

    private int paddingTop = -1;

    private int paddingRight = -1;

    private int paddingBottom = -1;


    private Drawable bgDrawable;
    AdHost host;

    /**
     * Everything is chosen and built here. No banner or Facebook request is sent until refreshAD
     * runs; only the native express view requests while it is being built.
     */
    public AdDisplayController(AdHost host) {
        this.host = host;
        bannerMode = host.isBanner();
        chooseAdSource();
    }



    public void setRefreshWhenClicked(boolean refreshWhenClicked) {
        this.refreshWhenClicked = refreshWhenClicked;
    }

    private boolean fbLoaded;



    public void setRefreshInterval(long refreshInterval) {
        this.refreshInterval = refreshInterval;
    }



    public String getAdTitle() {
        return fbAd != null ? fbAd.getAdTitle() : "";
    }

    public String getAdContent() {
        return fbAd != null ? fbAd.getAdBody() : "";
    }

    public int getDefaultMediaViewHeight() {
        return defaultMediaViewHeight;
    }
    boolean admobAdLoaded = false;
    /**
     * Returns true only when a Facebook ad is showing and one of its title, media or
     * call-to-action views is visible. The first visible one in that order receives the click.
     * AdMob ads are never clicked this way.
     */
    public boolean performClick() {
        boolean result = false;
        if (adLoaded) {
            if(!admobAdLoaded) {
                if (fbAdView.findViewById(R.id.nativeAdTitle).getVisibility() == View.VISIBLE) {
                    fbAdView.findViewById(R.id.nativeAdTitle).performClick();
                    result = true;
                } else if (fbAdView.findViewById(R.id.nativeAdMedia).getVisibility() == View.VISIBLE) {
                    fbAdView.findViewById(R.id.nativeAdMedia).performClick();
                    result = true;
                } else if (fbAdView.findViewById(R.id.nativeAdCallToAction).getVisibility() == View.VISIBLE) {
                    fbAdView.findViewById(R.id.nativeAdCallToAction).performClick();
                    result = true;
                }
            }
        }
        return result;
    }

    public void forceRefreshAD(boolean showProgress) {
        if (loadingProgress != null && showProgress) {
            loadingProgress.setVisibility(View.VISIBLE);
        }
        // Moving lastRequestTime back makes only the Facebook check pass; lastLoadTime is
        // untouched. With the default 60 000 ms, a banner requested 20 s ago is therefore not
        // requested again.
        lastRequestTime = System.currentTimeMillis() - refreshInterval;
        lastForcedTime = System.currentTimeMillis();
        refreshAD();
        // Set after refreshAD because loadFacebookAd clears it. The flag stays up until a Facebook
        // error clears it or another load runs.
        refreshPending = true;
    }

    /**
     * Loads again once the last request is a full interval old. Only a banner or Facebook view
     * sets adReady; the advanced AdMob view loads itself and type 0 shows nothing.
     */
    public void refreshAD() {
        if (!adReady) {
            return;
        }
        long now = System.currentTimeMillis();
        // Each network has its own stamp: requestAd updates lastLoadTime, while loadFacebookAd
        // updates lastRequestTime. With 60 000 ms, a load at t=0 lets the next request through
        // from t=60 000 on.
        if (admobActive) {
            if (now - lastLoadTime >= refreshInterval) {
                requestAd();
            }
        } else if (now - lastRequestTime >= refreshInterval) {
            loadFacebookAd();
        }
    }

    /**
     * -1 is the not-set marker for host-supplied padding values.
     */
    private int valueOrDefault(int value, int defaultValue) {
        return value != -1 ? value : defaultValue;
    }

    private void setupFacebookView() {
        try {
            admobActive = false;
            fbContainer = host.getFbContainerView();
            LayoutInflater layoutInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Because the container is passed as root, LayoutInflater attaches the layout and
            // returns the container itself. fbAdView and fbContainer are therefore the same
            // LinearLayout.
            fbAdView = (LinearLayout) layoutInflater.inflate(host.getFbViewRes(), fbContainer);

            bgColor = host.getBgColor();
            paddingLeft = host.getAdViewPaddingLeft();
            paddingTop = host.getAdViewPaddingTop();
            paddingRight = host.getAdViewPaddingRight();
            paddingBottom = host.getAdViewPaddingBottom();
            bgDrawable = host.getBgDrawable();

            FontHelper.setFontTypeTransation(fbAdView, new int[]{R.id.nativeAdTitle, R.id.nativeAdCallToAction});

            if (bgColor != -1) {
                fbAdView.setBackgroundColor(bgColor);
            }

            if (bgDrawable != null) {
                // setBackground needs API 16; older releases fall back to the deprecated setter.
                if (Build.VERSION.SDK_INT < 16) {
                    fbAdView.setBackgroundDrawable(bgDrawable);
                } else {
                    fbAdView.setBackground(bgDrawable);
                }
            }

            // A side changes only when the host value is not -1. For example, left 12 with the
            // other three at -1 changes only the left edge.
            fbAdView.setPadding(valueOrDefault(paddingLeft, fbAdView.getPaddingLeft()),
                    valueOrDefault(paddingTop, fbAdView.getPaddingTop()),
                    valueOrDefault(paddingRight, fbAdView.getPaddingRight()),
                    valueOrDefault(paddingBottom, fbAdView.getPaddingBottom()));

            {
                // The forwarded tap does nothing while an AdMob ad is showing or before any ad has
                // loaded, because performClick checks both flags.
                final FrameLayout imageLayout = (FrameLayout) fbAdView.findViewById(R.id.layout_fb_image);
                imageLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Forward the tap to the ad's clickable views
                        AdDisplayController.this.performClick();
                    }
                });
            }

            // The close button and progress bar are looked up only for full layouts; for banners
            // loadingProgress stays null, and every use checks for that. The close button hands
            // control back to the host instead of refreshing here.
            if (!host.isBanner()) {
                Button closeBtn = (Button) fbContainer.findViewById(R.id.btn_ad_close);
                closeBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        host.onRefreshClicked();
                    }
                });
                loadingProgress = (ProgressBar) host.getFbContainerView().findViewById(R.id.pb_loading);
            }
            // Reached only if every step above succeeded. Any exception is logged, and adReady
            // keeps its previous value.
            adReady = true;
        } catch(Exception e) {
            Logger.error(e);
        }
    }

    /**
     * One instance is attached per load. A late callback can still arrive for an older ad, which
     * is why onAdLoaded compares against the current fbAd.
     */
    class FacebookAdListener implements com.facebook.ads.AdListener {
        @Override
        public void onAdClicked(Ad ad) {
            if (refreshPending) {
            }

            // Moving the stamp back lets refreshAD replace a clicked Facebook ad at once instead
            // of waiting out the interval.
            if (refreshWhenClicked) {
                lastRequestTime = System.currentTimeMillis() - refreshInterval;
                refreshAD();
            }

            host.onAdClicked(admobActive);
            // Logs the milliseconds between the last ad load and this click.
            if (host.shouldLogClickTime()) {
                Map<String, String> param = new HashMap<>();
                param.put("key", "" + (System.currentTimeMillis() - lastAdLoadedTime));
                Analytics.logEvent("结果页广告被点击的时长", param);
            }
        }

        @Override
        public void onAdLoaded(Ad ad) {
            try {
                // Each loadFacebookAd replaces fbAd, so a callback for an older request is dropped
                // here.
                if (fbAd == null || fbAd != ad) {
                    return;
                }

                Logger.d("Advertisement", "onAdLoaded");
                if (loadingProgress != null) {
                    loadingProgress.setVisibility(View.GONE);
                }
                fbLoaded = true;
                host.onAdLoaded();
                if (fbContainer != null) {
                    fbContainer.setVisibility(View.VISIBLE);

                    // Releases the views registered for the previous ad before the new one binds
                    // and registers them again.
                    fbAd.unregisterView();
                    if (bannerMode) {
                        bindFacebookBanner(fbAd, fbAdView);
                    } else {
                        bindFacebookNative(fbAd, fbAdView);
                    }
                    // Exceptions from the binders land in the catch below before this point, so a
                    // failed bind leaves adLoaded and the host's onAdShow untouched.
                    lastAdLoadedTime = System.currentTimeMillis();
                    host.onAdShow();
                    adLoaded = true;
                    // Cleared so that performClick treats the shown ad as a Facebook ad.
                    admobAdLoaded = false;
                    // Each completed load or failure schedules the next refresh one interval
                    // later.
                    if(autoRefresh) {
                        TaskScheduler.schedule(refreshInterval, refreshTask);
                    }
                }
            } catch(Exception e) {
                Logger.error(e);
            }
        }

        @Override
        public void onError(Ad ad, AdError adError) {
            try {
                // When the host set an AdMob type, a Facebook failure builds that AdMob view and
                // requests it directly, bypassing the refreshAD throttle.
                if (0 != adType) {
                    loadAdmobByType();
                    requestAd();
                }
                if (loadingProgress != null) {
                    loadingProgress.setVisibility(View.GONE);
                }
                Logger.d("Advertisement", "onError: "+ adError.getErrorMessage());
                // Moved back by one interval so the next refreshAD retries Facebook at once.
                lastRequestTime = System.currentTimeMillis() - refreshInterval;
                refreshPending = false;
                if(autoRefresh) {
                    TaskScheduler.schedule(refreshInterval, refreshTask);
                }
            } catch(Exception e) {
                Logger.error(e);
            }
        }
    }

    long lastAdLoadedTime;

    /**
     * Creates a new NativeAd and listener for every request, so the identity check in onAdLoaded
     * filters out earlier ads. lastRequestTime is stamped only after loadAd returns; if anything
     * throws, the old stamp stays and the next refreshAD may retry.
     */
    private void loadFacebookAd() {
        try {
            admobActive = false;
            fbAd = new com.facebook.ads.NativeAd(context, host.getFbKey());
            FacebookAdListener listener = new FacebookAdListener();
            fbAd.setAdListener(listener);
            fbAd.loadAd(com.facebook.ads.NativeAd.b_2.d);
            refreshPending = false;

            lastRequestTime = System.currentTimeMillis();
        } catch(Exception e) {
            Logger.error(e);
        }
    }

    private Context context;

    private void chooseAdSource() {
        // The application context is used for every view and ad object created here, so it must be
        // set before either source is built.
        context = ApplicationEx.getInstance();
        // The Facebook path needs the Facebook switch on and the global ads switch off. Otherwise
        // the host's AdMob type decides, and type 0 builds nothing.
        if (AdConfig.isFacebookEnable() && !AdConfig.adsEnabled) {
            setupFacebookView();
        } else {
            adType = host.getAdmobType();
            if (0 != adType) {
                loadAdmobByType();
            }
        }
    }

    private void loadAdmobByType() {
        // Unknown type codes match no case and build nothing.
        switch (adType) {
            case AdConfig.ADMOB_PUBLISHER_AD:
                loadAdmobBanner();
                break;
            case AdConfig.ADMOB_ADVANCED_AD:
                loadAdmobNativeExpressAd();
                break;
        }
    }

    /**
     * Builds the banner and its listener but sends no request. The first refreshAD does that,
     * since lastLoadTime starts at 0.
     */
    private void loadAdmobBanner() {
        admobActive = true;
        admobContainer = host.getAdmobContainerView();
        bgColor = host.getBgColor();

        if (bgColor != -1) {
            admobContainer.setBackgroundColor(bgColor);
        }

        admobAdView = new AdView(context);
        // The host gives sizes in pixels, while AdSize takes dp.
        int width = ScreenUtil.px2Dp(host.getAdmobWidth());
        int height = ScreenUtil.px2Dp(host.getAdmobHeight());
        AdSize adSize = new AdSize(width, height);
        Logger.d("Advertisement", "init admob(" + width +", " + height +")");
        admobAdView.setAdSize(adSize);
        admobAdView.setAdUnitId(host.getAdmobKey());
        admobAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                Logger.d("Advertisement", "on Admob Loaded");
                adLoaded = true;
                lastAdLoadedTime = System.currentTimeMillis();
                admobAdLoaded = true;

                admobContainer.setVisibility(View.VISIBLE);
                host.onAdLoaded();

                host.onAdShow();
                if (autoRefresh) {
                    TaskScheduler.schedule(refreshInterval, refreshTask);
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                Logger.d("Advertisement", "onError Admob " + errorCode);
                // The stamp is moved back by a fixed 60 s. With the default interval the next
                // refreshAD requests at once; with 120 000 ms it waits another 60 s.
                lastLoadTime = System.currentTimeMillis() - 60 * 1000;
                if (autoRefresh) {
                    TaskScheduler.schedule(refreshInterval, refreshTask);
                }
            }

            @Override
            public void onAdLeftApplication() {

            }

            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdOpened() {
                // On AdMob the ad opening is what counts as the click, so it is reported like a
                // Facebook click and can trigger the same immediate refresh.
                host.onAdClicked(admobActive);

                if (refreshWhenClicked) {
                    lastLoadTime = System.currentTimeMillis() - 60 * 1000;
                    refreshAD();
                }
                if (host.shouldLogClickTime()) {
                    Map<String, String> param = new HashMap<>();
                    param.put("key", "" + (System.currentTimeMillis() - lastAdLoadedTime));
                    Analytics.logEvent("结果页广告被点击的时长", param);
                }
            }
        });
        // Set before the view is added, so refreshAD can request even while the banner is still
        // empty.
        adReady = true;

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);

        admobContainer.addView(admobAdView, layoutParams);
    }

    private void requestAd() {

        // An exception from the banner request is swallowed and lastLoadTime is left unchanged, so
        // the throttle does not advance for a failed call.
        if (AdConfig.ADMOB_PUBLISHER_AD == adType) {
            AdRequest adRequest = new AdRequest.Builder().build();
            try {
                admobAdView.loadAd(adRequest);
                lastLoadTime = System.currentTimeMillis();
            } catch (Exception e) {
            }
        } else if (AdConfig.ADMOB_ADVANCED_AD == adType) {
            admobNativeLoader.loadAd(new AdRequest.Builder().build());
            lastLoadTime = System.currentTimeMillis();
        }
    }

    private void loadAdmobNativeExpressAd() {
        admobActive = true;

        admobContainer = host.getAdmobContainerView();

        // The cast requires the host container to sit inside a LinearLayout. The margins are raw
        // pixels.
        LinearLayout.LayoutParams containerParams = (LinearLayout.LayoutParams) admobContainer.getLayoutParams();
        containerParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
        containerParams.setMargins(8, 0, 8, 8);
        admobContainer.setLayoutParams(containerParams);

        // Keeps refreshAD away from this view, so the request sent below is its only one.
        adReady = false;

        final DisplayMetrics metrics = context.getResources().getDisplayMetrics();


        // Takes the screen width in dp and subtracts 16 and then 10. On a 1080 px screen at
        // density 3 that is 360 - 26 = 334 dp; the height is fixed at 300 dp.
        int width = (int)(metrics.widthPixels / metrics.density - 16 - 10);

        Log.d("lol", "Native ads " + width + ", " + 300);
        NativeExpressAdView expressAdView = new NativeExpressAdView(context);
        expressAdView.setAdSize(new com.google.android.gms.ads.AdSize(width, 300));
        expressAdView.setAdUnitId("YOUR_AD_UNIT_ID");

        AdRequest adRequest = new AdRequest.Builder().build();
        expressAdView.loadAd(adRequest);
        // Only a successful load is handled. Failures and opens are not reported to the host, and
        // no auto-refresh is scheduled.
        expressAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                Logger.d("Advertisement", "admob advanced - app install ad loaded");
                host.onAdLoaded();
                adLoaded = true;
                admobAdLoaded = true;
                lastAdLoadedTime = System.currentTimeMillis();
                admobContainer.setVisibility(View.VISIBLE);
                host.onAdShow();
            }
        });
        // Cleared first so that rebuilding does not stack a second ad view in the container.
        admobContainer.removeAllViews();
        admobContainer.addView(expressAdView);
    }



    /**
     * Registers each asset view with the AdMob view, fills in text and images, attaches the ad,
     * then replaces whatever the container held.
     */
    private void bindAppInstallAd(NativeAppInstallAd nativeInstallAd) {
        NativeAppInstallAdView adView = (NativeAppInstallAdView) LayoutInflater.from(context)
                .inflate(host.getAdmobViewRes(adType, true), null);

        adView.setHeadlineView(adView.findViewById(R.id.tv_title));
        adView.setIconView(adView.findViewById(R.id.iv_icon));
        adView.setBodyView(adView.findViewById(R.id.tv_content));
        adView.setCallToActionView(adView.findViewById(R.id.btn_callToAction));

        ((TextView) adView.findViewById(R.id.tv_title)).setText(nativeInstallAd.getHeadline());
        ((TextView) adView.findViewById(R.id.tv_content)).setText(nativeInstallAd.getBody());
        FontHelper.setFontType((TextView) adView.findViewById(R.id.tv_title));

        NativeAd.Image icon = nativeInstallAd.getIcon();
        // A missing icon hides its slot. Only the first listed image is shown; with no images,
        // iv_content keeps whatever the layout set.
        if(icon == null){
            adView.findViewById(R.id.iv_icon).setVisibility(View.GONE);
        }else{
            ((ImageView) adView.findViewById(R.id.iv_icon)).setImageDrawable(icon.getDrawable());
            adView.findViewById(R.id.iv_icon).setVisibility(View.VISIBLE);
        }
        List<NativeAd.Image> images = nativeInstallAd.getImages();
        if (null != images && images.size() > 0)
            ((ImageView) adView.findViewById(R.id.iv_content)).setImageDrawable(images.get(0).getDrawable());

        ((Button) adView.findViewById(R.id.btn_callToAction)).setText(nativeInstallAd.getCallToAction());

        // Attaches the ad only after every asset view is registered and filled.
        adView.setNativeAd(nativeInstallAd);

        admobContainer.removeAllViews();
        admobContainer.addView(adView);
    }

    /**
     * Follows the same flow as bindAppInstallAd, but the content format supplies a logo instead of
     * an icon and also registers the main image view.
     */
    void bindContentAd(NativeContentAd nativeContentAd) {
        NativeContentAdView adView = (NativeContentAdView) LayoutInflater.from(context)
                .inflate(host.getAdmobViewRes(adType, false), null);
        //mapping
        adView.setHeadlineView(adView.findViewById(R.id.tv_title));
        adView.setLogoView(adView.findViewById(R.id.iv_icon));
        adView.setBodyView(adView.findViewById(R.id.tv_content));
        adView.setImageView(adView.findViewById(R.id.iv_content));
        adView.setCallToActionView(adView.findViewById(R.id.btn_callToAction));

        ((TextView) adView.findViewById(R.id.tv_title)).setText(nativeContentAd.getHeadline());
        ((TextView) adView.findViewById(R.id.tv_content)).setText(nativeContentAd.getBody());
        FontHelper.setFontType((TextView) adView.findViewById(R.id.tv_title));

        // A missing logo hides the icon slot.
        NativeAd.Image icon = nativeContentAd.getLogo();
        if (icon == null) {
            adView.findViewById(R.id.iv_icon).setVisibility(View.GONE);
        } else {
            ((ImageView) adView.findViewById(R.id.iv_icon)).setImageDrawable(icon.getDrawable());
            adView.findViewById(R.id.iv_icon).setVisibility(View.VISIBLE);
        }

        List<NativeAd.Image> images = nativeContentAd.getImages();//获取content的图片
        if (null != images && images.size() > 0)
            ((ImageView) adView.findViewById(R.id.iv_content)).setImageDrawable(images.get(0).getDrawable());

        ((Button) adView.findViewById(R.id.btn_callToAction)).setText(nativeContentAd.getCallToAction());
        adView.setNativeAd(nativeContentAd);
        //将组装好的广告（adView）添加到容器（admobContainer）中
        admobContainer.removeAllViews();
        admobContainer.addView(adView);
    }

    private void bindFacebookBanner(com.facebook.ads.NativeAd facebookNative, View adView) {
        ImageView fbIconView = (ImageView)adView.findViewById(R.id.nativeAdIcon);
        TextView fbTitleView = (TextView)adView.findViewById(R.id.nativeAdTitle);
        TextView fbBodyView = (TextView)adView.findViewById(R.id.nativeAdBody);
        TextView fbCallToActionView = (TextView)adView.findViewById(R.id.nativeAdCallToAction);
        FrameLayout fbImageLayout = (FrameLayout)adView.findViewById(R.id.layout_fb_image);

        // Writes into fbAdView's existing LinearLayout params. fbAdView is the host container, so
        // its parent must be a LinearLayout.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) fbAdView.getLayoutParams();
        layoutParams.leftMargin = host.getAdViewMarginLeft();
        layoutParams.rightMargin = host.getAdViewMarginRight();

        fbCallToActionView.setText(facebookNative.getAdCallToAction());
        fbCallToActionView.setVisibility(View.VISIBLE);

        fbTitleView.setText(facebookNative.getAdTitle());
        fbBodyView.setText(facebookNative.getAdBody());

        ImageView smallIcon = host.getSmallIconView();
        // The host's small icon view, when there is one, receives the icon instead of the layout's
        // own.
        com.facebook.ads.NativeAd.downloadAndDisplayImage(facebookNative.getAdIcon(), smallIcon != null ? smallIcon : fbIconView);

        // The whole view is registered, so a tap anywhere on the banner counts as an ad click.
        facebookNative.registerViewForInteraction(adView);

        // The AdChoices badge is created only for the first ad this controller binds; later ads
        // keep that badge, 12 dp square at the bottom right of the image frame.
        if (adChoicesView == null) {
            adChoicesView = new AdChoicesView(context, facebookNative, true);
            FrameLayout.LayoutParams adChoicesParams = new FrameLayout.LayoutParams(
                    DimenUtil.dpToPx(12, context.getResources()),
                    DimenUtil.dpToPx(12, context.getResources()));

            adChoicesParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;

            fbImageLayout.addView(adChoicesView, adChoicesParams);
        }
    }

    private void bindFacebookNative(com.facebook.ads.NativeAd facebookNative, View adView) {
        ImageView fbIconView = (ImageView)adView.findViewById(R.id.nativeAdIcon);
        TextView fbTitleView = (TextView)adView.findViewById(R.id.nativeAdTitle);
        TextView fbBodyView = (TextView)adView.findViewById(R.id.nativeAdBody);
        MediaView mediaView = (MediaView)adView.findViewById(R.id.nativeAdMedia);
        Button fbCallToActionView = (Button)adView.findViewById(R.id.nativeAdCallToAction);

        FrameLayout fbImageLayout = (FrameLayout)adView.findViewById(R.id.layout_fb_image);
        fbCallToActionView.setText(facebookNative.getAdCallToAction());
        fbCallToActionView.setVisibility(View.VISIBLE);

        fbTitleView.setText(facebookNative.getAdTitle());
        fbBodyView.setText(facebookNative.getAdBody());

        ImageView smallIcon = host.getSmallIconView();
        com.facebook.ads.NativeAd.downloadAndDisplayImage(facebookNative.getAdIcon(), smallIcon != null ? smallIcon : fbIconView);

        // Scales the cover to the media width and caps the result at a third of the screen height.
        // Example: a 1080×1920 screen, no media padding and a 1200×628 cover give 1080/1200×628 =
        // 565. The cap is 640, so 565 minus 2 dp (6 px at density 3) is 559. A cover width of 0
        // makes the quotient infinite, the cast yields Integer.MAX_VALUE, and the cap applies.
        com.facebook.ads.NativeAd.Image adCoverImage = facebookNative.getAdCoverImage();
        int width = adCoverImage.getWidth();
        int height = adCoverImage.getHeight();
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        int mediaWidth = outMetrics.widthPixels - host.getMediaViewPaddingLeft() - host.getMediaViewPaddingRight();
        int mediaHeight = (int)(((double)mediaWidth / width) * height);
        defaultMediaViewHeight = Math.min(mediaHeight, outMetrics.heightPixels / 3) - ScreenUtil.dp2Px(2);
        int customMediaViewHeight = host.getMediaViewHeight();
        // A host height of 0 means the computed default is used.
        if (customMediaViewHeight == 0) {
            customMediaViewHeight = defaultMediaViewHeight;
        }
        mediaView.setLayoutParams(new FrameLayout.LayoutParams(mediaWidth, customMediaViewHeight));
        // The width is written straight into the existing params of the host container.
        fbAdView.getLayoutParams().width = outMetrics.widthPixels - host.getAdViewMarginLeft() - host.getAdViewMarginRight();
        mediaView.setNativeAd(facebookNative);

        // Only the ll_adview subtree is registered, unlike the banner, which registers the whole
        // view.
        facebookNative.registerViewForInteraction(adView.findViewById(R.id.ll_adview));

        // As in the banner binder, the badge is built once for the first ad, here at 24 dp.
        if (adChoicesView == null) {
            adChoicesView = new AdChoicesView(context, facebookNative, true);
            FrameLayout.LayoutParams adChoicesParams = new FrameLayout.LayoutParams(
                    DimenUtil.dpToPx(24, context.getResources()),
                    DimenUtil.dpToPx(24, context.getResources()));

            adChoicesParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;

            fbImageLayout.addView(adChoicesView, adChoicesParams);
        }
    }

    /**
     * Holds its controller explicitly. For a non-null ad it marks an AdMob ad as loaded and calls
     * bindContentAd, which needs admobContainer to be set already.
     */
    static class ContentAdLoadedListener implements NativeContentAd.OnContentAdLoadedListener {
        final AdDisplayController controller;

        ContentAdLoadedListener(AdDisplayController controller) {
            this.controller = controller;
        }

        @Override
        public void onContentAdLoaded(NativeContentAd contentAd) {
            // A null ad is ignored without notifying the host.
            if (contentAd != null) {
                Logger.d("Advertisement", "admob advanced - content ad loaded");
                controller.host.onAdLoaded();
                controller.adLoaded = true;
                controller.admobAdLoaded = true;
                controller.lastAdLoadedTime = System.currentTimeMillis();
                controller.admobContainer.setVisibility(View.VISIBLE);
                controller.bindContentAd(contentAd);

                controller.host.onAdShow();
            }
        }
    }

    /**
     * Treats the ad opening as a click and logs the time since the last load. Loads and failures
     * are only logged, and unlike the banner listener it never triggers a refresh.
     */
    static class AdvancedAdListener extends AdListener {
        final AdDisplayController controller;

        AdvancedAdListener(AdDisplayController controller) {
            this.controller = controller;
        }

        @Override
        public void onAdLoaded() {
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            Logger.d("Advertisement", "admob advanced load fail: " + errorCode);
        }

        @Override
        public void onAdOpened() {
            controller.host.onAdClicked(controller.admobActive);
            if (controller.host.shouldLogClickTime()) {
                Map<String, String> param = new HashMap<>();
                param.put("key", "" + (System.currentTimeMillis() - controller.lastAdLoadedTime));
                Analytics.logEvent("结果页广告被点击的时长", param);
            }
        }
    }
}
