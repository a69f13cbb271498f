/*
 * Callbacks for choosing a box-set movie by index and for receiving its loaded programme details,
 * plus the inherited error callback.
 */
package com.welravel.skystore.core.model.dispatcher.listener;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.welravel.skystore.core.model.vo.client.ProgrammeDetailsWrapperVO;

public interface BoxSetMovieDetailsDispatcherListener extends RequestDispatcherListener {
    /**
     * This interface places no range rule on index; its meaning is left to the implementer.
     */
    void onBoxSetMovieSelected(int index);

    void onMovieDetailsLoaded(ProgrammeDetailsWrapperVO result);

    /**
     * Empty implementation of all three callbacks, usable as a placeholder so callers never hold a
     * null listener.
     */
    BoxSetMovieDetailsDispatcherListener NO_OP = new BoxSetMovieDetailsDispatcherListener() {
        @Override
        public void onDispatchError(VolleyError error, Request<?> request) {

        }

        @Override
        public void onBoxSetMovieSelected(int index) {

        }

        @Override
        public void onMovieDetailsLoaded(ProgrammeDetailsWrapperVO result) {

        }
    };
}
