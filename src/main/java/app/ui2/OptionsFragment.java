/*
 * Defines the options tab: a fragment with a fixed tab id, a localized title, an inflated options
 * layout and an options menu whose item handling is left to the base fragment.
 */
package app.ui2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import app.backup.BookmarkFragment;

import app.res.LayoutRes;
import app.res.MenuIds;
import app.res.StringIds;

public class OptionsFragment extends BookmarkFragment {

  public OptionsFragment() {}

  public static void reset() {}

  @Override
  public int getTabId() {
    return 9;
  }

  @Override
  public String getTitle() {
    return getString(StringIds.optionsTitle);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // If the base class already reports the fragment as active, setup stops here and the options
    // menu is not enabled again.
    if (isActive()) {
      return;
    }
    setActive(true);
    setHasOptionsMenu(true);
  }

  @Override
  public View onCreateView(
      LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // attachToRoot is false because the fragment manager adds the returned view to the container
    // itself.
    return inflater.inflate(LayoutRes.layoutOptions, container, false);
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    // The options items are inflated before the base class handles the menu.
    inflater.inflate(MenuIds.menuOptions, menu);
    super.onCreateOptionsMenu(menu, inflater);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {

    return super.onOptionsItemSelected(item);
  }
}
