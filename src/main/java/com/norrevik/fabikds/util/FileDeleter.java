/*
 * Deletes a file or directory tree depth-first, removing children before their parent and logging
 * each deletion attempt.
 */
package com.norrevik.fabikds.util;

import java.io.File;

public class FileDeleter {
    public static void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory()) {
            if (fileOrDirectory.list().length == 0) {
                fileOrDirectory.delete();
                AppLogger.logDebug("DeleteDirectory.delete()", "Directory is deleted : " + fileOrDirectory.getAbsolutePath());
            } else {
                // Children go first because File.delete cannot remove a non-empty directory.
                for (String temp : fileOrDirectory.list()) {
                    File fileDelete = new File(fileOrDirectory, temp);
                    deleteRecursive(fileDelete);
                }
                // The directory is listed again and removed only if every child went, so one
                // undeletable child keeps it and its ancestors in place.
                if (fileOrDirectory.list().length == 0) {
                    fileOrDirectory.delete();
                    AppLogger.logDebug("DeleteDirectory.delete()", "Directory is deleted : " + fileOrDirectory.getAbsolutePath());
                }
            }
        } else {
            fileOrDirectory.delete();
            AppLogger.logDebug("DeleteDirectory.delete()", "Directory is deleted : " + fileOrDirectory.getAbsolutePath());
        }
    }

    public static void deleteDirectory(String path) {
        File file = new File(path);
        // A missing path is a silent no-op.
        if (!file.exists()) {
            return;
        }
        deleteRecursive(file);
    }
}
