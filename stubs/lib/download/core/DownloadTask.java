// Stand-in for the download library (not served by any registry): one file to fetch and where to put it.
package lib.download.core;

import android.net.Uri;

public class DownloadTask {
   public enum Priority { HIGH }

   final Uri source;
   Uri destination;
   BasicRetryPolicy retryPolicy = new BasicRetryPolicy();
   Priority priority = Priority.HIGH;
   DownloadListener listener;
   int id;
   volatile boolean cancelled;

   public DownloadTask(Uri source) {
      this.source = source;
   }

   public DownloadTask setRetryPolicy(BasicRetryPolicy retryPolicy) {
      this.retryPolicy = retryPolicy;
      return this;
   }

   public DownloadTask setDestinationUri(Uri destination) {
      this.destination = destination;
      return this;
   }

   public DownloadTask setPriority(Priority priority) {
      this.priority = priority;
      return this;
   }

   public DownloadTask setStatusListener(DownloadListener listener) {
      this.listener = listener;
      return this;
   }
}
