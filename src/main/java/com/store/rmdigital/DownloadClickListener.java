/*
 * Handles a tap on an item's button and picks the action from the button's current label. A label
 * starting with "baixar" downloads the APK into the external Download folder while the Pulling
 * tutorial screen runs. "instalar app" hands the saved APK to the system installer, and "acessar"
 * opens the item's URL in WebViewActivity. The download runs through a new FileDownloader stored
 * in the activity's loader field. Its listener writes progress to Pulling's static installButton,
 * which Pulling.onCreate assigns, and on completion relabels both buttons so the next tap
 * installs.
 */
package com.store.rmdigital;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import lib.download.core.BasicRetryPolicy;
import lib.download.core.DownloadListener;
import lib.download.core.DownloadTask;
import lib.download.core.FileDownloader;

import java.io.File;
import java.util.ArrayList;

/**
 * Holds one item's name, URL, button, two colour strings and slide list, captured when the button
 * is wired up; the colours rebuild the button background after a download, and the first slide
 * supplies the tutorial images.
 */
class DownloadClickListener implements View.OnClickListener {
   final Button button;
   final String color;
   final MainActivity activity;
   final String colorSecondary;
   final String url;
   /**
    * Raw list whose elements are cast to Slide where used; only element 0 is ever read, so it must
    * hold at least one slide before a download starts.
    */
   final ArrayList slides;
   final String name;

   DownloadClickListener(MainActivity activity, String name, String url, Button button, String color, String colorSecondary, ArrayList slides) {
      this.activity = activity;
      this.name = name;
      this.url = url;
      this.button = button;
      this.color = color;
      this.colorSecondary = colorSecondary;
      this.slides = slides;
   }

   @Override
   public void onClick(View view) {
      // Every tap replaces the activity's loader, even on the install and access branches, so
      // listeners that later call activity.loader act on the downloader from the most recent tap.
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

      // Empties the app's private files directory under dataDir before every download attempt,
      // including the retry made after a 416 error.
      String dataDir = packageInfo.applicationInfo.dataDir;
      File filesDir = new File(dataDir + "/files");
      this.activity.deleteRecursively(filesDir);
      // For a name of "Player" the file is "Player.apk" in the external Download folder;
      // onComplete and the install branch rebuild this same path from the name, so all three must
      // agree.
      final String apkName = this.name + ".apk";
      Uri destination = Uri.parse(this.activity.getExternalFilesDir("Download") + "/" + apkName);
      Uri source = Uri.parse(this.url);
      // The task is configured here but only queued at the end of the "baixar" branch; other
      // labels build it and then drop it.
      DownloadTask task = new DownloadTask(source).setRetryPolicy(new BasicRetryPolicy()).setDestinationUri(destination).setPriority(DownloadTask.Priority.HIGH);
      DownloadListener listener = new DownloadListener() {
         @Override
         public void onComplete(int id) {
            File apkFile = new File(activity.getExternalFilesDir("Download"), apkName);
            Intent intent;
            if (Build.VERSION.SDK_INT >= 24) {
               // From API 24 the file is shared through a FileProvider content URI, and the
               // authority string must match the app's declared provider; older versions use a
               // plain file URI with the APK MIME type.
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

            // Setting both labels to "INSTALAR APP" routes the next tap on this button into the
            // install branch and lets Pulling's Back button close that screen.
            button.setText("INSTALAR APP");
            Pulling.installButton.setText("INSTALAR APP");
            button.setBackground(activity.createButtonBackground(color, colorSecondary));
            button.setClickable(true);
            // The finished downloader is cancelled and released; a later tap creates a new one.
            activity.loader.cancelAll();
            activity.loader.release();
         }

         @Override
         public void onProgress(int id, long totalBytes, long downloadedBytes, int progress) {
            Pulling.installButton.setText("Baixando... " + progress + "%");
         }

         @Override
         public void onFailed(int id, int errorCode, String message) {
            // Re-enabling the button here undoes the setClickable(false) made before the task was
            // queued.
            button.setClickable(true);
            // HTTP 416 (range not satisfiable) restarts from scratch: the loader is released and
            // callOnClick reruns onClick, whose "baixar" branch clears the files directory and
            // queues a new task, because the item button's label is never changed during a
            // download.
            if (errorCode == 416) {
               activity.loader.cancelAll();
               activity.loader.release();
               button.callOnClick();
            } else {
               Pulling.installButton.setText("FALHA NO DOWNLOAD");
            }

         }
      };
      task = task.setStatusListener(listener);
      // Compares the first six characters case-insensitively, so "Baixar App" and "BAIXAR" both
      // start a download.
      if (this.button.getText().subSequence(0, 6).toString().toLowerCase().equals("baixar")) {
         boolean canInstall = true;
         // From API 26 installing APKs needs the user's unknown-sources permission; without it the
         // settings screen opens with request code 1234 and nothing downloads.
         if (Build.VERSION.SDK_INT >= 26 && !this.activity.getPackageManager().canRequestPackageInstalls()) {
            canInstall = false;
         }

         if (canInstall) {
            // Disabled so a second tap cannot queue a duplicate download; onComplete or onFailed
            // re-enables it.
            this.button.setClickable(false);

            try {
               // The tutorial shows the first slide's landscape or portrait image list to match
               // the screen. An undefined orientation returns before the task is queued, leaving
               // the button disabled.
               if (this.activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                  Intent intent = new Intent(this.activity, Pulling.class);
                  intent.putExtra("title", "VEJA ESTE MINI TUTORIAL");
                  intent.putExtra("imgs", ((Slide)this.slides.get(0)).getLandscape());
                  this.activity.startActivity(intent);
               } else if (this.activity.getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
                  return;
               } else {
                  Intent intent = new Intent(this.activity, Pulling.class);
                  intent.putExtra("title", "VEJA ESTE MINI TUTORIAL");
                  intent.putExtra("imgs", ((Slide)this.slides.get(0)).getPortrait());
                  this.activity.startActivity(intent);
               }
            } catch (ActivityNotFoundException e) {
               Toast.makeText(this.activity, "Error", Toast.LENGTH_LONG).show();
            }

            // Queued only after the Pulling screen has been started, so its progress updates have
            // a button to write to.
            this.activity.loader.add(task);
         } else {
            this.activity.startActivityForResult((new Intent("android.settings.MANAGE_UNKNOWN_APP_SOURCES")).setData(Uri.parse(String.format("package:%s", this.activity.getPackageName()))), 1234);
            return;
         }
      } else if (this.button.getText().toString().toLowerCase().equals("instalar app")) {
         // Assumes an earlier download left the APK at this path.
         File apkFile = new File(this.activity.getExternalFilesDir("Download"), apkName);
         Intent intent;
         if (Build.VERSION.SDK_INT >= 24) {
            Uri contentUri = FileProvider.getUriForFile(this.activity, "com.store.painelsuportep2p.fileprovider", apkFile);
            intent = new Intent("android.intent.action.VIEW");
            intent.setData(contentUri);
         } else {
            Uri fileUri = Uri.fromFile(apkFile);
            intent = new Intent("android.intent.action.VIEW");
            intent.setDataAndType(fileUri, "application/vnd.android.package-archive");
         }

         intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);

         try {
            this.activity.startActivity(intent);
         } catch (ActivityNotFoundException e) {
            Toast.makeText(this.activity, "Não foi possível instalar", Toast.LENGTH_LONG).show();
         }
      } else if (this.button.getText().toString().toLowerCase().equals("acessar")) {
         this.button.setClickable(false);
         Intent intent = new Intent(this.activity, WebViewActivity.class);
         intent.putExtra("URL", this.url);

         try {
            this.activity.startActivity(intent);
            // Re-enabled only after startActivity succeeds, so a failure to open the web screen
            // leaves the button disabled.
            this.button.setClickable(true);
            MainActivity.backPressedOnce = false;
         } catch (ActivityNotFoundException e) {
            Toast.makeText(this.activity, "Não foi possível abrir", Toast.LENGTH_LONG).show();
         }
      }
   }
}
