/*
 * Glide resource that simply holds the given File.
 */
package app.glide.file;

import java.io.File;

import com.bumptech.glide.load.resource.SimpleResource;

public class FileDataFetcher extends SimpleResource<File> {
    public FileDataFetcher(File f) {
        super(f);
    }
}
