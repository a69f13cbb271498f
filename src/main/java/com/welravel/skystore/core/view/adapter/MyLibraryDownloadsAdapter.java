/*
 * Drives an expandable list of downloads in which each group is one download, and boxset downloads
 * expand into their sibling episodes, fetched from the downloads repository each time they are
 * needed. Alongside the data list it keeps a parallel list of selection states, one per group,
 * each holding one checked flag per episode. setData rebuilds both lists together, so groups and
 * states stay aligned by index. Checkbox clicks on group and child rows update these states,
 * redraw the list and report the number of checked ids to the selection listener, while other
 * clicks go to the shared click listener. getCheckedItemIds turns the states back into download
 * ids.
 */
package com.welravel.skystore.core.view.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ExpandableListView;

import com.welravel.skystore.core.R;
import com.welravel.skystore.core.model.database.DownloadsRepository;
import com.welravel.skystore.core.model.vo.client.DrmDownload;
import com.welravel.skystore.core.module.model.download.DownloadsRepositoryModule;
import com.welravel.skystore.core.util.time.TimeFormatter;
import com.welravel.skystore.core.view.indicator.OnItemSelectedListener;
import com.welravel.skystore.core.view.widget.MyLibraryDownloadsBoxsetItemView;
import com.welravel.skystore.core.view.widget.MyLibraryDownloadsChildItemView;
import com.welravel.skystore.core.view.widget.MyLibraryDownloadsSingleItemView;
import com.welravel.skystore.models.catalog.AssetType;

import java.util.ArrayList;
import java.util.List;

public class MyLibraryDownloadsAdapter extends BaseExpandableListAdapter {

    /**
     * Arrow rotations in degrees: the arrow of an expanded group is turned upside down, and a
     * collapsed group's arrow is left unrotated.
     */
    private static final float ROTATION_ON = 180;
    private static final float ROTATION_OFF = 0;

    private ExpandableListView expandableListView;
    private final View.OnClickListener onClickListener;
    private LayoutInflater inflater;
    private List<DrmDownload> data;
    private boolean inEditMode;
    private TimeFormatter timeFormatter;

    private DownloadsRepository downloadsRepository;

    private final OnItemSelectedListener onItemSelectedListener;
    /**
     * Holds one entry per group, in the same order as data. It stays empty until setData is
     * called, so the data must be supplied through setData before group or child rows are drawn.
     */
    private List<SelectState> selectState;

    public MyLibraryDownloadsAdapter(ExpandableListView expandableListView, List<DrmDownload> downloadList, View.OnClickListener onClickListener, OnItemSelectedListener onItemSelectedListener, TimeFormatter timeFormatter) {
        this.expandableListView = expandableListView;
        this.timeFormatter = timeFormatter;
        // Removes the list's built-in group indicator; the rows draw their own arrow in
        // setupExpandingArrow.
        this.expandableListView.setGroupIndicator(null);
        this.inflater = LayoutInflater.from(expandableListView.getContext());
        this.data = downloadList;
        this.onClickListener = onClickListener;
        this.onItemSelectedListener = onItemSelectedListener;
        this.downloadsRepository = DownloadsRepositoryModule.downloadsRepository();
        selectState = new ArrayList<>();
    }

    @Override
    public DrmDownload getChild(int groupPosition, int childPosition) {
        // Looks up the episodes again from the repository on every call, keyed by the group
        // download's asset id, then picks the child by its index.
        return getEpisodesByAssetId(data.get(groupPosition).getEntitlement().getAssetId()).get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        MyLibraryDownloadsChildItemView childView = (MyLibraryDownloadsChildItemView) convertView;
        if (childView == null) {
            childView = (MyLibraryDownloadsChildItemView) inflater.inflate(R.layout.mylibrary_download_child_item, parent, false);
        }

        View.OnClickListener onChildClickListener = (currentView) -> {
            if (currentView.getId() == R.id.selected_checkbox) {
                // Child positions index the episode flags of the group's state, which
                // createSelectState sized from the same repository lookup.
                selectState.get(groupPosition).setChildCheck(childPosition, ((CheckBox) currentView).isChecked());
                // The group counts as selected only while every episode is checked. For example, 3
                // of 4 episodes checked leaves the boxset unselected, and checking the fourth
                // selects it.
                selectState.get(groupPosition).setSelected(selectState.get(groupPosition).isAllChildrenDownloadsChecked());
                onItemSelectedListener.setItemSelectedCount(getCheckedItemIds().size());
                // Redraws so that the group row's checkbox picks up the updated selected flag.
                notifyDataSetChanged();
            } else {
                onClickListener.onClick(currentView);
            }
        };

        childView.initialise(getChild(groupPosition, childPosition), onChildClickListener, selectState.get(groupPosition).isChildCheck(childPosition), timeFormatter);
        return childView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        int childrenCount = 0;
        DrmDownload downloadItem = data.get(groupPosition);
        if (downloadItem.belongsToABoxset()) {
            // Only boxsets have children. A single download, or a boxset whose lookup returns
            // null, reports zero.
            List<DrmDownload> childrenDownloads = getEpisodesByAssetId(downloadItem.getEntitlement().getAssetId());
            if (childrenDownloads != null) {
                return childrenDownloads.size();
            }
        }
        return childrenCount;
    }

    @Override
    public DrmDownload getGroup(int groupPosition) {
        return data.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return data.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }

    @Override
    public int getGroupType(int groupPosition) {
        // Boxsets are type 0 and single downloads type 1, matching the two layouts inflated in
        // getGroupView, so a recycled group view has the layout its cast below expects.
        return data.get(groupPosition).belongsToABoxset() ? 0 : 1;
    }

    @Override
    public int getGroupTypeCount() {
        return 2;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        DrmDownload downloadable = data.get(groupPosition);
        if (convertView == null) {
            if (downloadable.belongsToABoxset()) {
                convertView = inflater.inflate(R.layout.mylibrary_download_boxset_item, parent, false);
            } else {
                convertView = inflater.inflate(R.layout.mylibrary_download_single_item, parent, false);
            }
        }

        if (downloadable.belongsToABoxset()) {
            View.OnClickListener onBoxsetGroupClickListener = (currentGroupView) -> {
                if (currentGroupView.getId() == R.id.selected_checkbox) {
                    SelectState checkBoxState = selectState.get(groupPosition);
                    CheckBox checkBox = (CheckBox) currentGroupView;
                    // Sets every episode to the boxset's new checked state, then expands the group
                    // so those episode rows are shown.
                    checkBoxState.setChildrenCheckState(checkBox.isChecked());
                    expandableListView.expandGroup(groupPosition);
                    selectState.get(groupPosition).setSelected(checkBox.isChecked());
                    // invalidateViews redraws all rows, including child rows already on screen,
                    // which read their checked state from selectState.
                    expandableListView.invalidateViews();
                    onItemSelectedListener.setItemSelectedCount(getCheckedItemIds().size());
                } else {
                    onClickListener.onClick(currentGroupView);
                }
            };

            MyLibraryDownloadsBoxsetItemView downloadBoxsetItemView = (MyLibraryDownloadsBoxsetItemView) convertView;
            downloadBoxsetItemView.initialise(downloadable, onBoxsetGroupClickListener, selectState.get(groupPosition).isSelected());
        } else {
            View.OnClickListener onSingleGroupClickListener = (currentGroupView) -> {
                if (currentGroupView.getId() == R.id.selected_checkbox) {
                    // A single download has no episode flags, so its own selected flag is the only
                    // state that changes.
                    selectState.get(groupPosition).setSelected(((CheckBox) currentGroupView).isChecked());
                    expandableListView.invalidateViews();
                    onItemSelectedListener.setItemSelectedCount(getCheckedItemIds().size());
                } else {
                    onClickListener.onClick(currentGroupView);
                }
            };

            MyLibraryDownloadsSingleItemView downloadSingleItemView = (MyLibraryDownloadsSingleItemView) convertView;
            downloadSingleItemView.initialise(downloadable, onSingleGroupClickListener, selectState.get(groupPosition).isSelected());
        }
        // Runs for both kinds of group. The arrow is only rotated when the layout contains one and
        // the group has at least one child.
        setupExpandingArrow(groupPosition, convertView);
        return convertView;
    }

    private void setupExpandingArrow(int groupPosition, View convertView) {
        View arrowView = convertView.findViewById(R.id.img_expanding_list_arrow);
        if (arrowView != null && getChildrenCount(groupPosition) > 0) {
            if (expandableListView.isGroupExpanded(groupPosition)) {
                arrowView.setRotation(ROTATION_ON);
            } else {
                arrowView.setRotation(ROTATION_OFF);
            }
        }
    }

    @Override
    public boolean hasStableIds() {
        // Every group and child id is 0, so ids are declared unstable.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children never take list selection; their clicks are handled by the listener built in
        // getChildView.
        return false;
    }

    /**
     * Resets every group flag and every episode flag to unchecked. It does not redraw the list or
     * report a new count to the selection listener.
     */
    public void clearCheckedItems() {
        for (SelectState itemState : selectState) {
            itemState.setSelected(false);
            itemState.setChildrenCheckState(false);
        }
    }

    public DrmDownload getItem(int position) {
        // A position at or past the end yields null; a negative position still reaches data.get.
        if (position < data.size()) {
            return data.get(position);
        }
        return null;
    }

    public void setIsInEditMode(boolean isInEditMode) {
        inEditMode = isInEditMode;
    }

    public boolean isInEditMode() {
        return inEditMode;
    }

    /**
     * Replaces the list and builds a fresh, fully unchecked state for each entry, so any earlier
     * selection is dropped.
     */
    public void setData(List<DrmDownload> runningOrPausedDownloads) {
        this.data = runningOrPausedDownloads;
        selectState = createSelectState(data);
        this.notifyDataSetChanged();
    }

    private List<DrmDownload> getEpisodesByAssetId(String assetId) {
        return downloadsRepository.getDrmdownloadSiblings(assetId);
    }

    private List<SelectState> createSelectState(final List<DrmDownload> runningDownloads) {
        ArrayList<SelectState> stateCheckedList = new ArrayList<>();
        for (DrmDownload download : runningDownloads) {
            SelectState downloadCheckedItem = new SelectState();
            List<DrmDownload> episodes = getEpisodesByAssetId(download.getEntitlement().getAssetId());
            // Only boxsets with a non-null episode list get one flag per episode. Other groups get
            // none, and getCheckedItemIds relies on that to tell the two kinds apart.
            if (episodes != null && download.belongsToABoxset()) {
                for (DrmDownload childDownload : episodes) {
                    downloadCheckedItem.addChild(new ChildCheckedState());
                }
            }
            stateCheckedList.add(downloadCheckedItem);
        }
        return stateCheckedList;
    }

    public List<String> getCheckedItemIds() {
        List<String> selectedAssetIds = new ArrayList<>();
        for (int groupIndex = 0; groupIndex < selectState.size(); groupIndex++) {
            SelectState itemState = selectState.get(groupIndex);
            DrmDownload groupDownload = data.get(groupIndex);
            // A group with episode flags reports the id of each checked episode, looked up again
            // by the same index, and its own selected flag is not read. A group without flags
            // reports its own id when selected. For example, a boxset with episodes A, B and C
            // where only C is checked adds C's id, and a selected single download adds its own id.
            if (itemState.getChildrenViewDataList().size() > 0) {
                for (int childIndex = 0; childIndex < itemState.getChildrenViewDataList().size(); childIndex++) {
                    ChildCheckedState childState = itemState.getChildrenViewDataList().get(childIndex);
                    if (childState.isChecked()) {
                        selectedAssetIds.add(getEpisodesByAssetId(groupDownload.getEntitlement().getAssetId()).get(childIndex).getId());
                    }
                }
            } else if (itemState.isSelected()) {
                selectedAssetIds.add(groupDownload.getId());
            }
        }

        return selectedAssetIds;
    }

    /**
     * Selection of one group: the group's own flag plus one checked flag per episode, in the order
     * the repository returned them.
     */
    private static class SelectState {
        private List<ChildCheckedState> childrenViewDataList = new ArrayList<>();
        private boolean selected = false;

        public SelectState() {

        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }

        public void addChild(ChildCheckedState checked) {
            childrenViewDataList.add(checked);
        }

        /**
         * An empty episode list counts as not all checked, so a group with no episode flags is
         * never marked selected through its children.
         */
        public boolean isAllChildrenDownloadsChecked() {
            if (childrenViewDataList.size() == 0) {
                return false;
            }

            for (ChildCheckedState childDownloadState : childrenViewDataList) {
                if (!childDownloadState.isChecked()) {
                    return false;
                }
            }
            return true;
        }

        /**
         * childId is the child position; an index outside the episode flags throws.
         */
        public void setChildCheck(int childId, boolean isChecked) {
            childrenViewDataList.get(childId).setChecked(isChecked);
        }

        public boolean isChildCheck(int childId) {
            return childrenViewDataList.get(childId).isChecked();
        }

        public void setChildrenCheckState(boolean isChecked) {
            for (ChildCheckedState childState : childrenViewDataList) {
                childState.setChecked(isChecked);
            }
        }

        public List<ChildCheckedState> getChildrenViewDataList() {
            return childrenViewDataList;
        }
    }

    /**
     * Checked flag for one episode, starting unchecked.
     */
    private static class ChildCheckedState {
        private boolean isChecked = false;

        public boolean isChecked() {
            return isChecked;
        }

        public void setChecked(boolean isChecked) {
            this.isChecked = isChecked;
        }
    }
}
