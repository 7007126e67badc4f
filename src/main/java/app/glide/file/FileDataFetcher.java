package app.glide.file;

import java.io.File;

import resource.ObjectResource;

/**
 * Resource that only holds the given File object.
 */
public class FileDataFetcher extends ObjectResource {
    public FileDataFetcher(File f) {
        super(f);
    }
}
