// Stand-in for the download library (not served by any registry).
package lib.download.core;

public interface DownloadListener {
   void onComplete(int id);

   void onProgress(int id, long totalBytes, long downloadedBytes, int progress);

   void onFailed(int id, int errorCode, String message);
}
