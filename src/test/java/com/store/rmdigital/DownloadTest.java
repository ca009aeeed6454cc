/*
 * Drives the download flow of the catalogue's BAIXAR button against the local panel. When installs
 * are allowed, the tap opens Pulling with the tutorial slides, streams the APK with progress on
 * Pulling's install button, and then starts the installer on a FileProvider URI. Further tests
 * cover the unknown-sources request, failed and retried downloads, the ACESSAR web item, slide
 * rotation during a download, and a slide that fails to load. The panel holds the APK request
 * behind its gate, so each test can build Pulling before the download is answered.
 */
package com.store.rmdigital;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;

import com.store.painelsuportep2p.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class DownloadTest extends PanelTest {
   /**
    * The installer's content URI for the downloaded file; the space in "Player P2P.apk" is encoded
    * as %20.
    */
   static final String INSTALLER_URI = "content://com.store.painelsuportep2p.fileprovider/download/Player%20P2P.apk";

   /**
    * Returns the first button under the main view whose text starts with the prefix, or null. A
    * prefix is needed because the download button reads "BAIXAR   (12 mb)".
    */
   static Button button(MainActivity activity, String text) {
      for (Button button : views(activity.findViewById(R.id.main), Button.class)) {
         if (button.getText().toString().startsWith(text)) {
            return button;
         }
      }
      return null;
   }

   // Taps BAIXAR with installs allowed, opens the Pulling it starts, then lets the APK through
   Button download(MainActivity activity, List<String> progress) throws Exception {
      // Allowing package installs makes the tap start a download instead of the settings request
      // tested below.
      shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(true);
      // Drains the intents started during launch, so the next started activity is the one from
      // this tap.
      started(activity);
      Button button = button(activity, "BAIXAR");
      button.performClick();
      Intent intent = shadowOf(activity).getNextStartedActivity();
      assertEquals("VEJA ESTE MINI TUTORIAL", intent.getStringExtra("title"));
      assertEquals(this.panel.url + "slide1.png," + this.panel.url + "slide2.png", intent.getStringExtra("imgs"));
      // Robolectric does not launch started activities, so Pulling is built from the intent here,
      // before its static installButton is used.
      Robolectric.buildActivity(Pulling.class, intent).setup();
      // Records each text the install button shows, so the progress messages can be checked
      // afterwards.
      Pulling.installButton.addTextChangedListener(new TextWatcher() {
         @Override
         public void afterTextChanged(Editable editable) {
            progress.add(editable.toString());
         }

         @Override
         public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
         }

         @Override
         public void onTextChanged(CharSequence sequence, int start, int before, int count) {
         }
      });
      // Only now does the panel answer the APK request, so no progress update comes before the
      // listener is in place.
      this.panel.gate.countDown();
      waitFor(() -> button.getText().toString().equals("INSTALAR APP"));
      return button;
   }

   @Test
   public void downloadsAndInstallsAnApp() throws Exception {
      MainActivity activity = launch();
      List<String> progress = new ArrayList<>();
      download(activity, progress);

      // The progress list is the failure message, so a missing 100% shows what was seen instead.
      assertTrue(progress.toString(), progress.contains("Baixando... 100%"));
      assertEquals("INSTALAR APP", Pulling.installButton.getText().toString());
      Intent installer = shadowOf(activity).getNextStartedActivity();
      assertEquals(Intent.ACTION_VIEW, installer.getAction());
      assertEquals(INSTALLER_URI, installer.getDataString());
      File apk = new File(activity.getExternalFilesDir("Download"), "Player P2P.apk");
      // The saved file must match the panel's app.apk byte for byte.
      assertArrayEquals(Panel.read("app.apk"), Files.readAllBytes(apk.toPath()));
   }

   @Test
   public void installsAgain() throws Exception {
      MainActivity activity = launch();
      Button button = download(activity, new ArrayList<>());
      // Drains the installer intent left by the first download.
      started(activity);

      // The button now reads INSTALAR APP; tapping it starts the installer for the same file
      // again.
      button.performClick();
      assertEquals(INSTALLER_URI, shadowOf(activity).getNextStartedActivity().getDataString());
   }

   @Test
   public void asksToAllowUnknownSourcesFirst() throws Exception {
      MainActivity activity = launch();
      shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(false);

      button(activity, "BAIXAR").performClick();
      ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
      assertEquals("android.settings.MANAGE_UNKNOWN_APP_SOURCES", settings.intent.getAction());
      assertEquals("package:com.store.painelsuportep2p", settings.intent.getDataString());
      // The permission screen is opened for a result, with request code 1234.
      assertEquals(1234, settings.requestCode);
      // No download is requested while installs are not allowed.
      assertFalse(this.panel.requests.contains("app.apk"));
   }

   @Test
   public void failedDownloads() throws Exception {
      MainActivity activity = launch();
      // Two 404s: the stub FileDownloader's BasicRetryPolicy allows one retry, so the download is
      // tried twice and both attempts fail.
      this.panel.fail("app.apk", 404, 404);
      shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(true);
      started(activity);
      Button button = button(activity, "BAIXAR");

      button.performClick();
      // The button cannot be tapped while its download runs.
      assertFalse(button.isClickable());
      Pulling pulling = Robolectric.buildActivity(Pulling.class, shadowOf(activity).getNextStartedActivity()).setup().get();
      this.panel.gate.countDown();
      waitFor(button::isClickable);
      assertTrue(button.getText().toString().startsWith("BAIXAR"));
      assertEquals("FALHA NO DOWNLOAD", Pulling.installButton.getText().toString());
      // After a failure, back leaves Pulling and starts nothing else.
      pulling.onBackPressed();
      assertTrue(pulling.isFinishing());
      assertTrue(started(activity).isEmpty());

      // 416: the download starts again, and completes
      this.panel.fail("app.apk", 416, 416);
      button.performClick();
      waitFor(() -> button.getText().toString().equals("INSTALAR APP"));
      // Two 404 attempts, two 416 attempts and the one that succeeds make five requests for
      // app.apk.
      assertEquals(5, this.panel.requests.stream().filter("app.apk"::equals).count());
   }

   @Test
   public void opensAWebItem() throws Exception {
      MainActivity activity = launch();
      started(activity);

      button(activity, "ACESSAR").performClick();
      Intent intent = shadowOf(activity).getNextStartedActivity();
      WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
      // The WebView is the first child of the activity's content frame.
      WebView view = (WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
      assertEquals(this.panel.url + "view.html", shadowOf(view).getLastLoadedUrl());
   }

   @Test
   public void showsTheTutorialUntilInstalled() throws Exception {
      MainActivity activity = launch();
      shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(true);
      started(activity);

      button(activity, "BAIXAR").performClick();
      Pulling pulling = Robolectric.buildActivity(Pulling.class, shadowOf(activity).getNextStartedActivity()).setup().get();
      assertEquals("VEJA ESTE MINI TUTORIAL", Pulling.titleView.getText().toString());
      // Waits until the first slide has been downloaded and shown.
      waitFor(() -> ((ImageView) pulling.findViewById(R.id.imageView2)).getDrawable() != null);
      assertEquals(2, pulling.encodedImages.size());
      assertEquals(0, pulling.currentIndex);
      // Six seconds of main-looper time advance one slide; with two slides the index goes 0, 1 and
      // back to 0.
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
      assertEquals(1, pulling.currentIndex);
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
      assertEquals(0, pulling.currentIndex);

      // Back is ignored while the download is still running, and leaves Pulling once the download
      // has finished.
      pulling.onBackPressed();
      assertFalse(pulling.isFinishing());
      this.panel.gate.countDown();
      waitFor(() -> Pulling.installButton.getText().toString().equals("INSTALAR APP"));
      pulling.onBackPressed();
      assertTrue(pulling.isFinishing());
   }

   @Test
   public void skipsASlideThatFails() throws Exception {
      // Only the first request for slide2.png fails, with 404.
      this.panel.fail("slide2.png", 404);
      Intent intent = new Intent().putExtra("imgs", this.panel.url + "slide1.png," + this.panel.url + "slide2.png");
      Pulling pulling = Robolectric.buildActivity(Pulling.class, intent).setup().get();
      waitFor(() -> ((ImageView) pulling.findViewById(R.id.imageView2)).getDrawable() != null);
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
      assertEquals(0, pulling.currentIndex);
   }
}
