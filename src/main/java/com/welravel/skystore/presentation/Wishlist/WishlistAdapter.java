/*
 * RecyclerView adapter over a mixed list: AssetDetailModel elements become packshot wishlist rows,
 * and every other element is bound as a FindOutMoreVO "show more" tile. Row taps go to the page's
 * CTAHandler.Dispatcher (details on the image, favourite removal on the favourite area), while the
 * show-more tile starts the browse activity directly. The list is held by reference: setData swaps
 * it and removeItem changes it in place. The show-more tile's height is derived after layout from
 * its measured width and the catalog packshot aspect ratio.
 */
package com.welravel.skystore.presentation.Wishlist;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welravel.skystore.core.R;
import com.welravel.skystore.core.controller.NavigationController;
import com.welravel.skystore.core.model.vo.client.enumeration.ContentType;
import com.welravel.skystore.core.module.model.configUI.ConfigUIModule;
import com.welravel.skystore.core.module.util.ImageUrlGeneratorModule;
import com.welravel.skystore.core.phenix.devtools.admin.model.ConfigUI;
import com.welravel.skystore.core.phenix.devtools.admin.model.Size;
import com.welravel.skystore.models.catalog.AssetDetailModel;
import com.welravel.skystore.presentation.common.controller.PageController;
import com.welravel.skystore.presentation.view.widget.BridgePackshotWishlistModule;
import com.welravel.skystore.support.arrow.optional.Optional;

import java.util.List;

public class WishlistAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type ids returned by getItemViewType and switched on in onCreateViewHolder and
     * onBindViewHolder.
     */
    private static final int VIEW_TYPE_SHOW_MORE = 1;
    private static final int VIEW_WISHLIST = 2;
    private PageController pageController;
    private List<Object> objectList;
    private CTAHandler.Dispatcher dispatcher;
    private Size findMoreSize;

    public WishlistAdapter(PageController pageController, List<Object> objectList) {
        this.objectList = objectList;
        this.pageController = pageController;
        // Read once here; a dispatcher the page receives later is not seen by this adapter. The
        // cast relies on the page's dispatcher being a CTAHandler.Dispatcher.
        this.dispatcher = (CTAHandler.Dispatcher) pageController.getPage().getCTADispatcher();
        // Catalog packshot size whose aspect ratio sets the show-more tile height in
        // populateShowMore.
        this.findMoreSize = ConfigUIModule.configUI().getPackshotSizeWithName(ConfigUI.PackshotType.packshotCatalog);
    }

    /**
     * Removes from the shared list, then asks the rows from position onward to rebind, so holders
     * that kept an old position get the shifted element.
     */
    public void removeItem(int position) {
        objectList.remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, objectList.size());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case VIEW_TYPE_SHOW_MORE:
                View showMoreView = inflater.inflate(R.layout.show_more_generic, parent, false);
                viewHolder = new ViewHolderShowMore(showMoreView);
                break;
            case VIEW_WISHLIST:
                View wishlistItemView = inflater.inflate(R.layout.my_wishlist_catalog_item, parent, false);
                viewHolder = new ViewHolderWishlist(wishlistItemView);
                break;
            // getItemViewType returns only the two known types, so this branch is not reached by
            // this adapter.
            default:
                View itemView = inflater.inflate(R.layout.my_wishlist_catalog_item, parent, false);
                viewHolder = new ViewHolderShowMore(itemView);
                break;
        }
        return viewHolder;
    }

    /**
     * Replaces the list reference and redraws every row.
     */
    public void setData(List<Object> objectList) {
        this.objectList = objectList;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The type is recomputed per position, so each cast matches the holder that
        // onCreateViewHolder built for that type.
        switch (getItemViewType(position)) {
            case VIEW_TYPE_SHOW_MORE:
                ViewHolderShowMore showMore = (ViewHolderShowMore) holder;
                showMore.bindView(position);
                break;

            case VIEW_WISHLIST:
                ViewHolderWishlist itemHolder = (ViewHolderWishlist) holder;
                itemHolder.bindView(position);
                break;
        }
    }

    @Override
    public int getItemCount() {
        return objectList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Any element that is not an AssetDetailModel counts as show-more and is later cast to
        // FindOutMoreVO, so the list may hold only these two kinds.
        if (objectList.get(position) instanceof AssetDetailModel) {
            return VIEW_WISHLIST;
        }
        return VIEW_TYPE_SHOW_MORE;
    }

    private class ViewHolderShowMore extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView findOutMoreText;
        View findOutMore;
        FindOutMoreVO findOutMoreVO;

        ViewHolderShowMore(View v) {
            super(v);
            this.findOutMore = v.findViewById(R.id.find_out_more_container);
            this.findOutMoreText = (TextView) v.findViewById(R.id.txt_find_out_more);
            // The whole row is clickable, not just the inner container.
            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Opens browse on the Home content type in a new task; this activity stays open.
            Intent browseIntent = NavigationController.getInstance().getBrowseIntent(pageController, ContentType.Home);
            browseIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            pageController.startActivity(browseIntent);
        }

        void bindView(int position) {
            // The element is cast to FindOutMoreVO, and its int fields are used as resource ids.
            findOutMoreVO = (FindOutMoreVO) getItem(position);
            // Places the drawable above the text.
            findOutMoreText.setCompoundDrawablesWithIntrinsicBounds(null, pageController.getResources().getDrawable(findOutMoreVO.getDrawable()),
                    null, null);
            // setCompoundDrawablePadding takes pixels, so this is a fixed 20 px gap whatever the
            // screen density.
            findOutMoreText.setCompoundDrawablePadding(FIND_OUT_MORE_DRAWABLE_PADDING);
            findOutMoreText.setText(pageController.getString(findOutMoreVO.getTitle()));
            // Height cannot be set yet because the width is known only after layout.
            populateShowMore(ViewHolderShowMore.this);
        }

        public Object getItem(int position) {
            return objectList.get(position);
        }
    }

    /**
     * Registers a global layout listener that, after each layout pass, sets the container height
     * from its measured width through the packshot aspect ratio. The listener stays registered
     * while the width is 0, so an early pass before measurement does not end it.
     */
    private void populateShowMore(final WishlistAdapter.ViewHolderShowMore showMore) {
        showMore.findOutMore.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        int measuredWidth = showMore.findOutMore.getMeasuredWidth();
                        ViewGroup.LayoutParams layoutParams = showMore.findOutMore.getLayoutParams();
                        layoutParams.height = findMoreSize.getAspectRatioAdjustedHeightPixelOffset(measuredWidth);
                        showMore.findOutMore.setLayoutParams(layoutParams);

                        // Removes itself only once a real width has been applied, and only while
                        // the observer is alive, because ViewTreeObserver throws on a dead
                        // observer.
                        if (measuredWidth > 0 && showMore.findOutMore.getViewTreeObserver().isAlive()) {
                            showMore.findOutMore.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                    }
                });
    }

    /**
     * Wishlist rows release their packshot image when recycled; show-more rows hold nothing to
     * release.
     */
    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        if (holder instanceof ViewHolderWishlist) {
            ((ViewHolderWishlist) holder).cleanUp();
        }
    }

    public class ViewHolderWishlist extends RecyclerView.ViewHolder {
        private BridgePackshotWishlistModule packshotModule;
        private AssetDetailModel assetDetailModel;

        ViewHolderWishlist(View v) {
            super(v);
            packshotModule = (BridgePackshotWishlistModule) v.findViewById(R.id.packshot_wishlist);
            // The lambda reads assetDetailModel when clicked, so a reused holder always reports
            // the item it is bound to at that moment.
            packshotModule.getPackShotImage().setOnClickListener((v1) -> dispatcher.fireProgrammeDetailsClicked(assetDetailModel));
            packshotModule.getFavoriteClickableArea().setOnClickListener((v1 ->
                    {
                        // The bound item must carry a favourite link; its href identifies the
                        // favourite to remove.
                        String favHref =
                                assetDetailModel.getFavoriteLink()
                                        .get()
                                        .getHRef();

                        // The current adapter position is later passed to removeEntryFromAdapter
                        // once the removal request succeeds.
                        dispatcher.fireFavoriteClickableAreaClicked(favHref, getAdapterPosition());
                    }));
        }

        void bindView(int position) {
            assetDetailModel = (AssetDetailModel) getItem(position);
            // Resets the reused packshot view before new asset info is applied.
            packshotModule.initialize();
            packshotModule.setAssetInfo(assetDetailModel, Optional.absent(), ImageUrlGeneratorModule.imageUrlGenerator(),
                    ConfigUI.PackshotType.packshotCatalog, Optional.absent());
        }

        void cleanUp() {
            packshotModule.cleanImage();
        }

        public Object getItem(int position) {
            return objectList.get(position);
        }

    }

    /**
     * Pixel gap between the show-more text and its drawable.
     */
    private final int FIND_OUT_MORE_DRAWABLE_PADDING = 20;

}
