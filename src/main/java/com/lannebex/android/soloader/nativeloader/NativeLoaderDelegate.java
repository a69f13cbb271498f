/*
 * Declares a pluggable contract for loading native libraries by short name, looking up their file
 * paths, and reporting a sources version.
 */
package com.lannebex.android.soloader.nativeloader;

import java.io.IOException;

public interface NativeLoaderDelegate {
  int SKIP_MERGED_JNI_ONLOAD = 1;
  boolean loadLibrary(String shortName, int loadFlags);

  /**
   * Callers must handle the IOException this lookup may throw.
   */
  String getLibraryPath(String shortName) throws IOException;

  int getSoSourcesVersion();
}
