// Stand-in for the EnchantedViewPager library (tiagosantos), not served from Maven Central.
package com.tiagosantos.enchantedviewpager;

import android.content.Context;
import android.util.AttributeSet;
import androidx.viewpager.widget.ViewPager;

public class EnchantedViewPager extends ViewPager {
    private boolean scale, alpha = true;

    public EnchantedViewPager(Context context) {
        this(context, null);
    }

    public EnchantedViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Pages beside the current one fade (until removeAlpha) and shrink (after useScale).
        setPageTransformer(false, (page, position) -> {
            float off = Math.min(1f, Math.abs(position));
            float s = scale ? 1f - 0.1f * off : 1f;
            page.setScaleX(s);
            page.setScaleY(s);
            page.setAlpha(alpha ? 1f - 0.5f * off : 1f);
        });
    }

    public void useScale() {
        scale = true;
    }

    public void removeAlpha() {
        alpha = false;
    }
}
