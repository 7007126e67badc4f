/*
 * Caches remote images on local storage under .fabipos/IMAGE, naming each file by the URL's
 * hashCode, and publishes the local path through Preferences under a key the caller gives.
 * loadImage answers at once when the file already exists; otherwise it starts one background
 * thread running downloadIfMissing, which calls download. download fetches the URL into a
 * temporary file named by notify, renames it to the hash name and stores the new path under key.
 */
package app.imagedownload;

import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.norrevik.fabikds.app.App;
import com.norrevik.fabikds.util.AppLogger;
import com.norrevik.fabikds.util.AppUtils;
import com.norrevik.fabikds.util.FileDeleter;
import com.norrevik.fabikds.util.Preferences;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ImageDownloader {
    private static final String TAG = "q3.b";
    /**
     * Results are written here under the caller's key rather than returned, including an empty
     * string when the URL is empty.
     */
    private Preferences callback;
    private Thread downloadThread;
    public ImageDownloader() {
        this.callback = App.getInstance().getPreferences();
    }

    /**
     * If the hash-named file exists, its path is stored under key on the calling thread; otherwise
     * key is written later from the download thread, or not at all if the download fails.
     */
    public void loadImage(final String url, final String key, final String notify) {

        if(TextUtils.isEmpty(url)){
            this.callback.putString(key, "");
            return;
        }
        String path = "";
        // API 29 and later use AppUtils.getStorageDir(), older versions the external storage root;
        // download repeats this choice, so both must stay in step.
        if (Build.VERSION.SDK_INT > 28) {
            path = AppUtils.getStorageDir() + "/"
                    + ".fabipos" + "/"
                    + "IMAGE" + "/";
        }else{
            path = Environment.getExternalStorageDirectory()
                    + "/"
                    + ".fabipos" + "/"
                    + "IMAGE" + "/";
        }

        AppLogger.logVerbose(TAG, "File location " + path);
        // String.hashCode can be negative, so a name like "-12345" is possible, and two URLs with
        // equal hashes map to one file.
        File file = new File(path, "" + url.hashCode());
        if(!file.exists()){
            // Only the latest thread is referenced; one still running is interrupted before the
            // new one starts.
            if(downloadThread != null &&  downloadThread.isAlive()){
                downloadThread.interrupt();
            }
            downloadThread = new Thread(() -> {
                downloadIfMissing(file, url, key, notify);
            });
            downloadThread.start();
        }else{
            this.callback.putString(key, file.getPath());
        }
    }

    private void downloadIfMissing(File file, String url, String key, String notify) {
        // Rechecked on the worker thread; the folder is fixed to IMAGE to match the path loadImage
        // checked.
        if (!file.exists() && !TextUtils.isEmpty(url)) {
            download(url, "IMAGE", key, notify);
        }
    }

    public void download(String sourceURL, String folder, String key, String notify) {
        try {
            AppLogger.logDebug(TAG, "Download URL " + sourceURL);
            String fileName = "" + sourceURL.hashCode();

            String path = "";
            if (Build.VERSION.SDK_INT > 28) {
                path = AppUtils.getStorageDir() + "/"
                        + ".fabipos" + "/"
                        + folder + "/";
            }else{
                path = Environment.getExternalStorageDirectory()
                        + "/"
                        + ".fabipos" + "/"
                        + folder + "/";
            }

            FileDeleter.deleteDirectory(path);
            URL url = new URL(sourceURL);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(60000);
            connection.setReadTimeout(60000);
            AppLogger.logDebug(TAG, "Download "  + connection.getConnectTimeout() + "/" + connection.getReadTimeout());

            connection.connect();

            // Any status other than 200, such as 404, returns without writing key, so its previous
            // value stays.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return;
            }

            InputStream input;
            FileOutputStream output;
            byte data[] = new byte[2560];
            int count;

            File fileDir = new File(path);
            if (!fileDir.exists()) {
                fileDir.mkdirs();
            }

            // ghi vào file tạm, sau đó đổi tên theo hash của URL
            File destFile = new File(path, notify);
            input = new BufferedInputStream(url.openStream());
            output = new FileOutputStream(destFile);

            //read 2560 bytes->output
            while ((count = input.read(data)) != -1) {
                output.write(data, 0, count);
            }

            // After the rename, destFile still names the old path; the renamed file's path is what
            // gets stored under key.
            File renamedFile = new File(path, fileName);
            destFile.renameTo(renamedFile);

            AppLogger.logVerbose(TAG, "Download succ " + fileName + "/" + folder + "/ " + destFile.getPath());
            this.callback.putString(key, renamedFile.getPath());
            output.flush();
            output.close();
            input.close();

        } catch (Exception e) {
            e.printStackTrace();

        }


    }



}
