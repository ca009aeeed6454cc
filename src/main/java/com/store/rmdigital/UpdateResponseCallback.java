/*
 * Retrofit callback that turns the server's AppConfig into the main screen. A failed request, a
 * status of 0, a quota of 0, or an allowed-packages list without this app's package replaces
 * MainActivity with UnavailableActivity. Otherwise, after an optional access-code gate,
 * MainActivity builds the layout for the current orientation. If the server's versionCode exceeds
 * the hard-coded 4, startDownload fetches the update APK while Pulling shows slides, and
 * UpdateDownloadListener installs it or retries on 416.
 */
package com.store.rmdigital;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.store.painelsuportep2p.R;

import lib.download.core.BasicRetryPolicy;
import lib.download.core.DownloadListener;
import lib.download.core.DownloadTask;
import lib.download.core.FileDownloader;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.File;
import java.util.ArrayList;

class UpdateResponseCallback implements Callback<AppConfig> {
   final ProgressBar progressBar;
   final MainActivity activity;
   /**
    * Reset to true on each response, and set false when access is denied or once an update
    * download starts.
    */
   boolean allowed = true;

   UpdateResponseCallback(MainActivity activity, ProgressBar progressBar) {
      this.activity = activity;
      this.progressBar = progressBar;
   }

   @Override
   public void onFailure(Call<AppConfig> call, Throwable error) {
      Intent intent = new Intent(this.activity, UnavailableActivity.class);

      try {
         this.activity.startActivity(intent);
         this.activity.finish();
      } catch (ActivityNotFoundException e) {
         Toast.makeText(this.activity, "Error", Toast.LENGTH_LONG).show();
      }

   }

   @Override
   public void onResponse(Call<AppConfig> call, Response<AppConfig> response) {
      // A non-2xx reply or empty body builds nothing and only hides the progress bar below.
      if (response.isSuccessful() && response.body() != null) {
         AppConfig config = response.body();
         final String name = config.getName();
         final String banner = config.getBanner();
         final String source = config.getSource();
         final String wallpaper = config.getWallpaper();
         final String color = config.getColor();
         final String background = config.getBackground();
         Integer status = config.getStatus();
         String allowedPackages = config.getAllowedPackages();
         final int versionCode = config.getVersionCode();
         final String updateUrl = config.getUpdateUrl();
         Float quota = config.getQuota();
         final String accessCode = config.getAccessCode();
         final ArrayList<DownloadItem> items = config.getItems();
         final ArrayList<Slide> slides = config.getSlides();
         final int layoutMode = config.getLayoutMode();
         final int currentVersion = 4;
         this.allowed = true;
         // Status and quota are unboxed here, and either value being zero blocks access.
         if (status == 0 || quota == 0.0F) {
            this.allowed = false;
            Intent intent = new Intent(this.activity, UnavailableActivity.class);

            try {
               this.activity.startActivity(intent);
            } catch (ActivityNotFoundException e) {
               Toast.makeText(this.activity, "Error", Toast.LENGTH_LONG).show();
            }

            this.activity.finish();
         } else if (!allowedPackages.isEmpty()) {
            // The server lists the package names that may use this configuration
            String[] packages = allowedPackages.split(",");
            int count = packages.length;
            int index = 0;

            boolean found;
            while(true) {
               if (index >= count) {
                  found = false;
                  break;
               }

               String packageName = packages[index];
               if ("com.store.painelsuportep2p".equals(packageName)) {
                  found = true;
                  break;
               }

               ++index;
            }

            if (!found) {
               this.allowed = false;
               Intent intent = new Intent(this.activity, UnavailableActivity.class);

               try {
                  this.activity.startActivity(intent);
               } catch (ActivityNotFoundException e) {
                  Toast.makeText(this.activity, "Error", Toast.LENGTH_LONG).show();
               }

               this.activity.finish();
            }
         }

         if (this.allowed) {
            // An empty code shows the content at once; otherwise the code panel stays up until a
            // matching entry.
            if (accessCode.isEmpty()) {
               this.showForOrientation(name, banner, source, color, background, items, wallpaper, slides, layoutMode);
               // The update starts after the layout is built, so the main screen is already in
               // place under Pulling.
               if (versionCode > currentVersion) {
                  this.allowed = false;
                  this.startDownload(updateUrl, slides, name);
               }
            } else {
               final LinearLayout panel = this.activity.findViewById(R.id.panelcod);
               final EditText codeInput = this.activity.findViewById(R.id.editText);
               panel.setVisibility(View.VISIBLE);
               codeInput.addTextChangedListener(new TextWatcher() {
                  @Override
                  public void afterTextChanged(Editable editable) {
                     // Checked after every edit and requires more than three characters, so a code
                     // of "12345" unlocks when its fifth digit is typed, while a code of three or
                     // fewer characters never unlocks.
                     if (codeInput.length() > 3 && accessCode.equals(codeInput.getText().toString())) {
                        panel.setVisibility(View.GONE);
                        ((InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                        showForOrientation(name, banner, source, color, background, items, wallpaper, slides, layoutMode);
                        if (versionCode > currentVersion) {
                           allowed = false;
                           startDownload(updateUrl, slides, name);
                        }
                     }

                  }

                  @Override
                  public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
                  }

                  @Override
                  public void onTextChanged(CharSequence sequence, int start, int before, int count) {
                  }
               });
               // The banner loads while the code panel is showing, before any layout exists.
               this.activity.loadBannerImage(banner);
            }
         }
      }

      // Runs after every branch, including those that finished the activity.
      this.progressBar.setVisibility(View.GONE);
   }

   /**
    * An undefined orientation matches neither branch, so no layout is built.
    */
   void showForOrientation(String name, String banner, String source, String color, String background, ArrayList<DownloadItem> items, String wallpaper, ArrayList<Slide> slides, int layoutMode) {
      if (this.activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
         this.activity.buildHorizontalLayout(name, banner, source, color, background, items, wallpaper, slides, layoutMode);
      } else if (this.activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
         this.activity.buildVerticalLayout(name, banner, source, color, background, items, wallpaper, slides, layoutMode);
      }

   }

   /**
    * Mirrors the download path of DownloadClickListener: a new loader replaces the activity's, the
    * private files directory is emptied, and the APK goes to the external Download folder under
    * name + ".apk". The slide list must hold at least one element.
    */
   void startDownload(String url, ArrayList<Slide> slides, String name) {
      this.activity.loader = new FileDownloader();
      PackageManager packageManager = this.activity.getPackageManager();
      String packageName = this.activity.getPackageName();

      PackageInfo packageInfo;
      try {
         packageInfo = packageManager.getPackageInfo(packageName, 0);
      } catch (PackageManager.NameNotFoundException e) {
         e.printStackTrace();
         packageInfo = null;
      }

      String dataDir = packageInfo.applicationInfo.dataDir;
      File filesDir = new File(dataDir + "/files");
      this.activity.deleteRecursively(filesDir);
      String apkName = name + ".apk";
      Uri destination = Uri.parse(this.activity.getExternalFilesDir("Download") + "/" + apkName);
      Uri source = Uri.parse(url);
      DownloadTask task = new DownloadTask(source).setRetryPolicy(new BasicRetryPolicy()).setDestinationUri(destination).setPriority(DownloadTask.Priority.HIGH);
      UpdateDownloadListener listener = new UpdateDownloadListener(apkName, url, slides, name);
      task = task.setStatusListener(listener);

      try {
         if (this.activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Intent intent = new Intent(this.activity, Pulling.class);
            intent.putExtra("title", "RECEBENDO NOVA ATUALIZA\u00c7\u00c3O");
            intent.putExtra("imgs", slides.get(0).getLandscape());
            this.activity.startActivity(intent);
         } else if (this.activity.getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
            return;
         } else {
            Intent intent = new Intent(this.activity, Pulling.class);
            intent.putExtra("title", "RECEBENDO NOVA ATUALIZA\u00c7\u00c3O");
            intent.putExtra("imgs", slides.get(0).getPortrait());
            this.activity.startActivity(intent);
         }
      } catch (ActivityNotFoundException e) {
         Toast.makeText(this.activity, "Error", Toast.LENGTH_LONG).show();
      }

      // Queued after Pulling starts, because the listener writes progress to its static button.
      this.activity.loader.add(task);
   }

   /**
    * Keeps the URL, slides and name so a 416 error can rerun startDownload with the same
    * arguments.
    */
   class UpdateDownloadListener implements DownloadListener {
      final String apkName;
      final String url;
      final ArrayList<Slide> slides;
      final String name;

      UpdateDownloadListener(String apkName, String url, ArrayList<Slide> slides, String name) {
         this.apkName = apkName;
         this.url = url;
         this.slides = slides;
         this.name = name;
      }

      @Override
      public void onComplete(int id) {
         File apkFile = new File(activity.getExternalFilesDir("Download"), this.apkName);
         Intent intent;
         if (Build.VERSION.SDK_INT >= 24) {
            // Same URI choice as the item install path: a FileProvider content URI from API 24,
            // otherwise a file URI with the APK MIME type.
            Uri contentUri = FileProvider.getUriForFile(activity, "com.store.painelsuportep2p.fileprovider", apkFile);
            intent = new Intent("android.intent.action.VIEW");
            intent.setData(contentUri);
         } else {
            Uri fileUri = Uri.fromFile(apkFile);
            intent = new Intent("android.intent.action.VIEW");
            intent.setDataAndType(fileUri, "application/vnd.android.package-archive");
         }

         // New task plus read permission on the granted URI
         intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);

         try {
            activity.startActivity(intent);
         } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, "N\u00e3o foi poss\u00edvel instalar", Toast.LENGTH_LONG).show();
         }

         // Only Pulling's label changes, which lets its Back button close the screen.
         Pulling.installButton.setText("INSTALAR APP");
         activity.loader.cancelAll();
         activity.loader.release();
      }

      @Override
      public void onProgress(int id, long totalBytes, long downloadedBytes, int progress) {
         Pulling.installButton.setText("Baixando... " + progress + "%");
      }

      @Override
      public void onFailed(int id, int errorCode, String message) {
         // HTTP 416 releases the loader and calls startDownload again, which clears the files
         // directory, creates a new loader and reopens Pulling.
         if (errorCode == 416) {
            activity.loader.cancelAll();
            activity.loader.release();
            startDownload(this.url, this.slides, this.name);
         } else {
            Pulling.installButton.setText("FALHA NO DOWNLOAD");
         }

      }
   }
}
