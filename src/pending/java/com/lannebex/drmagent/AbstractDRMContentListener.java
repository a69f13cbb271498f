package com.lannebex.drmagent;

/**
 * Provides a base (empty) class for implementing the DRMContentListener. If not all
 * methods of the listener need to be implemented, extending this abstract class
 * avoids having to provide an empty implementation for each unused method.
 */
public abstract class AbstractDRMContentListener implements DRMContentListener {
    /**
     * The implementation of this call is optional.
     * Reports the error caused by some of the asynchronous API's of DRMContent class.
     *
     * @param error the DRMError which prevented a success call.
     */
    @Override
    public void error(final DRMError error) {
        // This is an empty implementation of the method.
    }
}
