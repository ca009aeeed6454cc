/*
 * Launches MainActivity against the local panel and checks what content.json drives. This covers
 * the catalogue in portrait and landscape layouts, refusal when the app is unavailable or the
 * server is unreachable, and the access-code gate. It also covers the WhatsApp support button with
 * its QR-code fallback, self-update when a higher versionCode is served, and the double back press
 * that leaves the app.
 */
package com.store.rmdigital;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.store.painelsuportep2p.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.List;

public class LaunchTest extends PanelTest {
   /**
    * The WhatsApp icon is taken to be the first clickable ImageView under the main view; null when
    * it is not shown.
    */
   static ImageView whatsappIcon(MainActivity activity) {
      for (ImageView image : views(activity.findViewById(R.id.main), ImageView.class)) {
         if (image.isClickable()) {
            return image;
         }
      }
      return null;
   }

   /**
    * Counts the ImageViews whose drawable is a BitmapDrawable, that is, images that have been set
    * from a bitmap.
    */
   static long bitmaps(View view) {
      return views(view, ImageView.class).stream().filter(image -> image.getDrawable() instanceof BitmapDrawable).count();
   }

   @Test
   public void showsThePanelsCatalogue() throws Exception {
      // Holds the PNG requests instead of the APK, so the catalogue can be checked before its
      // images arrive.
      this.panel.held = ".png";
      MainActivity activity = launch();

      assertFalse(activity.getSupportActionBar().isShowing());
      View main = activity.findViewById(R.id.main);
      List<String> texts = texts(main);
      assertTrue(texts.toString(), texts.containsAll(List.of("Player P2P", "BAIXAR   (12 mb)", "Filmes", "1500", "Guia Web", "ACESSAR")));
      // Shown before its images arrive: only the QR code has one yet
      assertEquals(1, bitmaps(main));
      this.panel.gate.countDown();
      // Once the gate opens, the images load until five bitmaps show, the QR code included.
      waitFor(() -> bitmaps(main) == 5);
      assertTrue(this.panel.requests.containsAll(List.of("background.png", "banner.png", "item.png")));
      // In portrait with the default layoutMode, no horizontal scroller is shown.
      assertTrue(views(main, HorizontalScrollView.class).isEmpty());
      assertTrue(whatsappIcon(activity) != null);
      // Launch also asks for the storage write permission.
      assertTrue(List.of(shadowOf(activity).getLastRequestedPermission().requestedPermissions).contains("android.permission.WRITE_EXTERNAL_STORAGE"));
   }

   @Test
   public void landscapeWithoutCategoriesNorWhatsapp() throws Exception {
      // Runs this test in landscape; layoutMode 0 and a blank phone number hide the categories and
      // the WhatsApp icon.
      RuntimeEnvironment.setQualifiers("+land");
      this.panel.set("\"layoutMode\": 1", "\"layoutMode\": 0").set("+55 (11) 91234-5678", "");
      MainActivity activity = launch();

      View main = activity.findViewById(R.id.main);
      assertEquals(1, views(main, HorizontalScrollView.class).size());
      List<String> texts = texts(main);
      assertTrue(texts.toString(), texts.containsAll(List.of("Player P2P", "BAIXAR   (12 mb)", "Guia Web", "ACESSAR")));
      assertFalse(texts.contains("Filmes"));
      assertEquals(null, whatsappIcon(activity));
   }

   @Test
   public void refusesAnUnavailableApp() throws Exception {
      // Each pair turns content.json into a refusal: status 0, quota 0, or an allowedPackages list
      // without this app's package. Here "com.store.painel" is a prefix of the package and does
      // not count as a match.
      String[][] refusals = {{"\"status\": 1", "\"status\": 0"}, {"\"quota\": 10.0", "\"quota\": 0"},
            {"\"allowedPackages\": \"com.store.painelsuportep2p\"", "\"allowedPackages\": \"com.outro.app,com.store.painel\""}};
      // The original content is kept, so each refusal replaces only its own piece.
      String content = this.panel.content;
      for (String[] refusal : refusals) {
         this.panel.content = content.replace(refusal[0], refusal[1]);
         assertUnavailable(launch());
      }
      // A port is bound and then freed, so nothing listens on it and the launch's request fails to
      // connect. The next test's Panel sets api.url again.
      try (ServerSocket closed = new ServerSocket(0)) {
         System.setProperty("api.url", "http://localhost:" + closed.getLocalPort() + "/");
      }
      assertUnavailable(launch());
   }

   static void assertUnavailable(MainActivity activity) {
      // An unavailable app finishes MainActivity and starts UnavailableActivity, which shows the
      // message.
      assertTrue(activity.isFinishing());
      Intent intent = shadowOf(activity).getNextStartedActivity();
      assertEquals(UnavailableActivity.class.getName(), intent.getComponent().getClassName());
      UnavailableActivity unavailable = Robolectric.buildActivity(UnavailableActivity.class, intent).setup().get();
      assertTrue(texts(unavailable.findViewById(android.R.id.content)).contains("Aplicativo indisponível no momento."));
   }

   @Test
   public void asksForTheAccessCode() throws Exception {
      // A non-empty accessCode shows the code panel instead of the catalogue.
      this.panel.set("\"accessCode\": \"\"", "\"accessCode\": \"2580\"");
      MainActivity activity = launch();

      View panelcod = activity.findViewById(R.id.panelcod);
      assertEquals(View.VISIBLE, panelcod.getVisibility());
      waitFor(() -> ((ImageView) activity.findViewById(R.id.imageView2)).getDrawable() instanceof BitmapDrawable);
      EditText code = activity.findViewById(R.id.editText);
      // A wrong code keeps the panel up and the catalogue hidden. The right code hides the panel
      // as soon as the text changes.
      code.setText("1234");
      assertEquals(View.VISIBLE, panelcod.getVisibility());
      assertFalse(texts(activity.findViewById(R.id.main)).contains("Player P2P"));
      code.setText("2580");
      assertEquals(View.GONE, panelcod.getVisibility());
      assertTrue(texts(activity.findViewById(R.id.main)).contains("Player P2P"));
   }

   @Test
   public void reachesSupportOnWhatsapp() throws Exception {
      MainActivity activity = launch();
      ImageView icon = whatsappIcon(activity);
      // The QR code image is the first child of the icon's parent.
      ImageView qrCode = (ImageView) ((ViewGroup) icon.getParent()).getChildAt(0);

      icon.performClick();
      // On the first tap Robolectric accepts the started intent unchecked, so the whatsapp: link
      // opens and the QR code stays hidden.
      assertEquals("whatsapp://send?phone=5511912345678&text=Olá", shadowOf(activity).getNextStartedActivity().getDataString());
      assertEquals(View.GONE, qrCode.getVisibility());

      // With activity checks on, no app resolves the whatsapp: intent. The tap then falls back to
      // showing the QR code and a toast.
      shadowOf(activity.getApplication()).checkActivities(true);
      icon.performClick();
      assertEquals(View.VISIBLE, qrCode.getVisibility());
      assertEquals("Aponte a câmera para o QR CODE", ShadowToast.getTextOfLatestToast());
      Bitmap bitmap = ((BitmapDrawable) qrCode.getDrawable()).getBitmap();
      int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
      bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
      // Decodes the shown QR code with zxing to check the link it carries.
      BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)));
      assertEquals("https://api.whatsapp.com/send?phone=5511912345678&text=Olá!", new QRCodeReader().decode(image).getText());
      // A further tap hides the QR code again.
      icon.performClick();
      assertEquals(View.GONE, qrCode.getVisibility());
   }

   @Test
   public void updatesTheAppItself() throws Exception {
      MainActivity current = launch();
      // With versionCode 4 served, launch starts no Pulling.
      for (Intent intent : started(current)) {
         assertFalse(new ComponentName(current, Pulling.class).equals(intent.getComponent()));
      }

      // A served versionCode of 5 starts Pulling with the update title. Its download ends in the
      // installer for this app's own APK.
      this.panel.set("\"versionCode\": 4", "\"versionCode\": 5");
      MainActivity activity = launch();
      Intent pulling = shadowOf(activity).getNextStartedActivity();
      assertEquals("RECEBENDO NOVA ATUALIZAÇÃO", pulling.getStringExtra("title"));
      Robolectric.buildActivity(Pulling.class, pulling).setup();
      this.panel.gate.countDown();
      waitFor(() -> Pulling.installButton.getText().toString().equals("INSTALAR APP"));
      Intent installer = shadowOf(activity).getNextStartedActivity();
      assertEquals(Intent.ACTION_VIEW, installer.getAction());
      assertEquals("content://com.store.painelsuportep2p.fileprovider/download/Painel%20Suporte%20P2P.apk", installer.getDataString());
   }

   @Test
   public void aFailedUpdateCanBeLeft() throws Exception {
      // Both attempts at the update's APK fail, so Pulling shows the failure, and back can then
      // leave it.
      this.panel.set("\"versionCode\": 4", "\"versionCode\": 5").fail("app.apk", 404, 404);
      MainActivity activity = launch();
      Pulling pulling = Robolectric.buildActivity(Pulling.class, shadowOf(activity).getNextStartedActivity()).setup().get();
      this.panel.gate.countDown();
      waitFor(() -> Pulling.installButton.getText().toString().equals("FALHA NO DOWNLOAD"));
      pulling.onBackPressed();
      assertTrue(pulling.isFinishing());
   }

   @Test
   public void backTwiceToLeave() throws Exception {
      MainActivity activity = launch();

      // The first back only shows a toast; a second one finishes the activity.
      activity.onBackPressed();
      assertEquals("Volte novamente para sair.", ShadowToast.getTextOfLatestToast());
      assertFalse(activity.isFinishing());
      activity.onBackPressed();
      assertTrue(activity.isFinishing());
   }
}
