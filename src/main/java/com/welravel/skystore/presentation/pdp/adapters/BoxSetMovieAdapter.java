/*
 * Drives a RecyclerView of the movies in a box set, showing the first three rows until a show-more
 * toggle adds the rest. initDataContent must be called before rows are bound, because binding
 * reads its details and entitlement. Each row pairs its list item with the entitlement content
 * entry at the same index, if there is one. That entry supplies the row's entitlement state and
 * any stored download. Tapping a row asks the action listener to load that movie, and the adapter
 * keeps track of a single expanded row.
 */
package com.welravel.skystore.presentation.pdp.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.welravel.skystore.core.R;
import com.welravel.skystore.core.controller.listener.OnTextFlowActionListener;
import com.welravel.skystore.core.model.EntitlementStateBuilder;
import com.welravel.skystore.core.model.checker.ConnectivityChecker;
import com.welravel.skystore.core.model.database.DownloadsRepository;
import com.welravel.skystore.core.model.download.DrmDownloadObservable;
import com.welravel.skystore.core.model.download.OnDownloadProgressListener;
import com.welravel.skystore.core.model.vo.client.DrmDownload;
import com.welravel.skystore.core.model.vo.client.EntitlementContentVO;
import com.welravel.skystore.core.model.vo.client.EntitlementStateVO;
import com.welravel.skystore.core.model.vo.client.EntitlementVO;
import com.welravel.skystore.core.model.vo.client.ProgrammeDetailsWrapperVO;
import com.welravel.skystore.core.view.Toaster;
import com.welravel.skystore.models.catalog.AssetDetailModel;
import com.welravel.skystore.presentation.pdp.listeners.OnBoxSetMovieListActionListener;
import com.welravel.skystore.presentation.pdp.views.ExpandingMovieBoxsetDetailsView;

import java.util.ArrayList;
import java.util.List;

public class BoxSetMovieAdapter extends RecyclerView.Adapter {

    private final ConnectivityChecker connectivityChecker;
    private final OnBoxSetMovieListActionListener actionListener;
    /**
     * Holds the rows currently shown. When collapsed with more than three items, this is only the
     * first three.
     */
    private List<?> data;
    private EntitlementVO entitlement;
    private final EntitlementStateBuilder entitlementStateBuilder;
    private final DownloadsRepository downloadsRepository;
    private final DrmDownloadObservable downloadObservable;
    private ProgrammeDetailsWrapperVO details;
    private OnTextFlowActionListener listener;
    private ExpandingMovieBoxsetDetailsView expandedView;
    private final Toaster toaster;
    /**
     * Is true while the full list is shown, so setData and onShowMoreClicked know which half is
     * visible.
     */
    private boolean showMore;
    /**
     * Holds a copy of the items from index 3 onward, which onShowMoreClicked appends or removes.
     */
    private ArrayList moreData;

    public BoxSetMovieAdapter(EntitlementStateBuilder entitlementStateBuilder,
                              DownloadsRepository downloadsRepository,
                              DrmDownloadObservable downloadObservable,
                              OnBoxSetMovieListActionListener actionListener,
                              ConnectivityChecker connectivityChecker,
                              Toaster toaster)
    {
        data = new ArrayList<>();
        moreData = new ArrayList();
        this.entitlementStateBuilder = entitlementStateBuilder;
        this.downloadsRepository = downloadsRepository;
        this.downloadObservable = downloadObservable;
        this.actionListener = actionListener;
        this.connectivityChecker = connectivityChecker;
        this.toaster = toaster;
    }

    /**
     * Splits the list at index 3. With 5 items and showMore false, data becomes items 0–2 and
     * moreData a copy of items 3–4. With showMore true, all items are shown and moreData still
     * records the tail so a later toggle can remove it. With three or fewer items and showMore
     * false, moreData keeps its earlier contents.
     */
    public void setData(List<?> data, OnTextFlowActionListener listener)
    {
        this.listener = listener;
        if (showMore)
        {
            this.data = data;
            moreData = data.size() > 3 ? new ArrayList(data.subList(3, data.size())) : new ArrayList();
        }
        else if (data.size() > 3)
        {
            // subList returns a view backed by the caller's list, not a copy, so addAll and
            // removeAll in onShowMoreClicked write through to that list.
            this.data = data.subList(0,3);
            moreData = new ArrayList(data.subList(3, data.size()));
        }
        else
        {
            this.data = data;
        }


        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolderBoxSet(LayoutInflater.from(parent.getContext()).inflate(R.layout.movie_box_set_item, parent, false));
    }

    public Object getItem(int position)
    {
        return data.get(position);
    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        setEntitlementRow((ViewHolderBoxSet) holder, position);
    }

    /**
     * Lookups go by position: row n uses entitlement content entry n and nested included asset n
     * under the first included asset of details. When there is no entry for the position, the
     * content item, state and download stay null and are passed to the view as null.
     */
    private void setEntitlementRow(final ViewHolderBoxSet viewHolder, final int position)
    {
        EntitlementContentVO boxsetItem = null;
        DrmDownload download = null;
        boolean hasEntitlement = hasNestedEntitlement(position);
        EntitlementStateVO boxsetItemState = null;

        if (hasEntitlement)
        {
             boxsetItem = entitlement.getContentVO().getContentsVO().get(position);
             download = downloadsRepository.getDownloadForId(boxsetItem.getAssetId());
             // The state returned here is dereferenced at once, so the builder must return a
             // non-null state for an asset in the entitlement.
             boxsetItemState = entitlementStateBuilder.getBoxsetItemState(entitlement, boxsetItem.getAssetId());

             if(boxsetItemState.canDownload()) {
                 // The holder is registered for progress under the id of the matching nested
                 // asset. This needs details set through initDataContent with at least position+1
                 // nested assets.
                 downloadObservable.addDownloadProgressListener(details.getIncludedAssetsVO().get(0).getIncludedAssetsVO().get(position).getCoreData().getId(), viewHolder);
             }
        }

        // setData's list must hold AssetDetailModel items, or this cast throws.
        AssetDetailModel item = (AssetDetailModel) getItem(position);

        // The row index is stored on the view so that onClick can report it to the listener
        // through getPosition.
        viewHolder.detailsView.setPosition(position);
        viewHolder.detailsView.initialize(listener, downloadObservable, item, boxsetItem, boxsetItemState,download);
        viewHolder.detailsView.setDownloadLabel(download);
        viewHolder.detailsView.setOnActionListener(actionListener);
    }

    /**
     * Returns true only when an entitlement is set, its contents list is non-null, and that list
     * has more than position entries. For example, with 2 entries, position 2 gives false.
     * getContentVO itself is assumed non-null.
     */
    private boolean hasNestedEntitlement(int position)
    {
        return entitlement != null && entitlement.getContentVO().getContentsVO() != null && entitlement.getContentVO().getContentsVO().size() > position;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }


    /**
     * Stores the values without notifying the adapter, so only rows bound afterwards see them.
     */
    public void initDataContent(ProgrammeDetailsWrapperVO details, EntitlementVO entitlement) {
        this.details = details;
        this.entitlement = entitlement;
    }

    private synchronized void setExpandView(ExpandingMovieBoxsetDetailsView view)
    {
        this.expandedView = view;
    }

    // Toggles between the first three items and the full list
    public boolean onShowMoreClicked(){
        // Notifications assume the tail starts at index 3. Expanding with four extra items reports
        // inserts at positions 3 to 6. removeAll drops every element that equals any element of
        // moreData.
        if (!showMore) {
            data.addAll(moreData);
            notifyItemRangeInserted(3, moreData.size());
        } else {
            data.removeAll(moreData);
            notifyItemRangeRemoved(3, moreData.size());
        }
        // The assignment yields the new value, so callers receive the state after the toggle.
        return showMore = !showMore;
    }

    /**
     * The whole item view is the click target, so a tap anywhere on the row toggles it.
     */
    public class ViewHolderBoxSet extends RecyclerView.ViewHolder implements View.OnClickListener, OnDownloadProgressListener {
        private ExpandingMovieBoxsetDetailsView detailsView;

        ViewHolderBoxSet(View itemView) {
            super(itemView);
            detailsView = itemView.findViewById(R.id.expanding_movie_details);

            itemView.setOnClickListener(this);
        }

        /**
         * Clears the progress indicator set in onClick and fills the view with the supplied
         * details.
         */
        public void updateDetails(ProgrammeDetailsWrapperVO details) {
            detailsView.setProgress(false);
            detailsView.setData(details);
        }

        @Override
        public void onClick(View v) {
            // Tapping a collapsed row first collapses the previously expanded view. This happens
            // even when offline. Only when connected does it show progress, report the row's
            // position and record this view as the expanded one. Offline, it shows a network error
            // toast instead. Tapping an expanded row collapses it and clears the record.
            if(!detailsView.isExpanded())
            {
                if(expandedView != null) {
                    expandedView.collapse();
                }
                if(connectivityChecker.isConnected()) {
                    detailsView.setProgress(true);
                    actionListener.onBoxSetMovieSelected(detailsView.getPosition());
                    setExpandView(detailsView);
                }
                else
                {
                    toaster.toastMessage(R.string.errorNetwork);
                }

            }
            else
            {
                detailsView.collapse();
                setExpandView(null);
            }
        }

        @Override
        public void onDownloadChanged(DrmDownload download) {

        }

        @Override
        public void onDownloadDeleted() {

        }
    }
}
