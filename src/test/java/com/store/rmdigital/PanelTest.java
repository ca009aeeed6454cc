/*
 * Base of the app's Robolectric tests. Before each test it starts a fresh Panel and clears
 * FileProvider's cached roots; after each test it opens the gate and stops the server. waitFor
 * polls a condition while running the main looper, which is how callbacks posted from worker
 * threads get delivered. launch, texts, views and started build on it and on walks of the view
 * tree.
 */
package com.store.rmdigital;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.store.painelsuportep2p.R;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

// Runs the app under Robolectric against the stand-in panel of stubs/panel, served on loopback
@RunWith(RobolectricTestRunner.class)
public abstract class PanelTest {
   Panel panel;

   @Before
   public void servePanel() throws Exception {
      this.panel = new Panel();
      // FileProvider keeps the roots it found, and each test has its own external files folder
      Field roots = FileProvider.class.getDeclaredField("sCache");
      // The field is private, so reflection must be allowed to read it; it is static, hence
      // get(null).
      roots.setAccessible(true);
      ((Map<?, ?>) roots.get(null)).clear();
   }

   @After
   public void stopPanel() {
      // Opening the gate releases any request thread still waiting for a held file before the
      // server stops.
      this.panel.gate.countDown();
      this.panel.stop();
   }

   /**
    * Polls every 5 ms for up to 10 seconds and fails the test on timeout. Between checks it idles
    * the main looper, so callbacks posted to it from Retrofit or the download worker run.
    */
   static void waitFor(BooleanSupplier condition) throws InterruptedException {
      long end = System.currentTimeMillis() + 10000;
      while (!condition.getAsBoolean()) {
         if (System.currentTimeMillis() > end) {
            fail("timed out");
         }
         Thread.sleep(5);
         shadowOf(Looper.getMainLooper()).idle();
      }
   }

   static MainActivity launch() throws InterruptedException {
      MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
      // Launch is done when the activity finishes, as an unavailable app does, or when its
      // progress bar is gone.
      waitFor(() -> activity.isFinishing() || activity.findViewById(R.id.progressBar).getVisibility() == View.GONE);
      return activity;
   }

   // The visible texts under a view, buttons included
   static List<String> texts(View view) {
      List<String> texts = new ArrayList<>();
      // Invisible or gone views are left out, along with everything under them.
      if (view.getVisibility() != View.VISIBLE) {
         return texts;
      }
      if (view instanceof TextView) {
         texts.add(((TextView) view).getText().toString());
      }
      for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
         texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
      }
      return texts;
   }

   /**
    * Walks depth-first, parent before children, and includes the starting view itself when it
    * matches.
    */
   static <T extends View> List<T> views(View view, Class<T> type) {
      List<T> views = new ArrayList<>();
      if (type.isInstance(view)) {
         views.add(type.cast(view));
      }
      for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
         views.addAll(views(((ViewGroup) view).getChildAt(i), type));
      }
      return views;
   }

   static List<Intent> started(MainActivity activity) {
      List<Intent> intents = new ArrayList<>();
      // Drains Robolectric's queue of started intents, so later getNextStartedActivity calls see
      // only newer ones.
      for (Intent intent; (intent = shadowOf(activity).getNextStartedActivity()) != null; ) {
         intents.add(intent);
      }
      return intents;
   }
}
