// Stand-in for the theme context wrapper that the Material piece uses: appcompat's ContextThemeWrapper.
package compat.view.theme;

import android.content.Context;

import androidx.appcompat.view.ContextThemeWrapper;

public class ThemeContextWrapper extends ContextThemeWrapper {
   public ThemeContextWrapper(Context context, int themeResId) {
      super(context, themeResId);
   }
}
