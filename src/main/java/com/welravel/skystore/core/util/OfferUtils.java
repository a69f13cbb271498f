/*
 * Helpers for offer lists on product pages. They check offer types, definitions, availability and
 * release dates, group offers by type and pick a preferred offer, and build localized titles,
 * calls to action, delivery, release-date and price texts. Labels are looked up as "prefix_key"
 * resource strings through SkyResources. Prices and dates are formatted by static formats that are
 * set up once when the class loads. The date format uses the default locale. The price format uses
 * the locale code and pattern from the priceFormat_localeCode and priceFormat_formatKey resources.
 */
package com.welravel.skystore.core.util;

import android.content.res.Resources;
import android.text.TextUtils;

import com.welravel.skystore.core.R;
import com.welravel.skystore.core.module.MainAppModule;
import com.welravel.skystore.core.util.time.AndroidTimeFormatter;
import com.welravel.skystore.models.catalog.Availability;
import com.welravel.skystore.models.catalog.OfferModel;
import com.welravel.skystore.models.catalog.OfferType;
import com.welravel.skystore.models.catalog.PhysicalFulfilment;
import com.welravel.skystore.models.user.payment.Price;
import com.welravel.skystore.models.user.video.VideoDefinition;
import com.welravel.skystore.support.arrow.collections.Lists;
import com.welravel.skystore.support.arrow.optional.Optional;
import com.welravel.skystore.support.arrow.strings.Strings;
import com.welravel.skystore.support.util.CurrencyUtils;
import com.welravel.skystore.support.util.Log;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

import java8.util.stream.StreamSupport;

public class OfferUtils {
    /**
     * Shared formatter for release dates: day without padding, abbreviated month name and
     * four-digit year, in the device's default locale.
     */
    private static SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("d MMM yyyy");
    private static DecimalFormat priceDecimalFormat;

    static {
        Resources resources = MainAppModule.mainAppContext().getResources();
        priceDecimalFormat = (DecimalFormat) NumberFormat.getNumberInstance(new Locale(resources.getString(R.string.priceFormat_localeCode)));
        priceDecimalFormat.applyPattern(resources.getString(R.string.priceFormat_formatKey));
    }

    public static OfferLabels getOfferLabels(OfferModel offerModel, SkyResources res) {
        return new OfferLabels(offerModel, res);
    }

    /**
     * True as soon as one offer has the given type; an empty list gives false.
     */
    public static boolean containsType(final OfferType type, List<OfferModel> entries) {
        return StreamSupport.stream(entries)
                .filter(offerModel -> offerModel.getType() == type)
                .findFirst().isPresent();
    }

    public static boolean containsDefinition(final VideoDefinition definition, List<OfferModel> entries) {
        return StreamSupport.stream(entries)
                .filter(offerModel -> offerModel.containsDefinition(definition))
                .findFirst().isPresent();
    }

    /**
     * Counts matching offers and compares the count with the list size, so an empty list gives
     * true.
     */
    public static boolean containsOnlyOffersOfType(OfferType type, List<OfferModel> rawOffers) {
        return StreamSupport.stream(rawOffers)
                .filter(offerModel -> offerModel.getType() == type)
                .count() == rawOffers.size();
    }

    public static boolean containsOnlyOffersOfType(Availability type, List<OfferModel> rawOffers) {
        return StreamSupport.stream(rawOffers)
                .filter(offerModel -> offerModel.getAvailability() == type)
                .count() == rawOffers.size();
    }

    /**
     * True when any offer's availability is among the given values; calling it with no values
     * always gives false.
     */
    public static boolean containsAvailability(List<OfferModel> rawOffers, Availability... availabilities) {
        final List<Availability> availabilityList = Arrays.asList(availabilities);
        return StreamSupport.stream(rawOffers)
                .filter(offerModel -> {
                    return availabilityList.contains(offerModel.getAvailability());
                })
                .findFirst().isPresent();
    }

    /**
     * TextUtils.equals treats two null dates as equal, so offers with no release date all match
     * one another.
     */
    private static boolean haveSameReleaseDate(List<OfferModel> rawOffers, final String currentReleaseDate) {
        return StreamSupport.stream(rawOffers)
                .filter(offerModel -> TextUtils.equals(offerModel.getReleaseDate(), currentReleaseDate))
                .count() == rawOffers.size();
    }

    public static boolean haveSameReleaseDate(List<OfferModel> rawOffers) {
        // Compares every later offer with the first one. An empty list gives false. A single offer
        // gives true, because the empty sublist counts 0 == 0.
        return !rawOffers.isEmpty() && haveSameReleaseDate(rawOffers.subList(1, rawOffers.size()), rawOffers.get(0).getReleaseDate());
    }

    public static OfferGroup parseRawOffers(List<OfferModel> rawOffers) {
        return new OfferGroup(rawOffers);
    }

    /**
     * Groups offers by the name of their type. The LinkedHashMap keeps the groups in the order
     * each type first appears, and offers keep their input order within a group.
     */
    public static class OfferGroup {
        private final LinkedHashMap<String, List<OfferModel>> offerGroups = new LinkedHashMap<>();
        private final OfferModel preferredOffer;

        private OfferGroup(List<OfferModel> rawOffers) {
            OfferModel tempPreferredOffer = null;
            for (OfferModel offerModel : rawOffers) {
                // Each offer must have a non-null type, since its name is taken directly.
                String offerTypeKey = offerModel.getType().name();
                if (tempPreferredOffer == null && offerModel.isPreferred()) {
                    tempPreferredOffer = offerModel;
                }

                if (offerGroups.containsKey(offerTypeKey)) {
                    offerGroups.get(offerTypeKey).add(offerModel);
                } else {
                    offerGroups.put(offerTypeKey, Lists.newArrayList(offerModel));
                }
            }

            // Uses the first offer flagged preferred. If none is flagged, the first offer is used.
            // An empty list leaves it null, so getPreferredOffer returns an absent Optional.
            preferredOffer = tempPreferredOffer == null && !rawOffers.isEmpty() ? rawOffers.get(0) : tempPreferredOffer;
        }

        public Optional<OfferModel> getPreferredOffer() {
            return Optional.fromNullable(preferredOffer);
        }

        /**
         * Returns the internal map itself, so changes made by the caller affect this group.
         */
        public LinkedHashMap<String, List<OfferModel>> getOfferGroups() {
            return offerGroups;
        }

        /**
         * True only when no offers were given, because each offer adds its type to the map.
         */
        public boolean isEmpty() {
            return offerGroups.isEmpty();
        }
    }

    /**
     * Builds display labels for one offer. Each getter joins a prefix and a key with "_" and looks
     * the result up as a localized string.
     */
    public static class OfferLabels {


        /**
         * Each constant carries a resource key prefix; for example, Title with an EST offer looks
         * up "offerTypeTitle_EST".
         */
        private static enum PREFIXES {
            Title("offerTypeTitle"),
            CTA("offerTypeCTA"),
            Description("offerTypeDescription"),
            Availability("offerAvailability"),
            OrderSummaryCTA("offerOrderSummaryCTA");

            private final String prefix;

            private PREFIXES(String prefixStr) {
                this.prefix = prefixStr;
            }

            public String prefix() {
                return prefix;
            }
        }

        private final String TAG = getClass().getSimpleName();

        private final OfferModel offerModel;
        private final SkyResources res;

        private OfferLabels(OfferModel offerModel, SkyResources res) {
            this.offerModel = offerModel;
            this.res = res;
        }

        public String getTitle() {
            return getLabelFor(PREFIXES.Title, offerModel.getType().name());
        }

        public String getDescription() {
            return getLabelFor(PREFIXES.Description, offerModel.getType().name());
        }

        public String getCTA() {
            String fullLabelKey = getFullLabelKey();
            return getLabelFor(PREFIXES.CTA, fullLabelKey);
        }

        /**
         * The order of checks decides the key. PreOrder wins over ComingSoon, both win over free,
         * and free wins over the type. So a free pre-order gives "PreOrder", a free offer that is
         * not pre-order or coming soon gives "FFF", and an offer with no type gives "".
         */
        public String getFullLabelKey() {
            return Availability.PreOrder.equals(offerModel.getAvailability()) ? Availability.PreOrder.name() :
                    Availability.ComingSoon.equals(offerModel.getAvailability()) ? Availability.ComingSoon.name() :
                            offerModel.isFree() ? "FFF" :
                                    offerModel.getType() != null ? offerModel.getType().name() : "";
        }

        public String getAvailability() {
            // An offer without availability gives null instead of a lookup.
            return offerModel.getAvailability() != null ? getLabelFor(PREFIXES.Availability, offerModel.getAvailability().name()) : null;
        }

        public String getTransactDeliveryMessage() {
            // The offer type name is used as the prefix here. An EST offer with no fulfilment
            // title looks up "EST_Digital".
            String physicalFulfilmentString = offerModel.getPhysicalFulfilment().isPresent() && offerModel.getPhysicalFulfilment().get().getTitle().isPresent()
                    ? offerModel.getPhysicalFulfilment().get().getTitle().get() : "Digital";
            return getLabelFor(offerModel.getType().name(), physicalFulfilmentString);
        }

        public String getDeliveryMessage() {
            // Returns "title : releaseDate" only when the fulfilment has both a title and a
            // release date; otherwise it returns null.
            if (offerModel.getPhysicalFulfilment().isPresent()) {
                PhysicalFulfilment fulfilment = offerModel.getPhysicalFulfilment().get();
                if (fulfilment.getTitle().isPresent() && fulfilment.getReleaseDate().isPresent()) {
                    return fulfilment.getTitle().get() + " : " + fulfilment.getReleaseDate().get();
                }
            }
            return null;
        }

        @Deprecated
        public String getDefaultTitle() {
            // EST uses the purchase string, SVOD and TVOD share the rental string, and any other
            // type gives "". The HD definition is passed in as text.
            switch (offerModel.getType()) {
                case EST:
                    return res.getString(R.string.transactConfirmationPricePurchase, offerModel.getDefinition(VideoDefinition.HD).toString());
                case SVOD:
                case TVOD:
                    return res.getString(R.string.transactConfirmationPriceRental, offerModel.getDefinition(VideoDefinition.HD).toString());
            }
            return "";
        }

        public String getTransactCTA() {
            String fullLabelKey = getFullLabelKey();
            return getLabelFor(PREFIXES.OrderSummaryCTA, fullLabelKey);
        }

        private String getLabelFor(PREFIXES prefix, String key) {
            return getLabelFor(prefix.prefix(), key);
        }

        /**
         * A missing resource is logged and gives "", so callers get an empty label instead of an
         * exception.
         */
        private String getLabelFor(String prefix, String key) {
            String labelKey = prefix + "_" + key;
            try {
                labelKey = res.getLocalizedString(labelKey);
            } catch (Resources.NotFoundException ex) {
                Log.e(TAG, "Invalid resource identifier for identifier key = " + labelKey);
                labelKey = "";
            }

            return labelKey;
        }
    }


    /**
     * Fills three named placeholders in the given string. A blank date string is replaced by the
     * release-unknown text instead of being parsed.
     */
    public static String getReleaseDateText(AndroidTimeFormatter timeFormatter, SkyResources res, int stringId, String dateString, String preOrderDefinition, String definitions) {
        return res.getLocalizedString(stringId,
                SkyLocalization.arg(R.string.preOrderFormatKey, preOrderDefinition),
                SkyLocalization.arg(R.string.preOrderDefinitionsKey, definitions),
                SkyLocalization.arg(R.string.preOrderReleaseDateKey, Strings.isNotBlank(dateString) ? getFormattedDate(timeFormatter, dateString) : res.getString(R.string.preOrderReleaseUnknown))
        );
    }

    public static String getFormattedDate(AndroidTimeFormatter timeFormatter, String dateString) {
        // The timeFormatter parses the string into a date, which is then printed with the shared
        // day-month-year format.
        return DATE_FORMAT.format(timeFormatter.getDate(dateString));
    }

    /**
     * Overloads fill the definition arguments they don't take with "".
     */
    public static String getReleaseDateText(AndroidTimeFormatter timeFormatter, SkyResources res, int stringId, String dateString) {
        return getReleaseDateText(timeFormatter, res, stringId, dateString, "");
    }

    public static String getReleaseDateText(AndroidTimeFormatter timeFormatter, SkyResources res, int stringId, String dateString, String definition) {
        return getReleaseDateText(timeFormatter, res, stringId, dateString, definition, "");
    }

    /**
     * Sets the pre-order definition to "" and passes only the definitions list.
     */
    public static String getDigitalReleaseDateText(AndroidTimeFormatter timeFormatter, SkyResources res, int stringId, String dateString, String definitions) {
        return getReleaseDateText(timeFormatter, res, stringId, dateString, "", definitions);
    }

    public static String getFormattedPrice(OfferModel offerModel) {
        return getFormattedPrice(offerModel.getCurrencySymbol(), offerModel.getPriceAsString());
    }

    public static String getPreviousPrice(OfferModel offerModel, Price price) {
        return getFormattedPrice(offerModel.getCurrencySymbol(), price.getPreviousPrice());
    }

    public static String getFormattedPriceWithNewStructure(OfferModel offerModel, Price price) {
        return getFormattedPrice(offerModel.getCurrencySymbol(), price.getTotalPrice());
    }

    public static String getFormattedPreviousPrice(OfferModel offerModel) {
        // An absent previous price becomes "", which gives a label with the currency symbol and an
        // empty amount.
        return getFormattedPrice(offerModel.getCurrencySymbol(), offerModel.getPreviousPrice().or(""));
    }

    /**
     * A null or empty price leaves the amount empty. Otherwise the string is parsed into a
     * BigDecimal and formatted with the shared price pattern. The currency symbol and amount are
     * then placed into the priceFormat_label template. The application's Resources must be a
     * SkyResources for this cast to work.
     */
    public static String getFormattedPrice(String currencySymbol, String price) {
        String formattedPrice = "";

        if (!Strings.isNullOrEmpty(price)) {
            BigDecimal curr = CurrencyUtils.currencyFromString(price);
            formattedPrice = priceDecimalFormat.format(curr);
        }
        return ((SkyResources) MainAppModule.mainAppContext().getResources()).getLocalizedString(R.string.priceFormat_label,
                SkyLocalization.arg(R.string.currencySymbolKey, currencySymbol),
                SkyLocalization.arg(R.string.priceKey, formattedPrice));
    }
}
