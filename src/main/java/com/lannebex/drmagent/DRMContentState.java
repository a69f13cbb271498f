package com.lannebex.drmagent;

/**
 * <code>DRMContentState</code> states are RELEASING, RELEASED, CLOSING, CLOSED, INITIALIZED, OPEN, OPEN_AND_DOWNLOADING, DOWNLOADING.
 */
public enum DRMContentState {

  /** This content is in the process of being closed. */
  CLOSING,
  /** This content has been closed. */
  CLOSED,
  /**
   * Content is instantiated.
   */
  INITIALIZED,
  /**
   * Content is open.
   */
  OPEN,
  /**
   * Content is open and being downloaded.
   */
  OPEN_AND_DOWNLOADING,
  /**
   * This content is being downloaded.
   */
  DOWNLOADING,
  /**
   * This content is in the process of being released.
   */
  RELEASING,
  /**
   * This content has been released.
   */
  RELEASED
}
