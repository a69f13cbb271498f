/*
 * Builds a HelpSummaryVO that holds only the value of the structured content; the headers are
 * ignored.
 */
package com.welravel.skystore.core.model.converter;

import com.welravel.skystore.core.model.vo.client.HelpSummaryVO;
import com.welravel.skystore.core.model.vo.server.faq.ServerStructuredContent;
import com.welravel.skystore.core.model.vo.server.faq.ServerStructuredValue;

import java.util.Map;

public class HelpSummaryConverter implements Converter<ServerStructuredContent, HelpSummaryVO> {
    @Override
    public HelpSummaryVO convertFromServerVO(ServerStructuredContent serverStructuredContent, Map<String, String> headers) {
        ServerStructuredValue serverStructuredValue = serverStructuredContent.getContent();
        return HelpSummaryVO.Builder.aHelpSummaryVO()
                        .value(serverStructuredValue.getValue())
                        .build();
    }
}
