/*
 * Defines the events the wishlist screens raise (open programme details, favourite area tapped, go
 * back, sort chosen, next page wanted) and a Dispatcher that forwards each fire call to one
 * CTAHandler. Screens and the adapter hold a Dispatcher, not the handler itself. NO_OP has a null
 * target, so every fire method on it does nothing, while newInstance checks its target with
 * Preconditions.checkNotNull.
 */
package com.welravel.skystore.presentation.Wishlist;

import com.welravel.skystore.models.catalog.AssetDetailModel;
import com.welravel.skystore.models.catalog.CatalogContentDto;
import com.welravel.skystore.support.arrow.checks.Preconditions;

public interface CTAHandler {


    void programmeDetailClicked(AssetDetailModel assetDetailModel);

    void favoriteClickableAreaClicked(String favHref, int adapterPosition);

    void goBack();

    void onSortSelected(String sortSelection);

    void nextPage(CatalogContentDto catalogContentDto, int lastItemPosition);

    //#region Dispatcher

    class Dispatcher {

        /**
         * Shared dispatcher with no target; each fire method tests target for null, so events
         * fired through it are dropped instead of failing.
         */
        public static final Dispatcher NO_OP = new Dispatcher(null);

        /**
         * Only this factory builds dispatchers for real handlers, and it runs the target through
         * Preconditions.checkNotNull before wrapping it.
         */
        public static Dispatcher newInstance(CTAHandler target) {
            Preconditions.checkNotNull(target);
            return new Dispatcher(target);
        }

        private final CTAHandler target;

        private Dispatcher(CTAHandler target) {
            this.target = target;
        }

        /**
         * Each fire method forwards its arguments unchanged to the matching CTAHandler method, or
         * does nothing when the target is null.
         */
        public void fireProgrammeDetailsClicked(AssetDetailModel assetDetailModel) {
            if (target != null) { target.programmeDetailClicked(assetDetailModel);}
        }

        public void fireFavoriteClickableAreaClicked(String favHref, int adapterPosition) {
            if (target != null) { target.favoriteClickableAreaClicked(favHref, adapterPosition);}
        }


        public void fireGoBack() {
            if (target != null) { target.goBack();}
        }

        public void fireOnSortSelected(String sortSelection) {
            if (target != null) { target.onSortSelected(sortSelection);}
        }

        public void fireNextPage(CatalogContentDto catalogContentDto, int lastItemPosition) {
            if (target != null) { target.nextPage(catalogContentDto, lastItemPosition);}

        }
    }

    //#endregion
}
