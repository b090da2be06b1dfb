package smart.booster.antivirus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import com.google.android.gms.ads.NativeExpressAdView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import smart.booster.antivirus.activity.CoolerResultActivity;

/**
 * Ad refresh from its callers, with no ad to fill: the result screen's self-loading native ad is
 * placed once, refreshAD does not ask again (that ad has no loader of its own to ask).
 */
@RunWith(RobolectricTestRunner.class)
public class AdRefreshTest {

    @Test
    public void resultScreenRefreshesItsAdWithoutFill() {
        Activity activity = Robolectric.buildActivity(CoolerResultActivity.class,
                new Intent().putExtra("intent_data", 5L)).setup().get();
        ViewGroup ad = activity.findViewById(R.id.layout_admob);
        assertEquals(1, ad.getChildCount());
        assertTrue(ad.getChildAt(0) instanceof NativeExpressAdView);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        assertEquals(1, ad.getChildCount());
    }
}
