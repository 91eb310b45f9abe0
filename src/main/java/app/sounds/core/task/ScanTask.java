/*
 * Walks a folder tree on a background thread, keeping files whose extension is listed in AUDIO,
 * and reports to a ScanListener on the main thread. doInBackground stores the folder in a field so
 * onPostExecute can hand it back. A null result means the folder is missing; any list, even an
 * empty one, counts as success.
 */
package app.sounds.core.task;

import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import app.sounds.core.listener.ScanListener;

/**
 * Scans a folder for the media store: off the main thread it walks the folder (and its
 * subfolders) and collects the audio files in it, then reports onSuccess(folder), or onFailure()
 * when the folder does not exist.
 *
 * Limit: the task is handed no Context, so it cannot ask the system scanner
 * (MediaScannerConnection) to index these files; it relies on the media store picking up files
 * on storage by itself, as the store's own scan does (and as the test host's stand-in does at
 * every query). What it does on its own is find and count the files.
 */
public class ScanTask extends AsyncTask<String, Void, List<File>> {

    /**
     * Compared with the lower-cased text after the last dot, so "Song.MP3" matches.
     */
    private static final List<String> AUDIO = Arrays.asList("mp3", "wav", "m4a", "ogg", "flac", "aac");

    private final ScanListener listener;
    private String folder;

    public ScanTask(ScanListener listener) {
        this.listener = listener;
    }

    @Override
    protected List<File> doInBackground(String... args) {
        folder = args[0];
        File dir = new File(folder);
        // A path that is a plain file or does not exist returns null, which leads to onFailure.
        if (!dir.isDirectory()) {
            return null;
        }
        List<File> files = new ArrayList<>();
        collect(dir, files);
        Log.d("ScanTask", files.size() + " audio files in " + folder);
        return files;
    }

    @Override
    protected void onPostExecute(List<File> files) {
        if (files == null) {
            listener.onFailure();
        } else {
            listener.onSuccess(folder);
        }
    }

    private void collect(File dir, List<File> files) {
        // listFiles returns null for a folder that cannot be read; such a folder is skipped
        // instead of failing the scan.
        File[] list = dir.listFiles();
        if (list == null) {
            return;
        }
        for (File f : list) {
            String name = f.getName().toLowerCase(Locale.ROOT);
            // Recurses into every subfolder with no depth limit.
            if (f.isDirectory()) {
                collect(f, files);
            } else if (name.lastIndexOf('.') > 0 && AUDIO.contains(name.substring(name.lastIndexOf('.') + 1))) {
                files.add(f);
            }
        }
    }
}
