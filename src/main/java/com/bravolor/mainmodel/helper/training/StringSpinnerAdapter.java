/*
 * Shows a list of strings in a spinner, one row per position with the string in its text view. The
 * list is held by reference, so changes to it appear after a refresh.
 */
package com.bravolor.mainmodel.helper.training;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import app.res.IdRes;
import app.res.LayoutRes;

// Was a nested class of TrainingSetupDialog; AlarmDialogFragment uses it too.
public class StringSpinnerAdapter extends BaseAdapter {
    Context context;
    List<String> items;
    LayoutInflater inflater;

    public StringSpinnerAdapter(Context context, List<String> items) {
        this.context = context;
        this.items = items;
        this.inflater = (LayoutInflater.from(context));
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0, so ids cannot tell items apart; go by position instead.
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // The passed view is never reused; each call inflates a fresh row without a parent.
        view = inflater.inflate(LayoutRes.item_dictionary_spinner, null);
        TextView name = view.findViewById(IdRes.spinner_item_text);
        name.setText(items.get(i));
        return view;
    }
}
