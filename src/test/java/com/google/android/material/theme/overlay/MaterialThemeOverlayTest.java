/*
 * Checks MaterialThemeOverlay.wrap under Robolectric in three cases. With no attributes it returns
 * the context itself. With an overlay and an android:theme it returns a wrapper of the overlay
 * whose theme still resolves the android:theme's values. Wrapping that result again returns it as
 * is.
 */
package com.google.android.material.theme.overlay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.view.ContextThemeWrapper;

import com.store.painelsuportep2p.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MaterialThemeOverlayTest {
   @Test
   public void wrapsTheContextInTheOverlayOnce() {
      Context context = RuntimeEnvironment.getApplication();
      // No themeOverlay attribute gives overlay id 0, so no wrapper is made.
      assertSame(context, MaterialThemeOverlay.wrap(context, Robolectric.buildAttributeSet().build(), 0, 0));

      AttributeSet attrs = Robolectric.buildAttributeSet()
            .addAttribute(R.attr.themeOverlay, "@style/ThemeOverlay.AppCompat.Dark")
            .addAttribute(android.R.attr.theme, "@style/ThemeOverlay.AppCompat.Light")
            .build();
      Context wrapped = MaterialThemeOverlay.wrap(context, attrs, 0, 0);
      assertEquals(R.style.ThemeOverlay_AppCompat_Dark, ((ContextThemeWrapper) wrapped).getThemeResId());
      TypedValue background = new TypedValue();
      wrapped.getTheme().resolveAttribute(android.R.attr.colorBackground, background, true);
      // The Light theme is applied over the Dark overlay with force, so its background color is
      // the one resolved.
      assertEquals(context.getColor(R.color.background_material_light), background.data);
      // The wrapper's theme id equals the overlay id, so wrap returns it unchanged.
      assertSame(wrapped, MaterialThemeOverlay.wrap(wrapped, attrs, 0, 0));
   }
}
