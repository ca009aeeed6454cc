/*
 * Full-screen screen showing a title, a button whose label is driven by download listeners
 * elsewhere, and a slideshow of images from a comma-separated URL list passed in the "imgs" extra.
 * A background thread downloads each URL to a Bitmap and keeps it as Base64-encoded PNG in
 * encodedImages. It then schedules a main-thread runnable that decodes and shows one image every
 * six seconds. The button and title are static so other classes can update them, and Back only
 * closes the screen once the label shows the install-ready or failure text.
 */
package com.store.rmdigital;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;
import android.util.Base64;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import com.store.painelsuportep2p.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class Pulling extends AppCompatActivity {
   /**
    * Static fields assigned in onCreate; each new Pulling instance overwrites them, so outside
    * writers reach the latest screen.
    */
   public static Button installButton;
   public static TextView titleView;
   /**
    * Starts at the last URL index so the first slideshow tick wraps to image 0.
    */
   public int currentIndex = 0;
   public List<String> encodedImages = new ArrayList<>();
   public Handler handler = null;
   public Runnable slideshowTask = null;

   private void showImage(Bitmap bitmap) {
      ImageView imageView = this.findViewById(R.id.imageView2);
      imageView.setAdjustViewBounds(true);
      imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
      imageView.setBackground(null);
      imageView.setImageBitmap(bitmap);
   }

   public String encodeBitmapToBase64(Bitmap bitmap) {
      ByteArrayOutputStream stream = new ByteArrayOutputStream();
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
      return Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT);
   }

   /**
    * Returns null on malformed Base64; BitmapFactory also yields null if the bytes are not an
    * image.
    */
   public Bitmap decodeBase64ToBitmap(String encoded) {
      try {
         byte[] bytes = Base64.decode(encoded, Base64.DEFAULT);
         return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
      } catch (Exception e) {
         e.getMessage();
         return null;
      }
   }

   public Bitmap downloadBitmap(String url) {
      // Relaxes the calling thread's StrictMode policy so the blocking network read is not
      // rejected; here it runs on the background loader thread.
      StrictMode.setThreadPolicy((new StrictMode.ThreadPolicy.Builder()).permitAll().build());

      try {
         return BitmapFactory.decodeStream((new URL(url)).openConnection().getInputStream());
      } catch (IOException e) {
         e.printStackTrace();
         return null;
      }
   }

   @Override
   public void onBackPressed() {
      // Back is ignored while the label shows progress such as "Baixando... 40%", so the screen
      // stays until the download finishes or fails.
      if (installButton.getText().toString().toLowerCase().equals("instalar app") || installButton.getText().toString().toLowerCase().equals("falha no download")) {
         this.finish();
      }

   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      String title = this.getIntent().getStringExtra("title");
      // For "a.png,b.png" this yields two URLs; a missing "imgs" extra would fail before the
      // screen is set up.
      final String[] imageUrls = this.getIntent().getStringExtra("imgs").split(",");
      super.onCreate(savedInstanceState);
      Objects.requireNonNull(this.getSupportActionBar()).hide();
      this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
      this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
      this.setContentView(R.layout.pulling);
      AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
      titleView = this.findViewById(R.id.textView2);
      titleView.setText(title);
      installButton = this.findViewById(R.id.button2);
      // With three URLs this is 2, but failed downloads shrink encodedImages, which is why the
      // tick compares against its size instead.
      this.currentIndex = imageUrls.length - 1;

      // The slides download off the main thread, and the slideshow starts once they are in
      new Thread(new Runnable() {
         @Override
         public void run() {
            try {
               for(String url : imageUrls) {
                  Bitmap bitmap = Pulling.this.downloadBitmap(url);
                  if (bitmap != null) {
                     Pulling.this.encodedImages.add(Pulling.this.encodeBitmapToBase64(bitmap));
                  }
               }
            } catch (Exception e) {
            }

            // With no image decoded, no slideshow is scheduled and the image view keeps its layout
            // default.
            if (Pulling.this.encodedImages.isEmpty()) {
               return;
            }

            final Handler scheduler = new Handler(Looper.getMainLooper());
            // Shows the next image every six seconds, wrapping around at the end
            scheduler.postDelayed(new Runnable() {
               @Override
               public void run() {
                  StrictMode.setThreadPolicy((new StrictMode.ThreadPolicy.Builder()).permitAll().build());
                  // With three images the index runs 2 to 0, then 1, 2, 0 again; any index at or
                  // past size - 1 wraps to 0.
                  if (Pulling.this.currentIndex >= Pulling.this.encodedImages.size() - 1) {
                     Pulling.this.currentIndex = 0;
                  } else {
                     ++Pulling.this.currentIndex;
                  }

                  Pulling.this.showImage(Pulling.this.decodeBase64ToBitmap(Pulling.this.encodedImages.get(Pulling.this.currentIndex)));
                  // Reposts itself every 6000 ms on the main looper, and nothing removes it.
                  scheduler.postDelayed(this, 6000L);
               }
            }, 0L);
         }
      }).start();
   }
}
