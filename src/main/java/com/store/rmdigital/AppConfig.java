/*
 * Holds the remote settings and the catalogue and slide lists as plain fields with package-private
 * getters. Nothing here checks or changes a value, so each field keeps whatever the parser filled
 * in.
 */
package com.store.rmdigital;

import java.util.ArrayList;

// The panel's content.json, read by Gson under the same names
class AppConfig {
   String name;
   String banner;
   String source;
   String wallpaper;
   String color;
   String background;
   String allowedPackages;
   String updateUrl;
   String accessCode;
   /**
    * These are boxed, so they stay null when never set, while versionCode and layoutMode below
    * default to 0.
    */
   Integer status;
   Float quota;
   int versionCode;
   int layoutMode;
   ArrayList<DownloadItem> items;
   ArrayList<Slide> slides;

   String getName() {
      return this.name;
   }

   String getBanner() {
      return this.banner;
   }

   String getSource() {
      return this.source;
   }

   String getWallpaper() {
      return this.wallpaper;
   }

   String getColor() {
      return this.color;
   }

   String getBackground() {
      return this.background;
   }

   String getAllowedPackages() {
      return this.allowedPackages;
   }

   String getUpdateUrl() {
      return this.updateUrl;
   }

   String getAccessCode() {
      return this.accessCode;
   }

   Integer getStatus() {
      return this.status;
   }

   Float getQuota() {
      return this.quota;
   }

   int getVersionCode() {
      return this.versionCode;
   }

   int getLayoutMode() {
      return this.layoutMode;
   }

   /**
    * Returns the stored list itself, not a copy, so a caller's changes show up in this config.
    */
   ArrayList<DownloadItem> getItems() {
      return this.items;
   }

   ArrayList<Slide> getSlides() {
      return this.slides;
   }
}
