/*
 * Converts the FAQ list of a detail response into question and answer view models, one per entry
 * and in the same order. Only the question and answer text is copied, and the headers are ignored.
 */
package com.welravel.skystore.core.model.converter;

import com.welravel.skystore.core.model.vo.client.HelpQuestionAnswerVO;
import com.welravel.skystore.core.model.vo.server.faq.ServerFaqDetailContent;
import com.welravel.skystore.core.model.vo.server.faq.ServerFaqDetailQuestionAnswer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HelpQuestionAnswerConverter implements Converter<ServerFaqDetailContent, List<HelpQuestionAnswerVO>> {
    @Override
    public List<HelpQuestionAnswerVO> convertFromServerVO(ServerFaqDetailContent serverFaqDetailContent, Map<String, String> headers) {
        List<ServerFaqDetailQuestionAnswer> faqs = serverFaqDetailContent.getContent().getFaqs();

        // Sized to the FAQ count, since each entry gives exactly one view model.
        List<HelpQuestionAnswerVO> helpQuestionAnswerVOList = new ArrayList<>(faqs.size());
        for (ServerFaqDetailQuestionAnswer serverFaqDetailQuestionAnswer : faqs) {
            helpQuestionAnswerVOList.add(
                    HelpQuestionAnswerVO.Builder.aHelpQuestionAnswerVO()
                            .question(serverFaqDetailQuestionAnswer.getQuestion())
                            .answer(serverFaqDetailQuestionAnswer.getAnswer())
                            .build()
            );
        }

        return helpQuestionAnswerVOList;
    }
}
