/*
 * Lists downloads with their DRM rights in an expandable list, where a box-set download expands
 * into its sibling downloads and any other download has no children. Siblings come from the
 * downloads repository, looked up by the group's asset id on every count or child request, and
 * each row's rights are read from the map by asset id. Group rows use one of two layouts chosen by
 * getGroupType, and each row view binds its download and rights through setDownloadAndDrm followed
 * by initViews.
 */
package com.welravel.skystore.core.view.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;

import com.welravel.skystore.core.R;
import com.welravel.skystore.core.model.vo.client.DrmDownload;
import com.welravel.skystore.core.module.model.download.DownloadsRepositoryModule;
import com.welravel.skystore.core.view.widget.IndividualLicenseBoxSetItemView;
import com.welravel.skystore.core.view.widget.IndividualLicenseChildItemView;
import com.welravel.skystore.core.view.widget.IndividualLicenseSingleItemView;
import com.lannebex.drmagent.DRMRights;

import java.util.HashMap;
import java.util.List;

public class IndividualLicensesAdapter extends BaseExpandableListAdapter {

    private final LayoutInflater inflater;
    private List<DrmDownload> data;
    /**
     * Keyed by entitlement asset id; an id missing from the map hands the views a null rights
     * object.
     */
    private HashMap<String, DRMRights> drmRightsHashMap;

    public IndividualLicensesAdapter(ExpandableListView expandableListView, List<DrmDownload> downloads, HashMap<String, DRMRights> drmRightsHashMap) {
        this.inflater = LayoutInflater.from(expandableListView.getContext());
        this.data = downloads;
        this.drmRightsHashMap = drmRightsHashMap;
    }

    private List<DrmDownload> getEpisodesByAssetId(final String assetId) {
        // Queried afresh on each call, so counts and children follow the repository's current
        // state.
        return DownloadsRepositoryModule.downloadsRepository().getDrmdownloadSiblings(assetId);
    }

    @Override
    public int getGroupCount() {
        return data.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        final DrmDownload download = data.get(groupPosition);
        if (download.belongsToABoxset()) {
            final List<DrmDownload> episodes = getEpisodesByAssetId(download.getEntitlement().getAssetId());
            // A null sibling list counts as zero children.
            if (episodes != null) return episodes.size();
        }
        return 0;
    }

    @Override
    public DrmDownload getGroup(int groupPosition) {
        return data.get(groupPosition);
    }

    @Override
    public DrmDownload getChild(int groupPosition, int childPosition) {
        // Relies on the repository returning a list, as a nonzero child count from
        // getChildrenCount implies.
        return getEpisodesByAssetId(data.get(groupPosition).getEntitlement().getAssetId()).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public int getGroupType(int groupPosition) {
        // Type 0 is a box set and 1 a single title; with a type count of 2, the list only hands
        // back a recycled view of the same type.
        return data.get(groupPosition).belongsToABoxset() ? 0 : 1;
    }

    @Override
    public int getGroupTypeCount() {
        return 2;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View v = convertView;
        final DrmDownload download = data.get(groupPosition);

        if (convertView == null) {
            if (download.belongsToABoxset()) {
                // Inflates and binds only when the list supplies no view to reuse; the layout root
                // must be the matching item view class for the cast.
                v = inflater.inflate(R.layout.devtools_boxset_license, parent, false);
                IndividualLicenseBoxSetItemView boxSetItemView = (IndividualLicenseBoxSetItemView)v;
                boxSetItemView.setDownloadAndDrm(download, drmRightsHashMap.get(download.getEntitlement().getAssetId()));
                boxSetItemView.initViews();
            } else {
                v = inflater.inflate(R.layout.devtools_single_license, parent, false);
                IndividualLicenseSingleItemView singleItemView = (IndividualLicenseSingleItemView)v;
                singleItemView.setDownloadAndDrm(download, drmRightsHashMap.get(download.getEntitlement().getAssetId()));
                singleItemView.initViews();
            }
        }
        return v;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        IndividualLicenseChildItemView childViewLicence = (IndividualLicenseChildItemView) convertView;

        if (childViewLicence == null) {
            // Child views are rebound on every call, whether new or recycled.
            childViewLicence = (IndividualLicenseChildItemView) inflater.inflate(R.layout.devtools_child_item_license, parent, false);
        }
        final DrmDownload download = getChild(groupPosition, childPosition);
        childViewLicence.setDownloadAndDrm(download, drmRightsHashMap.get(download.getEntitlement().getAssetId()));
        childViewLicence.initViews();
        return childViewLicence;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

}
