// Stand-in for the searchable spinner library's SearchableSpinner (not served here): a Spinner
// whose click opens a dialog with a search field over the adapter's items; picking one selects it.
package com.toptoche.searchablespinnerlibrary;

import android.app.AlertDialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Opens, on click, a dialog listing the adapter's items as strings under a search field; each text
 * change refilters rows by case-insensitive substring match on the trimmed query, while a parallel
 * list maps each shown row back to its spinner position, so tapping a row selects that item and
 * closes the dialog. A disabled spinner or missing adapter opens nothing.
 */
public class SearchableSpinner extends Spinner {
    private String title;
    private String positiveButton = "Close";

    public SearchableSpinner(Context context) {
        super(context);
    }

    public SearchableSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setPositiveButton(String text) {
        positiveButton = text;
    }

    @Override
    public boolean performClick() {
        SpinnerAdapter adapter = getAdapter();
        if (!isEnabled() || adapter == null) {
            return false;
        }
        final List<String> items = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            items.add(String.valueOf(adapter.getItem(i)));
        }
        // shown holds, for each row of the list, the item's position in the spinner
        final List<Integer> shown = new ArrayList<>();
        final ArrayAdapter<String> listAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, new ArrayList<String>());
        showMatching(items, "", shown, listAdapter);

        EditText editSearch = new EditText(getContext());
        editSearch.setHint("Search");
        editSearch.setSingleLine(true);
        editSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                showMatching(items, s.toString(), shown, listAdapter);
            }
        });
        ListView listView = new ListView(getContext());
        listView.setAdapter(listAdapter);

        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(editSearch);
        layout.addView(listView);

        final AlertDialog dialog = new AlertDialog.Builder(getContext()).setTitle(title).setView(layout)
                .setPositiveButton(positiveButton, null).show();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                setSelection(shown.get(position));
                dialog.dismiss();
            }
        });
        return true;
    }

    private static void showMatching(List<String> items, String query, List<Integer> shown, ArrayAdapter<String> listAdapter) {
        String text = query.trim().toLowerCase();
        shown.clear();
        listAdapter.clear();
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).toLowerCase().contains(text)) {
                shown.add(i);
                listAdapter.add(items.get(i));
            }
        }
    }
}
