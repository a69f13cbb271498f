/*
 * Contract for fetching dynamic label content through a callback and cancelling a fetch in flight.
 */
package com.welravel.skystore.core.model.dispatcher;

import com.welravel.skystore.comms.RequestHandler;
import com.welravel.skystore.models.platform.content.LabelContent;

public interface DynamicLabelsDispatcher {
    void dispatch(RequestHandler.Callback<LabelContent> listener);

    void cancelAll();
}
