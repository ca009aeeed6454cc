package com.store.rmdigital;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.store.painelsuportep2p.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

// Starts the app against the stand-in panel of stubs/panel, served on loopback
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
   Panel panel;

   @Before
   public void servePanel() throws Exception {
      this.panel = new Panel();
   }

   @After
   public void stopPanel() {
      this.panel.stop();
   }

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
      waitFor(() -> activity.isFinishing() || activity.findViewById(R.id.progressBar).getVisibility() == View.GONE);
      return activity;
   }

   static List<String> texts(View view) {
      List<String> texts = new ArrayList<>();
      if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
         texts.add(((TextView) view).getText().toString());
      }
      if (view instanceof ViewGroup) {
         for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
         }
      }
      return texts;
   }

   @Test
   public void showsThePanelsCatalogue() throws Exception {
      MainActivity activity = launch();

      assertFalse(activity.getSupportActionBar().isShowing());
      assertTrue(this.panel.requests.contains("content.json"));
      List<String> texts = texts(activity.findViewById(R.id.main));
      assertTrue(texts.toString(), texts.contains("Player P2P"));
      assertTrue(texts.contains("BAIXAR   (12 mb)"));
      assertTrue(texts.contains("Guia Web"));
      assertTrue(texts.contains("ACESSAR"));
   }
}
