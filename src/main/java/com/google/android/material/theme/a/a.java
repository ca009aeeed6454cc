package com.google.android.material.theme.a;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import compat.view.theme.ThemeContextWrapper;

import app.res.theme.attrs.ThemeAttrs;

public class a {
   private static final int[] a = new int[]{android.R.attr.theme, ThemeAttrs.theme};
   private static final int[] b = new int[]{ThemeAttrs.themeOverlay};

   private static int a(Context context, AttributeSet attrs) {
      TypedArray array = context.obtainStyledAttributes(attrs, a);
      int androidThemeId = array.getResourceId(0, 0);
      int themeId = array.getResourceId(1, 0);
      array.recycle();
      if (androidThemeId == 0) {
         androidThemeId = themeId;
      }

      return androidThemeId;
   }

   private static int b(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
      TypedArray array = context.obtainStyledAttributes(attrs, b, defStyleAttr, defStyleRes);
      int overlayId = array.getResourceId(0, 0);
      array.recycle();
      return overlayId;
   }

   public static Context c(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
      int overlayId = b(context, attrs, defStyleAttr, defStyleRes);
      boolean alreadyApplied;
      if (context instanceof ThemeContextWrapper && ((ThemeContextWrapper)context).getThemeResId() == overlayId) {
         alreadyApplied = true;
      } else {
         alreadyApplied = false;
      }

      Context result = context;
      if (overlayId != 0) {
         if (alreadyApplied) {
            result = context;
         } else {
            result = new ThemeContextWrapper(context, overlayId);
            int themeId = a(context, attrs);
            if (themeId != 0) {
               result.getTheme().applyStyle(themeId, true);
            }
         }
      }

      return result;
   }
}
