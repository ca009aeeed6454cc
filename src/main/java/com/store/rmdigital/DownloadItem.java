/*
 * Holds one catalogue entry as strings, size and count included, so callers must parse any numbers
 * themselves; unset fields stay null.
 */
package com.store.rmdigital;

// One app or link of the catalogue
class DownloadItem {
   String name;
   String image;
   String size;
   String fromTo;
   String category;
   String count;

   String getName() {
      return this.name;
   }

   String getImage() {
      return this.image;
   }

   String getSize() {
      return this.size;
   }

   String getFromTo() {
      return this.fromTo;
   }

   String getCategory() {
      return this.category;
   }

   String getCount() {
      return this.count;
   }
}
