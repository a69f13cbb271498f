/*
 * Describes one FAQ category with its id, category name, slug and rel string, plus the ordered
 * list of question-and-answer entries in that category.
 */
package com.welravel.skystore.core.model.vo.server.faq;

import java.util.List;

public class ServerFaqDetail {
    private String id;
    private String category;
    private String slug;
    /**
     * The list reference is stored and returned as given, so changes made by a caller to that list
     * show through getFaqs.
     */
    private List<ServerFaqDetailQuestionAnswer> faqs;
    private String rel;

    public ServerFaqDetail(String id, String category, String slug, List<ServerFaqDetailQuestionAnswer> faqs, String rel) {
        this.id = id;
        this.category = category;
        this.slug = slug;
        this.faqs = faqs;
        this.rel = rel;
    }

    /**
     * The public no-arg constructor leaves every field null, including faqs.
     */
    public ServerFaqDetail(){}

    public String getId() {
        return id;
    }

    public String getCategory() {
        return category;
    }

    public String getSlug() {
        return slug;
    }

    public List<ServerFaqDetailQuestionAnswer> getFaqs() {
        return faqs;
    }

    public String getRel() {
        return rel;
    }
}
