package com.welravel.skystore.core.util;

import com.welravel.skystore.core.model.vo.server.user.address.AddressValueObjectVO;
import com.welravel.skystore.core.model.vo.server.user.address.ServerAddressValueObject;
import com.welravel.skystore.core.model.vo.server.video.ServerVideoItem;
import com.welravel.skystore.core.model.vo.server.video.ServerVideoOptionsContentOld;
import com.welravel.skystore.core.module.model.preferences.SkyPreferencesModule;
import com.welravel.skystore.models.HypermediaLink;
import com.welravel.skystore.models.RelType;
import com.welravel.skystore.models.user.details.PaymentAccounts;
import com.welravel.skystore.support.preferences.SkyPreferences;

/**
 * Helpers the converters share: cleaning endpoints, address parts, the trailer link, the wallet label.
 */
public final class ConverterUtils {

    /** The preference the digital wallet label is kept in. */
    private static final String DIGITAL_WALLET_BALANCE = "digitalwalletbalance";

    private ConverterUtils() {
    }

    /**
     * The url without its query ("a/b?x=1" gives "a/b"); null stays null.
     */
    public static String stripParameters(String url) {
        if (url == null) return null;
        int query = url.indexOf('?');
        return query < 0 ? url : url.substring(0, query);
    }

    /**
     * The url without its template parameters ("a/b{?page,size}" gives "a/b"); null stays null.
     */
    public static String stripCurlyBraceParams(String url) {
        if (url == null) return null;
        return url.replaceAll("\\{[^}]*\\}", "");
    }

    /**
     * An absent part gives an empty, invalid value.
     */
    public static AddressValueObjectVO convertToAddressValueObjectVO(ServerAddressValueObject valueObject) {
        return AddressValueObjectVO.Builder.aAddressValueObjectVO()
                .value(valueObject != null && valueObject.getValue() != null ? valueObject.getValue() : "")
                .isValid(valueObject != null && valueObject.isValid())
                .build();
    }

    /**
     * The href of the first trailer (else video) link among the trailer's video options, or null.
     */
    public static String findTrailerVideoLinkInTrailerOptions(ServerVideoOptionsContentOld trailerOptions) {
        if (trailerOptions == null || trailerOptions.getContent() == null || trailerOptions.getContent().getVideos() == null) {
            return null;
        }
        for (RelType relType : new RelType[]{RelType.Trailer, RelType.Video}) {
            for (ServerVideoItem video : trailerOptions.getContent().getVideos()) {
                HypermediaLink link = HypermediaLink.findWithRelType(video.getLinks(), relType).orNull();
                if (link != null && link.getHRef() != null) return link.getHRef();
            }
        }
        return null;
    }

    /**
     * Keeps the wallet label with its currency symbol and balance ("£" and "12.35" give "£12.35").
     */
    public static void addVouchersLabelWithParameters(String currencySymbol, String balance) {
        SkyPreferencesModule.skyPreferences().addOrUpdateString(DIGITAL_WALLET_BALANCE, currencySymbol + balance);
    }

    /**
     * Keeps the wallet label with no amount.
     */
    public static void addVouchersLabelWithoutParameters(SkyPreferences skyPreferences) {
        skyPreferences.addOrUpdateString(DIGITAL_WALLET_BALANCE, "");
    }

    /**
     * The wallet's amount as the menu shows it: its currency symbol and balance ("£" and "12.35" give "£12.35").
     */
    public static String getDigitalWalletValue(PaymentAccounts paymentAccounts) {
        return paymentAccounts.getCurrencySymbol() + paymentAccounts.getBalance();
    }
}
