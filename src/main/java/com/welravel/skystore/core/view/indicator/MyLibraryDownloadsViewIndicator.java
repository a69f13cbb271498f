/*
 * Drives the library's downloads screen. It finds its views under a root layout, feeds DrmDownload
 * lists to an expandable list adapter, and switches between the list, an empty state and a
 * progress view. Edit mode is held by the adapter, and the edit/cancel and archive labels and a
 * horizontal slide of the list follow it. Clicks and row taps go to the OnMyLibraryEventListener
 * given to initialize. initialize must run before any other method, because it sets every view
 * field and the adapter. A row tap first scrolls the row into place through ListPositionAdjuster,
 * whose callback then asks the listener for a context menu.
 */
package com.welravel.skystore.core.view.indicator;

import android.animation.ObjectAnimator;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.welravel.skystore.core.R;
import com.welravel.skystore.core.controller.listener.OnMyLibraryEventListener;
import com.welravel.skystore.core.controller.listener.OnScrollFinishedListener;
import com.welravel.skystore.core.model.vo.client.DrmDownload;
import com.welravel.skystore.core.model.vo.client.enumeration.MyLibraryTab;
import com.welravel.skystore.core.util.time.TimeFormatter;
import com.welravel.skystore.core.view.Toaster;
import com.welravel.skystore.core.view.adapter.MyLibraryDownloadsAdapter;
import com.welravel.skystore.core.view.widget.ListPositionAdjuster;

import java.util.Collections;
import java.util.List;

import java8.util.Optional;

public class MyLibraryDownloadsViewIndicator implements MyLibraryIndicator, View.OnClickListener, AdapterView.OnItemClickListener, OnScrollFinishedListener, OnItemSelectedListener {
	
	private ExpandableListView downloadsListView;
	private TextView emptyText;
	private View emptyPackshot;
	private View emptyView;
	private View progress;

	private TextView editCancelDownloads;
	private TextView archiveSelected;

	private ViewGroup editDownloadsContainer;

    private MyLibraryDownloadsAdapter adapter;
    private OnMyLibraryEventListener myLibraryEventListener;

    private final TimeFormatter timeFormatter;

    /**
     * Scrolls a tapped row into view and then calls back onScrollToViewFinished on this object,
     * which is passed as the callback.
     */
    private final ListPositionAdjuster listPositionAdjuster;
    private final Resources resources;

	public MyLibraryDownloadsViewIndicator(final Resources resources, final ListPositionAdjuster listPositionAdjuster, final TimeFormatter timeFormatter) {
        this.resources = resources;
        this.listPositionAdjuster = listPositionAdjuster;
        this.timeFormatter = timeFormatter;
	}

	@Override
	public void initialize(final View rootLayout, final OnMyLibraryEventListener myLibraryEventListener) {
        this.myLibraryEventListener = myLibraryEventListener;
		// Views must be bound first, because initializeView hands downloadsListView to the
		// adapter. The progress view stays visible until setData hides it.
		initViews(rootLayout);
		// Passing this makes the adapter route its row clicks (play, progress, title, packshot)
		// into onClick below.
		initializeView(this);
        emptyPackshot.setOnClickListener(this);
        showProgress();
	}

	private void initViews(final View rootLayout) {
		downloadsListView = (ExpandableListView) rootLayout.findViewById(R.id.lv_downloads);
		emptyText = (TextView) rootLayout.findViewById(R.id.txt_empty);
		emptyPackshot = rootLayout.findViewById(R.id.empty_packshot);

		editCancelDownloads = (TextView) rootLayout.findViewById(R.id.txt_edit_cancel_downloads);
		// Both edit labels start INVISIBLE, keeping their layout space. setData shows the edit
		// label once rows exist.
		editCancelDownloads.setVisibility(View.INVISIBLE);
		editCancelDownloads.setOnClickListener(this);
		archiveSelected = (TextView) rootLayout.findViewById(R.id.txt_archive_selected);
		archiveSelected.setVisibility(View.INVISIBLE);
		archiveSelected.setOnClickListener(this);
		editDownloadsContainer = (ViewGroup) rootLayout.findViewById(R.id.edit_downloads_container);

        progress = rootLayout.findViewById(R.id.progress_my_library);
        emptyView = rootLayout.findViewById(R.id.swipe_refresh_empty_layout);
	}

	private void initializeView(final View.OnClickListener listener) {
		downloadsListView.setOnItemClickListener(this);
		// Starting with an empty list gives getItem, isInEditMode and the other adapter calls a
		// list to work on before the first setData.
		adapter = new MyLibraryDownloadsAdapter(downloadsListView, Collections.<DrmDownload> emptyList(), listener, this, timeFormatter);
		downloadsListView.setAdapter(adapter);
	}

    @Override
    public void showProgress() {
        progress.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the progress view. An empty list shows the empty view, with text chosen by
     * hasExpiredItems. A non-empty list shows the list and the edit label. The adapter is then
     * updated, and updateEditDownloadsViews syncs the edit controls to the new row count.
     */
    @Override public void setData(final List<DrmDownload> data, final boolean hasExpiredItems) {
        progress.setVisibility(View.GONE);
        final MyLibraryTab tab = MyLibraryTab.DOWNLOADS;
        if (data.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
            downloadsListView.setVisibility(View.GONE);
            emptyPackshot.setVisibility(View.INVISIBLE);

            if (hasExpiredItems) {
                emptyText.setText(tab.getEmptyWithExpiredItemsText());
            } else {
                emptyText.setText(tab.getEmptyTextId());
            }
        } else {
            emptyView.setVisibility(View.GONE);
            downloadsListView.setVisibility(View.VISIBLE);
            // Visibility is only set when not editing. In edit mode, updateEditDownloadsViews
            // below sets the labels from the adapter's state.
            if (!isInEditMode()) {
                editCancelDownloads.setVisibility(View.VISIBLE);
            }
        }
        adapter.setData(data);
        // Runs after adapter.setData. For a count of 0 it first leaves edit mode, so the labels it
        // sets then match the adapter.
        updateEditDownloadsViews(data.size());
    }

	@Override
	public void notifyDataSetChanged() {
		adapter.notifyDataSetChanged();
	}

    /**
     * errorMessage is not used. The toast always shows the selectSomethingFirst string.
     */
    @Override public void showGeneralError(final String errorMessage, final Toaster toaster) {
        toaster.toastMessage(R.string.selectSomethingFirst);
    }

    @Override
	public List<String> getCheckedItemsIds() {
		return adapter.getCheckedItemIds();
	}
	
	@Override
	public boolean setEditMode(final boolean editModeOn) {
		boolean isEditToggled = false;

		if (!editModeOn && isInEditMode()) {
			editCancelDownloads.setText(R.string.editDownloads);
			archiveSelected.setText(R.string.archiveSelected);
			archiveSelected.setVisibility(View.INVISIBLE);
			isEditToggled = true;
			onEditModeSelected(false);
		} else if (editModeOn && !isInEditMode()) {
			editCancelDownloads.setText(R.string.cancel);
			archiveSelected.setVisibility(View.VISIBLE);
			isEditToggled = true;
			onEditModeSelected(true);
		}
		
		return isEditToggled;
	}
	
	/**
	 * Sets the adapter's flag first, so the redraw below renders rows in the new mode. Entering
	 * edit mode slides the list's x to 0, and leaving slides it to the edit_download_item_offset
	 * dimension. Both use the same duration resource.
	 */
	private void onEditModeSelected(final boolean isEditModeOn) {
		adapter.setIsInEditMode(isEditModeOn);
		
	    if (isEditModeOn) {
	    	ObjectAnimator
	    		.ofFloat(downloadsListView, "x", 0f)
	    		.setDuration(resources.getInteger(R.integer.my_library_edit_animation_duration))
	    		.start();
	    } else {
	    	float offSet = resources.getDimensionPixelSize(R.dimen.edit_download_item_offset);
	    	ObjectAnimator
	    		.ofFloat(downloadsListView, "x", offSet)
	    		.setDuration(resources.getInteger(R.integer.my_library_edit_animation_duration))
	    		.start();
	    }
	    
	    // Checked items are cleared on every toggle, so a selection never carries over into the
	    // next edit session.
	    adapter.clearCheckedItems();
	    adapter.notifyDataSetChanged();
	}

	@Override
	public boolean isInEditMode() {
		return adapter.isInEditMode();
	}

	@Override
	public void onClick(final View v) {
        // Row actions read a DrmDownload from the clicked view's tag and are ignored while
        // editing. The edit label and the archive label work in both modes.
        final int id = v.getId();
		if (id == R.id.txt_edit_cancel_downloads) {
			setEditMode(!isInEditMode());
		} else if (id == R.id.txt_archive_selected) {
            myLibraryEventListener.onDeleteRequested();
		} else if (id == R.id.play_container && !isInEditMode()) {
			final DrmDownload download = (DrmDownload) v.getTag();
            myLibraryEventListener.play(download);
		} else if (id == R.id.txt_download_progress && !isInEditMode()) {
			final DrmDownload download = (DrmDownload) v.getTag();
            myLibraryEventListener.onContextMenuRequested(download, v);
		} else if ((id == R.id.txt_episode_title || id == View.NO_ID) && !isInEditMode()) {
			// A row's packshot sends a view with no id that carries its download.
			final DrmDownload download = (DrmDownload) v.getTag();
            myLibraryEventListener.pdp(download);
		}
	}

    @Override
	public void onItemClick(final AdapterView<?> adapterView, final View view, final int position, final long id) {
		// In edit mode a tap only redraws the rows. Outside it, a null item at the position goes
		// to onDiscoverMoreClicked, and any other item scrolls into view before the context menu
		// is requested.
		if (adapter.isInEditMode()) {
			adapter.notifyDataSetChanged();
		} else if (adapter.getItem(position) == null) {
            myLibraryEventListener.onDiscoverMoreClicked();
		} else {
            listPositionAdjuster.scrollToView(downloadsListView, view, position, this);
		}
	}

    @Override
    public void onScrollToViewFinished(final View view, final int position) {
        // Runs after ListPositionAdjuster finishes a scroll and uses the position it reports to
        // fetch the download from the adapter.
        myLibraryEventListener.onContextMenuRequested(adapter.getItem(position), view);
    }

	@Override
	public void showContextMenu(final String assetId) {
        // Scans from position 0 until getItem returns null or an entitlement asset id matches. For
        // example, a match at the third row stops with position 2. With no match, item ends null
        // and nothing happens.
        int position = 0;
		DrmDownload item;
        while ((item = adapter.getItem(position)) != null) {
            if (item.getEntitlement().getAssetId().equals(assetId)) {
                break;
            }
            position++;
        }
        if (item != null) {
            // Only children currently laid out are searched, so this can be null when the row is
            // off screen. It is still passed on with the position.
            final View downloadsViewAtPosition = getChildWithId(assetId);
            listPositionAdjuster.scrollToView(downloadsListView, downloadsViewAtPosition, position, this);
        }
	}

    /**
     * Checks only the visible child views and returns the first whose String tag equals assetId,
     * or null. A child with no tag is skipped through the empty Optional.
     */
    private View getChildWithId(final String assetId) {
        View result = null;
        for (int i = 0; i < downloadsListView.getChildCount(); i++) {
            final View childAt = downloadsListView.getChildAt(i);
            final Optional<String> optionalAssetId = Optional.ofNullable((String) childAt.getTag());
            if (optionalAssetId.isPresent() && optionalAssetId.get().equals(assetId)) {
                result = childAt;
                break;
            }
        }
        return result;
    }

	@Override
	public void onConfigurationChanged(final Configuration newConfig) {
		// Re-setting the adapter rebuilds the rows for the new configuration, and the first
		// visible position is restored afterwards so the list does not jump back to the top.
		final int startIndex = downloadsListView.getFirstVisiblePosition();
		downloadsListView.setAdapter(adapter);

		downloadsListView.setSelection(startIndex);
	}

	@Override
	public void collapseList() {
		for (int i = 0; i < adapter.getGroupCount(); i++) {
			downloadsListView.collapseGroup(i);
		}
	}

	/**
	 * A count of 0 forces edit mode off, which clears the checked items, and hides the edit
	 * container. The labels are then set from the adapter's mode, including the state setEditMode
	 * already produced.
	 */
	private void updateEditDownloadsViews(final int count) {
		if (count == 0) {
            setEditMode(false);
			editDownloadsContainer.setVisibility(View.GONE);
		} else {
			editDownloadsContainer.setVisibility(View.VISIBLE);
		}

		if (isInEditMode()) {
			archiveSelected.setVisibility(View.VISIBLE);
			editCancelDownloads.setText(R.string.cancel);
		} else {
			archiveSelected.setVisibility(View.INVISIBLE);
			archiveSelected.setText(R.string.archiveSelected);
			editCancelDownloads.setText(R.string.editDownloads);
		}
	}

	@Override
	public void setItemSelectedCount(final int count) {
		// A positive count uses the formatted archiveSelectedCount string; for example, 3 gives
		// that string filled with 3. Zero or a negative count falls back to the plain
		// archiveSelected label.
		if (count > 0) {
			archiveSelected.setText(resources.getString(R.string.archiveSelectedCount, count));
		} else {
			archiveSelected.setText(R.string.archiveSelected);
		}
	}
}
