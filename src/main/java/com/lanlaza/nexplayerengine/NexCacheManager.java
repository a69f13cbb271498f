/*
 * Stores and reads download-cache metadata for URLs on disk, with one subdirectory per cache name
 * under the static root sCacheDirectory. A cache name comes from NexUtils.sha1 applied to the URL
 * text. createCacheFile maps a name to root/name/name.info, and the payload path is that same path
 * plus ".data". storeNexCacheInfo writes the record fields with a DataOutputStream, and
 * loadNexCacheInfo reads them back in the same order, deleting the .info file if the read fails.
 * retrieveNexCacheInfo loads every subdirectory of the root, and clearNexCacheInfo removes both
 * files and then the directory; sCacheDirectory must be set before any method builds a path.
 */
package com.lanlaza.nexplayerengine;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class NexCacheManager {

    private static final String TAG = "NexCacheManager";

    /**
     * Root of every cache path; while it is null, createCacheFile throws NullPointerException on
     * endsWith.
     */
    public static String sCacheDirectory;

    public static String makeCacheName(URL url) {
        // Cache key is the SHA1-sum of the URL
        return NexUtils.sha1(url.toString().getBytes());
    }

    private static File createCacheFile(String fileName) {
        // Example: root "/cache" and name "ab" give "/cache/ab/ab.info", and root "/cache/" gives
        // the same path because no second slash is added.
        String filePath = sCacheDirectory+
                (sCacheDirectory.endsWith("/")?"":"/")+
                fileName+"/"+fileName+".info";
        File file = new File(filePath);

        return file;
    }

    /**
     * Returns an empty list when the root does not exist, and null when any exception is caught,
     * for example when the root path is unset.
     */
    public static List<NexCacheInfo> retrieveNexCacheInfo() {
        try {
            List<NexCacheInfo> list = new ArrayList<>();
            Log.d(TAG, "retrieveNexCacheInfo with cache root (sCacheDirectory)= "+sCacheDirectory);
            File cacheRoot = new File(sCacheDirectory);
            if (!cacheRoot.exists()) {
                return list;
            }
            // Only logs and carries on; listFiles returns null for a plain file, so the loop
            // throws, the catch below logs it, and the method returns null.
            if (!cacheRoot.isDirectory()) {
                Log.e(TAG, "Cache root directory is actually a file! (" + sCacheDirectory + ")");
            }
            // List the contents scanning for directories
            for (File child : cacheRoot.listFiles()) {
                if (child.isDirectory()) {
                    Log.d(TAG, "Found cached directory: " + child.getName());
                    // Each subdirectory name is used as a cache name; a failed load returns null
                    // and has already deleted that directory's unreadable .info file.
                    NexCacheInfo nexCacheInfo = loadNexCacheInfo(child.getName());
                    if (nexCacheInfo !=  null) {
                        Log.d(TAG, "Adding Cached content " + child.getName() + " to cache!");
                        list.add(nexCacheInfo);
                    } else {
                        Log.d(TAG, "Cached directory " + child.getName() + " discarded!");
                    }
                }
            }
            Log.d(TAG, "Found total cached content = " + list.size());
            return list;
        } catch (Exception ex) {
            Log.e(TAG, ex.getMessage(), ex);
        }
        return null;
    }

    /**
     * Checks only for the .info metadata file, so this can be true while the .data payload is
     * absent or incomplete.
     */
    public static boolean isCached(String param) {
        File metaInfo = createCacheFile(param);
        return metaInfo.exists();
    }

    public static NexCacheInfo createNexCacheInfo(String cacheName, URL url) {
        Log.d(TAG,"Creating NexCacheInfo: "+cacheName+"; URL: "+url.toString());
        NexCacheInfo nexCacheInfo = new NexCacheInfo();
        nexCacheInfo.mURL = url;
        nexCacheInfo.mCacheName = cacheName;
        // The data path extends the .info path, e.g. "/cache/ab/ab.info.data"; nothing is written
        // to disk here.
        nexCacheInfo.mCachedDataFile = createCacheFile(cacheName).getAbsolutePath()+".data";
        nexCacheInfo.mReceivedSize = 0;
        // Both sizes start at zero, so isFullyCached reports false until they are updated and
        // stored.
        nexCacheInfo.mTotalSize = 0;
        return nexCacheInfo;
    }

    public static void clearNexCacheInfo(String param) {
        Log.d(TAG, "Deleting NexCacheInfo: " + param);
        // Stays null unless one of the two files existed, and then the directory delete below is
        // skipped.
        File parentDir = null;


        File file = createCacheFile(param);
        if (file.exists()) {
            parentDir = new File(file.getParent());
            if (!file.delete()) {
                // When an immediate delete fails, removal is deferred until the JVM exits.
                file.deleteOnExit();
            }
        }
        Log.v(TAG, ".info file deleted for " + param);

        file = new File(createCacheFile(param).getAbsolutePath()+".data");
        if (file.exists()) {
            parentDir = new File(file.getParent());
            if (!file.delete()) {
                file.deleteOnExit();
            }
        }
        Log.v(TAG, ".data file deleted for " + param);

        // File.delete only removes an empty directory, so any other file left inside makes it fall
        // back to deleteOnExit.
        if (parentDir != null && parentDir.exists() && ! parentDir.delete()) {
            parentDir.deleteOnExit();
        }
        Log.v(TAG, "Directory file deleted for " + param);

    }

    public static void storeNexCacheInfo(String param, NexCacheInfo nexCacheInfo) {
        Log.d(TAG, "Store NexCacheInfo in cache: " + nexCacheInfo.mCacheName);
        Log.v(TAG, "Entry: "+nexCacheInfo);
        File file = createCacheFile(param);
        try {
            // Creates the per-name directory first; createNewFile returning false for an existing
            // file is harmless because FileOutputStream truncates it.
            file.getParentFile().mkdirs();
            file.createNewFile();
        } catch (IOException e) {
            Log.e(TAG, "Error while creating cache file "+param);
            return;
        }
        try (DataOutputStream da = new DataOutputStream(
                    new BufferedOutputStream(
                            new FileOutputStream(file)))) {
            // This write order defines the file format, and loadNexCacheInfo must read the fields
            // in exactly this sequence; writeUTF also caps each string at 65535 encoded bytes.
            da.writeUTF(nexCacheInfo.mCacheName);
            da.writeUTF(nexCacheInfo.mCachedDataFile);
            da.writeUTF(nexCacheInfo.mURL.toString());
            da.writeLong(nexCacheInfo.mTotalSize);
            da.writeLong(nexCacheInfo.mReceivedSize);
            da.flush();
            da.close();
            Log.v(TAG, "NexCacheInfo cached : " + param);
        } catch (Exception e) {
            Log.e(TAG, "Error while writing out NexCacheInfo (clearing item): "+e.getMessage(), e);
            // Removes a partly written record so a later load does not find a truncated file; a
            // null mURL also ends up here.
            if (!file.delete()) {
                file.deleteOnExit();
            }
        }
    }

    /**
     * Returns null when the .info file is missing or when any read or parse step fails, such as
     * early end of file or a malformed URL string.
     */
    public static NexCacheInfo loadNexCacheInfo(String param) {
        Log.d(TAG,"Loading NexCacheInfo for directory: "+param);
        File file = createCacheFile(param);
        if (!file.exists()) {
            Log.w(TAG, "Cache file for directory "+param+" does not exist!!!");
            return null;
        }
        try (DataInputStream di = new DataInputStream(
                    new BufferedInputStream(
                            new FileInputStream(file)))) {
            NexCacheInfo nexCacheInfo = new NexCacheInfo();
            nexCacheInfo.mCacheName = di.readUTF();
            nexCacheInfo.mCachedDataFile = di.readUTF();
            nexCacheInfo.mURL = new URL( di.readUTF());
            nexCacheInfo.mTotalSize = di.readLong();
            nexCacheInfo.mReceivedSize = di.readLong();
            di.close();
            Log.v(TAG, "NexCacheInfo "+param+"loaded!!!");
            return nexCacheInfo;
        } catch (Exception e) {
            Log.e(TAG, "Error loading HttpCacheEntry " + param + " from cache, will remove cached item");
            if (!file.delete()) {
                file.deleteOnExit();
            }
        }
        return null;
    }

    public static class NexCacheInfo {
        public String mCachedDataFile;
        public String mCacheName;
        public URL mURL;
        public long mTotalSize;
        public long mReceivedSize;

        /**
         * Needs the data file to exist and mReceivedSize to be nonzero and equal to mTotalSize.
         * For example, 500/500 gives true, while 0/0 or 300/500 give false. The file's actual
         * length is only logged and never compared.
         */
        public boolean isFullyCached() {
            File file = new File(mCachedDataFile);
            Log.d(TAG,"Evaluating cache status for: "+mURL);
            Log.d(TAG,"Cache data file: "+mCachedDataFile);
            if (!file.exists()) {
                Log.d(TAG,"Data file "+file.getAbsolutePath()+" does not exist");
                return false;
            }
            long fileSize = file.length();
            Log.v(TAG,"Cached data file sizes: "+mReceivedSize+"/"+mTotalSize+"/"+fileSize);
            if (mReceivedSize != 0 && mReceivedSize == mTotalSize) {
                Log.d(TAG,"Received vs total size matches, suggesting a fully cached file");
                return true;
            }
            return false;
        }

        /**
         * Callers must handle the declared checked URISyntaxException.
         */
        public File getCachedDataFile() throws URISyntaxException {
            return new File(mCachedDataFile);
        }

        @Override
        public String toString() {
            return "NexCacheInfo{" +
                    "mCachedDataFile='" + mCachedDataFile + '\'' +
                    ", mCacheName='" + mCacheName + '\'' +
                    ", mURL=" + mURL +
                    ", mTotalSize=" + mTotalSize +
                    ", mReceivedSize=" + mReceivedSize +
                    '}';
        }

        @Override
        public boolean equals(Object o) {
            // Compares all five fields, and hashCode combines the same five, so equal records
            // always hash alike.
            if (this == o) return true;
            if (!(o instanceof NexCacheInfo)) return false;

            NexCacheInfo that = (NexCacheInfo) o;

            if (mReceivedSize != that.mReceivedSize) return false;
            if (mTotalSize != that.mTotalSize) return false;
            if (mCacheName != null ? !mCacheName.equals(that.mCacheName) : that.mCacheName != null)
                return false;
            if (mCachedDataFile != null ? !mCachedDataFile.equals(that.mCachedDataFile) : that.mCachedDataFile != null)
                return false;
            return mURL != null ? mURL.equals(that.mURL) : that.mURL == null;
        }

        @Override
        public int hashCode() {
            int result = mCacheName != null ? mCacheName.hashCode() : 0;
            result = 31 * result + (mURL != null ? mURL.hashCode() : 0);
            // Folds the 64-bit size into an int by XOR-ing its high and low halves, the same
            // result as Long.hashCode.
            result = 31 * result + ((int) (mTotalSize ^ (mTotalSize >>> 32)));
            result = 31 * result + ((int) (mReceivedSize ^ (mReceivedSize >>> 32)));
            result = 31 * result + (mCachedDataFile != null ? mCachedDataFile.hashCode() : 0);
            return result;
        }
    }

}
