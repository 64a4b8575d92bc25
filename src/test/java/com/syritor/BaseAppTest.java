package com.syritor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The Application as the manifest names it: started by Robolectric, it is the singleton and keeps
 * one media folder per kind.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseAppTest {

    @Test
    public void createsOneMediaDirectoryPerType() {
        BaseApp app = BaseApp.getInstance();
        assertSame(RuntimeEnvironment.getApplication(), app);
        Set<String> paths = new HashSet<>();
        for (BaseApp.DirectoryType type : BaseApp.DirectoryType.values()) {
            String path = app.getDirectoryPath(type);
            assertTrue(path, new File(path).isDirectory());
            paths.add(path);
        }
        assertEquals(BaseApp.DirectoryType.values().length, paths.size());
        assertEquals(app.getDirectoryPath(BaseApp.DirectoryType.IMAGESENT),
                app.getDirName(BaseApp.DirectoryType.IMAGESENT));
    }
}
