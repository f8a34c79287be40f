/*
 * Shows the full body of one dictionary item. onCreateView reads the item id from the arguments,
 * loadItem fetches and decodes the body, and the result is rendered as HTML; the previous and next
 * buttons are routed to onClick.
 */
package app.ui;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.backup.DictionaryItem;
import cipher.TextCipher;
import app.res.IdRes;
import app.res.LayoutRes;

import com.bravolor.mainmodel.helper.DictionaryDatabase;
import com.bravolor.mainmodel.helper.Helper;
import com.bravolor.mainmodel.helper.Settings;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class ExplanationFragment extends Fragment implements View.OnClickListener {

    /**
     * Defaults to 1, which is also the fallback when the arguments lack an id.
     */
    int itemId = 1;

    private DictionaryDatabase repository;
    private DictionaryItem item;

    TextView contentText;
    View prevButton;
    View nextButton;

    /**
     * Fetches the body by id and fills item.text. The bytes are decompressed when the compressor
     * setting is on, whatever the pinned or hidden flags are; otherwise they are read in the
     * platform default charset. A decompression failure is logged to Crashlytics, and an empty
     * string then goes into transform.
     */
    private void loadItem() {
        repository = DictionaryDatabase.getInstance(getContext(), null);
        item = repository.getItemBody(itemId);
        if (item != null) {
            String itemText = "";
            if (Settings.isCompressorSupported(getActivity())) {
                try {
                    itemText = Helper.decompress(item.rawData);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(ex);
                }
            } else {
                itemText = new String(item.rawData);
            }
            // the bodies are encoded with the word's title, as the database reads them
            item.text = new TextCipher(getContext()).transform(item.name, itemText);
        }
    }

    public static ExplanationFragment newInstance(int itemId) {
        ExplanationFragment fragment = new ExplanationFragment();
        Bundle args = new Bundle();
        args.putInt("id", itemId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The layout is inflated without a parent, so this call does not apply the XML root's
        // layout params.
        View rootView = inflater.inflate(LayoutRes.fragmentExplanation, null);

        LinearLayout layout = (LinearLayout) rootView;
        // With clipping turned off, child views can draw outside this layout's bounds.
        layout.setClipChildren(false);
        layout.setClipToPadding(false);

        contentText = rootView.findViewById(IdRes.contentText);
        prevButton = rootView.findViewById(IdRes.prevButton);
        nextButton = rootView.findViewById(IdRes.nextButton);
        prevButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        // The id must be read before loadItem, which uses it; without arguments the default of 1
        // stays.
        if (getArguments() != null) {
            itemId = getArguments().getInt("id", 1);
        }

        loadItem();

        // If no item is found, the text view keeps whatever text the layout gives it.
        if (item != null) {
            contentText.setText(Html.fromHtml(item.text));
        }

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ViewGroup layout = (ViewGroup) view;
        layout.setClipChildren(false);
        layout.setClipToPadding(false);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == prevButton.getId()) {
            // prev

        } else if (view.getId() == nextButton.getId()) {
            // next
        }
    }
}
