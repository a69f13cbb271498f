/*
 * Maps an asset's sticker class name to an enum constant that supplies a packshot layout and a
 * product-page layout; the four constants currently share the same two layouts.
 */
package com.welravel.skystore.core.util;

import android.text.TextUtils;

import com.welravel.skystore.core.R;
import com.welravel.skystore.models.catalog.AssetDetailModel;

public class StickerUtils {

    public static enum STICKER_CLASS {
        stickerEdr(R.layout.sticker_default_packshot, R.layout.sticker_default_pdp),
        stickerStunt(R.layout.sticker_default_packshot, R.layout.sticker_default_pdp),
        stickerPreOrder(R.layout.sticker_default_packshot, R.layout.sticker_default_pdp),
        stickerDefault(R.layout.sticker_default_packshot, R.layout.sticker_default_pdp);


        private final int pdpLayoutResId;
        private final int packshotLayoutResId;

        private STICKER_CLASS(int packshotLayoutResId, int pdpLayoutResId) {
            this.packshotLayoutResId = packshotLayoutResId;
            this.pdpLayoutResId = pdpLayoutResId;
        }

        public int getPackshotLayoutResId() {
            return packshotLayoutResId;
        }

        public int getPdpLayoutResId() {
            return pdpLayoutResId;
        }
    }

    public static STICKER_CLASS fromAsset(AssetDetailModel assetInfo) {

        STICKER_CLASS stickerClass = null;

        String stickerClassString = assetInfo.getStickerClass();
        // Returns null when either the class or the title is empty. valueOf is case-sensitive, and
        // an unknown name falls back to stickerDefault. assetInfo must be non-null.
        if (!TextUtils.isEmpty(stickerClassString) && !TextUtils.isEmpty(assetInfo.getStickerTitle())) {
            try {
                stickerClass = STICKER_CLASS.valueOf(stickerClassString);
            } catch (IllegalArgumentException e) {
                stickerClass = STICKER_CLASS.stickerDefault;
            }
        }

        return stickerClass;
    }

}
