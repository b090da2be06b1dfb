package smart.booster.antivirus.monitor;

import java.util.Collections;
import java.util.List;

/**
 * Sizes of the home cards and the package lists that the lockers recommend.
 */
public class DisplayUtils {

    /**
     * Transparent space above a home card: the page's header (wave, circle, status) shows through
     * it (240dp high in the page layouts), and the card follows below.
     */
    public static int stubHeight = ScreenUtil.dp2Px(240);
    public static int cardStubHeight = stubHeight;

    /**
     * A card is at least a page high (the screen below the main screen's 48dp title bar), so it
     * can be scrolled up over the whole header.
     */
    public static int cardMinHeight = ScreenUtil.getScreenHeight() - ScreenUtil.dp2Px(48);

    /**
     * The card scroll view snaps between 0 and this: the card fully up covers the stub.
     */
    public static float scrollRange = stubHeight;

    /**
     * Apps offered first in the child locker (ChildLockerActivity) and suggested for locking on the
     * home locker card (AppListProvider), one list for both. It is empty:
     * the child locker lists every app under "other" and the card shows its plain tip.
     */
    public static final List<String> recommendedPackages = Collections.emptyList();
    public static final List<String> recommendedLockApps = recommendedPackages;
}
