/*
 * Shows one dictionary entry and the actions around it. onCreate reads the entry id from the
 * arguments, and onCreateView loads the entry and its note from DictionaryDatabase. A background
 * task then turns the stored bytes into body text: raw or decompressed, passed through TextCipher,
 * and rendered either as HTML into a WebView or as spanned text with clickable links. A horizontal
 * toolbar of MenuItem2 objects, plus an overflow popup, routes every action through onItemClick by
 * numeric id. Host broadcasts from other tabs keep the bookmark, sense and note state in step, and
 * events tagged with this page's own tab id are ignored. Speech goes through a SpeechEngine whose
 * callbacks are moved onto the UI thread before toolbar icons are refreshed.
 */
package app.ui2;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.util.Log;
import android.util.TypedValue;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import analytics.Analytics;

import cipher.TextCipher;

import com.bravolor.mainmodel.MainActivity;
import com.bravolor.mainmodel.appads.AppAdsLayout;
import com.bravolor.mainmodel.custom.JellyBeanSpanFixTextView;
import com.bravolor.mainmodel.helper.DictionaryDatabase;
import com.bravolor.mainmodel.helper.FilterManager;
import com.bravolor.mainmodel.helper.Helper;
import com.bravolor.mainmodel.helper.OptionDialogHelper;
import com.bravolor.mainmodel.helper.Settings;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.alarm.BookmarkDialog;
import app.alarm.EditItemDialog;
import app.alarm.HistoryDialog;
import app.alarm.NoteDialogFragment;
import app.alarm.ToolbarManagerDialog;
import app.alarm.WordFilterDialog;

import flags.FlagDrawableProvider;

import it.sephiroth.android.library.xtooltip.ClosePolicy;
import it.sephiroth.android.library.xtooltip.Tooltip;

import java.util.ArrayList;
import java.util.List;

import app.backup.BookmarkFragment;
import app.backup.BookmarkItem;
import app.backup.DictionaryGroup;
import app.backup.DictionaryItem;
import app.backup.Entry;
import app.backup.ExtraItem;
import app.backup.HistoryItem;
import app.backup.MenuAdapter;
import app.backup.MenuItem2;
import app.backup.MenuItems;
import app.backup.SettingsItem;
import app.backup.ThemeItem;

import org.json.JSONException;
import org.json.JSONObject;

import resources.AnimRes;
import resources.ArrayRes;
import resources.AttrRes;
import app.res.IdRes;
import app.res.LayoutRes;
import resources.MenuRes;
import resources.StringRes;
import resources.StyleRes;

import app.speech.SpeechCallback;
import app.speech.SpeechEngine;
import app.speech.SpeechPlayer;
import app.speech.SpeechState;

import tasks.BackgroundTask;
import html.HtmlTagHandler;

/**
 * The fragment is its own listener for clicks, long clicks, link taps, speech events, note and
 * edit dialogs and toolbar rows, so most behaviour enters through the overridden callbacks further
 * down. Host notifications it receives are inherited through BookmarkFragment, and the ones it
 * emits always carry getTabId() so it can drop its own echoes.
 */
public class DescriptionFragment extends BookmarkFragment implements Helper.LinkClickListener, SpeechCallback, View.OnClickListener, NoteDialogFragment.NoteActionListener, View.OnLongClickListener, EditItemDialog.EditListener, MenuAdapter.ItemListener
{
    /**
     * Bundle key under which newInstance stores the entry id that onCreate later reads back into
     * itemId.
     */
    private static String argItemId = "item_id";
    /**
     * Saved-state key; onSaveInstanceState always writes true under it, and onCreate copies it
     * into restoredState.
     */
    private static String keyAnimFinished = "key_anim_finished";

    /**
     * Id of the entry this page shows, taken from the arguments; onCreateView uses it to load both
     * the entry and its note.
     */
    private int itemId;
    WebView webView;
    /**
     * Loaded in onCreateView and stays null if loading fails, in which case onCreateView returns
     * before wiring the toolbar. Share, speech and navigation methods assume it is set.
     */
    DictionaryItem entry;
    /**
     * The note attached to the entry. Null means no note, which hides both language panels in
     * updateTranslationVisibility.
     */
    Entry translation;
    /**
     * Rendered body text. Null marks the body as needing decoding: onCreateView only starts the
     * decode task when it is null, and every navigation path clears it before asking the host to
     * move.
     */
    SpannableString spannedDescription;
    /**
     * True once the state has been saved or restored from a bundle that carries keyAnimFinished.
     */
    boolean restoredState;
    TextView headerText;
    JellyBeanSpanFixTextView contentText;
    TextView translationText;
    LinearLayout contentContainer;
    ImageView menuButton;
    ImageView expandButton;
    ImageView bookmarkButton;
    ImageView langIcon;
    LinearLayout messageContainer;
    View relatedButton;
    TextView relatedText;
    LinearLayout firstLangPanel;
    LinearLayout secondLangPanel;
    /**
     * True until the first onCreateView finishes. That first pass slides the content container up,
     * and later recreations instead slide the whole view in from the left.
     */
    boolean animateEnter;
    /**
     * Set by clearContent so that the recreated view appears without the slide-in, and so that the
     * arrow rotations run with zero duration. onCreateView resets it to false after one use.
     */
    boolean skipAnimation;
    TextView firstLangText;
    TextView secondLangText;
    /**
     * The movement method contentText had before LinkMovementMethod replaced it. It is swapped
     * back in while a selection action mode is active.
     */
    MovementMethod defaultMovement;

    SelectionCallback selectionCallback;
    /**
     * Last touch release point in contentText coordinates. It takes priority over lastTouchDown
     * when searchSelectedWord positions the popup anchor.
     */
    private Point lastTouchUp;
    private Point lastTouchDown;

    /**
     * The same list instance is handed to toolbarAdapter. Refreshes therefore clear and refill it
     * in place rather than replacing it, so the adapter keeps seeing the current items.
     */
    List<MenuItem2> menuItems;
    RecyclerView toolbarList;
    MenuAdapter toolbarAdapter;
    /**
     * The five typed toolbar items are located by id in refreshToolbar2. Each stays null when its
     * id is missing from the toolbar or the item has a different class.
     */
    OptionDialogHelper bookmarkItem;
    SettingsItem noteItem;
    ThemeItem translationItem;
    ExtraItem speakSourceItem;
    ExtraItem speakTargetItem;

    /**
     * Built lazily by showOverflowMenu and reset to null after the toolbar manager closes, so that
     * the next open rebuilds it from the current item split.
     */
    PopupMenu popupMenu = null;
    /**
     * Created once on the first copy and then reused, so adding and removing the same listener
     * object works across copies.
     */
    ClipboardManager.OnPrimaryClipChangedListener clipListener = null;
    DictionaryDatabase dataStore;
    /**
     * Replaced on every searchSelectedWord call. The callback passes itself back into searchWord
     * when it retries with a shorter prefix.
     */
    SearchCallback searchCallback;
    FirebaseCrashlytics crashReporter;
    /**
     * History record created in onCreate when history is on. onCreateView fills it from the entry
     * and reports it to the host, but only on the first creation.
     */
    BookmarkItem viewRecord;
    /**
     * A view that is moved under the last touch point so the search-result popup opens where the
     * user tapped.
     */
    View touchAnchor;

    SpeechEngine speechEngine;
    AppAdsLayout adsLayout;
    ImageView iconView;
    TextView labelText;
    TextView hintText;
    ImageView infoButton;

    /**
     * Rotates the expand arrow from 180 to 360 degrees over 500 ms, or instantly while
     * skipAnimation is set. animateArrowUp covers 0 to 180, so the two form a flip pair chosen by
     * toggleBottomPanel.
     */
    public void animateArrowDown()
    {
        // down animation
        ObjectAnimator anim = ObjectAnimator.ofFloat(expandButton, "rotation", new float[]{180, 360});
        anim.setDuration((long) (skipAnimation ? 0 : 500));
        anim.start();
    }

    public void animateArrowUp()
    {
        // up animation
        ObjectAnimator anim = ObjectAnimator.ofFloat(expandButton, "rotation", new float[]{0, 180});
        anim.setDuration((long) (skipAnimation ? 0 : 500));
        anim.start();
    }

    /**
     * Plain OK dialog; pressing OK asks adsLayout to load ads again.
     */
    private void showInfoDialog()
    {
        AlertDialog.Builder alert = new AlertDialog.Builder(getContext());
        alert.setMessage(StringRes.ads_info_message);
        alert.setCancelable(true);
        alert.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int whichButton)
            {
                if (adsLayout!=null) {
                    adsLayout.loadAds();
                }
            }
        });
        alert.show();
    }

    /**
     * Builds the text for the saved copy mode: title only, body only, or title followed by body.
     * For example, in the combined mode with category mode on, name "cat", category "Nouns" and
     * text "a pet", the result is "cat\nNouns\n\na pet". Without a category, or with category mode
     * off, the heading is simply left out.
     */
    private void copyToClipboard()
    {
        if (getContext()==null) return;
        if (entry==null) return;
        int mode=Settings.getToolbarCopyingType(getContext());
        String text;
        if (mode==Settings.COPY_TYPE_TITLE)
        {
            text=entry.name;
        }
        else
        {
            String categoryText=Settings.isCategoryModeEnabled(getActivity()) && entry.category!=null?entry.category.name+"\n\n":"";
            String singleText=categoryText+entry.text;
            text=mode==Settings.COPY_TYPE_BOTH?entry.name+"\n"+singleText:singleText;
        }
        try
        {
            final ClipboardManager manager = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            if (manager==null) return;
            // The listener is registered before setPrimaryClip so it sees the change made by this
            // copy. It then removes itself, so the toast appears once per copy and not for later
            // clipboard changes made by other apps.
            if (clipListener==null)
            {
                clipListener = new ClipboardManager.OnPrimaryClipChangedListener()
                {
                    @Override
                    public void onPrimaryClipChanged()
                    {
                        if (getContext() != null)
                        {
                            Toast.makeText(getContext(), StringRes.copied_to_clipboard, Toast.LENGTH_SHORT).show();
                            manager.removePrimaryClipChangedListener(clipListener);
                        }
                    }
                };
            }

            ClipData clip = ClipData.newPlainText("text", text);
            manager.addPrimaryClipChangedListener(clipListener);
            manager.setPrimaryClip(clip);
        }
        catch (Exception e)
        {

        }
        // Logged whether or not the clipboard call succeeded, because any exception above is
        // swallowed.
        Analytics.logEvent(Analytics.AnalyticsScreen.PAGE_DESCRIPTION, Analytics.AnalyticsAction.COPY, getContext());
    }

    /**
     * Uses host.canShowAd() as the current panel state, then flips it. A visible panel is hidden
     * with the arrow turning down, and a hidden one is shown with the arrow turning up.
     */
    private void toggleBottomPanel()
    {
        if (host == null) return;
        if (host.canShowAd())
        {
            host.onHide();
            animateArrowDown();
        }
        else
        {
            host.onShow();
            animateArrowUp();
        }
    }

    /**
     * With a non-empty selection, only the selected range is shared. The range is applied to
     * entry.text, which the decode task sets to the plain string of the displayed spans, so the
     * selection offsets in contentText line up with it.
     */
    private void shareText()
    {
        if (contentText != null && contentText.getSelectionStart() != contentText.getSelectionEnd())
        {
            Helper.shareText(entry.text, contentText.getSelectionStart(), contentText.getSelectionEnd(), getActivity());
            Analytics.logEvent(Analytics.AnalyticsScreen.PAGE_DESCRIPTION, Analytics.AnalyticsAction.SHARE_TEXT, getContext());
        }
        else
        {

            // Four outcomes. Category mode with a category and title sharing on gives name,
            // category, blank line, text. Category mode without title sharing gives the text
            // alone. With no category and title sharing on, the result is name, blank line, text,
            // and otherwise the text alone. The -1 pair below is passed in place of a selection
            // range.
            String categoryText = Settings.isCategoryModeEnabled(getActivity()) && entry.category!=null ?
                    (Settings.isIncludeTitleOnShare(getActivity()) ?
                            entry.name + "\n" + entry.category.name + "\n\n" + entry.text
                    : entry.text) :
                    (Settings.isIncludeTitleOnShare(getActivity()) ?
                            entry.name + "\n\n" + entry.text
                            : entry.text);
            Helper.shareText(categoryText, -1, -1, getActivity());
            Analytics.logEvent(Analytics.AnalyticsScreen.PAGE_DESCRIPTION, Analytics.AnalyticsAction.SHARE_TEXT, getContext());
        }
    }

    /**
     * Builds the popup once, then reuses it on later opens. The static overflow menu is inflated
     * first, and then the sorted MenuItem2 list is appended after dropping items that are
     * unavailable, enabled, or have id 15. Each item's list index becomes its menu order.
     */
    private void showOverflowMenu()
    {
        if (popupMenu==null)
        {
            popupMenu = new PopupMenu(getContext(), menuButton, Gravity.CENTER);
            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener()
            {
                @Override
                public boolean onMenuItemClick(MenuItem item)
                {
                    // The toolbar manager entry opens its dialog. Every other entry is wrapped as
                    // a MenuItem2 and sent through onItemClick with a null view, which skips the
                    // tooltip branch there because that branch needs a view.
                    if (item.getItemId()==IdRes.toolbar_manager)
                    {
                        showToolbarManager();
                    }
                    else
                    {
                        onItemClick(new MenuItem2(item.getItemId()), null);
                    }
                    return false;
                }
            });
            popupMenu.getMenuInflater().inflate(MenuRes.description_overflow, popupMenu.getMenu());
            List<MenuItem2> menuItems2 = MenuItems.buildItems(getActivity());
            MenuItems.sortItems(menuItems2);
            for (int i = 0; i < menuItems2.size(); i++)
            {
                MenuItem2 item = menuItems2.get(i);
                if (!item.isAvailable() || item.isEnabled() || item.id==15)
                {
                    // Decrementing i after remove makes the loop re-check the element that shifted
                    // into the freed index; without it, every item right after a removed one would
                    // be skipped.
                    menuItems2.remove(i);
                    i--;
                }
            }
            for (int i = 0; i < menuItems2.size(); i++)
            {
                popupMenu.getMenu().add(Menu.FIRST, menuItems2.get(i).id, i, menuItems2.get(i).labelRes).setIcon(menuItems2.get(i).iconRes);
            }

            Helper.forceShowIcons(popupMenu);
        }
        popupMenu.show();
    }

    /**
     * Save and cancel do the same thing. Each reloads the stored item list into the shared
     * menuItems instance, refreshes and rewinds the toolbar, looks the typed items up again
     * through refreshToolbar2, and drops the cached popup. If the stored list is null, nothing
     * changes, not even the popup.
     */
    private void showToolbarManager()
    {
        final ToolbarManagerDialog dialog = ToolbarManagerDialog.newInstance();
        dialog.setListener(new ToolbarManagerDialog.ToolbarListener()
        {
            @Override
            public void onSave()
            {
                List<MenuItem2> list = MenuItems.getItems(getActivity());
                if (list==null) return;
                menuItems.clear();
                menuItems.addAll(list);
                toolbarAdapter.notifyDataSetChanged();
                toolbarList.scrollToPosition(0);
                refreshToolbar2();
                popupMenu=null;
            }

            @Override
            public void onCancel()
            {
                List<MenuItem2> list = MenuItems.getItems(getActivity());
                if (list==null) return;
                menuItems.clear();
                menuItems.addAll(list);
                toolbarAdapter.notifyDataSetChanged();
                toolbarList.scrollToPosition(0);
                refreshToolbar2();
                popupMenu=null;
            }
        });
        // The dialog is shown only while the activity is alive. Any exception from show, such as
        // one thrown after the state was saved, goes to the crash reporter instead of crashing the
        // page.
        if (getActivity()!=null && !getActivity().isFinishing())
        {
            try
            {
                dialog.show(getFragmentManager(), "description_toolbar_manager");
            }
            catch (Exception e)
            {
                crashReporter.recordException(e);
            }
        }
        Analytics.logEvent(Analytics.AnalyticsScreen.PAGE_DESCRIPTION, Analytics.AnalyticsAction.TOOLBAR_MANAGER, getContext());
    }

    /**
     * Asks FilterManager for the next entry id on a pool thread, starting from the current entry.
     * A result below 1 means there is none and shows a toast. Otherwise the host moves to the new
     * id, but only once the current body has been decoded, because navigation is gated on
     * spannedDescription being non-null.
     */
    private void showNextEntry()
    {
        Analytics.logEvent(Analytics.AnalyticsScreen.PAGE_DESCRIPTION, Analytics.AnalyticsAction.NEXT, getContext());
        new BackgroundTask()
        {
            // Written in doInBackground and read in onPostExecute. AsyncTask orders those two
            // calls, so the UI thread sees the value written by the worker.
            int resultId;
            protected String doInBackground(String... values)
            {
                resultId = FilterManager.search(getContext(),entry.id,WordFilterDialog.ActionType.TYPE_NEXT);
                return null;
            }

            protected void onPostExecute(String result)
            {
                if (resultId < 1)
                {
                    if (getContext() != null)
                    {
                        Toast.makeText(getContext(), StringRes.no_next_item, Toast.LENGTH_LONG).show();
                    }
                    return;
                }
                if (spannedDescription != null)
                {
                    // Cleared before moving, so a page rebuilt with this fragment decodes the new
                    // body instead of reusing the old spans.
                    spannedDescription = null;
                    if (host != null)
                    {
                        host.onPositionChanged(resultId);
                    }
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
    }

    /**
     * Same flow as showNextEntry, except the previous id goes to host.onResult with a slide
     * direction that makes the page enter from the left.
     */
    private void showPreviousEntry()
    {
        Analytics.logEvent(Analytics.AnalyticsScreen.PAGE_DESCRIPTION, Analytics.AnalyticsAction.PREVIOUS, getContext());
        new BackgroundTask()
        {
            int resultId;
            protected String doInBackground(String... values)
            {
                resultId =  FilterManager.search(getContext(),entry.id,WordFilterDialog.ActionType.TYPE_PREVIOUS);
                return null;
            }

            protected void onPostExecute(String result)
            {
                if (resultId < 1)
                {
                    if (getContext() != null)
                    {
                        Toast.makeText(getContext(), StringRes.no_previous_item, Toast.LENGTH_LONG).show();
                    }
                    return;
                }
                if (spannedDescription != null)
                {
                    spannedDescription = null;
                    if (host != null)
                    {

                        host.onResult(resultId, MainActivity.SlideDirection.ENTER_FROM_LEFT);
                    }
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
    }

    /**
     * Same gating and error handling as showNextEntry, with a random pick from FilterManager
     * relative to the current entry.
     */
    public void showRandomEntry()
    {
        Analytics.logEvent(Analytics.AnalyticsScreen.PAGE_DESCRIPTION, Analytics.AnalyticsAction.RANDOM, getContext());
        new BackgroundTask()
        {
            int resultId;
            protected String doInBackground(String... values)
            {
                resultId =  FilterManager.search(getContext(),entry.id,WordFilterDialog.ActionType.TYPE_RANDOM);
                return null;
            }

            protected void onPostExecute(String result)
            {
                if (resultId < 1)
                {
                    if (getContext() != null)
                    {
                        Toast.makeText(getContext(), StringRes.no_random_item, Toast.LENGTH_LONG).show();
                    }
                    return;
                }
                if (spannedDescription != null)
                {
                    spannedDescription = null;
                    if (host != null)
                    {
                        host.onPositionChanged(resultId);
                    }
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
    }

    /**
     * Reached through a long click on the next item. It opens the filter dialog for the next
     * direction and uses the same fragment tag as the previous and random variants.
     */
    private void showNextWordGenerator()
    {
        DialogFragment dialog = WordFilterDialog.newInstance(entry.id, WordFilterDialog.ActionType.TYPE_NEXT);
        if (getActivity()!=null && !getActivity().isFinishing())
        {
            try
            {
                dialog.show(getFragmentManager(), "word_generator_manager");
            }
            catch (Exception e)
            {
                crashReporter.recordException(e);
            }
        }
    }

    private void showPreviousWordGenerator()
    {
        DialogFragment dialog = WordFilterDialog.newInstance(entry.id, WordFilterDialog.ActionType.TYPE_PREVIOUS);
        if (getActivity()!=null && !getActivity().isFinishing())
        {
            try
            {
                dialog.show(getFragmentManager(), "word_generator_manager");
            }
            catch (Exception e)
            {
                crashReporter.recordException(e);
            }
        }
    }

    private void showRandomWordGenerator()
    {
        DialogFragment dialog = WordFilterDialog.newInstance(entry.id, WordFilterDialog.ActionType.TYPE_RANDOM);
        if (getActivity()!=null && !getActivity().isFinishing())
        {
            try
            {
                dialog.show(getFragmentManager(), "word_generator_manager");
            }
            catch (Exception e)
            {
                crashReporter.recordException(e);
            }
        }
    }

    /**
     * Opens the bookmark dialog in add mode for a one-element id array that holds the current
     * entry.
     */
    private void showBookmarkDialog()
    {
        DialogFragment dialog = BookmarkDialog.newInstance(new int[]{entry.id}, BookmarkDialog.AddMode.ADD_ITEM);
        if (getActivity()!=null && !getActivity().isFinishing())
        {
            try
            {
                dialog.show(getFragmentManager(), "bookmark_dialog");
            }
            catch (Exception e)
            {
                crashReporter.recordException(e);
            }
        }
        Analytics.logEvent(Analytics.AnalyticsScreen.PAGE_DESCRIPTION, Analytics.AnalyticsAction.BOOKMARK_MANAGER, getContext());
    }

    /**
     * The dialog reports back through this fragment's onNoteAdded, onNoteUpdated and
     * onNoteRemoved, which are set as its listener.
     */
    private void showNoteManager()
    {
        NoteDialogFragment dialog = NoteDialogFragment.newInstance(entry.id);
        dialog.setListener(this);
        if (getActivity()!=null && !getActivity().isFinishing())
        {
            try
            {
                dialog.show(getFragmentManager(), "note_manager");
            }
            catch (Exception e)
            {
                crashReporter.recordException(e);
            }
        }
        Analytics.logEvent(Analytics.AnalyticsScreen.PAGE_DESCRIPTION, Analytics.AnalyticsAction.NOTE_MANAGER, getContext());
    }

    /**
     * Opens the history dialog for the current entry, with the same activity check and crash
     * reporting as the other dialogs.
     */
    public void showHistoryManager()
    {
        DialogFragment dialog = HistoryDialog.newInstance(entry.id);
        if (getActivity()!=null && !getActivity().isFinishing())
        {
            try
            {
                dialog.show(getFragmentManager(), "history_manager");
            }
            catch (Exception e)
            {
                crashReporter.recordException(e);
            }
        }
    }

    /**
     * The saved mode is used directly as the checked index, and the tapped index is saved as the
     * new mode. The order of the copy-type array therefore has to match the numbering of the
     * COPY_TYPE constants that copyToClipboard compares against.
     */
    private void showCopyModeDialog()
    {
        if (getContext()==null) return;
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(StringRes.copy_type_title);
        builder.setSingleChoiceItems(ArrayRes.copy_types, Settings.getToolbarCopyingType(getContext()), new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                Settings.saveToolbarCopyingType(which, getActivity());
                try
                {
                    dialog.dismiss();
                }
                catch (Exception e)
                {
                }
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
        Analytics.logEvent(Analytics.AnalyticsScreen.PAGE_DESCRIPTION, Analytics.AnalyticsAction.COPYING_MANAGER, getContext());
    }

    /**
     * Opens the edit dialog in update mode. Its result comes back through the EditListener methods
     * below, which rebuild the page with clearContent.
     */
    private void showEditManager()
    {
        EditItemDialog dialog = EditItemDialog.newInstance(entry.id, null, -1, EditItemDialog.EditMode.UPDATE);
        dialog.setEditListener(this);
        if (getActivity()!=null && !getActivity().isFinishing())
        {
            try
            {
                dialog.show(getFragmentManager(), "show_edit_manager");
            }
            catch (Exception e)
            {
                crashReporter.recordException(e);
            }
        }
    }

    /**
     * Does nothing unless the note item, entry, sense list and adapter all exist; a null sense
     * list, as left by onPositionSelected, leaves the item as it was. With senses present, the
     * item takes the sense count and the first sense's color. onBookmarkListWordAdded inserts at
     * index 0, so the most recently added sense supplies that color.
     */
    public void updateNotesVisibility()
    {
        if (noteItem!=null && entry!=null && entry.senses!=null && toolbarAdapter!=null)
        {
            if (entry.senses.size()==0)
            {
                noteItem.setDisabled(false);
            }
            else
            {
                noteItem.applyColorState(entry.senses.size(), entry.senses.get(0).color);
            }
            toolbarAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The toolbar icon always reflects whether a note exists. The panels show only when page 8 is
     * visible in settings and a note is present: status 0 uses the first panel and any other
     * status uses the second. Every other case hides both panels and clears their text, so the
     * panel views must already be bound.
     */
    public void updateTranslationVisibility()
    {
        if (translationItem != null)
        {
            translationItem.updateIcon(translation != null, getContext());
        }
        if (toolbarAdapter != null)
        {
            toolbarAdapter.notifyDataSetChanged();
        }
        if (Settings.isPageVisible(getContext(), 8))
        {
            if (translation != null)
            {
                if (translation.getStatus() == 0)
                {
                    firstLangPanel.setVisibility(View.VISIBLE);
                    secondLangPanel.setVisibility(View.GONE);
                    firstLangText.setText(translation.getNote());
                }
                else
                {
                    firstLangPanel.setVisibility(View.GONE);
                    secondLangPanel.setVisibility(View.VISIBLE);
                    secondLangText.setText(translation.getNote());
                }
                return;
            }
        }
        firstLangPanel.setVisibility(View.GONE);
        secondLangPanel.setVisibility(View.GONE);
        firstLangText.setText("");
        secondLangText.setText("");
    }

    /**
     * Run from onCreateView and after the toolbar manager closes. When TTS is supported it builds
     * a fresh SpeechEngine and resets the shared speech state to STOP, and then it looks up the
     * typed items. onCreateView wires the callback after this call, so the callback ends up on
     * this new engine.
     */
    private void refreshToolbar2()
    {
        if (Settings.isTtsSupported(getActivity()) && entry != null)
        {
            Settings.getFirstLanguageTts(getActivity());
            Settings.getSecondLanguageTts(getActivity());
            speechEngine = SpeechEngine.Factory.create();
            SpeechState.state = SpeechState.State.STOP;
        }
        bookmarkItem = (OptionDialogHelper) findToolbarItem(1, OptionDialogHelper.class.getName());
        noteItem = (SettingsItem) findToolbarItem(2, SettingsItem.class.getName());
        translationItem = (ThemeItem) findToolbarItem(3, ThemeItem.class.getName());
        speakSourceItem = (ExtraItem) findToolbarItem(5, ExtraItem.class.getName());
        speakTargetItem = (ExtraItem) findToolbarItem(7, ExtraItem.class.getName());
        if (bookmarkItem != null)
        {
            // An iconRes of 1 marks the entry as bookmarked, which is the same encoding
            // toggleBookmark flips between 0 and 1.
            bookmarkItem.setDefaultOption(entry.iconRes == 1);
            toolbarAdapter.notifyDataSetChanged();
        }
        if (speechEngine != null)
        {
            if (speakSourceItem != null && !speechEngine.isSpeaking())
            {
                speakSourceItem.setHidden(false);
            }
            if (speakTargetItem != null && !speechEngine.isSpeaking())
            {
                speakTargetItem.setHidden(false);
            }
        }
        updateTranslationVisibility();
        updateNotesVisibility();
        if (animateEnter)
        {
            // On the first creation the container starts 200 px lower and slides into place after
            // a 100 ms delay over 600 ms. It becomes visible when the animation starts, so it
            // never sits at its final position during the delay.
            ObjectAnimator slideAnimation = ObjectAnimator.ofFloat(contentContainer, "translationY", 200, 0);
            slideAnimation.setStartDelay(100);
            slideAnimation.setDuration(600);
            slideAnimation.addListener(new AnimatorListenerAdapter()
            {
                @Override
                public void onAnimationStart(Animator animation)
                {
                    contentContainer.setVisibility(View.VISIBLE);
                }
            });
            slideAnimation.start();
        }
        else
        {
            contentContainer.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Finds the item by list equality against a probe MenuItem2 built from the id, then returns it
     * only if it is an instance of the named class. A missing id or a class mismatch yields null,
     * and callers treat null as "not on the toolbar".
     */
    private MenuItem2 findToolbarItem(int itemId, String expectedInstance)
    {
        if (menuItems==null) return null;
        int index = menuItems.indexOf(new MenuItem2(itemId));
        if (index<0)
        {
            return null;
        }
        try
        {
            if (Class.forName(expectedInstance).isInstance(menuItems.get(index)))
            {
                return menuItems.get(index);
            }
        }
        catch (ClassNotFoundException e)
        {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Un-hides both speak items and refreshes only their rows. Callers use it whenever speech
     * starts failing, stops or ends, so both play buttons return to their idle state.
     */
    private void updateSpeechIcons(int state)
    {
        if (toolbarAdapter==null) return;
        if (speakSourceItem!=null)
        {
            speakSourceItem.setHidden(false);
            int position=menuItems.indexOf(speakSourceItem);
            if (position>-1)
            {
                toolbarAdapter.notifyItemChanged(position);
            }
        }
        if (speakTargetItem!=null)
        {
            speakTargetItem.setHidden(false);
            int position=menuItems.indexOf(speakTargetItem);
            if (position>-1)
            {
                toolbarAdapter.notifyItemChanged(position);
            }
        }
    }

    /**
     * Custom action mode for text selected in contentText. It trims the system menu down to
     * select-all and copy, and adds add, share, search and speak actions tied to this entry.
     */
    private class SelectionCallback implements ActionMode.Callback
    {

        /**
         * Kept from onCreateAnimation's partner onCreateActionMode so that onAllItemsRemoved can
         * close an open selection through dismissActionMode.
         */
        ActionMode actionMode;

        public void dismissActionMode()
        {
            if (actionMode != null)
            {
                actionMode.finish();
            }
        }

        /**
         * The selection bounds are read once, before dispatch. Add and search take the substring
         * from SharedViews.sharedTextView and require a non-empty range that fits inside that
         * text. Returning true consumes the tap, and false lets the system handle select-all and
         * copy.
         */
        public boolean onActionItemClicked(ActionMode mode, MenuItem item)
        {
            final int start = contentText.getSelectionStart();
            final int end = contentText.getSelectionEnd();
            int id = item.getItemId();
            if (id == IdRes.action_add)
            {
                if (SharedViews.sharedTextView != null && SharedViews.sharedTextView.getText().length()>0)
                {
                    if (end>start && SharedViews.sharedTextView.getText().length()>=end)
                    {
                        // Opens the add dialog prefilled with the selected text. If that word
                        // already exists, an alert offers to edit it when editing is supported;
                        // that path dismisses this add dialog by its tag first, then opens an
                        // update dialog for the found item.
                        EditItemDialog dialog = EditItemDialog.newInstance(-1, SharedViews.sharedTextView.getText().toString().substring(start, end),-1, EditItemDialog.EditMode.ADD);
                        dialog.setAddListener(new EditItemDialog.AddListener()
                        {
                            @Override
                            public void onItemChanged(final DictionaryItem found)
                            {
                                AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
                                alert.setMessage(StringRes.item_already_exists);
                                if (Settings.isEditWordSupported(getContext()))
                                {
                                    alert.setPositiveButton(StringRes.edit, new DialogInterface.OnClickListener()
                                    {
                                        public void onClick(DialogInterface dialogInterface, int whichButton)
                                        {
                                            Fragment fragment = getFragmentManager().findFragmentByTag("show_add_manager");
                                            if (fragment != null)
                                            {
                                                ((DialogFragment) fragment).dismiss();
                                            }
                                            EditItemDialog editDialog = EditItemDialog.newInstance(found.id, null, -1, EditItemDialog.EditMode.UPDATE);
                                            editDialog.setEditListener(DescriptionFragment.this);
                                            if (getActivity()!=null && !getActivity().isFinishing())
                                            {
                                                try
                                                {
                                                    editDialog.show(getFragmentManager(), "edit_dialog");
                                                }
                                                catch (Exception e)
                                                {
                                                    crashReporter.recordException(e);
                                                }
                                            }
                                        }
                                    });
                                    alert.setNegativeButton(android.R.string.no, null);
                                }
                                else
                                {
                                    alert.setPositiveButton(android.R.string.ok, null);
                                }
                                alert.create().show();
                            }

                            @Override
                            public void onItemAdded(DictionaryItem item)
                            {
                                if (host!=null)
                                {
                                    // After a successful add, the host scrolls to the new item,
                                    // tagged with this page's tab id.
                                    host.onScroll(item.id,getTabId());
                                }
                            }
                        });
                        try
                        {
                            dialog.show(getFragmentManager(), "show_add_manager");
                        }
                        catch (Exception ee)
                        {
                        }
                        Analytics.logEvent(Analytics.AnalyticsScreen.PAGE_DESCRIPTION, Analytics.AnalyticsAction.ADD, getContext());
                    }
                }
                return true;
            } else if (id == IdRes.action_share)
            {
                Helper.shareText(entry.text, start, end, getActivity());
                Analytics.logEvent(Analytics.AnalyticsScreen.PAGE_DESCRIPTION, Analytics.AnalyticsAction.SHARE_TEXT, getContext());
                // Share ends the action mode, unlike add and search, which leave the selection
                // open.
                mode.finish();
                return true;
            } else if (id == IdRes.action_search)
            {
                if (SharedViews.sharedActivity != null && SharedViews.sharedTextView != null && SharedViews.sharedTextView.getText().length()>0)
                {
                    if (end>start && SharedViews.sharedTextView.getText().length()>=end)
                    {
                        searchSelectedWord(SharedViews.sharedTextView.getText().toString().substring(start, end),item);
                        Analytics.logEvent(Analytics.AnalyticsScreen.PAGE_DESCRIPTION, Analytics.AnalyticsAction.SEARCH, getContext());
                    }
                }
                return true;
            } else if (id == IdRes.action_speak)
            {
                // The plain speak action and the first-language action both speak in the first
                // language. Only one of them remains in the menu, depending on whether the app is
                // monolingual.
                Analytics.logEvent(Analytics.AnalyticsScreen.PAGE_DESCRIPTION, Analytics.AnalyticsAction.TTS_FROM_TLBR, getContext());
                String selectedText = contentText.getText().toString().substring(start, end);
                speakText(null, SpeechPlayer.Language.FIRST_LANG, selectedText);
                return true;
            } else if (id == IdRes.action_speak_first)
            {
                Analytics.logEvent(Analytics.AnalyticsScreen.PAGE_DESCRIPTION, Analytics.AnalyticsAction.TTS_FROM_TLBR, getContext());
                String selectedText = contentText.getText().toString().substring(start, end);
                speakText(null, SpeechPlayer.Language.FIRST_LANG, selectedText);
                return true;
            } else if (id == IdRes.action_speak_second)
            {
                Analytics.logEvent(Analytics.AnalyticsScreen.PAGE_DESCRIPTION, Analytics.AnalyticsAction.TTS_FROM_TLBR, getContext());
                String selectedText = contentText.getText().toString().substring(start, end);
                speakText(null, SpeechPlayer.Language.SECOND_LANG, selectedText);
                return true;
            }
            return false;
        }

        /**
         * Tells the host the selection UI is up, strips system items, restores the default
         * movement method so selection handles work, and then inflates the custom items. Without
         * TTS both speak variants are removed. A monolingual app keeps the single speak item, and
         * a bilingual one keeps the language submenu instead.
         */
        public boolean onCreateActionMode(ActionMode mode, Menu menu)
        {
            actionMode = mode;
            if (host != null)
            {
                host.setVisible2(true);
            }
            // keep only select-all and copy from the system items
            List<Integer> copyItems = new ArrayList<>();
            copyItems.add(android.R.id.selectAll);
            copyItems.add(android.R.id.copy);
            List<Integer> actualItems = new ArrayList<>();
            // The ids are collected before any removal, because removing items while walking the
            // menu by index would shift later items and skip some of them.
            for (int i = 0; i < menu.size(); i++)
            {
                actualItems.add(menu.getItem(i).getItemId());
            }
            for (int i = 0; i < actualItems.size(); i++)
            {
                if (!copyItems.contains(actualItems.get(i)))
                {
                    menu.removeItem(actualItems.get(i));
                }
            }
            if (contentText!=null && defaultMovement!=null)
            {
                contentText.setMovementMethod(defaultMovement);
            }
            mode.getMenuInflater().inflate(MenuRes.text_selection, menu);
            // Both language items are retitled with the configured language names before the TTS
            // checks below may remove the submenu that holds them.
            menu.findItem(IdRes.action_speak_first).setTitle(Settings.getFirstLanguageTitle(getContext()));
            menu.findItem(IdRes.action_speak_second).setTitle(Settings.getSecondLanguageTitle(getContext()));
            if (!Settings.isTtsSupported(getActivity()))
            {
                menu.removeItem(IdRes.action_speak);
                menu.removeItem(IdRes.action_speak_menu);
            }
            else
            {
                if (Settings.isMonolingual(getActivity()))
                {
                    menu.removeItem(IdRes.action_speak_menu);
                }
                else
                {
                    menu.removeItem(IdRes.action_speak);
                }
            }
            if (!Settings.isAddWordSupported(getContext()))
            {
                menu.removeItem(IdRes.action_add);
            }
            return true;
        }

        /**
         * Reinstalls LinkMovementMethod so links in the body become tappable again, and lets the
         * host hide its selection state and refresh.
         */
        public void onDestroyActionMode(ActionMode mode)
        {
            contentText.setMovementMethod(LinkMovementMethod.getInstance());
            if (host != null)
            {
                host.setVisible2(false);
                host.onRefresh();
            }
        }

        /**
         * Returning false tells the framework the menu was not changed on prepare.
         */
        public boolean onPrepareActionMode(ActionMode mode, Menu menu)
        {
            return false;
        }
    }

    /**
     * Speaks the whole body. It shows the word item and hides the body item while playing, and it
     * takes the body item's row view as the anchor for the language popup. The language follows
     * entry.level: level 0 speaks the body in the second language, and other levels use the first.
     */
    private void speakFullText()
    {
        View view=null;
        if (toolbarAdapter!=null)
        {
            if (speakSourceItem!=null)
            {
                speakSourceItem.setHidden(false);
                int position=menuItems.indexOf(speakSourceItem);
                if (position>-1)
                {
                    toolbarAdapter.notifyItemChanged(position);
                }
            }
            if (speakTargetItem!=null)
            {
                speakTargetItem.setHidden(true);
                int position=menuItems.indexOf(speakTargetItem);
                if (position>-1)
                {
                    toolbarAdapter.notifyItemChanged(position);
                    if (toolbarList.findViewHolderForAdapterPosition(position) != null)
                    {
                        // The view holder is null when that row is scrolled off screen. The anchor
                        // then stays null, and speakFromView falls back to speaking in the first
                        // language without a popup.
                        view=toolbarList.findViewHolderForAdapterPosition(position).itemView;
                    }
                }
            }
        }
        speakFromView(contentText.getText().toString(), entry.level == 0 ? SpeechPlayer.Language.SECOND_LANG : SpeechPlayer.Language.FIRST_LANG, view);
        Analytics.logEvent(Analytics.AnalyticsScreen.PAGE_DESCRIPTION, Analytics.AnalyticsAction.TTS, getContext());
    }

    /**
     * Mirror of speakFullText for the headword, with the opposite language choice: level 0 speaks
     * the name in the first language and other levels in the second. It hides the word item and
     * anchors any popup on that row.
     */
    private void speakWord()
    {
        View view=null;
        if (toolbarAdapter!=null)
        {
            if (speakSourceItem!=null)
            {
                speakSourceItem.setHidden(true);
                int position=menuItems.indexOf(speakSourceItem);
                if (position>-1)
                {
                    toolbarAdapter.notifyItemChanged(position);
                    if (toolbarList.findViewHolderForAdapterPosition(position) != null)
                    {
                        view=toolbarList.findViewHolderForAdapterPosition(position).itemView;
                    }
                }
            }
            if (speakTargetItem!=null)
            {
                speakTargetItem.setHidden(false);
                int position=menuItems.indexOf(speakTargetItem);
                if (position>-1)
                {
                    toolbarAdapter.notifyItemChanged(position);
                }
            }
        }
        speakFromView(entry.name, entry.level == 0 ? SpeechPlayer.Language.FIRST_LANG : SpeechPlayer.Language.SECOND_LANG, view);
        Analytics.logEvent(Analytics.AnalyticsScreen.PAGE_DESCRIPTION, Analytics.AnalyticsAction.TTS, getContext());
    }

    /**
     * A tap while speaking stops playback, so the speak buttons act as toggles. With no selection,
     * the given text is spoken in the given language. With a selection, a monolingual app speaks
     * the selection in the first language. A bilingual one either asks for the language through a
     * flagged popup, or, without an anchor view, speaks the given text in the first language.
     */
    private void speakFromView(String text, SpeechPlayer.Language lang, View view)
    {
        if (speechEngine != null && speechEngine.isSpeaking())
        {
            speechEngine.stop();
            updateSpeechIcons(2);
        }
        else if (contentText.getSelectionStart() == contentText.getSelectionEnd())
        {
            speakText(null, lang, text);
        }
        else
        {
            if (Settings.isMonolingual(getActivity()))
            {
                speakText(null, SpeechPlayer.Language.FIRST_LANG, contentText.getText().toString().substring(contentText.getSelectionStart(), contentText.getSelectionEnd()));
            }
            else
            {
                if (view == null)
                {
                    speakText(null, SpeechPlayer.Language.FIRST_LANG, text);
                }
                else
                {
                    final PopupMenu menu = new PopupMenu(getActivity(), view);
                    menu.getMenuInflater().inflate(MenuRes.tts_languages, menu.getMenu());
                    if (menu.getMenu().getItem(0) != null)
                    {

                        menu.getMenu().getItem(0).setTitle(Settings.getFirstLanguageTitle(getContext()));
                        menu.getMenu().getItem(0).setIcon(FlagDrawableProvider.getFlagDrawable(getContext(), Settings.getFirstLanguageCountryCode(getContext())));
                    }
                    if (menu.getMenu().getItem(1) != null)
                    {
                        menu.getMenu().getItem(1).setTitle(Settings.getSecondLanguageTitle(getContext()));
                        menu.getMenu().getItem(1).setIcon(FlagDrawableProvider.getFlagDrawable(getContext(), Settings.getSecondLanguageCountryCode(getContext())));
                    }
                    Helper.forceShowIcons(menu);
                    menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener()
                    {
                        @Override
                        public boolean onMenuItemClick(MenuItem item2)
                        {
                            // The selection is read again when a language is tapped, not when the
                            // popup opens, so a selection changed in between is what gets spoken.
                            String text2 = contentText.getText().toString().substring(contentText.getSelectionStart(), contentText.getSelectionEnd());
                            if (item2.getItemId() == IdRes.tts_first_language)
                            {
                                speakText(null, SpeechPlayer.Language.FIRST_LANG, text2);
                                menu.dismiss();
                            }
                            else
                            {
                                speakText(null, SpeechPlayer.Language.SECOND_LANG, text2);
                                menu.dismiss();
                            }
                            Analytics.logEvent(Analytics.AnalyticsScreen.PAGE_DESCRIPTION, Analytics.AnalyticsAction.TTS, getContext());
                            return false;
                        }
                    });

                    menu.show();

                }
            }
        }
    }

    /**
     * Checks that the target language is both enabled in settings and accepted by the engine, and
     * shows a message naming the language if not. A call made while already speaking stops
     * playback instead of starting new speech. Blank text is ignored, and the voice locale comes
     * from settings for the chosen language.
     */
    private void speakText(View view, final SpeechPlayer.Language lang, final String text)
    {
        if (getActivity() == null || getActivity().getResources() == null) return;
        if (lang == SpeechPlayer.Language.FIRST_LANG && (!Settings.isTtsFirstLangSupported(getActivity()) || !speechEngine.isLanguageSupported(Settings.getFirstLanguageTts(getActivity()))))
        {
            String firstLang = Settings.getFirstLanguageTitle(getContext());
            String msg = getActivity().getResources().getString(StringRes.tts_language_not_supported, firstLang);
            Helper.showMessage(messageContainer, msg, null);
            updateSpeechIcons(3);
            return;
        }
        else if (lang == SpeechPlayer.Language.SECOND_LANG && (!Settings.isTtsSecondLangSupported(getActivity()) || !speechEngine.isLanguageSupported(Settings.getSecondLanguageTts(getActivity()))))
        {
            String firstLang = Settings.getSecondLanguageTitle(getContext());
            String msg = getActivity().getResources().getString(StringRes.tts_language_not_supported, firstLang);
            Helper.showMessage(messageContainer, msg, null);
            updateSpeechIcons(4);
            return;
        }
        if (speechEngine.isSpeaking())
        {
            if (speechEngine != null)
            {
                speechEngine.stop();
            }
            updateSpeechIcons(5);
            return;
        }
        else
        {
            if (text.trim().isEmpty()) return;
            Log.v("olven","olven: speak: "+ lang + " : "+text);
            speechEngine.speak(getContext(), text, lang == SpeechPlayer.Language.FIRST_LANG ? Settings.getFirstLanguageTts(getActivity()) : Settings.getSecondLanguageTts(getActivity()));
        }
    }

    /**
     * iconRes flips between 0 and 1. Without a toolbar bookmark item, the flag is toggled directly
     * and the host is told. Otherwise the option dialog decides: accept sets 1 and reject sets 0.
     * Host events carry this page's tab id, so this page's own onFavoriteAdded and
     * onFavoriteRemoved ignore them.
     */
    private void toggleBookmark()
    {
        if (bookmarkItem == null)
        {
            if (entry!=null)
            {
                entry.iconRes = entry.iconRes == 0 ? 1 : 0;
                if (entry.iconRes == 1)
                {
                    if (host!=null)
                    {
                        host.onFavoriteAdded(getTabId(), entry);
                    }
                }
                else
                {
                    if (host!=null)
                    {
                        host.onFavoriteRemoved(getTabId(), entry.id);
                    }
                }
            }
            return;
        }
        bookmarkItem.showOptionDialog(entry.iconRes == 1, entry.id, getContext(), new OptionDialogHelper.ChoiceListener()
        {
            @Override
            public void onAccept()
            {
                if (entry!=null)
                {
                    entry.iconRes = 1;
                }
                if (toolbarAdapter!=null)
                {
                    toolbarAdapter.notifyDataSetChanged();
                }
                if (host!=null)
                {
                    host.onFavoriteAdded(getTabId(), entry);
                }
            }

            @Override
            public void onReject()
            {
                if (entry!=null)
                {
                    entry.iconRes = 0;
                }
                if (toolbarAdapter!=null)
                {
                    toolbarAdapter.notifyDataSetChanged();
                }
                if (host!=null)
                {
                    host.onFavoriteRemoved(getTabId(), entry.id);
                }
            }
        });
    }

    /**
     * getTextSize is in pixels, so each step adds one pixel, for example from 42 px to 43 px. The
     * new size is saved in pixels, and onCreateView reapplies it when it is positive.
     */
    private void increaseTextSize()
    {
        contentText.setTextSize(TypedValue.COMPLEX_UNIT_PX, contentText.getTextSize() + 1.0f);
        Settings.setDescriptionTextSize(getActivity(), contentText.getTextSize());
    }

    /**
     * Lowers the size by one pixel and saves it the same way as increaseTextSize.
     */
    private void decreaseTextSize()
    {
        contentText.setTextSize(TypedValue.COMPLEX_UNIT_PX, contentText.getTextSize() - 1.0f);
        Settings.setDescriptionTextSize(getActivity(), contentText.getTextSize());
    }

    /**
     * First moves touchAnchor to the last touch point. For example, with the root at (0,100),
     * contentText at (16,300) and the last release at (50,20), the anchor is translated by
     * (66,220). Next, the word is trimmed, hyphens become spaces, it is normalized, and only its
     * first word is kept, so "well-known fact" becomes "well". An empty result stops the search.
     */
    public void searchSelectedWord(String word, MenuItem item)
    {
        int[] parentLocation = new int[2];
        int[] viewLocation = new int[2];
        View decorView = getView();
        decorView.getLocationInWindow(parentLocation);
        contentText.getLocationInWindow(viewLocation);
        // move the popup anchor to the last touch point
        Point anchorShift = new Point(0,0);
        // A release point is preferred over a press point. With neither recorded, the anchor sits
        // at the text view's own origin.
        if (lastTouchUp!=null)
        {
            anchorShift = lastTouchUp;
        }
        else if (lastTouchDown!=null)
        {
            anchorShift = lastTouchDown;
        }
        touchAnchor.setTranslationX(anchorShift.x + (viewLocation[0] - parentLocation[0]));
        touchAnchor.setTranslationY(anchorShift.y + (viewLocation[1] - parentLocation[1]));
        word = word.trim()
                .replace("-", " ")
                .trim();
        word= Helper.normalizeText(word, getActivity()).trim();
        if (word.isEmpty()) return;
        int spaceIndex=word.indexOf(" ");
        if (spaceIndex>0)
        {
            word=word.substring(0,spaceIndex);
        }
        final String finalWord = word;
        searchCallback = new SearchCallback()
        {
            // An exact title match jumps straight to that entry. Otherwise results are shown as a
            // popup whenever the searched prefix is longer than MIN_SEARCH_LENGTH, or is the whole
            // word, which covers the first attempt.
            public void onSearchResults(final List<DictionaryItem> results, final String term, DictionaryItem item)
            {
                if (item!=null)
                {
                    if (host!=null)
                    {
                        spannedDescription = null;
                        host.onPositionChanged(item.id);
                    }
                    return;
                }
                else if (term.length() > Settings.MIN_SEARCH_LENGTH || term.length() == finalWord.length())
                {
                    if (results.size() > 0)
                    {
                        final PopupMenu menu = new PopupMenu(getActivity(), touchAnchor);
                        for (int i = 0; i < results.size(); i++)
                        {
                            DictionaryItem item2 = results.get(i);
                            menu.getMenu().add(Menu.FIRST, item2.id, i, item2.name);
                        }
                        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener()
                        {
                            @Override
                            public boolean onMenuItemClick(MenuItem item)
                            {
                                if (host!=null)
                                {
                                    spannedDescription = null;
                                    host.onPositionChanged(item.getItemId());
                                }
                                return true;
                            }
                        });
                        menu.show();
                    }
                    else
                    {
                        // With no results, the search is retried with one more trailing character
                        // removed. For "running", the second attempt has charLen 7-7+1 = 1 and
                        // searches "runnin", then "runni", and so on. It stops once the prefix is
                        // no longer than MIN_SEARCH_LENGTH, which shows the not-found toast.
                        searchWord(finalWord, finalWord.length() - term.length() + 1, searchCallback);
                    }
                }
                else
                {
                    if (getContext()!=null)
                    {
                        Toast.makeText(getContext(), StringRes.word_not_found, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        };
        searchWord(finalWord, 0, searchCallback);
    }

    /**
     * Runs on the pool executor. The prefix drops the last charLen characters of word, so charLen
     * must not exceed the word length. The exact-title lookup runs only when charLen is 0, and
     * text search runs only when that lookup found nothing. When an exact item is found, matches
     * stays null, but the callback checks the item first.
     */
    public void searchWord(final String word, final int charLen, final SearchCallback callback)
    {
        new AsyncTask<String, String, String>()
        {
            String prefix;
            DictionaryItem exactItem;
            List<DictionaryItem> matches;

            protected String doInBackground(String... params)
            {
                prefix = word.substring(0, word.length() - charLen);
                if (isCancelled()) return null;
                if (charLen == 0)
                {
                    exactItem = dataStore.getItemByTitle(word, false, false);
                }
                if (exactItem == null)
                {
                    matches = dataStore.searchItemsByText(Helper.prepareSearchKey(prefix,getActivity()));
                }
                return null;
            }

            protected void onPostExecute(String result)
            {
                super.onPostExecute(result);
                if (isCancelled()) return;
                callback.onSearchResults(matches, prefix, exactItem);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
    }

    /**
     * Both note panels open the same note dialog. Returning false leaves the long click
     * unconsumed.
     */
    @Override
    public boolean onLongClick(View v)
    {
        if (v.getId() == firstLangPanel.getId())
        {
            showNoteManager();
        }
        else if (v.getId() == secondLangPanel.getId())
        {
            showNoteManager();
        }
        return false;
    }

    /**
     * Routes taps by view id. The main button goes through onMainButtonClick, and a tap on the ad
     * area releases and then reloads the ads.
     */
    @Override
    public void onClick(View v)
    {
        if (v.getId() == menuButton.getId())
        {
            showOverflowMenu();
        }
        else if (v.getId() == expandButton.getId())
        {
            toggleBottomPanel();
        }
        else if (v.getId() == bookmarkButton.getId())
        {
            onMainButtonClick();
        }
        else if (v.getId() == adsLayout.getId())
        {
            adsLayout.releaseAds();
            adsLayout.loadAds();
        }
        else if (v.getId() == infoButton.getId())
        {
            showInfoDialog();
        }
        else if (v.getId()==relatedButton.getId())
        {
            openRelatedEntry();
        }
    }

    /**
     * Asks the host to attach an ad with a null argument. openRelatedEntry also calls this after
     * selecting a category.
     */
    private void onMainButtonClick()
    {
        if (host != null)
        {
            host.onAttachAd(null);
        }
    }

    /**
     * Stores the id in the arguments bundle, so a recreated fragment reads the same entry in
     * onCreate.
     */
    public static DescriptionFragment newInstance(int itemId)
    {
        DescriptionFragment fragment = new DescriptionFragment();
        Bundle args = new Bundle();
        args.putInt(argItemId, itemId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Sets up the crash reporter, the animation flags and the database, and restores the saved
     * flag. It then records a history visit for the entry, unless history is off or the stored
     * description source equals 2. The engine is created and stopped, but the icon refresh returns
     * early here because toolbarAdapter is not built until onCreateView.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        crashReporter = FirebaseCrashlytics.getInstance();
        animateEnter = true;
        skipAnimation = false;
        dataStore = DictionaryDatabase.getInstance(getActivity(), null);
        restoredState = false;
        if (savedInstanceState != null)
        {
            restoredState = savedInstanceState.getBoolean(keyAnimFinished);
        }
        if (getArguments() != null)
        {
            itemId = getArguments().getInt(argItemId);
            if (Settings.isHistoryEnabled(getContext()) && Settings.getLastDescriptionSource(getContext())!=2)
            {
                // The position returned by the history insert becomes the rank, and the creation
                // time is stored in whole seconds; for example, 12,345 ms becomes 12.
                int pos=(int) dataStore.addHistory(itemId);
                viewRecord = new BookmarkItem();
                viewRecord.rank = pos;
                viewRecord.createdSeconds = (int) (System.currentTimeMillis() / 1000L);
            }
        }
        if (Settings.isTtsSupported(getActivity()))
        {
            Settings.getFirstLanguageTts(getActivity());
            Settings.getSecondLanguageTts(getActivity());
            speechEngine = SpeechEngine.Factory.create();
            SpeechState.state = SpeechState.State.STOP;
        }
        if (speechEngine != null)
        {
            speechEngine.stop();
            updateSpeechIcons(1);
        }
    }

    /**
     * Releases the speech engine before the fragment is torn down so that no utterance outlives
     * the page.
     */
    @Override
    public void onDestroy()
    {
        if (speechEngine != null)
        {
            speechEngine.release();
            updateSpeechIcons(6);
        }
        super.onDestroy();
    }

    /**
     * The page-enter animation is loaded with a listener whose methods are all empty, and every
     * other transition falls back to the default.
     */
    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim)
    {
        if (nextAnim == AnimRes.page_enter)
        {
            Animation animation = AnimationUtils.loadAnimation(getActivity(), nextAnim);
            animation.setAnimationListener(new Animation.AnimationListener()
            {

                @Override
                public void onAnimationStart(Animation animation)
                {

                }

                @Override
                public void onAnimationRepeat(Animation animation)
                {

                }

                @Override
                public void onAnimationEnd(Animation animation)
                {

                }
            });
            return animation;
        }
        return super.onCreateAnimation(transit, enter, nextAnim);
    }

    /**
     * Errors, not just exceptions, from the database loads are swallowed, leaving entry and
     * translation as they were. One specific application package gets the WebView layout, with
     * JavaScript disabled, and all others get the text layout. Ad listeners are wired before the
     * early return, so a page without an entry still has working ad controls.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        try
        {
            entry = dataStore.getItem(itemId, true, true);
        }
        catch (Error e)
        {
        }
        try
        {
            translation = dataStore.getNote(itemId);
        }
        catch (Error e)
        {
        }

        View view;
        if (getActivity() != null && getActivity().getApplicationContext() != null && getActivity().getApplicationContext().getPackageName().equals("com.ttdictionary.russiancities"))
        {
            view = inflater.inflate(LayoutRes.fragment_description_web, container, false);
        }
        else
        {
            view = inflater.inflate(LayoutRes.fragment_description, container, false);
        }
        toolbarList = view.findViewById(IdRes.toolbar_list);
        touchAnchor = view.findViewById(IdRes.touch_anchor);
        bookmarkButton = view.findViewById(IdRes.main_button);
        expandButton = view.findViewById(IdRes.expand_button);
        menuButton = view.findViewById(IdRes.menu_button);
        langIcon = view.findViewById(IdRes.language_icon);
        headerText = view.findViewById(IdRes.title);
        contentText = view.findViewById(IdRes.description);
        translationText = view.findViewById(IdRes.full_title);
        webView = view.findViewById(IdRes.web_view);
        if (webView != null)
        {
            webView.getSettings().setJavaScriptEnabled(false);
        }
        contentContainer = view.findViewById(IdRes.content_container);
        messageContainer = view.findViewById(IdRes.message_container);
        relatedButton = view.findViewById(IdRes.category_button);
        relatedText = view.findViewById(IdRes.category_text);
        firstLangPanel = view.findViewById(IdRes.first_note_panel);
        secondLangPanel = view.findViewById(IdRes.second_note_panel);
        firstLangText = view.findViewById(IdRes.first_note_text);
        secondLangText = view.findViewById(IdRes.second_note_text);
        adsLayout = view.findViewById(IdRes.app_ads);
        iconView = view.findViewById(IdRes.ads_icon);
        labelText = view.findViewById(IdRes.ads_label);
        hintText = view.findViewById(IdRes.ads_hint);
        infoButton = view.findViewById(IdRes.ads_info);
        adsLayout.setOnClickListener(this);
        infoButton.setOnClickListener(this);
        // Without an entry, the rest of the setup is skipped, and the content container keeps
        // whatever visibility the layout gives it.
        if (entry==null) return view;
        // The view is reported to history only on the first creation, since later recreations run
        // with animateEnter already false.
        if (viewRecord!=null && animateEnter)
        {
            viewRecord.copyFrom(entry);
            if (host!=null)
            {
                host.onWordViewed(-1,viewRecord);
            }
        }
        firstLangPanel.setOnLongClickListener(this);
        secondLangPanel.setOnLongClickListener(this);
        adsLayout.setVisibility(View.GONE);
        adsLayout.loadAds();
        updateTranslationVisibility();
        if (Settings.isCategoryModeEnabled(getActivity()) && entry!=null && entry.category!=null)
        {
            relatedButton.setVisibility(View.VISIBLE);
            relatedButton.setOnClickListener(this);
            relatedText.setText(entry.category.name);
        }
        else
        {
            relatedButton.setVisibility(View.GONE);
        }
        // The single-argument setTextAppearance exists from API 23 onward, and older releases need
        // the variant that takes a Context.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && contentText != null)
        {
            contentText.setTextAppearance(Settings.getTextAppearance(getActivity()));
        }
        else
        {
            if (contentText != null)
            {
                contentText.setTextAppearance(getActivity(), Settings.getTextAppearance(getActivity()));
            }
        }
        // A saved size of zero or less means none was saved, so the appearance's own size is kept.
        if (Settings.getDescriptionTextSize(getActivity()) > 0)
        {
            if (contentText != null)
            {
                contentText.setTextSize(TypedValue.COMPLEX_UNIT_PX, Settings.getDescriptionTextSize(getActivity()));
            }
        }
        // In two-language apps the flag follows entry.level: 0 shows the first language's flag, 1
        // shows the second's, and any other level leaves the icon unchanged.
        if (Settings.isTwoLanguageSupported(getActivity()))
        {
            langIcon.setVisibility(View.VISIBLE);
            try
            {
                if (entry != null && entry.level == 0)
                {
                    langIcon.setImageDrawable(FlagDrawableProvider.getFlagDrawable(getContext(), Settings.getFirstLanguageCountryCode(getContext())));
                }
                else if (entry != null && entry.level == 1)
                {
                    langIcon.setImageDrawable(FlagDrawableProvider.getFlagDrawable(getContext(), Settings.getSecondLanguageCountryCode(getContext())));
                }
            }
            catch (Exception e)
            {
            }
        }
        bookmarkButton.setOnClickListener(this);
        expandButton.setOnClickListener(this);
        menuButton.setOnClickListener(this);
        LinearLayoutManager viewLayoutManager = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
        toolbarList.setLayoutManager(viewLayoutManager);
        menuItems = MenuItems.getItems(getActivity());

        toolbarAdapter = new MenuAdapter(getContext(), this, menuItems);
        toolbarList.setAdapter(toolbarAdapter);
        // These static fields are overwritten by each page that builds its view, so the selection
        // actions and the cipher always use the most recently created page.
        SharedViews.sharedActivity = getActivity();
        SharedViews.sharedTextView = contentText;
        refreshToolbar2();
        // Starts with the arrow pointing up when the host reports the bottom panel as shown.
        if (host.canShowAd())
        {

            animateArrowUp();
        }
        // The original movement method must be captured before LinkMovementMethod replaces it,
        // because the selection action mode restores it.
        if (contentText != null)
        {
            defaultMovement = contentText.getMovementMethod();
        }
        if (contentText != null)
        {
            contentText.setMovementMethod(LinkMovementMethod.getInstance());
        }
        if (entry != null)
        {
            // The header stays invisible until the posted runnable runs after layout, when
            // getLineCount is valid. A title longer than two lines is capped at two, and it is
            // repeated in full in translationText when the additional-title setting is on.
            headerText.setText(Html.fromHtml(entry.name, null, new HtmlTagHandler()));
            headerText.setVisibility(View.INVISIBLE);
            headerText.post(new Runnable()
            {
                @Override
                public void run()
                {
                    if (headerText != null && translationText != null && getActivity()!=null)
                    {
                        int lineCount = headerText.getLineCount();
                        headerText.setVisibility(View.VISIBLE);
                        headerText.setMaxLines(2);
                        if (lineCount > 2 && Settings.isAdditionalTitleShown(getContext()))
                        {
                            translationText.setVisibility(View.VISIBLE);
                            translationText.setText(Html.fromHtml(entry.name, null, new HtmlTagHandler()));
                        }
                    }
                }
            });
            // Turns entry.rawData into display text on a worker thread. Pinned or hidden entries,
            // and apps without compression support, use the bytes as they are, decoded with the
            // platform default charset. Others are decompressed, and a failure there leaves the
            // string empty. A non-blank result is then transformed by TextCipher keyed on the
            // entry name, and any exception keeps the untransformed string.
            AsyncTask<String, Integer, Void> task = new AsyncTask<String, Integer, Void>()
            {
                protected Void doInBackground(String... strings)
                {
                    if (getActivity() == null)
                    {
                        cancel(true);
                        return null;
                    }
                    String str = "";
                    if (!Settings.isCompressorSupported(getActivity()) || entry.pinned || entry.hiddenFlag)
                    {
                        str = new String(entry.rawData);
                    }
                    else
                    {
                        try
                        {
                            str = Helper.decompress(entry.rawData);
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                            crashReporter.recordException(e);
                        }
                    }
                    try
                    {
                        TextCipher cipher = new TextCipher(SharedViews.sharedActivity);
                        if (!str.trim().isEmpty())
                        {
                            str = cipher.transform(entry.name, str);
                        }
                    }
                    catch (Exception e)
                    {
                    }
                    // The WebView package stores JSON. Its "description" HTML goes into the
                    // WebView on the UI thread, while "share_description" becomes entry.text and
                    // the spanned body used for sharing and copying. A JSON error leaves both
                    // unchanged.
                    if (getActivity() != null && getActivity().getApplicationContext() != null && getActivity().getApplicationContext().getPackageName().equals("com.ttdictionary.russiancities"))
                    {
                        try
                        {
                            JSONObject obj = new JSONObject(str);
                            final String description = obj.getString("description");
                            entry.text = obj.getString("share_description");
                            spannedDescription = new SpannableString(entry.text);
                            getActivity().runOnUiThread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    try
                                    {
                                        if (webView != null)
                                        {
                                            webView.loadDataWithBaseURL(null, description, "text/html", "utf-8", null);
                                        }
                                    }
                                    catch (Exception e)
                                    {
                                        crashReporter.recordException(e);
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                        }
                    }
                    else
                    {
                        // Other packages parse the string as HTML. Links are highlighted in the
                        // theme's link color, with a fixed fallback if the attribute lookup
                        // throws, and this fragment handles the taps. entry.text is set to the
                        // plain text of those spans, so selection offsets match it.
                        entry.pronunciation = str;
                        if (getActivity() == null)
                        {
                            return null;
                        }
                        Spanned text = Html.fromHtml(str, null, new HtmlTagHandler());
                        int color = 0xFF0000FF;
                        try
                        {
                            color = Helper.getAttributeColor(getActivity(), AttrRes.link_color);
                        }
                        catch (Exception e)
                        {
                        }
                        spannedDescription = Helper.highlightText(contentText, text, color, DescriptionFragment.this);
                        entry.text = spannedDescription.toString();
                        if (getActivity() == null)
                        {
                            return null;
                        }
                        // The spans are built off the UI thread, but setText must run on it.
                        getActivity().runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                try
                                {
                                    contentText.setText(spannedDescription);
                                }
                                catch (Exception e)
                                {
                                    crashReporter.recordException(e);
                                    e.printStackTrace();
                                }
                            }
                        });
                        boolean restored = restoredState;
                    }
                    return null;
                }
            };
            // A page that already holds a decoded body skips the task and only fills an empty
            // entry.text from it.
            if (spannedDescription == null)
            {
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
            else
            {
                if (entry.text == null || entry.text.isEmpty())
                {
                    entry.text = spannedDescription.toString();
                }
            }
        }
        // Recreated views, which arrive with animateEnter false, slide in from 400 px to the left
        // while fading in over 200 ms. The exception is a rebuild from clearContent, which sets
        // skipAnimation. Both flags are cleared afterwards, so every later recreation animates.
        if (!animateEnter && !skipAnimation)
        {
            AnimatorSet animSet = new AnimatorSet();
            ObjectAnimator anim = ObjectAnimator.ofFloat(view, "translationX", -400, 0);
            ObjectAnimator anim2 = ObjectAnimator.ofFloat(view, "alpha", 0, 1);
            animSet.play(anim).with(anim2);
            animSet.setDuration(200);
            animSet.start();
        }
        skipAnimation = false;
        animateEnter = false;
        selectionCallback = new SelectionCallback();
        if (contentText != null)
        {
            contentText.setCustomSelectionActionModeCallback(selectionCallback);
        }
        if (contentText != null)
        {
            // Records touch points for anchoring the search popup. A release also hides the host's
            // action panel. Returning false leaves selection and link handling to the text view.
            contentText.setOnTouchListener(new View.OnTouchListener()
            {
                @Override
                public boolean onTouch(View v, MotionEvent event)
                {
                    if (event.getAction() == MotionEvent.ACTION_UP)
                    {
                        int x = (int) event.getX();
                        int y = (int) event.getY();
                        lastTouchUp = new Point(x, y);
                        hideActionPanel();
                    }
                    else if (event.getAction() == MotionEvent.ACTION_DOWN)
                    {
                        int x = (int) event.getX();
                        int y = (int) event.getY();
                        lastTouchDown = new Point(x, y);
                    }
                    return false;
                }
            });
        }
        Log.v("olvenengine:", "olvenengine: onCreateView:" + (speechEngine == null));
        // The callback is set after refreshToolbar2 has possibly replaced the engine, so speech
        // events come from the engine now held in speechEngine.
        if (speechEngine != null)
        {
            speechEngine.setCallback(this);
            Log.v("olvenengine:", "olvenengine: setSpeechProcessListener:" + (speechEngine.getEngine() == null));
        }
        return view;
    }

    /**
     * Refreshes the host only while it reports itself visible, which clears the selection-related
     * panel on any tap release.
     */
    private void hideActionPanel()
    {
        if (host != null && host.isVisible())
        {
            host.onRefresh();
        }
    }

    /**
     * Clears the text and the spans so the rebuilt view decodes the body again. It sets
     * skipAnimation to suppress the slide-in. The detach and attach force onCreateView to run
     * again, which reloads the entry and note from the database.
     */
    private void clearContent()
    {
        contentText.setText("");
        spannedDescription = null;
        skipAnimation = true;
        // two transactions: with fragment 1.3 a detach and attach in one transaction keep the old view
        getFragmentManager()
                .beginTransaction()
                .detach(DescriptionFragment.this)
                .commitNow();
        getFragmentManager()
                .beginTransaction()
                .attach(DescriptionFragment.this)
                .commitNow();
    }

    /**
     * Fades the page out while sliding it 400 px to the right over 200 ms. The caller's listener
     * receives the animation events, for example to swap pages when it ends.
     */
    public void animateOut(Animator.AnimatorListener listener)
    {
        AnimatorSet animSet = new AnimatorSet();
        ObjectAnimator anim = ObjectAnimator.ofFloat(getView(), "alpha", new float[]{1, 0});
        animSet.setDuration(200);
        animSet.addListener(listener);
        ObjectAnimator anim1 = ObjectAnimator.ofFloat(getView(), "translationX", new float[]{0, 400});
        animSet.play(anim).with(anim1);
        animSet.start();
    }

    /**
     * Shows a short tooltip with an arrow above the view. Any touch closes it and is consumed.
     */
    private void showTooltip(View v, int textId)
    {
        if (getActivity() == null) return;
        ClosePolicy.Companion closePolicies = ClosePolicy.Companion;
        closePolicies.getTOUCH_ANYWHERE_CONSUME();
        new Tooltip.Builder(getContext())
                .anchor(v, 0, 0, true)
                .closePolicy(closePolicies.getTOUCH_ANYWHERE_CONSUME())
                .text(textId)
                .showDuration(500)
                .arrow(true)
                .overlay(true)
                .styleId(StyleRes.tooltip_style)
                .create()
                .show(v, Tooltip.Gravity.TOP, true);
    }

    @Override
    public void onLinkClicked(String url)
    {
        if (!url.startsWith("http://") && !url.startsWith("https://"))
        {
            DictionaryItem linked = dataStore.getItemByTitle(url, false, false);
            if (linked != null)
            {
                spannedDescription = null;
                if (host != null)
                {
                    host.onPositionChanged(linked.id);
                }
            }
            return;
        }
        Helper.openUrl(getActivity(), url);
        Analytics.logEvent(Analytics.AnalyticsScreen.PAGE_DESCRIPTION, Analytics.AnalyticsAction.OPEN_LINK, getContext());
    }

    /**
     * A highlighted item that is not yet supported shows its explanation tooltip and enables the
     * item instead of acting, but only when tapped on the toolbar, where a view is given.
     * Otherwise the id selects the action; ids with no branch, such as 11, do nothing.
     */
    @Override
    public void onItemClick(MenuItem2 item, View view)
    {
        if (item.isHighlighted() && !item.isSupported(getActivity()) && view != null)
        {
            showTooltip(view, item.getSubtitleRes());
            item.enable(getActivity());
            return;
        }
        int id = item.id;
        if (id == 1)
        {
            toggleBookmark();
        }
        else if (id == 2)
        {
            showBookmarkDialog();
        }
        else if (id == 4)
        {
            shareText();
        }
        else if (id == 3)
        {
            showNoteManager();
        }
        else if (id == 6)
        {
            showRandomEntry();
        }
        else if (id == 8)
        {
            showNextEntry();
        }
        else if (id == 9)
        {
            showPreviousEntry();
        }
        else if (id == 12)
        {
            increaseTextSize();
        }
        else if (id == 13)
        {
            decreaseTextSize();
        }
        else if (id == 5)
        {
            speakWord();
        }
        else if (id == 7)
        {
            speakFullText();
        }
        else if (id == 10)
        {
            showEditManager();
        }
        else if (id == 15)
        {
            showToolbarManager();
        }
        else if (id == 14)
        {
            showHistoryManager();
        }
        else if (id == 16)
        {
            copyToClipboard();
        }
    }

    /**
     * The inline buttons of the two speak items start the same speech as tapping the items
     * themselves.
     */
    @Override
    public void onItemButtonClick(MenuItem2 item)
    {
        if (item.id == 5)
        {
            speakWord();
        }
        else if (item.id == 7)
        {
            speakFullText();
        }
    }

    /**
     * A long press on navigation items opens the filter dialog for that direction, and a long
     * press on the copy item opens the copy-mode chooser.
     */
    @Override
    public void onItemLongClick(MenuItem2 item)
    {
        if (getContext() == null) return;
        if (item.id == 9)
        {
            showPreviousWordGenerator();
        }
        else if (item.id == 8)
        {
            showNextWordGenerator();
        }
        else if (item.id == 6)
        {
            showRandomWordGenerator();
        }
        else if (item.id == 16)
        {
            showCopyModeDialog();
        }
    }

    /**
     * A clear from another tab unmarks this entry whatever its id, because every favorite is gone.
     */
    @Override
    public void onFavoritesCleared(int tabId)
    {
        if (tabId == getTabId()) return;
        if (entry != null)
        {
            entry.iconRes = 0;
        }
        if (bookmarkItem != null)
        {
            bookmarkItem.setDefaultOption(false);
        }
        if (toolbarAdapter != null)
        {
            toolbarAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Drops the cached senses. With senses null, updateNotesVisibility leaves the note item as it
     * is.
     */
    @Override
    public void onPositionSelected(int tabId)
    {
        if (tabId == getTabId()) return;
        if (entry.senses!=null)
        {
            entry.senses.clear();
            entry.senses=null;
        }
        updateNotesVisibility();
    }

    @Override
    public void onItemDeleted(int position)
    {
        if (host != null)
        {
            host.onWordDeleted(getTabId(),position);
        }
    }

    /**
     * This page tags every host event with this id and ignores incoming events that carry it,
     * which keeps its own changes from being applied twice.
     */
    @Override
    public int getTabId()
    {
        return 4;
    }

    /**
     * Same handling as onPositionSelected, but entry is checked for null first.
     */
    @Override
    public void onCountChanged2(int tabId)
    {
        if (tabId == getTabId()) return;
        if (entry!=null && entry.senses!=null)
        {
            entry.senses.clear();
            entry.senses=null;
        }
        updateNotesVisibility();
    }

    /**
     * Finds the local copy of the changed sense by list equality and copies its color, title and
     * creation time, so the note icon can pick up the new color.
     */
    @Override
    public void onBookmarkListUpdated(int tabId, HistoryItem sense)
    {
        if (tabId == getTabId()) return;
        if (entry!=null && entry.senses!=null)
        {
            int k = entry.senses.indexOf(sense);
            if (k > -1)
            {
                entry.senses.get(k).color = sense.color;
                entry.senses.get(k).title = sense.title;
                entry.senses.get(k).createdAt = sense.createdAt;
                updateNotesVisibility();
            }
        }
    }

    /**
     * Any non-null add, update or remove from another tab rebuilds this page, whichever item
     * changed, so the body and notes are reloaded from the database.
     */
    @Override
    public void onWordEditAdded(int tabId, DictionaryItem item)
    {
        if (getTabId() == tabId)
        {
            return;
        }
        if (item == null)
        {
            return;
        }
        clearContent();
    }

    @Override
    public void onWordEditUpdated(int tabId, DictionaryItem item)
    {
        if (getTabId() == tabId)
        {
            return;
        }
        if (item == null)
        {
            return;
        }
        clearContent();
    }

    @Override
    public void onWordEditRemoved(int tabId, DictionaryItem item)
    {
        if (getTabId() == tabId)
        {
            return;
        }
        if (item == null)
        {
            return;
        }
        clearContent();
    }

    /**
     * query is the prefix actually searched, and matchedItem is set only by an exact title match
     * on the first attempt.
     */
    interface SearchCallback
    {

        /**
         * Called on the UI thread from searchWord's onPostExecute, unless the task was cancelled.
         */
        void onSearchResults(List<DictionaryItem> results, String query, DictionaryItem matchedItem);
    }

    /**
     * A sense added elsewhere for this entry is inserted at the front of the list, creating the
     * list if needed, so it becomes the one whose color the note icon shows.
     */
    @Override
    public void onBookmarkListWordAdded(int groupId, DictionaryGroup group)
    {
        if (getTabId() == groupId) return;
        if (entry != null && group.header.id == entry.id)
        {
            if (entry.senses==null)
            {
                entry.senses = new ArrayList<>();
            }
            entry.senses.add(0,group.stats);
            updateNotesVisibility();
        }
    }

    /**
     * Unlike onFavoritesCleared, this only reacts when the removed id is this page's entry.
     */
    @Override
    public void onFavoriteRemoved(int tabId, int itemId)
    {
        if (getTabId() == tabId) return;
        if (entry != null && entry.id == itemId)
        {
            entry.iconRes = 0;
            if (bookmarkItem != null)
            {
                bookmarkItem.setDefaultOption(false);
            }
            if (toolbarAdapter != null)
            {
                toolbarAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * After the dialog restores the item, the page is rebuilt and the host is told with this
     * page's tab id.
     */
    @Override
    public void onItemRestored(DictionaryItem item)
    {
        clearContent();
        if (host != null)
        {
            host.onWordEditRemoved(getTabId(),item);
        }
    }

    /**
     * The sense is matched by a probe HistoryItem built from senseId, and the entry id must match
     * this page's entry.
     */
    @Override
    public void onBookmarkListWordRemoved(int tabId, int senseId, int itemId)
    {
        if (getTabId() == tabId) return;
        if (entry == null) return;
        if (entry.id == itemId && entry.senses!=null && entry.senses.contains(new HistoryItem((float) senseId)))
        {
            entry.senses.remove(new HistoryItem((float) senseId));
            updateNotesVisibility();
        }
    }

    @Override
    public void onFavoriteAdded(int tabId, DictionaryItem item)
    {
        if (getTabId() == tabId) return;
        if (entry != null && entry.id == item.id)
        {
            entry.iconRes = 1;
            if (bookmarkItem != null)
            {
                bookmarkItem.setDefaultOption(true);
            }
            if (toolbarAdapter != null)
            {
                toolbarAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onItemUpdated(DictionaryItem item)
    {
        clearContent();
        if (host != null)
        {
            host.onWordEditUpdated(getTabId(),item);
        }
    }

    @Override
    public void onItemEdited(DictionaryItem item)
    {
        clearContent();
        if (host != null)
        {
            host.onWordEditAdded(getTabId(),item);
        }
    }

    /**
     * Does nothing without an entry or a category. Otherwise the host selects the category, and
     * then the same host call as the main button runs.
     */
    public void openRelatedEntry()
    {
        if (entry==null) return;
        if (entry.category!=null)
        {
            if (host!=null)
            {
                host.onCategorySelected(entry.category);
                onMainButtonClick();
            }
        }
    }

    /**
     * A note deleted in another tab clears this page's note whenever the deleted note is non-null,
     * and then the panels and icon are refreshed.
     */
    @Override
    public void onNoteDeleted(int tabId, Entry note)
    {
        if (getTabId() != tabId && note != null)
        {
            translation = null;
            updateTranslationVisibility();
        }
    }

    @Override
    public void onNotesCleared(int tabId)
    {
        if (tabId == getTabId()) return;
        if (translation != null)
        {
            translation = null;
        }
        updateTranslationVisibility();
    }

    /**
     * The parameter shadows the field, so this.entry links the new note back to the dictionary
     * item before the host is told.
     */
    @Override
    public void onNoteAdded(Entry entry)
    {
        translation = entry;
        translation.info = this.entry;
        updateTranslationVisibility();
        if (host != null)
        {
            host.onEntryAdded(getTabId(),translation);
        }
    }

    @Override
    public void onNoteUpdated(Entry entry)
    {
        translation = entry;
        translation.info = this.entry;
        updateTranslationVisibility();
        if (host != null)
        {
            host.onEntryChanged(getTabId(),translation);
        }
    }

    /**
     * The host is told with the old note first, because translation is nulled right after.
     */
    @Override
    public void onNoteRemoved(Entry entry)
    {
        if (host != null)
        {
            host.onEntryRemoved(getTabId(),translation);
        }
        translation = null;
        updateTranslationVisibility();
    }

    /**
     * Removes the matching sense, again found through a probe built from senseId, and refreshes
     * the note icon only when something was removed.
     */
    @Override
    public void onBookmarkListDeleted(int tabId, int senseId)
    {
        if (getTabId() == tabId) return;
        if (entry!=null && entry.senses!=null && entry.senses.contains(new HistoryItem((float) senseId)))
        {
            entry.senses.remove(new HistoryItem((float) senseId));
            updateNotesVisibility();
        }
    }

    /**
     * Same as onBookmarkListDeleted, except it finds the sense by index and removes it at that
     * index.
     */
    @Override
    public void onBookmarkListCleared(int tabId, int senseId)
    {
        if (getTabId() == tabId) return;
        if (entry!=null && entry.senses!=null)
        {
            int k = entry.senses.indexOf(new HistoryItem(senseId));
            if (k > -1)
            {
                entry.senses.remove(k);
                updateNotesVisibility();
            }
        }
    }

    /**
     * Closes any open selection first. Then, with an entry, a bookmark item and an adapter, it
     * resyncs the bookmark state, notes and note panels. The text appearance is reapplied only
     * when the saved size is negative, and the colors captured just before are put back
     * afterwards.
     */
    @Override
    public void onAllItemsRemoved()
    {
        if (selectionCallback != null)
        {
            selectionCallback.dismissActionMode();
        }
        if (entry == null) return;
        if (bookmarkItem == null) return;
        if (toolbarAdapter != null)
        {
            bookmarkItem.setDefaultOption(entry.iconRes == 1);
            toolbarAdapter.notifyDataSetChanged();
            updateNotesVisibility();
            updateTranslationVisibility();
            if (contentText != null)
            {
                // keep the current text color across the appearance change
                ColorStateList textColors = contentText.getTextColors();
                if (Settings.getDescriptionTextSize(getActivity()) < 0)
                {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                    {
                        contentText.setTextAppearance(Settings.getTextAppearance(getActivity()));
                    }
                    else
                    {
                        contentText.setTextAppearance(getActivity(), Settings.getTextAppearance(getActivity()));
                    }
                }
                contentText.setTextColor(textColors);
            }
        }
    }

    @Override
    public void onListCleared()
    {

    }

    @Override
    public void onPrepare(String paramString)
    {

    }

    /**
     * Engine callbacks may arrive on a background thread, so the icon refresh is posted to the UI
     * thread.
     */
    @Override
    public void onUtteranceError(String paramString, int paramInt)
    {
        if (getActivity() != null)
        {
            getActivity().runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    updateSpeechIcons(7);
                }
            });
        }
    }

    /**
     * Mode -2 means the language is unsupported. The message names the second language when lang
     * equals the part of the second TTS locale before "-", for example "es" from "es-ES", and the
     * first language otherwise. Mode -1 launches the platform TTS data installer, and any failure,
     * such as no handler, is ignored.
     */
    @Override
    public void onLanguageResult(final int mode, final String lang)
    {
        if (getActivity() == null || getActivity().getResources() == null) return;
         if (mode == -2)
        {
            if (getActivity() != null)
            {
                getActivity().runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        updateSpeechIcons(11);
                    }
                });
            }
            if (getActivity() != null && getActivity().getResources() != null)
            {
                boolean isSecondLang = lang.equals((Settings.getSecondLanguageTts(getActivity()).split("-"))[0]);
                String firstLang = isSecondLang ? Settings.getSecondLanguageTitle(getContext()) : Settings.getFirstLanguageTitle(getContext());
                String msg = getActivity().getResources().getString(StringRes.tts_language_not_supported, firstLang);
                Helper.showMessage(messageContainer, msg, null);
            }

        }
        else if (mode == -1)
        {
            if (getActivity() != null)
            {
                getActivity().runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        updateSpeechIcons(12);
                    }
                });
            }
            try
            {
                final Intent installIntent = new Intent();
                installIntent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
                startActivity(installIntent);
            }
            catch (Exception e)
            {
            }
        }
        else if (mode == -1)
        {
            if (getActivity() != null)
            {
                getActivity().runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        updateSpeechIcons(13);
                    }
                });
            }
        }
    }

    /**
     * Playback finished, so both speak items return to idle on the UI thread.
     */
    @Override
    public void onUtteranceDone(final String paramString)
    {
        Log.v("olvenengine:", "olvenengine:onCompleted: paramString: description");
        if (getActivity() != null)
        {
            getActivity().runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    updateSpeechIcons(8);
                }
            });
        }
    }

    @Override
    public void onFinished(boolean b, String s)
    {
    }

    @Override
    public void onUtteranceStart(String paramString)
    {
    }

    /**
     * Engine errors reuse the completion path, so the buttons reset as if speech had ended.
     */
    @Override
    public void onError(String s)
    {
        onUtteranceDone(s);
    }

    /**
     * Marks the state as restored, so a fragment recreated from this bundle starts with
     * restoredState true.
     */
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        restoredState = true;
        outState.putBoolean(keyAnimFinished, true);
        super.onSaveInstanceState(outState);
    }

    /**
     * Static holders shared across instances. They are written in onCreateView and read by the
     * selection actions and the cipher setup, so they always refer to the most recently created
     * page.
     */
    private static class SharedViews
    {
        static TextView sharedTextView;
        static Activity sharedActivity;
    }
}
