// Stand-in for the download library's loader interface (not served by any registry).
package com.library.content;

import lib.download.core.DownloadTask;

public interface ContentLoader {
   void add(DownloadTask task);

   void cancelAll();

   void release();
}
