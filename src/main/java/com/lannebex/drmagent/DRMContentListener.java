package com.lannebex.drmagent;

/**
 * <code>DRMContentListener</code> can be thought as a listener or callback interface.
 * Implement this interface if you need the client to be notified of certain events
 * caused by the <code>DRMContent</code> or operations on the <code>DRMContent</code>.
 */
public interface DRMContentListener {

    public void licenseAcquisitionInitiated(DRMContent aSource, DRMContent.AcquireRightsContext aAcquireRightsContext);

    public void licenseAcquisitionCompleted(DRMContent aSource, DRMContent.AcquireRightsResult aAcquireRightsResult);
    
    /**
     * Notifies the listener to handle a particular error.
     * <code>DRMErrorReport</code> will have information regarding the error.
     *
     * @param aErrorReport
     */
    public void error(DRMContent aDRMContent, DRMErrorReport aErrorReport);

    /**
     * Details of a DRM error.
     */
    class DRMErrorReport {
        /**
         * Null when the no-arg constructor is used, as in a fresh AcquireRightsResult, so check it
         * before use.
         */
        public DRMError mDRMError;
        /**
         * No constructor sets this. It stays null unless assigned after construction.
         */
        public Throwable mThrowable;

        public DRMErrorReport() {
        }

        public DRMErrorReport(DRMError aDRMError) {
            mDRMError = aDRMError;
        }

        @Override
        public String toString() {
            return "DRMErrorReport{" +
                    "mDRMError=" + mDRMError +
                    ", mThrowable=" + mThrowable +
                    '}';
        }
    }
}
