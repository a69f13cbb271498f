/*
 * Reports either an updated Template or a failure; the error callback takes no arguments, so no
 * cause reaches the listener.
 */
package com.welravel.skystore.core.model.dispatcher.listener;

import com.welravel.skystore.core.phenix.model.vo.Template;

public interface TemplateRequestListener {

    void onTemplateUpdated(Template template);

    void onTemplateUpdatedError();

}
