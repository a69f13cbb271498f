/*
 * Builds a TextItemVO from the name and value of the compatible-devices content; the headers are
 * ignored.
 */
package com.welravel.skystore.core.model.converter;

import com.welravel.skystore.core.model.vo.client.TextItemVO;
import com.welravel.skystore.core.model.vo.server.faq.ServerCompatibleDevices;

import java.util.Map;

public class CompatibleDevicesConverter implements Converter<ServerCompatibleDevices, TextItemVO> {

    @Override
    public TextItemVO convertFromServerVO(ServerCompatibleDevices serverCompatibleDevices, Map<String, String> headers) {
        return new TextItemVO(serverCompatibleDevices.getContent().getName(), serverCompatibleDevices.getContent().getValue());
    }
}
