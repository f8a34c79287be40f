/*
 * Shows one dictionary entry at a time in a fragment container and lets the user page through
 * entries, share the current one, toggle its like state and switch into a mode that walks only the
 * favourite list. Two lists decide what is shown: randomList is a history of randomly drawn ids
 * whose last element is the current entry, and favoriteList with favoriteIndex is used instead
 * while favoriteMode is on. Every forward move goes through navigateTo, which picks the next id,
 * replaces the fragment through showPage and may show an interstitial ad. The lists, mode and
 * index are saved and restored across recreation, and ads load once remote config has been
 * fetched.
 */
package com.bravolor.mainmodel;

import rating.RatePrompt;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import app.backup.DictionaryItem;
import app.res.Drawables;
import res.FlipAnimIds;
import app.res.IdRes;
import app.res.LayoutRes;
import app.res.SlideAnimIds;
import app.res.StringIds;
import app.ui.ExplanationFragment;
import app.ui.ImageFragment;
import cipher.TextCipher;
import config.RemoteConfig;

import analytics.Analytics;
import analytics.Analytics.AnalyticsAction;
import analytics.Analytics.AnalyticsScreen;

import com.bravolor.mainmodel.helper.Helper;
import com.bravolor.mainmodel.helper.Settings;
import com.bravolor.mainmodel.helper.DictionaryDatabase;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.firebase.crashlytics.FirebaseCrashlytics;


import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * Serves as the click listener for the five toolbar buttons and implements the animation listener
 * interface declared by ImageFragment, whose onAnimationFinished advances the page.
 */
public class SinglePageActivity extends AppCompatActivity
        implements View.OnClickListener, ImageFragment.AnimationListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Settings.applyTheme runs before super.onCreate and setContentView, the point by which a
        // theme must be set for it to affect the views inflated below.
        Settings.applyTheme(Settings.isNightMode(getApplicationContext()), this);
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activitySinglePage);

        adContainer = (LinearLayout) findViewById(IdRes.adContainer);
        fragmentContainer = (FrameLayout) findViewById(IdRes.fragmentContainer);
        counterView = (TextView) findViewById(IdRes.favoriteCounter);
        favoriteIcon = (ImageView) findViewById(IdRes.favoriteIcon);
        likeIcon = (ImageView) findViewById(IdRes.likeButton);

        findViewById(IdRes.shareButton).setOnClickListener(this);
        findViewById(IdRes.nextButton).setOnClickListener(this);
        likeIcon.setOnClickListener(this);
        findViewById(IdRes.previousButton).setOnClickListener(this);
        findViewById(IdRes.favoriteButton).setOnClickListener(this);

        // Resets, through Settings, the count that showInterstitialIfDue reads and increments on
        // each forward navigation.
        Settings.resetLaunchCount(this);

        repository = DictionaryDatabase.getInstance(this, null);
        // The database reports exit events through this callback: a request opens the confirmation
        // dialog, and an allowance sets the flag that showExitDialog needs before it shows
        // anything.
        repository.callback = new MainActivity.ExitListener() {
            @Override
            public void onExitRequested() {
                showExitDialog();
            }

            @Override
            public void onExitAllowed() {
                allowExit();
            }
        };

        // Status bar colouring needs API 21, so older versions keep the default bar.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(Settings.getSecondaryColor(this));
        }

        // On recreation the saved history, mode, index and favourite list are restored and no new
        // page is drawn here; on a fresh start an empty history is created and navigateTo draws
        // the first random entry without animation.
        if (savedInstanceState != null) {
            randomList = savedInstanceState.getIntegerArrayList("random_list");
            favoriteMode = savedInstanceState.getBoolean("favorite_mode_enabled");
            favoriteIndex = savedInstanceState.getInt("favorite_index");
            favoriteList = savedInstanceState.getIntegerArrayList("favorite_list");
        } else {
            randomList = new ArrayList<Integer>();
            navigateTo(PageAnimation.NO_ANIMATION);
        }

        // These run on both paths so the counter, the favourite highlight and the ads reflect the
        // restored or initial state.
        updateCounterText();
        updateFavoriteIcon();
        initRatePrompt();
        setupBannerAd();
    }

    /**
     * Highlights the favourite icon and counter in an accent colour while favourite mode is on and
     * returns them to grey otherwise; it does nothing until both views exist.
     */
    private void updateFavoriteIcon() {
        if (counterView == null || favoriteIcon == null) {
            return;
        }
        if (isFavoriteMode()) {
            favoriteIcon.setColorFilter(Color.parseColor("#ff592b"));
            counterView.setTextColor(Color.parseColor("#ff592b"));
        } else {
            favoriteIcon.clearColorFilter();
            counterView.setTextColor(Color.parseColor("#767676"));
        }
    }

    /**
     * Leaving an active favourite session clears the list and index and navigates forward to a
     * random entry; if the mode is already off, only the icon is refreshed.
     */
    private void exitFavoriteMode() {
        if (favoriteMode) {
            favoriteList.clear();
            favoriteIndex = 0;
            favoriteMode = false;
            updateFavoriteIcon();
            navigateTo(PageAnimation.SLIDE_ANIMATION_FROM_RIGHT_TO_LEFT);
        } else {
            favoriteMode = false;
            updateFavoriteIcon();
        }
    }

    /**
     * Starts favourite browsing at the first id of the reversed list from getFavoriteIds:
     * favoriteIndex is set to -1 because navigateTo increments it before showing, which lands on
     * index 0. When the repository reports zero items the mode stays off and the page does not
     * change.
     */
    private void enterFavoriteMode() {
        if (repository.getItemCount() == 0) {
            favoriteMode = false;
            updateFavoriteIcon();
            return;
        }
        favoriteMode = true;
        updateFavoriteIcon();
        favoriteIndex = -1;

        favoriteList = repository.getFavoriteIds(0, 0);
        Collections.reverse(favoriteList);
        navigateTo(PageAnimation.SLIDE_ANIMATION_FROM_RIGHT_TO_LEFT);
    }

    /**
     * Appends one new random id to the history, and its last element becomes the current entry for
     * getCurrentWordId. The history is cleared first once it holds every id or more than 500 of
     * them, so an unused id can be found.
     */
    private void generateRandomIndex() {
        if (randomList == null) {
            randomList = new ArrayList<Integer>();
        }
        if (randomList.size() == getTotalCount() || randomList.size() > 500) {
            randomList.clear();
        }

        boolean found = false;
        int counter = 0;

        // Picks an id not shown yet; after 500 attempts the history is dropped
        while (!found) {
            int totalWords = getTotalCount();
            // Draws a value from 1 to totalWords inclusive: with 120 words, nextInt(120) gives
            // 0..119 and the +1 shifts it to 1..120.
            int randomIndex = new Random().nextInt((totalWords - 1) + 1) + 1;
            counter++;
            if (counter == 500) {
                randomList.clear();
            }
            if (!randomList.contains(randomIndex)) {
                randomList.add(randomIndex);
                found = true;
            }
        }
    }

    /**
     * Holds the value from repository.getFirstInt() after the first lookup and is not refreshed
     * for the life of this activity.
     */
    private Integer cachedTotal = null;

    private int getTotalCount() {
        if (cachedTotal == null) {
            cachedTotal = repository.getFirstInt();
        }
        return cachedTotal;
    }

    /**
     * Configures the rating prompt before init and show, and logs each of its three answers to
     * analytics; any exception from show is printed and reported to Crashlytics so that onCreate
     * goes on.
     */
    private void initRatePrompt() {
        RatePrompt.Config config = new RatePrompt.Config(1, 5);
        config.setShowOnLaunch(false);
        RatePrompt.setConfig(config);

        RatePrompt.setListener(new RatePrompt.Listener() {
            @Override
            public void onYes() {
                Analytics.logEvent(AnalyticsScreen.RATE_THIS_APP, AnalyticsAction.YES, SinglePageActivity.this);
            }

            @Override
            public void onCancel() {
                Analytics.logEvent(AnalyticsScreen.RATE_THIS_APP, AnalyticsAction.CANCEL, SinglePageActivity.this);
            }

            @Override
            public void onNo() {
                Analytics.logEvent(AnalyticsScreen.RATE_THIS_APP, AnalyticsAction.NO, SinglePageActivity.this);
            }
        });

        RatePrompt.init(this);
        try {
            RatePrompt.show(this);
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Toggles the like on the current entry. An iconRes of 1 marks it as liked, so the fragment
     * shows the removed image and the button switches to the not-liked icon; otherwise the reverse
     * happens. The change is written through toggleFavorite, and the flip-animated ImageFragment
     * replaces the page under the same tag that entry pages use. When no entry is found, the added
     * image is still shown and nothing is stored.
     */
    private void onLikeClicked() {
        int wordId = getCurrentWordId();
        DictionaryItem entry = repository.getItemBody(wordId);

        ImageFragment fragment = ImageFragment.newInstance(Drawables.likeAddedImage);
        if (entry != null) {
            if (entry.iconRes == 1) {
                fragment = ImageFragment.newInstance(Drawables.likeRemovedImage);
                likeIcon.setImageResource(Drawables.notLikedIcon);
            } else {
                fragment = ImageFragment.newInstance(Drawables.likeAddedImage);
                likeIcon.setImageResource(Drawables.likedIcon);
            }
            repository.toggleFavorite(entry.id, false);
        }
        try {
            androidx.fragment.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.setCustomAnimations(FlipAnimIds.flipEnter, FlipAnimIds.flipExit, FlipAnimIds.flipPopEnter, FlipAnimIds.flipPopExit);
            transaction.replace(fragmentContainer.getId(), fragment, "flashcard_fragment").commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
        updateCounterText();
    }

    /**
     * Selects the transition that showPage applies; NO_ANIMATION matches no branch there, so that
     * replacement runs without custom animations.
     */
    private enum PageAnimation {
        FLIP_ANIMATION,
        SLIDE_ANIMATION_FROM_RIGHT_TO_LEFT,
        SLIDE_ANIMATION_FROM_LEFT_TO_RIGHT,
        SLIDE_ANIMATION_FROM_RIGHT_TO_UP,
        SLIDE_ANIMATION_FROM_RIGHT_TO_DOWN,
        NO_ANIMATION
    }

    /**
     * Replaces the container's fragment with an ExplanationFragment for the id that
     * getCurrentWordId returns, so callers must update the lists or the index first. A failing
     * transaction is printed and swallowed, and the like icon is refreshed for the same id either
     * way.
     */
    private void showPage(PageAnimation animation) {
        try {
            int wordId = getCurrentWordId();
            ExplanationFragment explanationFragment = ExplanationFragment.newInstance(wordId);
            androidx.fragment.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

            if (animation == PageAnimation.FLIP_ANIMATION) {
                transaction.setCustomAnimations(FlipAnimIds.flipEnter, FlipAnimIds.flipExit, FlipAnimIds.flipPopEnter, FlipAnimIds.flipPopExit);
            } else if (animation == PageAnimation.SLIDE_ANIMATION_FROM_RIGHT_TO_LEFT) {
                transaction.setCustomAnimations(SlideAnimIds.slideInRight, SlideAnimIds.slideOutLeft);
            } else if (animation == PageAnimation.SLIDE_ANIMATION_FROM_RIGHT_TO_DOWN) {
                transaction.setCustomAnimations(SlideAnimIds.slideInRight, SlideAnimIds.slideOutDown);
            } else if (animation == PageAnimation.SLIDE_ANIMATION_FROM_RIGHT_TO_UP) {
                transaction.setCustomAnimations(SlideAnimIds.slideInRight, SlideAnimIds.slideOutUp);
            } else if (animation == PageAnimation.SLIDE_ANIMATION_FROM_LEFT_TO_RIGHT) {
                transaction.setCustomAnimations(SlideAnimIds.slideInLeft, SlideAnimIds.slideOutRight);
            }

            transaction.replace(fragmentContainer.getId(), explanationFragment, "flashcard_fragment").commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
        updateLikeIcon();
    }

    /**
     * In favourite mode the index steps back, and the page changes only if the index is still
     * within the list; otherwise the index is pinned to 0 and the page stays. In random mode the
     * last history id is dropped so the one before becomes current, e.g. [7, 3, 9] becomes [7, 3]
     * and entry 3 is shown; a one-element history is left alone so a current id remains.
     */
    private void goToPrevious() {
        if (isFavoriteMode()) {
            favoriteIndex--;
            if (favoriteList != null && favoriteList.size() > 0 && favoriteIndex > -1 && favoriteIndex < favoriteList.size()) {
                showPage(PageAnimation.SLIDE_ANIMATION_FROM_LEFT_TO_RIGHT);
            } else {
                favoriteIndex = 0;
            }
        } else if (randomList != null && randomList.size() >= 2) {
            randomList.remove(randomList.size() - 1);
            showPage(PageAnimation.SLIDE_ANIMATION_FROM_LEFT_TO_RIGHT);
        }
    }

    /**
     * Holds a loaded interstitial; it is null until a load succeeds and is set back to null when a
     * load fails.
     */
    private InterstitialAd interstitialAd;

    private void loadInterstitialAd() {
        // Skips loading while an ad is already held, so a call from showInterstitialIfDue does not
        // replace an ad that has loaded.
        if (interstitialAd != null) {
            return;
        }
        InterstitialAd.load(this, RemoteConfig.getInstance(this).getString("interstitial_ad_unit"),
                new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd ad) {
                        super.onAdLoaded(ad);
                        interstitialAd = ad;
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);
                        interstitialAd = null;
                    }
                });
    }

    /**
     * Rebuilds the entry's text for sharing. The stored bytes are decompressed when the compressor
     * setting is on, or else turned into a String with the platform's default charset. The text
     * then passes through TextCipher with the entry name and through Html.fromHtml, which drops
     * the markup. If decompression throws, an empty body goes through the same steps.
     */
    private void shareCurrentWord() {
        int wordId = getCurrentWordId();
        DictionaryItem entry = repository.getItemBody(wordId);
        if (entry != null) {
            String body = "";
            if (Settings.isCompressorSupported(this)) {
                try {
                    body = Helper.decompress(entry.rawData);
                } catch (Exception e) {
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            } else {
                body = new String(entry.rawData);
            }

            body = new TextCipher(this).transform(entry.name, body);
            String title = String.valueOf(Html.fromHtml(body));
            Helper.shareText(title, this);
            Analytics.logEvent(AnalyticsScreen.MAIN, AnalyticsAction.OPEN_VK, this);
        }
    }

    /**
     * Set to true in onResume and to false in onStop; the banner retry only schedules itself while
     * this is true.
     */
    private boolean resumed;
    /**
     * Returns the favourite at favoriteIndex when favourite mode is on and the index is in range.
     * Otherwise it falls back to the last id of the random history, drawing one first if the
     * history is empty, and the final check returns id 1 if the history is still empty.
     */
    public int getCurrentWordId() {
        if (isFavoriteMode()) {
            if (favoriteList != null && favoriteList.size() > 0 && favoriteIndex < favoriteList.size() && favoriteIndex > -1) {
                return favoriteList.get(favoriteIndex);
            }
        }
        if (randomList == null || randomList.size() == 0) {
            generateRandomIndex();
        }
        if (randomList.size() == 0) {
            return 1;
        }
        return randomList.get(randomList.size() - 1);
    }

    /**
     * Creates and loads the banner only after the remote config fetch reports back, whether or not
     * it succeeded, because the ad unit id comes from remote config; the first interstitial load
     * starts from the same callback.
     */
    public void setupBannerAd() {
        RemoteConfig.initialize(this);
        RemoteConfig.fetch(this, new RemoteConfig.Callback() {

            @Override
            public void onReady(boolean success) {
                bannerAd = new AdView(SinglePageActivity.this);
                bannerAd.setAdSize(AdSize.SMART_BANNER);
                bannerAd.setAdUnitId(RemoteConfig.getInstance(SinglePageActivity.this).getString("banner_ad_unit"));

                bannerAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError error) {
                        super.onAdFailedToLoad(error);
                        // The container is hidden on any failure and shown again in onAdLoaded, so
                        // a failed banner takes up no space.
                        adContainer.setVisibility(View.GONE);

                        // For error code 2 only, and only while the activity is resumed, one
                        // reload is scheduled 10 seconds later; it is skipped if the banner has
                        // become visible by then.
                        if (error.getCode() == 2 && resumed) {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (bannerAd != null && !bannerAd.isShown()) {
                                        bannerAd.loadAd(new AdRequest.Builder().build());
                                    }
                                }
                            }, 10000);
                        }
                    }

                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        adContainer.setVisibility(View.VISIBLE);
                    }
                });

                adContainer.addView(bannerAd);
                bannerAd.loadAd(new AdRequest.Builder().build());

                loadInterstitialAd();
            }
        });
    }

    /**
     * When isKnown is false in favourite mode, the current id is removed from the list and the
     * index is stepped back, so that navigateTo's increment lands on the id that moved into the
     * freed slot. Example: list [4, 8, 2] at index 1 loses 8, giving [4, 2] at index 0, and
     * navigateTo moves to index 1 and shows 2. The current id must be read before the removal
     * because it depends on the index. The slide goes up for true and down for false.
     */
    @Override
    public void onAnimationFinished(boolean isKnown) {
        if (isFavoriteMode()) {
            if (!isKnown && favoriteList != null) {
                int currentWordId = getCurrentWordId();
                int position = favoriteList.indexOf(currentWordId);
                if (position > -1) {
                    favoriteList.remove(position);
                }
            }
            if (!isKnown && favoriteIndex >= 0) {
                favoriteIndex--;
            }
            PageAnimation animation = isKnown ? PageAnimation.SLIDE_ANIMATION_FROM_RIGHT_TO_UP : PageAnimation.SLIDE_ANIMATION_FROM_RIGHT_TO_DOWN;
            navigateTo(animation);
            return;
        }

        PageAnimation animation = isKnown ? PageAnimation.SLIDE_ANIMATION_FROM_RIGHT_TO_UP : PageAnimation.SLIDE_ANIMATION_FROM_RIGHT_TO_DOWN;
        navigateTo(animation);
    }

    /**
     * In favourite mode the index is clamped to at least -1 and then incremented; once it passes
     * the end of the list, favourite mode ends and paging goes on with random ids. Outside
     * favourite mode a new random id is appended. The page is then shown and the interstitial
     * check runs, so every forward move is counted.
     */
    public void navigateTo(PageAnimation pageAnimation) {

        if (isFavoriteMode()) {
            favoriteIndex = Math.max(favoriteIndex, -1);

            favoriteIndex++;

            if (favoriteList == null || favoriteIndex >= favoriteList.size()) {
                exitFavoriteMode();
            }
        }
        if (!isFavoriteMode())
            generateRandomIndex();
        showPage(pageAnimation);
        showInterstitialIfDue();
    }

    /**
     * Dispatches on the view id and logs one analytics event per button after its action; the
     * favourite button toggles the mode.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == IdRes.shareButton) {
            shareCurrentWord();
            Analytics.logEvent(AnalyticsScreen.HOME, AnalyticsAction.SHARE, this);
        } else if (view.getId() == IdRes.nextButton) {
            navigateTo(PageAnimation.SLIDE_ANIMATION_FROM_RIGHT_TO_LEFT);
            Analytics.logEvent(AnalyticsScreen.HOME, AnalyticsAction.NEXT, this);
        } else if (view.getId() == IdRes.likeButton) {
            onLikeClicked();
            Analytics.logEvent(AnalyticsScreen.HOME, AnalyticsAction.LIKE, this);
        } else if (view.getId() == IdRes.previousButton) {
            goToPrevious();
            Analytics.logEvent(AnalyticsScreen.HOME, AnalyticsAction.PREVIOUS, this);
        } else if (view.getId() == IdRes.favoriteButton) {
            if (isFavoriteMode()) {
                exitFavoriteMode();
            } else {
                enterFavoriteMode();
            }
            Analytics.logEvent(AnalyticsScreen.HOME, AnalyticsAction.FAVORITE, this);
        }
    }

    /**
     * Closes the database through the same getInstance call used in onCreate.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        DictionaryDatabase.getInstance(this, null).closeDatabase();
    }

    /**
     * Reloads the banner on return when it exists but is not on screen.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (bannerAd != null && !bannerAd.isShown())
            bannerAd.loadAd(new AdRequest.Builder().build());

        resumed = true;
    }

    /**
     * The cast relies on randomList being an ArrayList, which holds because it is only assigned
     * new ArrayLists or lists read back from a Bundle. favoriteList comes from the repository and
     * may be null, so it is copied into a new ArrayList only when present.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putIntegerArrayList("random_list", (ArrayList<Integer>) randomList);
        outState.putBoolean("favorite_mode_enabled", favoriteMode);
        outState.putInt("favorite_index", favoriteIndex);
        outState.putIntegerArrayList("favorite_list", favoriteList == null ? null : new ArrayList<Integer>(favoriteList));
    }

    /**
     * Reads the counter before incrementing it, so the comparison uses the count from before this
     * navigation. An interstitial is shown only when one is loaded, the count exceeds 5 and more
     * than 3 minutes (180,000 ms) have passed since install; e.g. a count of 6 with an install 4
     * minutes ago shows the ad. Any other call starts a load instead.
     */
    private void showInterstitialIfDue() {
        int launchCount = Settings.getLaunchCount(this);
        long installTimestamp = Settings.getInstallTime(this);

        Settings.incrementLaunchCount(this);

        int minLaunchCount = 5;
        int minUsageDuration = 3 * 60 * 1000;
        long timeSinceInstall = System.currentTimeMillis() - installTimestamp;

        boolean shouldShow = launchCount > minLaunchCount && timeSinceInstall > minUsageDuration;

        if (interstitialAd != null && shouldShow) {
            try {
                interstitialAd.show(this);
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        } else {
            loadInterstitialAd();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        resumed = false;
    }

    /**
     * Sets the like button to the liked icon when the current entry's iconRes is 1 and to the
     * not-liked icon otherwise; a missing entry leaves the icon unchanged.
     */
    private void updateLikeIcon() {
        if (likeIcon == null) {
            return;
        }
        int wordId = getCurrentWordId();
        DictionaryItem entry = repository.getItemBody(wordId);
        if (entry == null) {
            return;
        }
        likeIcon.setImageResource(entry.iconRes == 1 ? Drawables.likedIcon : Drawables.notLikedIcon);
    }

    /**
     * Shows getItemCount() in the counter view; the same count decides in enterFavoriteMode
     * whether favourite mode can start.
     */
    private void updateCounterText() {
        int total = repository.getItemCount();
        if (counterView != null) {
            counterView.setText("" + total);
        }
    }

    /**
     * Only marks exit as allowed, which is the flag that showExitDialog checks.
     */
    private void allowExit() {
        exitRequested = true;
    }

    DictionaryDatabase repository;
    private boolean exitRequested = false;

    /**
     * Shows a non-cancelable confirmation only after allowExit has set exitRequested, so earlier
     * calls do nothing. The positive button finishes the activity, and errors while showing the
     * dialog are swallowed.
     */
    private void showExitDialog() {
        if (exitRequested) {
            try {
                new AlertDialog.Builder(this)
                        .setMessage(StringIds.exitConfirmation)
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                exitRequested = true;
                                SinglePageActivity.this.finish();
                            }
                        })
                        .setCancelable(false)
                        .show();
            } catch (Exception ignored) {
            }
        }
    }

    private ImageView likeIcon;
    private LinearLayout adContainer;
    private AdView bannerAd;
    private FrameLayout fragmentContainer;
    private TextView counterView;
    private ImageView favoriteIcon;
    /**
     * Package-visible mode flag that isFavoriteMode returns and onSaveInstanceState stores.
     */
    boolean favoriteMode = false;
    /**
     * History of drawn ids; outside favourite mode its last element is the entry on screen.
     */
    private List<Integer> randomList;
    private List<Integer> favoriteList;
    /**
     * Position in favoriteList of the entry shown in favourite mode; it is -1 at the start of a
     * session, before the first navigateTo.
     */
    private int favoriteIndex;

    private boolean isFavoriteMode() {
        return favoriteMode;
    }
}
