/*
 * Supplies the layout, size, key and callback settings that AdDisplayController reads through its
 * AdHost interface, with defaults that the activities' inner subclasses override. Both containers
 * are looked up under the anchor view on each call, so that view must contain layout_admob and
 * nativeAdContainer. The banner flag picks the Facebook layout and the AdMob height, and an empty
 * AdMob key forces the AdMob type to 0.
 */
package smart.booster.antivirus.ads;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import smart.booster.antivirus.R;
import smart.booster.antivirus.monitor.ScreenUtil;
import smart.booster.antivirus.monitor.StringUtils;

public class AdViewConfig implements AdDisplayController.AdHost {
    private View anchorView;
    private String fbKey;
    private String admobKey;
    private int admobType;
    private String extraTag;
    protected boolean banner;

    public AdViewConfig(View anchorView, String fbKey, String admobKey, int admobType, String extraTag, boolean banner) {
        this.anchorView = anchorView;
        this.fbKey = fbKey;
        this.admobKey = admobKey;
        this.admobType = admobType;
        this.extraTag = extraTag;
        this.banner = banner;
    }

    @Override
    public FrameLayout getAdmobContainerView() {
        return (FrameLayout) anchorView.findViewById(R.id.layout_admob);
    }

    @Override
    public LinearLayout getFbContainerView() {
        return (LinearLayout) anchorView.findViewById(R.id.nativeAdContainer);
    }

    @Override
    public int getFbViewRes() {
        // A banner uses the small Facebook layout, and any other ad uses the big result layout.
        return banner ? R.layout.layout_facebook_ad_banner : R.layout.layout_facebook_ad_big_result;
    }

    @Override
    public int getAdmobViewRes(int type, boolean isAppInstall) {
        // The layout depends only on isAppInstall. The type argument does not affect the result.
        return isAppInstall ? R.layout.layout_admob_advanced_app_install_ad : R.layout.layout_admob_advanced_content_ad;
    }

    @Override
    public String getAdmobKey() {
        return this.admobKey;
    }

    @Override
    public String getFbKey() {
        return this.fbKey;
    }

    @Override
    public int getAdmobWidth() {
        return ScreenUtil.getScreenWidth();
    }

    @Override
    public int getAdmobHeight() {
        // A banner is 80 dp high, and any other ad is 250 dp, converted to pixels.
        return banner?ScreenUtil.dp2Px(80):ScreenUtil.dp2Px(250);
    }

    @Override
    public void onAdClicked(boolean isAdmob) {

    }

    @Override
    public boolean isBanner() {
        return banner;
    }

    /**
     * Always true, and no subclass here overrides it.
     */
    @Override
    public boolean shouldLogClickTime() {
        return true;
    }

    @Override
    public int getAdmobType() {
        // For example, AppDetailActivity passes type 2 with a non-empty key and gets 2, while an
        // empty key returns 0 whatever type was passed.
        return StringUtils.isEmpty(admobKey) ? 0 : admobType;
    }

    @Override
    public void onAdLoaded() {

    }

    @Override
    public void onRefreshClicked() {

    }

    @Override
    public int getMediaViewHeight() {
        return 0;
    }

    @Override
    public int getAdViewMarginLeft() {
        return 0;
    }

    @Override
    public int getAdViewMarginRight() {
        return 0;
    }

    @Override
    public int getAdViewPaddingLeft() {
        // All four paddings and the background colour return -1. Subclasses override the sides
        // they need, as InstantAdViewConfig does for left and right.
        return -1;
    }

    @Override
    public int getAdViewPaddingTop() {
        return -1;
    }

    @Override
    public int getAdViewPaddingRight() {
        return -1;
    }

    @Override
    public int getAdViewPaddingBottom() {
        return -1;
    }

    @Override
    public int getBgColor() {
        return -1;
    }

    @Override
    public Drawable getBgDrawable() {
        return null;
    }

    @Override
    public ImageView getSmallIconView() {
        return null;
    }

    @Override
    public int getMediaViewPaddingLeft() {
        // 6 dp on each side by default. BoostResultAdViewConfig overrides both to 0.
        return ScreenUtil.dp2Px(6);
    }

    @Override
    public int getMediaViewPaddingRight() {
        return ScreenUtil.dp2Px(6);
    }

    @Override
    public void onAdShow() {

    }
}
