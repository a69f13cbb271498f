/*
 * Immutable question and answer pair, made only through Builder since the constructor is private.
 */
package com.welravel.skystore.core.model.vo.client;
public class HelpQuestionAnswerVO {
    private final String question;
    private final String answer;

    private HelpQuestionAnswerVO(final Builder builder) {
        question = builder.question;
        answer = builder.answer;
    }

    public String getQuestion() {
        return question;
    }

    public String getAnswer() {
        return answer;
    }

    /**
     * Fields left unset stay null; build copies the values into a new VO, so the builder can be
     * changed and reused afterwards without touching earlier results.
     */
    public static final class Builder {
        private String question;
        private String answer;

        private Builder() {
        }

        public static Builder aHelpQuestionAnswerVO() {
            return new Builder();
        }

        public Builder question(String question) {
            this.question = question;
            return this;
        }

        public Builder answer(String answer) {
            this.answer = answer;
            return this;
        }

        public HelpQuestionAnswerVO build() {
            return new HelpQuestionAnswerVO(this);
        }
    }
}
