// Stand-in for the download library (not served by any registry): streams each task's source to its
// destination path on one worker thread, tries a failed attempt again as its policy says, and calls
// its listener on the main thread.
package lib.download.core;

import android.os.Handler;
import android.os.Looper;

import com.library.content.ContentLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FileDownloader implements ContentLoader {
   static final int ERROR_IO = 1001;

   private final ExecutorService worker = Executors.newSingleThreadExecutor();
   private final Handler main = new Handler(Looper.getMainLooper());
   private final List<DownloadTask> tasks = new ArrayList<>();
   private int nextId = 1;

   @Override
   public synchronized void add(DownloadTask task) {
      task.id = this.nextId++;
      this.tasks.add(task);
      this.worker.execute(() -> this.run(task));
   }

   @Override
   public synchronized void cancelAll() {
      for (DownloadTask task : this.tasks) {
         task.cancelled = true;
      }
      this.tasks.clear();
   }

   @Override
   public void release() {
      this.worker.shutdown();
   }

   private void run(DownloadTask task) {
      int code = ERROR_IO;
      String message = null;
      for (int attempt = 0; attempt <= task.retryPolicy.retries && !task.cancelled; attempt++) {
         try {
            code = this.fetch(task);
            if (code == 0) {
               this.post(task, () -> task.listener.onComplete(task.id));
               return;
            }
            message = "HTTP " + code;
         } catch (IOException e) {
            code = ERROR_IO;
            message = e.toString();
         }
      }
      int errorCode = code;
      String errorMessage = message;
      this.post(task, () -> task.listener.onFailed(task.id, errorCode, errorMessage));
   }

   // 0 once the whole file is written, else the HTTP status
   private int fetch(DownloadTask task) throws IOException {
      HttpURLConnection connection = (HttpURLConnection) new URL(task.source.toString()).openConnection();
      try {
         int code = connection.getResponseCode();
         if (code < 200 || code >= 300) {
            return code;
         }
         long total = connection.getContentLengthLong();
         File file = new File(task.destination.getPath());
         file.getParentFile().mkdirs();
         try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            long done = 0;
            int last = -1;
            for (int read; (read = in.read(buffer)) != -1; ) {
               if (task.cancelled) {
                  throw new IOException("cancelled");
               }
               out.write(buffer, 0, read);
               done += read;
               int progress = total > 0 ? (int) (done * 100 / total) : 0;
               if (progress != last) {
                  last = progress;
                  long downloaded = done;
                  this.post(task, () -> task.listener.onProgress(task.id, total, downloaded, progress));
               }
            }
         }
         return 0;
      } finally {
         connection.disconnect();
      }
   }

   private void post(DownloadTask task, Runnable callback) {
      this.main.post(() -> {
         if (!task.cancelled) {
            callback.run();
         }
      });
   }
}
