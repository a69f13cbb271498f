package com.welravel.skystore.core.view.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

/**
 * The search plate of the action bar: a query field with a progress wheel while suggestions load.
 * Typing reports the keyed query and the change; the keyboard's search key submits; tapping the
 * field selects the keyed query again; the back key dismisses the suggestions.
 */
public class SkySearchView extends LinearLayout {

    public interface OnQueryTextListener {
        boolean onQueryTextSetKeyedQuery(String query);

        boolean onQueryTextChange(String newText);

        boolean onQueryTextSelected();

        void onNewQuery(String query);

        boolean onQueryTextSubmit(String query);
    }

    public interface OnSuggestionListener {
        boolean onDismissSuggestions();
    }

    private final EditText queryText;
    private final ProgressBar progress;
    private OnQueryTextListener onQueryTextListener;
    private OnSuggestionListener onSuggestionListener;
    /** Set while the text is changed by code, so that no keyed query is reported. */
    private boolean settingQuery;

    public SkySearchView(Context context) {
        this(context, null);
    }

    public SkySearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        queryText = new EditText(context);
        queryText.setSingleLine(true);
        queryText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        addView(queryText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        progress = new ProgressBar(context);
        progress.setVisibility(GONE);
        addView(progress, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        queryText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (onQueryTextListener == null) return;
                if (!settingQuery) onQueryTextListener.onQueryTextSetKeyedQuery(s.toString());
                onQueryTextListener.onQueryTextChange(s.toString());
            }
        });
        queryText.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH && onQueryTextListener != null) {
                String query = queryText.getText().toString();
                onQueryTextListener.onNewQuery(query);
                // A search started from the browse screen resets the action bar, which clears the listener.
                return onQueryTextListener == null || onQueryTextListener.onQueryTextSubmit(query);
            }
            return false;
        });
        queryText.setOnClickListener(v -> {
            if (onQueryTextListener != null) onQueryTextListener.onQueryTextSelected();
        });
        queryText.setOnKeyListener((v, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && onSuggestionListener != null) {
                return onSuggestionListener.onDismissSuggestions();
            }
            return false;
        });
    }

    public void setOnQueryTextListener(OnQueryTextListener listener) {
        onQueryTextListener = listener;
    }

    public void setOnSuggestionListener(OnSuggestionListener listener) {
        onSuggestionListener = listener;
    }

    public void setOnQueryTextFocusChangeListener(View.OnFocusChangeListener listener) {
        queryText.setOnFocusChangeListener(listener);
    }

    /**
     * Shows the query; with submit the listener also gets it as a submitted query.
     */
    public void setQuery(CharSequence query, boolean submit) {
        settingQuery = true;
        try {
            queryText.setText(query);
            if (query != null) queryText.setSelection(query.length());
        } finally {
            settingQuery = false;
        }
        if (submit && onQueryTextListener != null && query != null) {
            onQueryTextListener.onQueryTextSubmit(query.toString());
        }
    }

    public void setQueryHint(CharSequence hint) {
        queryText.setHint(hint);
    }

    /**
     * Opens the field; with requestFocus it takes the focus for typing.
     */
    public void expandSearchView(boolean requestFocus) {
        setVisibility(VISIBLE);
        queryText.setVisibility(VISIBLE);
        if (requestFocus) queryText.requestFocus();
    }

    /**
     * Empties and closes the field and hides the progress.
     */
    public void collapseSearchView() {
        setQuery("", false);
        queryText.clearFocus();
        queryText.setVisibility(GONE);
        hideProgress();
    }

    public void showProgress() {
        progress.setVisibility(VISIBLE);
    }

    public void hideProgress() {
        progress.setVisibility(GONE);
    }
}
