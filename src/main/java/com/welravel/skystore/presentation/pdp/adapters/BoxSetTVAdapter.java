/*
 * Drives a RecyclerView of a season's episodes, showing the first three rows until a show-more
 * toggle adds the rest. initDataContent supplies the details, the season entitlement and the full
 * entitlement that binding reads. Row n is paired with the season entitlement's content entry n,
 * if present, to get its state and stored download. Expansion is tracked by adapter position, so
 * at most one episode is expanded. That position is passed back into each bind, so a row redrawn
 * later keeps its expanded state.
 */
package com.welravel.skystore.presentation.pdp.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.welravel.skystore.core.R;
import com.welravel.skystore.core.model.EntitlementStateBuilder;
import com.welravel.skystore.core.model.database.DownloadsRepository;
import com.welravel.skystore.core.model.download.DrmDownloadObservable;
import com.welravel.skystore.core.model.download.OnDownloadProgressListener;
import com.welravel.skystore.core.model.vo.client.DrmDownload;
import com.welravel.skystore.core.model.vo.client.EntitlementContentVO;
import com.welravel.skystore.core.model.vo.client.EntitlementStateVO;
import com.welravel.skystore.core.model.vo.client.EntitlementVO;
import com.welravel.skystore.core.model.vo.client.ProgrammeDetailsWrapperVO;
import com.welravel.skystore.core.module.model.builder.EntitlementStateBuilderModule;
import com.welravel.skystore.core.module.model.download.DownloadsRepositoryModule;
import com.welravel.skystore.presentation.pdp.listeners.OnBoxSetSeasonDetailsActionListener;
import com.welravel.skystore.presentation.pdp.views.ExpandingEpisodeDetailsView;
import com.welravel.skystore.support.preferences.SkyPreferences;

import java.util.ArrayList;
import java.util.List;

public class BoxSetTVAdapter extends RecyclerView.Adapter {
    /**
     * Marks that no episode is expanded.
     */
    private static final int UNKNOWN_POSITION = -1;
    private final SkyPreferences skyPreferences;
    private final OnBoxSetSeasonDetailsActionListener actionListener;
    private List<?> data;
    private ProgrammeDetailsWrapperVO details;
    private EntitlementContentVO seasonEntitlement;
    private final EntitlementStateBuilder entitlementStateBuilder;
    private final DrmDownloadObservable downloadObservable;
    private final DownloadsRepository downloadsRepository;
    private EntitlementVO entitlement;
    private ExpandingEpisodeDetailsView expandingEpisodeDetailsView;
    /**
     * Holds the adapter position of the expanded episode, or UNKNOWN_POSITION. It is compared
     * against each bound position to pass the expanded flag.
     */
    private int expandedItem = UNKNOWN_POSITION;
    private boolean showMore;
    private ArrayList moreData;

    /**
     * The state builder and downloads repository come from module factories rather than from the
     * caller.
     */
    public BoxSetTVAdapter(OnBoxSetSeasonDetailsActionListener actionListener, DrmDownloadObservable downloadObservable, SkyPreferences skyPreferences) {
        data = new ArrayList<>();
        moreData = new ArrayList();
        entitlementStateBuilder = EntitlementStateBuilderModule.entitlementStateBuilder();
        downloadsRepository = DownloadsRepositoryModule.downloadsRepository();
        this.skyPreferences = skyPreferences;
        this.downloadObservable = downloadObservable;
        this.actionListener = actionListener;
    }

    /**
     * Uses the same split as the movie list. With 6 items and showMore false, rows 0–2 are shown
     * and items 3–5 are copied into moreData. With three or fewer items and showMore false,
     * moreData keeps its earlier contents.
     */
    public void setData(List<?> data)
    {
        if (showMore)
        {
            this.data = data;
            moreData = data.size() > 3 ? new ArrayList(data.subList(3, data.size())) : new ArrayList();
        }
        else if (data.size() > 3)
        {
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
        return new ViewHolderBoxSet(LayoutInflater.from(parent.getContext()).inflate(R.layout.tv_box_set_item, parent, false));
    }

    public Object getItem(int position)
    {
        return data.get(position);
    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        setEntitlementRow((ViewHolderBoxSet) holder, position);
    }

    private void setEntitlementRow(final ViewHolderBoxSet viewHolderBoxSet, final int position)
    {
        EntitlementContentVO episodeEntitlement = getEpisodeEntitlement(position);
        EntitlementStateVO boxsetItemState = null;
        DrmDownload download = null;

        if(episodeEntitlement != null)
        {
            boxsetItemState = entitlementStateBuilder.getBoxsetItemState(entitlement, episodeEntitlement.getAssetId());
            download = downloadsRepository.getDownloadForId(episodeEntitlement.getAssetId());
            if(boxsetItemState.canDownload())
            {
                // Unlike the movie list, row n registers under the id of details' own included
                // asset n. This needs details with at least position+1 included assets.
                downloadObservable.addDownloadProgressListener(details.getIncludedAssetsVO().get(position).getCoreData().getId(), viewHolderBoxSet);
            }
        }

        // setData's list must hold ProgrammeDetailsWrapperVO items, or this cast throws.
        ProgrammeDetailsWrapperVO item = (ProgrammeDetailsWrapperVO) getItem(position);

        viewHolderBoxSet.detailsView.setPosition(position);
        // The final argument restores the expanded state for a row that is rebound after scrolling
        // or a data change.
        viewHolderBoxSet.detailsView.setData(item, episodeEntitlement, boxsetItemState, download , expandedItem == position);
        viewHolderBoxSet.detailsView.setOnActionListener(actionListener);

        // Only one episode is expanded at a time
        viewHolderBoxSet.detailsView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The listener captures the position at bind time, and each bind replaces it. For
                // example, with row 1 expanded, tapping row 4 collapses the stored view, expands
                // row 4 and sets expandedItem to 4. Tapping row 4 again collapses it and resets to
                // UNKNOWN_POSITION.
                if(expandedItem == UNKNOWN_POSITION)
                {
                    expandingEpisodeDetailsView = viewHolderBoxSet.detailsView;
                    expandingEpisodeDetailsView.expand();
                    expandedItem = position;
                }
                else if(expandedItem == position)
                {
                    viewHolderBoxSet.detailsView.collapse();
                    expandedItem = UNKNOWN_POSITION;
                    expandingEpisodeDetailsView = null;
                }
                else
                {
                    expandingEpisodeDetailsView.collapse();
                    viewHolderBoxSet.detailsView.expand();
                    expandedItem = position;
                    expandingEpisodeDetailsView = viewHolderBoxSet.detailsView;
                }
            }
        });


    }

    private EntitlementContentVO getEpisodeEntitlement(int position)
    {
        // Returns null when there is no season entitlement, no contents list, or fewer than
        // position+1 entries. A null result leaves the row without state or download.
        return seasonEntitlement != null && seasonEntitlement.getContentsVO() != null && seasonEntitlement.getContentsVO().size() > position ? seasonEntitlement.getContentsVO().get(position) : null;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }


    /**
     * Stores the values without notifying the adapter, so only rows bound afterwards use them.
     */
    public void initDataContent(ProgrammeDetailsWrapperVO details, EntitlementContentVO seasonEntitlement, EntitlementVO entitlement) {
        this.details = details;
        this.seasonEntitlement = seasonEntitlement;
        this.entitlement = entitlement;
    }

    // Toggles between the first three items and the full list
    public boolean onShowMoreClicked(){
        // Inserts and removals are reported from index 3 onward, matching where setData split the
        // list. The method returns the new showMore value.
        if (!showMore) {
            data.addAll(moreData);
            notifyItemRangeInserted(3, moreData.size());
        } else {
            data.removeAll(moreData);
            notifyItemRangeRemoved(3, moreData.size());
        }
        return showMore = !showMore;
    }

    /**
     * The holder itself handles no clicks; setEntitlementRow attaches the expand listener to its
     * details view on each bind.
     */
    private class ViewHolderBoxSet extends RecyclerView.ViewHolder implements OnDownloadProgressListener {
        private ExpandingEpisodeDetailsView detailsView;

        ViewHolderBoxSet(View itemView) {
            super(itemView);
            detailsView = itemView.findViewById(R.id.expanding_tv_details);
        }

        @Override
        public void onDownloadChanged(DrmDownload download) {

        }

        @Override
        public void onDownloadDeleted() {

        }
    }
}
