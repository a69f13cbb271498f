/*
 * Maps one legal menu entry to a text item by copying the name and value of its content; the
 * hypermedia map is ignored and the content must be non-null.
 */
package com.welravel.skystore.core.model.converter;

import com.welravel.skystore.core.model.vo.client.TextItemVO;
import com.welravel.skystore.core.model.vo.server.legal.ServerMenuLegalItem;
import com.welravel.skystore.core.model.vo.server.legal.ServerTextValue;

import java.util.Map;

public class LegalItemConverter implements Converter<ServerMenuLegalItem, TextItemVO> {

    @Override
    public TextItemVO convertFromServerVO(ServerMenuLegalItem legalItem, Map<String, String> hypermediaLinks) {
        ServerTextValue serverTextValue = legalItem.getContent();
        return new TextItemVO(serverTextValue.getName(), serverTextValue.getValue());
    }
}
