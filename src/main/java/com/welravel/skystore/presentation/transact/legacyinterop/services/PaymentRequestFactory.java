/*
 * Builds the PaymentRequestVO body for a payment from the pay-with-account action of a
 * PaymentOption. It reads the account id, total price, promo code, campaign ids and security
 * protocol settings from the action's parameter map. It then adds the optional token and the
 * converted delivery address, and attaches md and paRes only when both are given.
 * getPaymentRequestObject returns null when the option has no such action.
 */
package com.welravel.skystore.presentation.transact.legacyinterop.services;

import com.welravel.skystore.core.model.converter.request.RequestConverter;
import com.welravel.skystore.core.model.vo.client.AddressVO;
import com.welravel.skystore.core.model.vo.client.ServerPurchaseAddressRequest;
import com.welravel.skystore.core.model.vo.server.payment.PaymentRequestVO;
import com.welravel.skystore.core.module.model.converter.RequestConverterModule;
import com.welravel.skystore.models.HypermediaLink;
import com.welravel.skystore.models.user.payment.PaymentOption;
import com.welravel.skystore.models.user.payment.SecurityTransactionProtocolParametersVO;
import com.welravel.skystore.models.user.payment.SecurityTransactionProtocolVO;
import com.welravel.skystore.support.arrow.optional.Optional;

import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

public class PaymentRequestFactory {

    /**
     * An absent token is sent as a null token field.
     */
    private final Optional<String> paymentToken;
    private final RequestConverter<AddressVO, ServerPurchaseAddressRequest> addressRequestConverter;
    private final AddressVO deliveryAddress;
    private final PaymentOption paymentOption;

    private static final String PARAM_NAME = "name";
    private static final String PARAM_VERSION = "version";
    private static final String PARAM_ACCOUNT_ID = "accountId";
    private static final String PARAM_TOTAL_PRICE = "totalPrice";
    private static final String PARAM_PROMO_CODE = "promoCode";
    private static final String PARAM_CAMPAIGN_IDS = "campaignIds";
    private static final String PARAM_SECURITY_TRANSACTION = "securityTransactionProtocol";
    /**
     * Both are nullable and are used only inside the security protocol block, and only when both
     * are non-null.
     */
    private final String md;
    private final String paRes;

    public PaymentRequestFactory(final PaymentOption paymentOption, final Optional<String> paymentToken, final AddressVO deliveryAddress, final String md, final String paRes) {
        this.paymentOption = paymentOption;
        this.paymentToken = paymentToken;
        this.deliveryAddress = deliveryAddress;
        this.md = md;
        this.paRes = paRes;
        this.addressRequestConverter = RequestConverterModule.serverPurchaseAddressRequestConverter();
    }

    public PaymentRequestVO getPaymentRequestObject() {

        final Optional<HypermediaLink> action = paymentOption.tryGetPayWithAccountAction();

        // Callers must handle a null result when the option offers no pay-with-account action.
        if (!action.isPresent()) {
            return null;
        }

        final HypermediaLink.Parameters parameters = action.get().getParameters();
        // accountId must be a String or the cast throws ClassCastException. totalPrice must be
        // present or toString throws NullPointerException; for example, a numeric 9.99 becomes
        // "9.99".
        final String accountId = (String) parameters.getValues().get(PARAM_ACCOUNT_ID);
        final String totalPrice = parameters.getValues().get(PARAM_TOTAL_PRICE).toString();
        // promoCode is optional and a missing entry stays null rather than becoming the text
        // "null".
        final String promoCode = parameters.getValues().get(PARAM_PROMO_CODE) != null
                ? parameters.getValues().get(PARAM_PROMO_CODE).toString()
                : null;

        final String token = paymentToken.isPresent() ? paymentToken.get() : null;
        // Unchecked cast: the elements are not checked here, so a non-String element fails only
        // when it is later read as a String.
        final List<String> campaignIds = (List<String>) parameters.getValues().get(PARAM_CAMPAIGN_IDS);

        // Yields null when the parameter map has no security protocol entry, and the request is
        // then built without one.
        final SecurityTransactionProtocolVO securityTransactionProtocol = composeTransactionVO(parameters, paRes, md);

        return PaymentRequestVO.Builder.aServerTransactionConfirmRequest()
                .accountId(accountId)
                .mode(paymentOption.getPaymentMode().toString())
                .totalPrice(totalPrice)
                .token(token)
                .address(addressRequestConverter.convertFromClientVO(deliveryAddress))
                .campaignIds(campaignIds)
                .promoCode(promoCode)
                .securityTransactionProtocol(securityTransactionProtocol)
                .build();
    }

    private SecurityTransactionProtocolVO composeTransactionVO(final HypermediaLink.Parameters parameters, @Nullable final String paResponse, @Nullable final String md) {

        final Map<String, Object> securityTransactionParameters = (Map<String, Object>) parameters.getValues().get(PARAM_SECURITY_TRANSACTION);

        // A missing or empty security map means no protocol block is sent at all.
        if (securityTransactionParameters == null || securityTransactionParameters.isEmpty()) {
            return null;
        }

        // String.valueOf turns a missing name or version into the text "null" rather than null.
        // For example, a map holding only a name produces version "null".
        return SecurityTransactionProtocolVO.Builder.aSecurityTransactionParametersVO()
                    .name(String.valueOf(securityTransactionParameters.get(PARAM_NAME)))
                    .version(String.valueOf(securityTransactionParameters.get(PARAM_VERSION)))
                    .securityTransactionProtocolParameters(paResponse != null && md != null ?
                            SecurityTransactionProtocolParametersVO.Builder.aSecurityTransactionProtocolParametersVO()
                                    .md(md)
                                    .paRes(paResponse)
                                    .build()
                            : null)
                    .build();
    }
}
