/*
 * Lists the filtering screen's actions (apply, update, clear and close) and a Dispatcher that
 * forwards each action to a handler, or drops it when built without one.
 */
package com.welravel.skystore.presentation.filteringpage;

import com.welravel.skystore.core.model.vo.client.enumeration.ContentType;
import com.welravel.skystore.core.phenix.model.vo.Template;
import com.welravel.skystore.models.Option;

import java.util.ArrayList;

/**
 * Filtering screen CTA handler.
 */
public interface CTAHandler {


    void fireApplyFilters(Template template, ContentType type);

    void fireUpdateFilters(Template template, ArrayList<Option> selectedFilters, ContentType type);

    void fireClearFilters(Template template, ContentType type);

    void onClosePage();

    class Dispatcher {

        /**
         * This dispatcher has no target, so all its fire methods do nothing. FilteringPage returns
         * it as its empty dispatcher.
         */
        public static final Dispatcher NO_OP = new Dispatcher(null);

        /**
         * Only NO_OP may lack a target, so a null handler here throws IllegalArgumentException.
         */
        public static Dispatcher newInstance(CTAHandler target) {
            if (target == null) {
                throw new IllegalArgumentException("Target handler cannot be null");
            }

            return new Dispatcher(target);
        }

        private final CTAHandler target;

        private Dispatcher(CTAHandler target) {
            this.target = target;
        }

        public void fireApplyFilters(Template template, ContentType contentType) {
            if (target != null) {
                target.fireApplyFilters(template, contentType);
            }
        }

        /**
         * The selected filters pass through unchanged, and FilteringPageController sends them with
         * a new filter request.
         */
        public void fireUpdateFilters(Template template, ArrayList<Option> selectedFilters, ContentType contentType) {
            if (target != null) {
                target.fireUpdateFilters(template, selectedFilters, contentType);
            }
        }

        /**
         * The name differs from the interface method, but the call is forwarded to
         * fireClearFilters.
         */
        public void fireButtonClearFilters(Template template, ContentType contentType) {
            if (target != null) {
                target.fireClearFilters(template, contentType);
            }
        }

        public void fireClosePage() {
            if (target != null) {
                target.onClosePage();
            }
        }
    }


}
