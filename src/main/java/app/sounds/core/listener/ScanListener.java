/*
 * onSuccess receives the same folder path the task was started with.
 */
package app.sounds.core.listener;

/**
 * Reports a ScanTask: the folder that was scanned, or a folder that is missing.
 */
public interface ScanListener {
    void onSuccess(String path);

    void onFailure();
}
