/*
 * Downloads a URL into an app-update folder under the app's private files directory, streaming it
 * in 1 KB chunks. downloadFile blocks the calling thread for the whole transfer, while every
 * listener callback is posted to a main-looper Handler, so the listener hears progress, completion
 * and failure on the main thread. Cancellation works through the calling thread's interrupt flag,
 * checked after each read.
 */
package com.example.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;

public class FileDownloader {
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Progress is reported as a percentage of the content length the server reports.
     */
    public interface DownloadListener {
        void onProgressUpdate(int progress);
        void onDownloadComplete(String filePath);
        void onDownloadFailed(String error);
    }

    public FileDownloader(Context context) {
        this.context = context;
    }

    public void downloadFile(String fileUrl, String fileName, DownloadListener listener) {
        try {
            URL url = new URL(fileUrl);
            URLConnection connection = url.openConnection();
            connection.connect();

            int fileLength = connection.getContentLength();
            // The folder is created on demand; a file already there with the same name is
            // overwritten, since FileOutputStream truncates it.
            File directory = new File(context.getFilesDir(), "app-update");
            if (!directory.exists()) directory.mkdirs();

            File outputFile = new File(directory, fileName);

            try (BufferedInputStream input = new BufferedInputStream(url.openStream());
                 FileOutputStream output = new FileOutputStream(outputFile)) {

                byte[] data = new byte[1024];
                int count;
                long total = 0;

                while ((count = input.read(data)) != -1) {
                    if (Thread.currentThread().isInterrupted()) {
                        // The partial file is deleted before the cancellation is reported.
                        outputFile.delete();
                        handler.post(() -> listener.onDownloadFailed("Download cancelled."));
                        return;
                    }
                    total += count;

                    output.write(data, 0, count);

                    // Update progress, unless the server sent no length (-1)
                    if (fileLength > 0) {
                        // total is a long, so total * 100 cannot overflow on large files; for
                        // example 512 of 2048 bytes gives 25.
                        int progress = (int) (total * 100 / fileLength);
                        handler.post(() -> listener.onProgressUpdate(progress));
                    }
                }

                output.flush();

                // Notify completion
                handler.post(() -> listener.onDownloadComplete(outputFile.getAbsolutePath()));

            } catch (IOException e) {
                handler.post(() -> listener.onDownloadFailed("IO error: " + e.getMessage()));
                e.printStackTrace();
            }
        } catch (IOException e) {
            handler.post(() -> listener.onDownloadFailed("Download failed: " + e.getMessage()));
            e.printStackTrace();
        }
    }

}
