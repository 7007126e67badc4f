/*
 * Glide decoder that wraps the input File in a FileDataFetcher, ignoring the requested width,
 * height and options.
 */
package app.glide.file;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;

import java.io.File;

// Passes a File through unchanged as a resource.
public class FileLoader implements ResourceDecoder<File, File> {
    @Override
    public Resource<File> decode(File file, int width, int height, Options options) {
        return new FileDataFetcher(file);
    }

    @Override
    public boolean handles(File file, Options options) {
        // Accepts every file, whatever the options.
        return true;
    }
}
