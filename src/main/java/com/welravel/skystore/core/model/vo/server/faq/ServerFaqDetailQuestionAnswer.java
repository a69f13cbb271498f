/*
 * Holds one FAQ entry: the question text, its answer, and a slug and rel string for that entry.
 */
package com.welravel.skystore.core.model.vo.server.faq;

public class ServerFaqDetailQuestionAnswer {
    private String question;
    private String answer;
    private String slug;
    private String rel;

    public ServerFaqDetailQuestionAnswer(String question, String answer, String slug, String rel) {
        this.question = question;
        this.answer = answer;
        this.slug = slug;
        this.rel = rel;
    }

    /**
     * Leaves all four strings null; only the four-argument constructor fills them.
     */
    public ServerFaqDetailQuestionAnswer(){}
    public String getQuestion() {
        return question;
    }

    public String getAnswer() {
        return answer;
    }

    public String getSlug() {
        return slug;
    }

    public String getRel() {
        return rel;
    }
}
