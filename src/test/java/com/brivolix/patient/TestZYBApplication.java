package com.brivolix.patient;

import com.brivolix.patient.service.DbService;

import java.io.File;

/**
 * ZYBApplication in a data folder that stays the same for the whole test run and is emptied before each
 * test: DbService keeps its file path and helper in static fields for the life of the process, while
 * Robolectric gives every test a new data folder.
 */
public class TestZYBApplication extends ZYBApplication {

    private static final File DATA = new File(System.getProperty("java.io.tmpdir"),
            "brivolix-" + ProcessHandle.current().pid());

    /**
     * A background task of the last test may still be at the database: it finishes before the folder is
     * emptied, or waits until the new copy is in place, as each DbService call holds the helper's lock.
     */
    @Override
    public void onCreate() {
        synchronized (getContext() == null ? this : DbService.getInstance()) {
            delete(DATA);
            super.onCreate();
        }
    }

    @Override
    public File getFilesDir() {
        return folder("files");
    }

    @Override
    public File getDatabasePath(String name) {
        return new File(folder("databases"), name);
    }

    private static File folder(String name) {
        File dir = new File(DATA, name);
        dir.mkdirs();
        return dir;
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
