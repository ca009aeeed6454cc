/*
 * Builds the context a view should inflate with: a theme overlay named by the view's themeOverlay
 * attribute (or its default style), with the view's own android:theme or app:theme laid over it.
 * wrap looks up the overlay id first. When none is set, it returns the given context. When the
 * context is already a ContextThemeWrapper of that overlay, it returns it unchanged, so repeated
 * wrapping does not stack overlays. Otherwise it creates a new wrapper and applies the theme style
 * on top.
 */
package com.google.android.material.theme.overlay;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.view.ContextThemeWrapper;

import com.store.painelsuportep2p.R;

public class MaterialThemeOverlay {
   private static final int[] THEME_ATTRS = new int[]{android.R.attr.theme, androidx.appcompat.R.attr.theme};
   private static final int[] OVERLAY_ATTRS = new int[]{R.attr.themeOverlay};

   private static int obtainThemeId(Context context, AttributeSet attrs) {
      TypedArray array = context.obtainStyledAttributes(attrs, THEME_ATTRS);
      int androidThemeId = array.getResourceId(0, 0);
      int themeId = array.getResourceId(1, 0);
      array.recycle();
      // android:theme takes precedence; app:theme is used only when android:theme is absent or
      // unresolved (id 0).
      if (androidThemeId == 0) {
         androidThemeId = themeId;
      }

      return androidThemeId;
   }

   private static int obtainOverlayId(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
      TypedArray array = context.obtainStyledAttributes(attrs, OVERLAY_ATTRS, defStyleAttr, defStyleRes);
      int overlayId = array.getResourceId(0, 0);
      array.recycle();
      return overlayId;
   }

   public static Context wrap(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
      int overlayId = obtainOverlayId(context, attrs, defStyleAttr, defStyleRes);
      boolean alreadyApplied;
      if (context instanceof ContextThemeWrapper && ((ContextThemeWrapper)context).getThemeResId() == overlayId) {
         alreadyApplied = true;
      } else {
         alreadyApplied = false;
      }

      Context result = context;
      if (overlayId != 0) {
         if (alreadyApplied) {
            result = context;
         } else {
            result = new ContextThemeWrapper(context, overlayId);
            int themeId = obtainThemeId(context, attrs);
            if (themeId != 0) {
               // force=true lets the view's theme replace attributes that the overlay already set.
               result.getTheme().applyStyle(themeId, true);
            }
         }
      }

      return result;
   }
}
