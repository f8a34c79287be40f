/*
 * Robolectric test of the donation dialog. It opens the dialog from the toolbar item of tab 9 and
 * checks that every product shows as not bought. It then taps two products and the rewarded-ad
 * row. Finally it checks that nothing became bought, that each purchase tap logged a
 * BILLING_UNAVAILABLE answer, and that the ad row showed the not-available toast.
 */
package app.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;

import app.res.IdRes;
import app.res.StringIds;

import com.android.billingclient.api.BillingClient;
import com.bravolor.mainmodel.MainActivity;
import com.bravolor.mainmodel.helper.Settings;
import com.bravolor.mainmodel.helper.TestDatabase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DonateDialogFragmentTest {
    /**
     * This array runs parallel to SKUS: the view at each index marks the product with the same
     * index as bought.
     */
    private static final int[] PURCHASED = {IdRes.donate_small_purchased, IdRes.donate_medium_purchased,
            IdRes.donate_large_purchased, IdRes.donate_xl_purchased, IdRes.donate_xxl_purchased, IdRes.remove_ads_purchased};
    private static final String[] SKUS = {"donate_small", "donate_medium", "donate_large", "donate_xl", "donate_xxl", "remove_ads"};

    @After
    public void tearDown() {
        // TestDatabase.resetStatics runs after each test so that state held in statics does not
        // carry into the next test.
        TestDatabase.resetStatics();
    }

    /**
     * A product counts as not bought when its marker view is GONE and the preference <sku>_state
     * holds "0". Because the default is "", a missing preference fails the check too.
     */
    private static void assertUnbought(MainActivity activity, Dialog dialog) {
        for (int i = 0; i < SKUS.length; i++) {
            assertEquals(View.GONE, dialog.findViewById(PURCHASED[i]).getVisibility());
            assertEquals("0", Settings.getPrefString(activity, SKUS[i] + "_state", ""));
        }
    }

    @Test
    public void showsTheProductsUnboughtAndAPurchaseLeavesThemSo() throws Exception {
        TestDatabase.open(RuntimeEnvironment.getApplication());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.selectTab(9);
        // Runs the posted main-thread work so that the options menu reflects the selected tab
        // before it is checked.
        ShadowLooper.idleMainLooper();
        assertTrue(shadowOf(activity).getOptionsMenu().findItem(IdRes.donateItem).isVisible());
        shadowOf(activity).clickMenuItem(IdRes.donateItem);
        // The dialog fragment is added by a committed transaction, so the looper must run before
        // the fragment can be found by its "donate" tag.
        ShadowLooper.idleMainLooper();
        Dialog dialog = ((DonateDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("donate")).getDialog();
        assertUnbought(activity, dialog);

        dialog.findViewById(IdRes.donate_small_container).performClick();
        dialog.findViewById(IdRes.remove_ads_container).performClick();
        ShadowLooper.idleMainLooper();
        // The products are checked again after the taps, because a purchase that did not go
        // through must not change any marker or preference.
        assertUnbought(activity, dialog);
        // each tap reached the purchase flow, which the billing stand-in answers unavailable
        assertEquals(2, ShadowLog.getLogsForTag(DonateDialogFragment.TAG).stream().filter(log -> log.msg.startsWith(
                "onPurchasesUpdated: " + BillingClient.BillingResponseCode.BILLING_UNAVAILABLE + ":")).count());

        // the rewarded-ad row: the ads stand-in has no ad
        dialog.findViewById(IdRes.reward_ad_container).performClick();
        // Lets the tap's posted work run so that its toast exists before it is read.
        ShadowLooper.idleMainLooper();
        assertEquals(activity.getString(StringIds.reward_ad_not_available), ShadowToast.getTextOfLatestToast());
    }
}
