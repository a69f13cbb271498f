/*
 * Exercises NexCacheManager's static cache API against a temporary folder. A URL gives a cache
 * name; createNexCacheInfo and storeNexCacheInfo write an entry; and isCached,
 * retrieveNexCacheInfo, loadNexCacheInfo and clearNexCacheInfo read or remove it. The @Before step
 * points the shared static cache directory at the rule's fresh folder, so each test starts against
 * an empty root. The tests check four things: a round trip with clearing, the stability of cache
 * names, the rule for being fully cached, and that an unreadable record gets deleted.
 */
package com.lanlaza.nexplayerengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The player engine's content cache records: one .info per URL under the cache root. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class NexCacheManagerTest {

    @Rule
    public TemporaryFolder root = new TemporaryFolder();

    @Before
    public void setCacheRoot() {
        // The cache root is a static field, so it has to be set before any other manager call;
        // because the rule hands each test a new folder, no entries leak between tests.
        NexCacheManager.sCacheDirectory = root.getRoot().getAbsolutePath();
    }

    @Test
    public void aStoredEntryIsFoundAgainAndClearedWithItsData() throws Exception {
        final URL url = new URL("http://127.0.0.1:8099/media/title.mp4");
        final String name = NexCacheManager.makeCacheName(url);
        final NexCacheManager.NexCacheInfo info = NexCacheManager.createNexCacheInfo(name, url);
        // Four bytes declared as total and as received match the four bytes written below, so the
        // entry qualifies as fully cached.
        info.mTotalSize = 4;
        info.mReceivedSize = 4;
        NexCacheManager.storeNexCacheInfo(name, info);
        // isFullyCached also needs the data file to exist, so the test writes the file itself at
        // the path the info names.
        try (FileOutputStream out = new FileOutputStream(info.mCachedDataFile)) {
            out.write(new byte[] {1, 2, 3, 4});
        }

        assertTrue(NexCacheManager.isCached(name));
        final List<NexCacheManager.NexCacheInfo> found = NexCacheManager.retrieveNexCacheInfo();
        assertEquals(1, found.size());
        // The single entry found by scanning the root must equal the stored one and still count as
        // fully cached.
        assertEquals(info, found.get(0));
        assertTrue(found.get(0).isFullyCached());

        NexCacheManager.clearNexCacheInfo(name);
        assertFalse(NexCacheManager.isCached(name));
        // Clearing removes both the data file and the entry's directory, which is named after the
        // cache name under the root.
        assertFalse(new File(info.mCachedDataFile).exists());
        assertFalse(new File(root.getRoot(), name).exists());
        assertTrue(NexCacheManager.retrieveNexCacheInfo().isEmpty());
    }

    @Test
    public void cacheNamesDependOnTheUrlOnly() throws Exception {
        final String a = NexCacheManager.makeCacheName(new URL("http://127.0.0.1:8099/a.mp4"));
        // Building the name twice from the same URL gives the same result, while a different path
        // gives a different one.
        assertEquals(a, NexCacheManager.makeCacheName(new URL("http://127.0.0.1:8099/a.mp4")));
        assertNotEquals(a, NexCacheManager.makeCacheName(new URL("http://127.0.0.1:8099/b.mp4")));
    }

    @Test
    public void anEntryIsFullyCachedOnlyWhenAllOfANonEmptyTotalArrivedAndTheDataFileExists() throws Exception {
        final URL url = new URL("http://127.0.0.1:8099/media/partial.mp4");
        final String name = NexCacheManager.makeCacheName(url);
        final NexCacheManager.NexCacheInfo info = NexCacheManager.createNexCacheInfo(name, url);
        NexCacheManager.storeNexCacheInfo(name, info);
        new File(info.mCachedDataFile).createNewFile();

        // a new entry starts at 0 of 0 bytes
        assertFalse(info.isFullyCached());
        // With 6 of 10 bytes received, the entry is not fully cached even though its data file
        // exists.
        info.mTotalSize = 10;
        info.mReceivedSize = 6;
        assertFalse(info.isFullyCached());
        // Once all 10 of 10 bytes are received, the entry counts as fully cached.
        info.mReceivedSize = 10;
        assertTrue(info.isFullyCached());
        // Deleting the data file makes the entry not fully cached again, even though the byte
        // counts are unchanged.
        new File(info.mCachedDataFile).delete();
        assertFalse(info.isFullyCached());
    }

    @Test
    public void anUnreadableInfoFileIsDroppedFromTheCache() throws Exception {
        // This builds the layout that a stored entry uses, a directory named after the entry that
        // holds name.info, but fills the file with three bytes that do not form a record.
        final String name = "broken";
        final File dir = new File(root.getRoot(), name);
        dir.mkdirs();
        final File infoFile = new File(dir, name + ".info");
        try (FileOutputStream out = new FileOutputStream(infoFile)) {
            out.write(new byte[] {0, 9, 'x'});
        }

        // Loading returns null and also deletes the unreadable file, so the later scan finds no
        // entries.
        assertNull(NexCacheManager.loadNexCacheInfo(name));
        assertFalse(infoFile.exists());
        assertTrue(NexCacheManager.retrieveNexCacheInfo().isEmpty());
    }
}
