/*
 * Builds and runs a full-screen donation dialog that lists one-time in-app products and an
 * optional rewarded-ad entry, using the Google Play Billing library. onCreate builds the billing
 * client before onCreateDialog binds each item to its views and registers it in the static
 * DonateCatalog, shows cached prices and purchase flags from preferences, and then connects to
 * billing. Once connected, it fetches live prices and owned purchases, writes them back to
 * preferences and redraws every item. Taps start a purchase flow, and onPurchasesUpdated
 * acknowledges new purchases, marks them bought and shows a thank-you alert.
 */
package app.alarm;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import ads.RewardAdManager;
import analytics.Analytics;
import app.backup.BasePage;
import app.res.IdRes;
import app.res.LayoutRes;
import app.res.StringIds;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.bravolor.mainmodel.helper.Settings;
import com.android.billingclient.api.Purchase;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the click listener for every item container and both buttons, and as the billing
 * client's purchase listener; the fragment lifecycle runs onCreate before onCreateDialog, so
 * billingClient already exists when onCreateDialog starts the connection.
 */
public class DonateDialogFragment extends DialogFragment implements View.OnClickListener, PurchasesUpdatedListener {
    private View closeButton;
    private View consumeButton;
    public static String TAG = "hsnbilling";
    /**
     * Created in onCreate, connected in onCreateDialog and closed in onDestroy.
     */
    private BillingClient billingClient;
    List<Purchase> purchases = new ArrayList<>();


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {


        View dialogLayout = getActivity().getLayoutInflater()
                .inflate(LayoutRes.dialog_donate, null);

        consumeButton = dialogLayout.findViewById(IdRes.donate_consume);
        closeButton = dialogLayout.findViewById(IdRes.donate_modal_close);

        // From API 24 the flags overload of Html.fromHtml is used; older platforms only have the
        // single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            ((TextView) dialogLayout.findViewById(IdRes.donate_text))
                    .setText(Html.fromHtml(getString(StringIds.donate_text), Html.FROM_HTML_MODE_LEGACY));
        } else {
            ((TextView) dialogLayout.findViewById(IdRes.donate_text))
                    .setText(Html.fromHtml(getString(StringIds.donate_text)));
        }

        // Replaces the shared static list, so a newly created dialog never keeps items bound to an
        // earlier dialog's views.
        DonateCatalog.clearItems();
        RewardAdItem rewardAdItem = new RewardAdItem();

        // Each first argument must equal a product id in the query list below, because prices and
        // purchases are routed back to items only through DonateCatalog.findItem's exact string
        // match.
        DonateItem donateSmall = new DonateItem("donate_small", "small");
        DonateItem donateMedium = new DonateItem("donate_medium", "medium");
        DonateItem donateLarge = new DonateItem("donate_large", "large");
        DonateItem donateXL = new DonateItem("donate_xl", "xl");
        DonateItem donateXXL = new DonateItem("donate_xxl", "xxl");
        DonateItem removeAds = new DonateItem("remove_ads", "remove ads");

        // The reward entry binds only a container, a text view and an icon; its text view later
        // shows the description instead of a price.
        rewardAdItem.container = dialogLayout.findViewById(IdRes.reward_ad_container);
        rewardAdItem.originalPriceView = (TextView) dialogLayout.findViewById(IdRes.reward_ad_original_price);
        rewardAdItem.icon = (ImageView) dialogLayout.findViewById(IdRes.reward_ad_icon);
        rewardAdItem.description = getString(StringIds.reward_ad_description);
        rewardAdItem.hint = getString(StringIds.reward_ad_hint);

        donateSmall.container = dialogLayout.findViewById(IdRes.donate_small_container);
        donateSmall.originalPriceView = (TextView) dialogLayout.findViewById(IdRes.donate_small_original_price);
        donateSmall.salePriceView = (TextView) dialogLayout.findViewById(IdRes.donate_small_sale_price);
        donateSmall.priceView = (TextView) dialogLayout.findViewById(IdRes.donate_small_price);
        donateSmall.purchasedBadge = dialogLayout.findViewById(IdRes.donate_small_purchased);
        donateSmall.icon = (ImageView) dialogLayout.findViewById(IdRes.donate_small_icon);


        donateMedium.container = dialogLayout.findViewById(IdRes.donate_medium_container);
        donateMedium.originalPriceView = (TextView) dialogLayout.findViewById(IdRes.donate_medium_original_price);
        donateMedium.salePriceView = (TextView) dialogLayout.findViewById(IdRes.donate_medium_sale_price);
        donateMedium.priceView = (TextView) dialogLayout.findViewById(IdRes.donate_medium_price);
        donateMedium.purchasedBadge = dialogLayout.findViewById(IdRes.donate_medium_purchased);
        donateMedium.icon = (ImageView) dialogLayout.findViewById(IdRes.donate_medium_icon);

        donateLarge.container = dialogLayout.findViewById(IdRes.donate_large_container);
        donateLarge.originalPriceView = (TextView) dialogLayout.findViewById(IdRes.donate_large_original_price);
        donateLarge.salePriceView = (TextView) dialogLayout.findViewById(IdRes.donate_large_sale_price);
        donateLarge.priceView = (TextView) dialogLayout.findViewById(IdRes.donate_large_price);
        donateLarge.purchasedBadge = dialogLayout.findViewById(IdRes.donate_large_purchased);
        donateLarge.icon = (ImageView) dialogLayout.findViewById(IdRes.donate_large_icon);


        donateXL.container = dialogLayout.findViewById(IdRes.donate_xl_container);
        donateXL.originalPriceView = (TextView) dialogLayout.findViewById(IdRes.donate_xl_original_price);
        donateXL.salePriceView = (TextView) dialogLayout.findViewById(IdRes.donate_xl_sale_price);
        donateXL.priceView = (TextView) dialogLayout.findViewById(IdRes.donate_xl_price);
        donateXL.purchasedBadge = dialogLayout.findViewById(IdRes.donate_xl_purchased);
        donateXL.icon = (ImageView) dialogLayout.findViewById(IdRes.donate_xl_icon);


        donateXXL.container = dialogLayout.findViewById(IdRes.donate_xxl_container);
        donateXXL.originalPriceView = (TextView) dialogLayout.findViewById(IdRes.donate_xxl_original_price);
        donateXXL.salePriceView = (TextView) dialogLayout.findViewById(IdRes.donate_xxl_sale_price);
        donateXXL.priceView = (TextView) dialogLayout.findViewById(IdRes.donate_xxl_price);
        donateXXL.purchasedBadge = dialogLayout.findViewById(IdRes.donate_xxl_purchased);
        donateXXL.icon = (ImageView) dialogLayout.findViewById(IdRes.donate_xxl_icon);

        // This item has no sale price view, so the strike-through steps skip it.
        removeAds.container = dialogLayout.findViewById(IdRes.remove_ads_container);
        removeAds.originalPriceView = (TextView) dialogLayout.findViewById(IdRes.remove_ads_original_price);
        removeAds.priceView = (TextView) dialogLayout.findViewById(IdRes.remove_ads_price);
        removeAds.purchasedBadge = dialogLayout.findViewById(IdRes.remove_ads_purchased);
        removeAds.icon = (ImageView) dialogLayout.findViewById(IdRes.remove_ads_icon);


        // The reward entry joins the catalog only when enabled, so otherwise it gets no click
        // listener, tint or saved state; when enabled, it is visible if either of the activity's
        // two ad checks passes.
        if (Settings.isRewardedAdEnabled(getActivity())) {
            DonateCatalog.addItem(rewardAdItem);
            boolean isFallbackAd = ((BasePage) getActivity()).shouldShowAd();
            boolean isFacebookAd = ((BasePage) getActivity()).isReady();
            rewardAdItem.setVisible(isFallbackAd || isFacebookAd);
        } else {
            rewardAdItem.hideItem();
        }
        // The order of addItem calls sets the order of the loops in refreshItems, saveState and
        // onClick.
        DonateCatalog.addItem(donateSmall);
        DonateCatalog.addItem(donateMedium);
        DonateCatalog.addItem(donateLarge);
        DonateCatalog.addItem(donateXL);
        DonateCatalog.addItem(donateXXL);
        DonateCatalog.addItem(removeAds);

        // Cached prices and purchase flags are shown right away, so the dialog has content before
        // the billing service answers.
        DonateCatalog.restoreState(getContext());
        DonateCatalog.refreshItems();

        consumeButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);

        // Colors are assigned after the first refresh and only reach the icons through setTint in
        // the loop below; the reward entry keeps the int default of 0.
        donateSmall.color = Color.parseColor("#F38F19");
        donateMedium.color = Color.parseColor("#43A047");
        donateLarge.color = Color.parseColor("#B36AE2");
        donateXL.color = Color.parseColor("#EC5D57");
        donateXXL.color = Color.parseColor("#51A7F9");
        removeAds.color = Color.GRAY;

        for (DonateItem item : DonateCatalog.getItems()) {
            item.container.setOnClickListener(this);
            item.setTint(item.color);
        }

        // Both queries run only after setup finishes; until the SKU details arrive, items have no
        // SkuDetails, so a tap does nothing.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                Log.v(TAG, TAG + " : onBillingSetupFinished");
                // Same six product ids as the items built above, in a different order; order does
                // not matter because results are matched by sku.
                List<String> skuList = new ArrayList<>();
                skuList.add("donate_large");
                skuList.add("donate_medium");
                skuList.add("remove_ads");
                skuList.add("donate_small");
                skuList.add("donate_xl");
                skuList.add("donate_xxl");
                SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
                // Runs asynchronously and may finish after the purchase query below, so whichever
                // one finishes last performs the final save and refresh.
                billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                        Log.v(TAG, TAG + " : onSkuDetailsResponse: " + billingResult.getDebugMessage() + " : " + billingResult.getResponseCode());
                        int responseCode = billingResult.getResponseCode();
                        // On any failure, the cached prices loaded by restoreState stay on screen.
                        if (responseCode != BillingClient.BillingResponseCode.OK) {
                            return;
                        }
                        // An id the catalog does not hold gets a throwaway blank item from
                        // findItem, so its price is dropped.
                        for (SkuDetails skuDetails : skuDetailsList) {
                            String sku = skuDetails.getSku();
                            String price = skuDetails.getPrice();
                            DonateCatalog.findItem(sku).setPrice(price);
                            DonateCatalog.findItem(sku).setSkuDetails(skuDetails);
                        }
                        DonateCatalog.saveState(getContext());
                        DonateCatalog.refreshItems();
                    }
                });
                // All flags are cleared first so that only purchases the store reports now count;
                // for the reward entry this overwrites the ad availability set in loadState.
                DonateCatalog.resetPurchased();
                // A synchronous local query of owned one-time products; the null and empty checks
                // leave every flag cleared when nothing is owned.
                com.android.billingclient.api.Purchase.PurchasesResult purchaseResult = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
                if (purchaseResult != null && purchaseResult.getPurchasesList() != null && purchaseResult.getPurchasesList().size() > 0) {
                    for (com.android.billingclient.api.Purchase purchase : purchaseResult.getPurchasesList()) {
                        String sku = purchase.getSku();
                        DonateCatalog.findItem(sku).setPurchased(true);
                        DonateCatalog.findItem(sku).setPurchase(purchase);
                        // Any owned product also counts as removing ads: owning only donate_small
                        // marks both donate_small and remove_ads as purchased.
                        DonateCatalog.findItem("remove_ads").setPurchased(true);
                        Log.v(TAG, TAG + " queryPurchases: " + purchase.getOriginalJson());
                    }
                }
                // Persists the fresh flags, so the next dialog opens with them before billing
                // reconnects.
                DonateCatalog.saveState(getContext());
                DonateCatalog.refreshItems();
            }

            @Override
            public void onBillingServiceDisconnected() {

            }
        });
        // A plain Dialog without a title, stretched to fill the screen, that closes on a touch
        // outside its content.
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(dialogLayout);
        dialog.setCanceledOnTouchOutside(true);

        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        return dialog;
    }

    public static DonateDialogFragment newInstance() {
        return new DonateDialogFragment();
    }

    @Override
    public void onClick(View v) {
        // The two buttons are checked before the item containers, so their ids take precedence.
        if (v.getId() == closeButton.getId()) {
            getDialog().dismiss();
        } else if (v.getId() == consumeButton.getId()) {
            Analytics.logEvent(Analytics.AnalyticsScreen.DONATE_MANAGER, Analytics.AnalyticsAction.CONSUME, getContext());
            resetDonationState();
        } else {
            // Finds the tapped item by comparing view ids; the loop has no break, so every
            // container with a matching id is handled.
            for (DonateItem item : DonateCatalog.getItems()) {
                if (v.getId() != item.container.getId()) {
                    continue;
                }
                // The reward entry starts no billing flow; it calls the activity's onPause2
                // instead, which assumes the host activity is a BasePage.
                if (item instanceof RewardAdItem) {
                    if (getActivity() != null) {
                        ((BasePage) getActivity()).onPause2();
                    }
                } else {
                    launchPurchase(item);
                }
                // Logs the item's title, for example "click_small" for the small donation.
                Analytics.logEvent(Analytics.AnalyticsScreen.DONATE_MANAGER, "click_" + item.title, getContext());
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the billing service connection when the fragment goes away.
        if (billingClient != null) {
            billingClient.endConnection();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // enablePendingPurchases is set when the client is built; this fragment is the listener
        // that receives every purchase result.
        billingClient = BillingClient.newBuilder(getContext())
                .setListener(this).enablePendingPurchases().build();
        Analytics.logEvent(Analytics.AnalyticsScreen.DONATE_MANAGER, Analytics.AnalyticsAction.LAUNCH, getContext());
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<com.android.billingclient.api.Purchase> purchases) {
        int responseCode = billingResult.getResponseCode();
        String debugMessage = billingResult.getDebugMessage();
        Log.d(TAG, "onPurchasesUpdated: " + responseCode + ":" + debugMessage);

        // The store refused a purchase because the product is already owned, so the alert is shown
        // and then the local state catches up. Only this code and OK are handled; any other result
        // code, such as a user cancel, leaves the dialog unchanged.
        if (responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            showAlert(StringIds.item_already_owned, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (getActivity() != null && getActivity() instanceof DonateDialogListener) {
                        ((DonateDialogListener) getActivity()).onDonateFinished();
                    }
                }
            });
            // When the store sends no purchase list, only the alert is shown and no flags change.
            if (purchases == null) {
                return;
            }
            for (com.android.billingclient.api.Purchase purchase : purchases) {
                DonateCatalog.findItem(purchase.getSku()).setPurchased(true);
                DonateCatalog.findItem(purchase.getSku()).showPurchased();
            }
            // As in the startup query, any owned product also marks remove_ads as purchased.
            DonateCatalog.findItem("remove_ads").setPurchased(true);
            DonateCatalog.findItem("remove_ads").showPurchased();
            DonateCatalog.refreshItems();
        } else if (responseCode == BillingClient.BillingResponseCode.OK) {
            // An OK result with no purchases changes nothing and shows no alert.
            if (purchases == null || purchases.size() <= 0) {
                return;
            }
            // Computed before the new purchases are marked, so it reflects earlier state: a first
            // donation gets donate_thanks, and a donation made while any item is already purchased
            // gets donate_thanks_again.
            int alertTitle = DonateCatalog.hasPurchase() ?
                    StringIds.donate_thanks_again
                    : StringIds.donate_thanks;
            for (com.android.billingclient.api.Purchase purchase : purchases) {
                Log.v(TAG, TAG + " onPurchasesUpdated: " + purchase.getOriginalJson());
                // Each purchase is acknowledged as it is marked; acknowledgePurchase itself skips
                // pending or already acknowledged ones.
                acknowledgePurchase(purchase);
                DonateCatalog.findItem(purchase.getSku()).setPurchased(true);
                DonateCatalog.findItem(purchase.getSku()).showPurchased();
            }
            Analytics.logEvent(Analytics.AnalyticsScreen.DONATE_MANAGER, Analytics.AnalyticsAction.SUCCESS, getContext());
            DonateCatalog.findItem("remove_ads").setPurchased(true);
            DonateCatalog.findItem("remove_ads").showPurchased();
            DonateCatalog.refreshItems();
            // The activity is told the flow has finished only when the user taps OK, and only if
            // it implements DonateDialogListener.
            showAlert(alertTitle, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (getActivity() != null && getActivity() instanceof DonateDialogListener) {
                        ((DonateDialogListener) getActivity()).onDonateFinished();
                    }
                }
            });
        }
    }

    // launch billing flow
    private void launchPurchase(DonateItem item) {
        // Needs the SkuDetails set by the query response and an attached activity; anything
        // missing makes the tap a silent no-op.
        if (item == null || item.getSkuDetails() == null || item.sku == null || item.sku.isEmpty() || getActivity() == null) {
            return;
        }
        BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                .setSkuDetails(item.getSkuDetails())
                .build();
        billingClient.launchBillingFlow(getActivity(), flowParams);
    }

    void showAlert(int resId, DialogInterface.OnClickListener listener) {
        Log.v(TAG, TAG + " : alert 1");
        // Returns without showing anything once the fragment is detached, such as when a billing
        // callback arrives after the dialog has closed.
        if (getContext() == null) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(resId);
        builder.setPositiveButton(android.R.string.ok, listener);
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
        Log.v(TAG, TAG + " : alert 2");
    }

    void acknowledgePurchase(final com.android.billingclient.api.Purchase purchase) {
        // Only completed, unacknowledged purchases are sent; pending ones are left for a later
        // callback. The response is only logged.
        if (purchase.getPurchaseState() == com.android.billingclient.api.Purchase.PurchaseState.PURCHASED
                && !purchase.isAcknowledged()) {
            AcknowledgePurchaseParams acknowledgePurchaseParams =
                    AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken())
                            .build();
            billingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
                @Override
                public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                    Log.v(TAG, TAG + " : onAcknowledgePurchaseResponse:" + billingResult.getResponseCode() + " : " + billingResult.getDebugMessage());
                }
            });

        }
    }

    /**
     * Resets the reward ad manager, then deletes every cataloged item's saved price and flag,
     * clears the in-memory flags and redraws.
     */
    private void resetDonationState() {
        RewardAdManager rewardAdManager = new RewardAdManager(getContext());
        rewardAdManager.reset();
        DonateCatalog.clearSavedState(getContext());
    }


    /**
     * One purchasable entry: its product id, its title for analytics, its cached price and billing
     * objects, and optional views. Every view method checks each view for null, because not every
     * item binds every view.
     */
    static class DonateItem {
        private String sku = "";
        private String title = "";
        private boolean purchased = false;
        /**
         * Stays null until loadState or a SKU details response sets it.
         */
        private String price;
        private SkuDetails skuDetails = null;
        private com.android.billingclient.api.Purchase purchase = null;
        TextView originalPriceView;
        TextView salePriceView;
        public ImageView icon;
        View purchasedBadge;
        TextView priceView;
        public View container;
        int color;

        DonateItem(String sku_, String title_) {
            sku = sku_;
            title = title_;
            purchased = false;
        }

        /**
         * Dims the container, strikes through any price texts, hides the live price and shows the
         * badge.
         */
        void showPurchased() {
            if (container != null) {
                container.setAlpha(0.3f);
            }
            if (originalPriceView != null) {
                originalPriceView.setPaintFlags(originalPriceView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            }
            if (salePriceView != null) {
                salePriceView.setPaintFlags(salePriceView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            }
            if (priceView != null) {
                priceView.setVisibility(View.GONE);
            }
            if (purchasedBadge != null) {
                purchasedBadge.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Called for every item whenever any item is purchased; it strikes only the sale price.
         */
        void strikeOriginalPrice() {
            if (salePriceView != null) {
                salePriceView.setPaintFlags(salePriceView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            }
        }

        void hideItem() {
            if (container != null) {
                container.setVisibility(View.GONE);
            }
        }

        /**
         * Preferences store the flag under sku plus "_state" as "1" or "0" and the price under the
         * bare sku; with nothing saved, the item loads as not purchased with an empty price text.
         */
        void loadState(Context context) {
            setPurchased(Settings.getPrefString(context, sku + "_state", "0").equals("1"));
            setPrice(Settings.getPrefString(context, sku, ""));
        }

        void setTint(int color) {
            if (icon != null) {
                icon.setColorFilter(color);
            }
        }

        void setVisible(boolean visible) {
            if (container != null) {
                container.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        }

        /**
         * An unpurchased item shows its price and hides its badge; this branch does not reset
         * alpha or strike-through.
         */
        void refreshView() {
            if (purchased) {
                showPurchased();
            } else {
                if (priceView != null) {
                    priceView.setText(price);
                }
                if (purchasedBadge != null) {
                    purchasedBadge.setVisibility(View.GONE);
                }
            }
        }

        String getPrice() {
            return price;
        }

        SkuDetails getSkuDetails() {
            return skuDetails;
        }

        boolean isPurchased() {
            return purchased;
        }

        void setPrice(String price_) {
            price = price_;
        }

        void setPurchase(com.android.billingclient.api.Purchase purchase_) {
            purchase = purchase_;
        }

        void setPurchased(boolean purchased_) {
            purchased = purchased_;
        }

        void setSkuDetails(SkuDetails skuDetails_) {
            skuDetails = skuDetails_;
        }
    }


    /**
     * Static registry shared by the dialog and all billing callbacks, so its items stay the most
     * recent dialog's items until clearItems runs again.
     */
    static class DonateCatalog {

        /**
         * Null until clearItems first runs, so every other catalog method needs clearItems to have
         * been called.
         */
        static List<DonateItem> items;

        /**
         * Returns true if any item's flag is set, and false for an empty list.
         */
        public static boolean hasPurchase() {
            boolean hasPurchase = false;
            for (DonateItem item : items) {
                hasPurchase |= item.isPurchased();
            }
            return hasPurchase;
        }

        /**
         * Never returns null: an unknown sku, including one from the store that the catalog lacks,
         * gets a fresh blank item, so setters called on it affect nothing on screen.
         */
        public static DonateItem findItem(String sku) {
            for (DonateItem item : items) {
                if (item.sku.equals(sku)) {
                    return item;
                }
            }
            return new DonateItem("", "");
        }

        /**
         * Does nothing without a context, such as when called on a detached fragment.
         */
        public static void restoreState(Context context) {
            if (context == null) {
                return;
            }
            for (DonateItem item : items) {
                item.loadState(context);
            }
        }

        /**
         * Only items currently in the catalog are cleared, so the reward item's keys are removed
         * only when it was added.
         */
        public static void clearSavedState(Context context) {
            if (context == null) {
                return;
            }
            for (DonateItem item : items) {
                Settings.removePreference(context, item.sku + "_state");
                Settings.removePreference(context, item.sku);
                item.setPurchased(false);
            }
            refreshItems();
        }

        /**
         * Clears the in-memory flags only; saved preferences stay until the next saveState.
         */
        public static void resetPurchased() {
            for (DonateItem item : items) {
                item.setPurchased(false);
            }
            refreshItems();
        }

        /**
         * Writes both keys that loadState reads, once for each item.
         */
        public static void saveState(Context context) {
            if (context == null) {
                return;
            }
            for (DonateItem item : items) {
                Settings.saveString(context, item.sku + "_state", item.isPurchased() ? "1" : "0");
                Settings.saveString(context, item.sku, item.getPrice());
            }
        }

        /**
         * Each item is drawn from its own flag first; then, if anything is purchased, every item's
         * sale price is struck through, and the reward entry is drawn as purchased.
         */
        public static void refreshItems() {
            for (DonateItem item : items) {
                item.refreshView();
            }
            if (hasPurchase()) {
                for (DonateItem item : items) {
                    item.strikeOriginalPrice();
                }
            }
        }

        public static void addItem(DonateItem item) {
            items.add(item);
        }

        /**
         * Also the catalog's only initializer.
         */
        public static void clearItems() {
            items = new ArrayList<>();
        }

        public static List<DonateItem> getItems() {
            return items;
        }

    }

    /**
     * The rewarded-ad entry, stored under the product id reward_ad, which the billing query never
     * asks for. Its purchased flag tracks ad availability rather than a store purchase.
     */
    static class RewardAdItem extends DonateItem {
        String description;
        String hint;

        /**
         * Shows ad availability instead of a saved flag and puts the description into the price
         * text view, which must already be bound before restoreState runs.
         */
        @Override
        void loadState(Context context) {
            RewardAdManager rewardAdManager = new RewardAdManager(context);
            setPurchased(rewardAdManager.isAvailable());
            originalPriceView.setText(description);
        }

        RewardAdItem() {
            super("reward_ad", "reward");
        }

        /**
         * Makes the whole entry look purchased whenever refreshItems finds any purchased item.
         */
        @Override
        void strikeOriginalPrice() {
            showPurchased();
        }
    }

    /**
     * Implemented by the host activity to learn when the user dismisses a thank-you or
     * already-owned alert.
     */
    public interface DonateDialogListener {

        void onDonateFinished();

    }

}
