/*
 * Shows the apps held by a shared AppStore in a RecyclerView and lets the user narrow the list to
 * one language. loadAppData pulls the app list and app data from the store. buildLanguageOptions
 * groups the apps' locales into per-language counts. filterApps then refills filteredApps, which
 * is the same list the adapter renders. A tap on an app opens its URL, launches it if it is
 * installed, or opens its store listing. A successful load from the store reruns that load, group
 * and filter sequence, and other outcomes may show a short toast.
 */
package app.ui2;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import analytics.Analytics;
import app.backup.AppListAdapter;
import app.backup.BookmarkFragment;
import app.res.IdRes;
import app.res.LayoutRes;
import app.res.MenuIds;
import app.res.StringIds;
import app.store.AppStore;

import com.bravolor.mainmodel.helper.Helper;
import com.bravolor.mainmodel.helper.Settings;
import com.bravolor.mainmodel.helper.admanagment.AppData;
import com.bravolor.mainmodel.helper.admanagment.AppLanguage;
import com.bravolor.mainmodel.helper.admanagment.AppObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class AppListFragment extends BookmarkFragment implements AppListAdapter.OnAppClickListener, View.OnClickListener
{
	private AppStore appStore;
	private LinearLayout emptyView;
	private RecyclerView recyclerView;
	private AppListAdapter adapter;
	private AppData appData;
	private List<AppObject> allApps;
	/**
	 * This is the same list instance handed to the adapter in onCreate, so it is only cleared and
	 * refilled. Assigning a new list here would leave the adapter showing the old one.
	 */
	private List<AppObject> filteredApps;
	/**
	 * Holds one entry per distinct language code, sorted by display name. Entry i is shown as
	 * dialog row i + 1.
	 */
	private List<LanguageOption> languageOptions;
	/**
	 * Holds the selected dialog row: 0 means all languages, and n means languageOptions.get(n -
	 * 1).
	 */
	private int selectedLanguageIndex = 0;
	private TextView title;

	/**
	 * An app matches when the language code of either its locale1 or its locale2 equals the
	 * selected code. Because of the else-if, an app matching through both locales is still added
	 * once. For example, row 2 gives index 1, which selects the second option. An index of -1 or
	 * one past the end falls through to showing every app.
	 */
	private void filterApps()
	{
		// entry 0 of the language dialog stands for all languages
		int index = selectedLanguageIndex - 1;
		filteredApps.clear();
		if(index > -1 && languageOptions != null && index < languageOptions.size())
		{
			LanguageOption selectedLang = languageOptions.get(index);
			for(AppObject app : allApps)
			{
				// Both sides are lowercased with Locale.ENGLISH, so case differences never block a
				// match and the device locale's casing rules play no part.
				if(app.language != null && app.language.locale1 != null && !app.language.locale1.isEmpty()
						&& app.language.getLanguageCode(app.language.locale1).toLowerCase(Locale.ENGLISH).equals(
						selectedLang.languageCode.toLowerCase(Locale.ENGLISH)))
				{
					filteredApps.add(app);
				}
				else if(app.language != null && app.language.locale2 != null && !app.language.locale2.isEmpty()
						&& app.language.getLanguageCode(app.language.locale2).toLowerCase(Locale.ENGLISH).equals(
						selectedLang.languageCode.toLowerCase(Locale.ENGLISH)))
				{
					filteredApps.add(app);
				}
			}
		}
		else if(allApps != null)
		{
			filteredApps.addAll(allApps);
		}
		// The adapter is still null during the first call from onCreate, because it is created
		// after filtering.
		if(adapter != null)
		{
			adapter.notifyDataSetChanged();
		}
		updateTitle();
	}

	private void loadAppData()
	{
		appData = appStore.getAppData();
		allApps = appStore.getApps();
	}

	/**
	 * Options compare equal by language code only, so "en-US" and "en-GB" collapse into one entry
	 * that keeps the country code of the first locale seen. Every non-empty locale adds to a
	 * count, so apps [en-US] and [en-GB, de-DE] yield en with 2 and de with 1. An app whose two
	 * locales share a language is counted twice.
	 */
	private void buildLanguageOptions()
	{
		languageOptions = new ArrayList<>();
		for(AppObject app : allApps)
		{
			if(app.language == null)
			{
				continue;
			}
			String lang1 = app.language.locale1;
			String lang2 = app.language.locale2;
			if(lang1 != null && !lang1.isEmpty())
			{
				// The new option serves only as an equality key, and contains and indexOf each
				// scan the list linearly.
				if(languageOptions.contains(new LanguageOption(lang1)))
				{
					languageOptions.get(languageOptions.indexOf(new LanguageOption(lang1))).count++;
				}
				else
				{
					languageOptions.add(new LanguageOption(lang1));
				}
			}
			if(lang2 != null && !lang2.isEmpty())
			{
				if(languageOptions.contains(new LanguageOption(lang2)))
				{
					languageOptions.get(languageOptions.indexOf(new LanguageOption(lang2))).count++;
				}
				else
				{
					languageOptions.add(new LanguageOption(lang2));
				}
			}
		}
		// Display names come from getDisplayLanguage(), which uses the device's default locale, so
		// both the order and the labels follow the UI language.
		Collections.sort(languageOptions, new Comparator<LanguageOption>()
		{
			@Override
			public int compare(final LanguageOption object1, final LanguageOption object2)
			{
				return object1.displayName.compareToIgnoreCase(object2.displayName);
			}
		});
	}

	/**
	 * Returns without showing anything when the fragment has no context, for example once it is
	 * detached.
	 */
	private void showLanguageDialog()
	{
		if(getContext() == null)
		{
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		builder.setTitle(StringIds.selectLanguage);
		List<String> options = new ArrayList<>();
		// Row 0 shows the total app count. Each later row shows the label from
		// Helper.getLocaleLabel, the language name and that language's count, in the order of
		// languageOptions.
		options.add(getString(StringIds.allLanguages) + " (" + allApps.size() + ")");
		for(LanguageOption lang : languageOptions)
		{
			options.add(
					Helper.getLocaleLabel(new Locale(lang.languageCode, lang.countryCode))
							+ " " + lang.displayName + " (" + lang.count + ")");
		}
		builder.setSingleChoiceItems(
				options.toArray(new String[0]),
				selectedLanguageIndex,
				new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						// The tapped row becomes the selection before refiltering. Any exception
						// thrown while dismissing the dialog is swallowed.
						selectedLanguageIndex = which;
						filterApps();
						updateTitle();
						updateEmptyView(filteredApps.size());
						try
						{
							dialog.dismiss();
						}
						catch(Exception exc)
						{
						}
					}
				});

		AlertDialog dialog = builder.create();
		dialog.show();
	}

	private void showRefreshMessage()
	{
		// A new refresh starts only when the store reports none running. Either way the user gets
		// a toast.
		if(!appStore.refreshing)
		{
			Toast.makeText(getActivity(), StringIds.refreshStarted, Toast.LENGTH_SHORT).show();
			appStore.refresh(true);
		}
		else
		{
			Toast.makeText(getActivity(), StringIds.refreshInProgress, Toast.LENGTH_SHORT).show();
		}
	}

	private void updateTitle()
	{
		// The title view is null until onCreateView has run.
		if(title == null)
		{
			return;
		}
		int index = selectedLanguageIndex - 1;
		if(index > -1 && languageOptions != null && index < languageOptions.size())
		{
			LanguageOption selectedLang = languageOptions.get(index);
			title.setText(Helper.getLocaleLabel(new Locale(selectedLang.languageCode, selectedLang.countryCode))
					+ " " + new Locale(selectedLang.languageCode).getDisplayLanguage() + " (" + selectedLang.count + ")");
		}
		else
		{
			// In this branch filteredApps holds every app, so the count equals the size of
			// allApps.
			title.setText(getString(StringIds.allLanguages) + " (" + filteredApps.size() + ")");
		}
	}

	private void updateEmptyView(int itemCount)
	{
		if(emptyView == null)
		{
			return;
		}
		// INVISIBLE keeps the empty view's layout space, whereas GONE would release it.
		emptyView.setVisibility(itemCount > 0 ? View.INVISIBLE : View.VISIBLE);
	}

	@Override
	public void onAppClick(AppObject appObject)
	{
		if(appObject != null && getActivity() != null)
		{
			// A non-empty URL takes priority over the package id and is opened with a plain view
			// intent.
			if(appObject.url != null && !appObject.url.isEmpty())
			{
				Analytics.logEvent(Analytics.AnalyticsScreen.PAGE_APPS, appObject.url, getContext());
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(appObject.url));
				startActivity(i);
				return;
			}
			else
			{
				String appId = appObject.packageId;
				String appUrl1 = "market://details?id=" + appId;
				String appUrl2 = "https://play.google.com/store/apps/details?id=" + appId;
				PackageManager packageManager = getActivity().getPackageManager();
				Intent launchIntent = packageManager.getLaunchIntentForPackage(appObject.packageId);
				Intent i;
				// getLaunchIntentForPackage returns non-null only when the package is installed
				// and has a launcher entry, so the app is started directly.
				if(launchIntent != null)
				{
					Analytics.logEvent(Analytics.AnalyticsScreen.PAGE_APPS, appObject.packageId, getContext());
					launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
					getActivity().startActivity(launchIntent);
				}
				else
				{
					// The market: scheme is tried first. If no activity handles it, the store's
					// web page for the same id is opened instead.
					try
					{
						i = new Intent(Intent.ACTION_VIEW);
						i.setData(Uri.parse(appUrl1));
						startActivity(i);
					}
					catch(ActivityNotFoundException aenf)
					{
						i = new Intent(Intent.ACTION_VIEW);
						i.setData(Uri.parse(appUrl2));
						startActivity(i);
					}
					// The event is logged only after one of the two store intents was started
					// without an exception.
					Analytics.logEvent(Analytics.AnalyticsScreen.PAGE_APPS, appObject.packageId, getContext());
				}
			}
		}
	}

	@Override
	public void onAppsLoaded(final int itemsChangedCount, AppStore.ItemChangeListener listener)
	{
		// Returns early when the fragment has no activity, since the message strings below need
		// its resources.
		if(getActivity() == null || getActivity().getResources() == null)
		{
			return;
		}
		final String text;
		if(listener.status == AppStore.LoadStatus.NO_INTERNET)
		{
			text = getActivity().getResources().getString(StringIds.noInternet);
		}
		else if(listener.status == AppStore.LoadStatus.NO_NEW_APPS)
		{
			text = getActivity().getResources().getString(StringIds.noNewApps);
		}
		else if(listener.status == AppStore.LoadStatus.ERROR)
		{
			text = getActivity().getResources().getString(StringIds.errorOccurred);
		}
		else if(listener.status == AppStore.LoadStatus.SUCCESS)
		{
			// Order matters here: the options are rebuilt from the fresh app list, and filtering
			// reads those options.
			loadAppData();
			buildLanguageOptions();
			filterApps();
			updateTitle();
			updateEmptyView(filteredApps.size());
			text = null;
		}
		else
		{
			text = null;
		}
		// A message is shown only if the host is loading and either this tab's id matches the
		// host's current menu or the user started the load. The toast is posted with
		// runOnUiThread.
		if(text != null && host != null && host.isLoading() && (host.getMenuResId() == getTabId() || listener.userInitiated) && getActivity() != null)
		{
			getActivity().runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	/**
	 * Only the adapter is told to redraw, and allApps and filteredApps are left as they are.
	 */
	@Override
	public void onAllItemsRemoved()
	{
		if(adapter != null)
		{
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View view)
	{
		if(view.getId() == IdRes.submitIdeaButton)
		{
			Helper.submitIdea(getContext());
			Analytics.logEvent(Analytics.AnalyticsScreen.PAGE_APPS, Analytics.AnalyticsAction.SUBMIT_IDEA,
					getContext());
		}
		else if(view.getId() == IdRes.languageFilterButton)
		{
			showLanguageDialog();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// When isActive() already reports true, setup is skipped and the existing lists and
		// adapter are kept.
		if(isActive())
		{
			return;
		}
		setActive(true);
		setHasOptionsMenu(true);
		// filteredApps must exist before filterApps runs, because that method clears it and adds
		// to it.
		filteredApps = new ArrayList<>();
		appStore = AppStore.getInstance(getActivity());
		loadAppData();
		buildLanguageOptions();
		filterApps();
		adapter = new AppListAdapter(getActivity(), filteredApps);
		adapter.setOnAppClickListener(this);
		// Both here and in onCreateView the adapter is attached if the other object already
		// exists, so whichever runs last does the wiring.
		if(recyclerView != null)
		{
			recyclerView.setAdapter(adapter);
		}
		updateEmptyView(filteredApps.size());
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		inflater.inflate(MenuIds.apps, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Inflate the layout for this fragment
		View rootView = inflater.inflate(LayoutRes.fragmentApps, container, false);
		emptyView = rootView.findViewById(IdRes.emptyView);
		recyclerView = rootView.findViewById(IdRes.recyclerView);
		title = rootView.findViewById(IdRes.languageFilterText);
		ImageView img = rootView.findViewById(IdRes.languageFilterIcon);
		// Both icons are tinted with the color that Settings supplies for the activity.
		img.setColorFilter(Settings.getIconColor(getActivity()));
		img = rootView.findViewById(IdRes.submitIdeaIcon);
		img.setColorFilter(Settings.getIconColor(getActivity()));
		rootView.findViewById(IdRes.submitIdeaButton).setOnClickListener(this);
		rootView.findViewById(IdRes.languageFilterButton).setOnClickListener(this);
		recyclerView.setHasFixedSize(true);
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
		recyclerView.setLayoutManager(linearLayoutManager);
		if(adapter != null)
		{
			recyclerView.setAdapter(adapter);
		}
		// The title is set here because the title view was still null when onCreate filtered.
		updateTitle();
		updateEmptyView(filteredApps.size());
		return rootView;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// The refresh item starts a refresh and logs it, but the item is still passed to the
		// superclass.
		if(item.getItemId() == IdRes.refreshItem)
		{
			showRefreshMessage();
			Analytics.logEvent(Analytics.AnalyticsScreen.PAGE_APPS,
					Analytics.AnalyticsAction.REFRESH, getContext());
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public int getTabId()
	{
		return 7;
	}

	@Override
	public String getTitle()
	{
		return getString(StringIds.appsTitle);
	}

	public static class LanguageOption
	{
		String localeTag;
		String languageCode;
		String countryCode;
		String displayName;
		int count;

		/**
		 * The language code is the text before the first hyphen, so "fr-CA" gives "fr" and "fr"
		 * stays "fr". The count starts at 1 because creating an option records one occurrence.
		 */
		LanguageOption(String aLocaleTag)
		{
			localeTag = aLocaleTag;
			languageCode = aLocaleTag.split("-")[0];
			countryCode = AppLanguage.getCountryCode(aLocaleTag);
			displayName = new Locale(languageCode).getDisplayLanguage();
			count = 1;
		}

		@Override
		public boolean equals(Object o)
		{
			if(this == o) return true;
			if(o == null || getClass() != o.getClass()) return false;
			LanguageOption that = (LanguageOption)o;
			return languageCode.equals(that.languageCode);
		}

		@Override
		public int hashCode()
		{
			return languageCode.hashCode();
		}
	}
}
