/*
 * Holds no members; the private constructor blocks instantiation from outside the class.
 */
package com.welravel.skystore.downloadsapi;

public final class DownloadsUtil {
  private DownloadsUtil() {}
}
