/*
 * Gathers the inputs of a payment request into one immutable object: account id, total price,
 * mode, token, purchase address, campaign ids, promo code and a security transaction protocol
 * value. Callers get a Builder from aServerTransactionConfirmRequest(), set any subset of these in
 * any order, then call build(), which copies each value into a final field. No field is required
 * or checked, so any of them may be null.
 */
package com.welravel.skystore.core.model.vo.server.payment;

import com.welravel.skystore.core.model.vo.client.ServerPurchaseAddressRequest;
import com.welravel.skystore.models.user.payment.SecurityTransactionProtocolVO;

import java.util.List;

public class PaymentRequestVO {
    private final String accountId;
    /**
     * The price is kept as a String, so it passes through with no numeric parsing or rounding
     * here.
     */
    private final String totalPrice;
    private final String mode;
    private final String token;
    private final ServerPurchaseAddressRequest address;
    /**
     * The list reference is stored as passed; final fixes which list is held, but its entries can
     * still change through the caller's own reference.
     */
    private final List<String> campaignIds;
    private final String promoCode;
    private final SecurityTransactionProtocolVO securityTransactionProtocol;

    public static class Builder {
        private String accountId;
        private String totalPrice;
        private String mode;
        private String token;
        private ServerPurchaseAddressRequest address;
        private List<String> campaignIds;
        private String promoCode;
        private SecurityTransactionProtocolVO securityTransactionProtocol;

        public static Builder aServerTransactionConfirmRequest() {
            return new Builder();
        }

        public Builder accountId(String accountId) {
            this.accountId = accountId;
            return this;
        }

        public Builder totalPrice(String totalPrice) {
            this.totalPrice = totalPrice;
            return this;
        }

        public Builder mode(String mode) {
            this.mode = mode;
            return this;
        }

        public Builder token(String token) {
            this.token = token;
            return this;
        }

        public Builder address(ServerPurchaseAddressRequest address) {
            this.address = address;
            return this;
        }

        public Builder campaignIds(List<String> campaignIds) {
            this.campaignIds = campaignIds;
            return this;
        }

        public Builder promoCode(String promoCode) {
            this.promoCode = promoCode;
            return this;
        }

        public Builder securityTransactionProtocol(SecurityTransactionProtocolVO securityTransactionProtocol) {
            this.securityTransactionProtocol = securityTransactionProtocol;
            return this;
        }

        public PaymentRequestVO build() {
            return new PaymentRequestVO(this);
        }
    }

    /**
     * Each field takes the builder's value at the moment build() runs. A setter called later does
     * not alter an object already built, but calling build() again on the same builder gives a new
     * instance with the new value.
     */
    private PaymentRequestVO(Builder builder) {
        this.accountId = builder.accountId;
        this.totalPrice = builder.totalPrice;
        this.mode = builder.mode;
        this.token = builder.token;
        this.address = builder.address;
        this.campaignIds = builder.campaignIds;
        this.promoCode = builder.promoCode;
        this.securityTransactionProtocol = builder.securityTransactionProtocol;
    }

    /**
     * Returns the same list instance that was handed to the builder.
     */
    public List<String> getCampaignIds() {
        return campaignIds;
    }

    public String getAccountId() {
        return accountId;
    }

    public String getTotalPrice() {
        return totalPrice;
    }

    public String getMode() {
        return mode;
    }

    public String getToken() {
        return token;
    }

    public String getPromoCode() {
        return promoCode;
    }

    public ServerPurchaseAddressRequest getAddress() {
        return address;
    }

    public SecurityTransactionProtocolVO getSecurityTransactionProtocol() {
        return securityTransactionProtocol;
    }
}
