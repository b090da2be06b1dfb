package smart.booster.antivirus.monitor;

import java.util.Arrays;
import java.util.List;

/**
 * Sizes of the home cards and the package lists that the lockers recommend.
 */
public class DisplayUtils {

    /**
     * Screen height below the main screen's 48dp title bar.
     */
    private static final int pageHeight = ScreenUtil.getScreenHeight() - ScreenUtil.dp2Px(48);

    /**
     * Transparent space above a home card: the page's header (wave, circle, status) shows through
     * it (240dp high in the page layouts), and the card follows below.
     */
    public static int stubHeight = ScreenUtil.dp2Px(240);
    public static int cardStubHeight = stubHeight;

    /**
     * A card is at least a page high, so it can be scrolled up over the whole header.
     */
    public static int cardMinHeight = pageHeight;

    /**
     * The card scroll view snaps between 0 and this: the card fully up covers the stub.
     */
    public static float scrollRange = stubHeight;

    /**
     * Popular games and media apps, offered first in the child locker.
     */
    public static final List<String> recommendedPackages = Arrays.asList(
            "com.google.android.youtube",
            "com.android.chrome",
            "com.android.vending",
            "com.netflix.mediaclient",
            "com.supercell.clashofclans",
            "com.supercell.clashroyale",
            "com.king.candycrushsaga",
            "com.mojang.minecraftpe",
            "com.roblox.client",
            "com.kiloo.subwaysurf",
            "com.imangi.templerun2",
            "com.outfit7.mytalkingtomfree");

    /**
     * Messaging, social, mail and gallery apps, suggested for the app lock.
     */
    public static final List<String> recommendedLockApps = Arrays.asList(
            "com.whatsapp",
            "com.facebook.katana",
            "com.facebook.orca",
            "com.instagram.android",
            "com.twitter.android",
            "com.snapchat.android",
            "org.telegram.messenger",
            "com.tencent.mm",
            "jp.naver.line.android",
            "com.viber.voip",
            "com.skype.raider",
            "com.google.android.gm",
            "com.android.mms",
            "com.google.android.apps.messaging",
            "com.android.contacts",
            "com.android.gallery3d",
            "com.google.android.apps.photos");
}
