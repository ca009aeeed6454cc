/*
 * Full-screen screen showing the unavailable layout with the action bar hidden, opened by
 * UpdateResponseCallback when the configuration request fails or the server denies access; Back
 * keeps the default behaviour.
 */
package com.store.rmdigital;

import android.os.Bundle;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.store.painelsuportep2p.R;

import java.util.Objects;

public class UnavailableActivity extends AppCompatActivity {
   @Override
   public void onBackPressed() {
      super.onBackPressed();
   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      Objects.requireNonNull(this.getSupportActionBar()).hide();
      this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
      this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
      this.setContentView(R.layout.unavailable);
   }
}
