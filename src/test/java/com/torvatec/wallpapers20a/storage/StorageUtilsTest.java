/*
 * Saves lines under a name, either singly or as a list, reads them back into a caller's list, and
 * deletes them. Reading an absent name reports false and leaves the list as it was.
 */
package com.torvatec.wallpapers20a.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StorageUtilsTest {

    private final Context mContext = RuntimeEnvironment.getApplication();

    @Test
    public void savedLinesAreReadBackInOrderUntilTheFileIsDeleted() {
        assertTrue(StorageUtils.saveData(mContext, "sensors", "a,1"));
        // The bundle is appended after the single line rather than replacing it, which is why
        // three lines come back in the order they were written.
        assertTrue(StorageUtils.saveBundleData(mContext, "sensors", Arrays.asList("b,2", "c,3")));

        final List<String> data = new ArrayList<>();
        assertTrue(StorageUtils.retrieveData(mContext, "sensors", data));
        assertEquals(Arrays.asList("a,1", "b,2", "c,3"), data);

        assertTrue(StorageUtils.deleteFiles(mContext, "sensors"));
        assertFalse(StorageUtils.retrieveData(mContext, "sensors", data));
        // The failed read after deletion leaves the three lines from the earlier read in place.
        assertEquals(3, data.size());
    }

    @Test
    public void aMissingFileReadsAsFalseAndLeavesTheListAlone() {
        final List<String> data = new ArrayList<>(Arrays.asList("kept"));
        assertFalse(StorageUtils.retrieveData(mContext, "missing", data));
        assertEquals(Arrays.asList("kept"), data);
    }
}
