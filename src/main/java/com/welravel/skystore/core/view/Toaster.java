package com.welravel.skystore.core.view;

/**
 * Handles showing a "toast" message, eg. a text view which appears on top of the activity and provides a message for the user.
 *
 * Each implementation may have different properties, such as gravity, duration, etc.
 */
public interface Toaster {

    /**
     * Toasts a success message, which may be prefixed by a check mark, as defined by the Gravity setting provided at construction of $this
     * @param message The message to be toasted on success
     */
     void toastSuccessMessage(int message);
    /**
     * Toasts a success message, which may be prefixed by a check mark, as defined by the Gravity setting provided at construction of $this
     * @param message The message to be toasted on success
     */
     void toastSuccessMessage(final String message) ;

    /**
     * Toasts a success message, which may be prefixed by a check mark, as defined by the Gravity setting provided at construction of $this
     * @param message The message to be toasted on success
     * @param analytics whether an analytics AlertToast event should be fired
     */
    void toastSuccessMessage(final String message, boolean analytics) ;

     /**
     * Toasts the given message, as defined by the Gravity setting provided at construction of $this
     * @param message The message to be toasted
     */
     void toastMessage(int message);
    /**
     * Toasts the given message, as defined by the Gravity setting provided at construction of $this
     * @param message The message to be toasted
     */
     void toastMessage(final String message);

}
