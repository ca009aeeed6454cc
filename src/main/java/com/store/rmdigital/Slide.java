package com.store.rmdigital;

// The tutorial images of each orientation, comma-separated URLs
class Slide {
   String landscape;
   String portrait;

   String getLandscape() {
      return this.landscape;
   }

   String getPortrait() {
      return this.portrait;
   }
}
