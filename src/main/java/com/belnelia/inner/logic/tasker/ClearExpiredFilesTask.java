package com.belnelia.inner.logic.tasker;

import com.belnelia.inner.logic.RealTimeTrackProcessor;
import com.belnelia.inner.logic.utils.LogUtils;

import java.io.File;

/**
 * Deletes, in the background, the cached files not touched for seven days.
 */
public class ClearExpiredFilesTask implements Runnable {

    /** How long a cached file is kept, in milliseconds. */
    static final long MAX_AGE = 7L * 24 * 60 * 60 * 1000;

    private final File[] roots;

    ClearExpiredFilesTask(File[] roots) {
        this.roots = roots;
    }

    /** Clears the expired files under each root (null roots are skipped). */
    public static void execute(File... roots) {
        RealTimeTrackProcessor.get().execute(new ClearExpiredFilesTask(roots));
    }

    @Override
    public void run() {
        long oldest = System.currentTimeMillis() - MAX_AGE;
        int deleted = 0;
        for (File root : roots) {
            deleted += clear(root, oldest);
        }
        LogUtils.debug("expired cache files deleted: " + deleted);
    }

    private static int clear(File dir, long oldest) {
        File[] files = dir == null ? null : dir.listFiles();
        int deleted = 0;
        if (files == null) {
            return 0;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                deleted += clear(file, oldest);
            } else if (file.lastModified() < oldest && file.delete()) {
                deleted++;
            }
        }
        return deleted;
    }
}
