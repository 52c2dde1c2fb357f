/*
 * Callback for the end of a download, reporting success as a boxed Boolean, which may be null.
 */
package ui;

public interface DownloadCallback {
    void onDownloadFinished(Boolean success);
}
