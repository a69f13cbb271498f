/*
 * Reduces the transaction PIN payload to one flag, whether the PIN is enabled, read from the
 * content, which must be non-null.
 */
package com.welravel.skystore.core.model.converter;

import com.welravel.skystore.core.model.vo.client.TransactPinInfoVO;
import com.welravel.skystore.core.model.vo.server.payment.ServerTransactionPinInfoContent;

import java.util.Map;

public class TransactPinInfoConverter implements Converter<ServerTransactionPinInfoContent, TransactPinInfoVO> {

    @Override
    public TransactPinInfoVO convertFromServerVO(ServerTransactionPinInfoContent serverTransactionPinInfoContent, Map<String, String> hypermediaLinks) {
        return TransactPinInfoVO.Builder.aTransactPinInfoVO()
                .enabled(serverTransactionPinInfoContent.getContent().isEnabledPin())
                .build();
    }
}
