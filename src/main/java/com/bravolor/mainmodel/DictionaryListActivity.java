/*
 * Hosts the dictionary list screen. It applies the day or night theme, makes the toolbar the
 * action bar and puts a DictionaryListFragment into its container.
 */
package com.bravolor.mainmodel;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.res.IdRes;
import app.res.LayoutRes;
import com.bravolor.mainmodel.helper.Settings;
import dictionary.ui.DictionaryListFragment;

/**
 * The dictionary catalogue screen (Single app type): a toolbar above the container of the catalogue list.
 */
public class DictionaryListActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so that the views created afterwards use it.
        Settings.applyTheme(Settings.isNightMode(getApplicationContext()), this);
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activityDictionaryList);
        Toolbar toolbar = findViewById(IdRes.toolbar);
        setSupportActionBar(toolbar);
        // On recreation the fragment manager restores the existing fragment, so adding another one
        // here would stack two lists.
        if (savedInstanceState == null)
            getSupportFragmentManager().beginTransaction()
                    .add(IdRes.dictionaryListContainer, new DictionaryListFragment()).commit();
    }
}
