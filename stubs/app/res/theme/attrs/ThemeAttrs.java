// Stand-in for the attribute ids that the Material piece reads: appcompat's theme and the app's themeOverlay.
package app.res.theme.attrs;

public class ThemeAttrs {
   public static final int theme = androidx.appcompat.R.attr.theme;
   public static final int themeOverlay = com.store.painelsuportep2p.R.attr.themeOverlay;
}
