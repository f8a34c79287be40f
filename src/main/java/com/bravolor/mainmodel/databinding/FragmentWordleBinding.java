/*
 * Finds the word game screen's views by id once, at inflation, and keeps them in final fields.
 * Header collects the controls inside the header include, and Loading wraps the root of the
 * loading include. The outer class also holds the board and keyboard containers and the root
 * FrameLayout.
 */
package com.bravolor.mainmodel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravolor.mainmodel.R;

// View binding of layout fragment_wordle (with its includes wordle_header and wordle_loading), written by hand.
public final class FragmentWordleBinding {

    public static final class Header {
        public final View root;
        public final View help;
        public final View difficulty;
        public final View language;
        public final TextView title;
        public final TextView timer;

        /**
         * Ids are searched only under the include's root, so a view with the same id elsewhere on
         * the screen is not picked up.
         */
        Header(View root) {
            this.root = root;
            help = root.findViewById(R.id.help);
            difficulty = root.findViewById(R.id.difficulty);
            language = root.findViewById(R.id.language);
            title = root.findViewById(R.id.title);
            timer = root.findViewById(R.id.timer);
        }
    }

    public static final class Loading {
        public final View root;

        Loading(View root) {
            this.root = root;
        }
    }

    private final FrameLayout rootView;
    public final Header header;
    public final Loading loading;
    public final FrameLayout container;
    public final FrameLayout boardContainer;
    public final LinearLayout keyboardContainer;

    private FragmentWordleBinding(FrameLayout rootView) {
        this.rootView = rootView;
        // Both include ids must exist in the layout: a null root would make Header's lookups
        // throw.
        header = new Header(rootView.findViewById(R.id.header));
        loading = new Loading(rootView.findViewById(R.id.loading));
        container = rootView.findViewById(R.id.container);
        boardContainer = rootView.findViewById(R.id.boardContainer);
        keyboardContainer = rootView.findViewById(R.id.keyboardContainer);
    }

    public FrameLayout getRoot() {
        return rootView;
    }

    public static FragmentWordleBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The view is always inflated detached and added afterwards, so inflate returns the
        // FrameLayout itself rather than the parent, which the cast below needs.
        View root = inflater.inflate(R.layout.fragment_wordle, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return new FragmentWordleBinding((FrameLayout) root);
    }
}
