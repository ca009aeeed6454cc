/*
 * Shows one web page full screen: the action bar is hidden and a WebView loads the intent's "URL"
 * extra.
 */
package com.store.rmdigital;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Objects;

public class WebViewActivity extends AppCompatActivity {
   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      Objects.requireNonNull(this.getSupportActionBar()).hide();
      WebView webView = new WebView(this);
      // Keeps clicked links loading in this view rather than in an outside browser.
      webView.setWebViewClient(new WebViewClient());
      this.setContentView(webView);
      webView.loadUrl(this.getIntent().getStringExtra("URL"));
   }
}
