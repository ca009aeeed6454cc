package com.store.rmdigital;

import android.os.Bundle;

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
      this.getWindow().setFlags(1024, 1024);
      this.getWindow().setFlags(512, 512);
      this.setContentView(R.layout.unavailable);
   }
}
