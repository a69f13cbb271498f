/*
 * Lays out the user's library as a grid of section headers (MenuItemVO), a header text
 * (MyLibraryHeaderModel) and entitlement packshots (CatalogItemVO), with an optional find-more
 * item after the data. showFindMore, changed through setFindMore, adds that item at index
 * data.size() only when data is non-empty, and getItemCount, getItemViewType and getSpanSize all
 * check it. Headers span the full row, everything else one cell. Tapping find-more opens the Home
 * browse screen, and recycled holders release content through cleanUp.
 */
package com.welravel.skystore.presentation.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.welravel.skystore.core.R;
import com.welravel.skystore.core.controller.NavigationController;
import com.welravel.skystore.core.model.database.DownloadsRepository;
import com.welravel.skystore.core.model.vo.client.CatalogItemVO;
import com.welravel.skystore.core.model.vo.client.MenuItemVO;
import com.welravel.skystore.core.model.vo.client.MyLibraryHeaderModel;
import com.welravel.skystore.core.model.vo.client.enumeration.ContentType;
import com.welravel.skystore.core.module.model.configUI.ConfigUIModule;
import com.welravel.skystore.core.module.model.download.DownloadsRepositoryModule;
import com.welravel.skystore.core.phenix.devtools.admin.model.ConfigUI;
import com.welravel.skystore.core.phenix.devtools.admin.model.Size;
import com.welravel.skystore.core.view.widget.SkyTextView;
import com.welravel.skystore.models.catalog.AssetDetailModel;
import com.welravel.skystore.models.user.entitlement.Entitlement;
import com.welravel.skystore.presentation.view.widget.MyLibraryPackShot;
import com.welravel.skystore.support.arrow.optional.Optional;

public class MyLibraryGridAdapter extends BaseGridAdapter {
    /**
     * Packshot size for the catalog type, read once from the UI config when the adapter is built;
     * it turns the find-more item's width into its height.
     */
    private Size findMoreSize = ConfigUIModule.configUI().getPackshotSizeWithName(ConfigUI.PackshotType.packshotCatalog);
    /**
     * One downloads repository shared by every library row holder.
     */
    private DownloadsRepository downloadsRepository = DownloadsRepositoryModule.downloadsRepository();
    /**
     * Whether the trailing find-more item is shown; setFindMore changes it and sends the matching
     * notification.
     */
    private boolean showFindMore;

    public MyLibraryGridAdapter(final Context context,
                                final int numColumns,
                                final Optional<String> navClass) {

        super(context, numColumns, navClass);
    }

    @Override
    public ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        ViewHolder viewHolder;
        // 5 find-more, 4 section header, 8 header text; 6 and any other code use the library row
        // layout.
        switch (viewType) {
            case 5:
                viewHolder = new ViewHolderShowMore(inflater.inflate(R.layout.show_more_item, parent, false));
                break;

            case 4:
                viewHolder = new ViewHolderSectionHeader(inflater.inflate(R.layout.section_header, parent, false));
                break;

            case 8:
                viewHolder = new ViewHolderHeader(inflater.inflate(R.layout.my_library_header, parent, false));
                break;

            case 6:
            default:
                viewHolder = new ViewHolderMyLibraryRow(inflater.inflate(R.layout.my_library_item, parent, false));
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Each cast relies on getItemViewType returning the same code for this position as when
        // the holder was created.
        switch (getItemViewType(position)) {
            case 5:
                populateShowMore((ViewHolderShowMore) holder);
                break;
            case 4:
                populateSectionHeader((ViewHolderSectionHeader) holder, position);
                break;
            case 8:
                populateHeader((ViewHolderHeader) holder, position);
                break;
            case 6:
                ((ViewHolderMyLibraryRow) holder).bindView(position);
                break;
        }
    }

    private void populateHeader(final ViewHolderHeader holder, final int position) {
        MyLibraryHeaderModel header = (MyLibraryHeaderModel) getItem(position);
        holder.header.setText(header.getHeaderText());
    }

    private void populateShowMore(final ViewHolderShowMore holder) {
        // The height depends on the measured width, which is only known after layout, so it is set
        // from a global layout listener rather than at bind time, and only when it changes (setting
        // the params asks for another layout pass). The listener removes itself once it has run, so
        // binding the item again does not pile listeners up on the window.
        holder.findOutMore.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                holder.findOutMore.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                int measuredWidth = holder.findOutMore.getMeasuredWidth();
                ViewGroup.LayoutParams params = holder.findOutMore.getLayoutParams();
                int height = findMoreSize.getAspectRatioAdjustedHeightPixelOffset(measuredWidth);
                if (params.height != height) {
                    params.height = height;
                    holder.findOutMore.setLayoutParams(params);
                }
            }
        });
    }

    /**
     * The show-more item sits at index data.size(), one past the last data item, so its insertion
     * or removal is reported there, and only when the item count changes.
     */
    public void setFindMore(final boolean selected) {
        // The count is read before the flag changes so the two can be compared. With 4 data items,
        // turning it on moves the count from 4 to 5 and reports an insert at 4; with no data the
        // count stays 0 and nothing is reported.
        int count = getItemCount();
        showFindMore = selected;
        if (getItemCount() > count) {
            notifyItemInserted(data.size());  // getItemCount has +1 because of showMore item
        } else if (getItemCount() < count) {
            notifyItemRemoved(data.size());
        }
    }

    private void populateSectionHeader(final ViewHolderSectionHeader holder, final int position) {
        MenuItemVO sectionItem = (MenuItemVO) getItem(position);
        holder.headerTextView.setText(sectionItem.getLabel());
    }

    @Override
    public int getItemViewType(final int position) {
        // The find-more position is tested before getItem, since data has no element at index
        // data.size().
        if (position == data.size() && showFindMore) {
            return 5;
        } else {
            Object object = getItem(position);
            if (object instanceof MenuItemVO) {
                return 4;
            } else if (object instanceof MyLibraryHeaderModel) {
                return 8;
            } else {
                return 6;
            }
        }
    }

    @Override
    public int getSpanSize(final int position) {
        if (showFindMore && position == this.data.size()) {  // last position in the adapter
            return 1;
        }
        int viewType = getItemViewType(position);
        // Section headers and the header text take the whole row, so each starts a new row;
        // library items and find-more take one cell.
        if (viewType == 4 || viewType == 8) {
            return numColumns;
        } else {
            return 1;
        }
    }

    @Override
    public int getItemCount() {
        int count = this.data.size();
        // Find-more is never added to an empty library, so an empty grid stays at 0 items.
        if (count > 0 && showFindMore) {
            count++;
        }
        return count;
    }

    @Override
    public void onViewRecycled(final ViewHolder holder) {
        // cleanUp lets a holder release view content before reuse; the library row holder clears
        // its packshot image.
        holder.cleanUp();
    }

    /**
     * Library packshot holder; bindView copies the item's asset type, section and endpoint into
     * the holder fields, and a tap anywhere on the item calls openPDP.
     */
    private class ViewHolderMyLibraryRow extends ViewHolder implements View.OnClickListener {
        MyLibraryPackShot packShot;

        ViewHolderMyLibraryRow(final View convertView) {
            super(convertView);
            packShot = (MyLibraryPackShot) convertView.findViewById(R.id.img_packshot);
            convertView.setOnClickListener(this);
        }

        void bindView(final int position) {
            // Row positions hold CatalogItemVO items; the entitlement supplies the packshot tag
            // (its id) and, with the asset, the packshot content, and the shared repository is set
            // before initialize() runs.
            CatalogItemVO catalogItem = (CatalogItemVO) getItem(position);
            AssetDetailModel catalog = catalogItem.getAsset();
            Entitlement entitlement = catalogItem.getEntitlement();
            assetType = catalogItem.getAssetTypeValue();
            sectionType = catalogItem.getCatalogSectionValue();
            endPoint = catalogItem.getEndpoint();
            packShot.setCatalogInfo(catalog, entitlement, imageUrlGenerator);
            packShot.setTag(catalogItem.getEntitlement().getId());
            packShot.setDownloadsRepository(downloadsRepository);
            packShot.initialize();
        }

        @Override
        public void onClick(final View view) {
            openPDP();
        }

        @Override
        void cleanUp() {
            packShot.cleanImage();
        }
    }

    /**
     * Find-more holder; findOutMore is the container whose height populateShowMore sets after
     * layout.
     */
    private class ViewHolderShowMore extends ViewHolder implements View.OnClickListener {
        View findOutMore;

        ViewHolderShowMore(final View convertView) {
            super(convertView);
            findOutMore = convertView.findViewById(R.id.find_out_more_container);
            convertView.setOnClickListener(this);
        }

        @Override
        public void onClick(final View view) {
            // FLAG_ACTIVITY_NEW_TASK is needed because context may not be an Activity, and
            // starting an activity from a non-Activity context without this flag fails.
            Intent intent = NavigationController.getBrowseIntent(context, ContentType.Home);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * Section header holder, filled with the MenuItemVO label.
     */
    private class ViewHolderSectionHeader extends ViewHolder {
        private TextView headerTextView;

        ViewHolderSectionHeader(final View parent) {
            super(parent);
            headerTextView = (TextView) parent.findViewById(R.id.header_text_view);
        }
    }

    /**
     * Holder for the MyLibraryHeaderModel header text.
     */
    private class ViewHolderHeader extends ViewHolder {
        SkyTextView header;

        public ViewHolderHeader(final View convertView) {
            super(convertView);
            header = (SkyTextView) convertView.findViewById(R.id.my_library_header);
        }
    }
}
