/*
 * Wraps a DRM failure in an unchecked exception that carries a DRMError code. Equality and hashing
 * depend only on that code, so two instances with different messages or causes are equal when
 * their codes match.
 */
package com.lannebex.drmagent;

/**
 * Runtime exception of the DRM Agent, carrying a {@link DRMError} code.
 */
public class DRMAgentException extends RuntimeException {

    /**
     * This field may be null, because both constructors store the given code without checking it.
     */
    private DRMError mDRMError;

    public DRMAgentException(String detailMessage, DRMError drmError) {
        super(detailMessage);
        setDRMError(drmError);
    }

    public DRMAgentException(String detailMessage, DRMError drmError, Throwable throwable) {
        super(detailMessage, throwable);
        setDRMError(drmError);
    }

    /**
     * The DRM Error code.
     *
     * @return The DRM Error code.
     */
    public DRMError getDRMError() {
        return mDRMError;
    }

    private void setDRMError(DRMError drmError) {
        mDRMError = drmError;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if ((o instanceof DRMAgentException) == false) {
            return false;
        }
        DRMAgentException that = (DRMAgentException) o;
        return mDRMError == that.mDRMError;
    }

    @Override
    public int hashCode() {
        // A null code hashes to 0, which agrees with equals treating two null codes as equal.
        return mDRMError != null ? mDRMError.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "DRMAgentException{" +
            "mDRMError=" + mDRMError +
            "} " + super.toString();
    }
}
