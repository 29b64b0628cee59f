package com.melsavio.ad;

import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The ad demo screen: its buttons place the banners (a repeated tap replaces them) and the native
 * banners.
 */
@RunWith(RobolectricTestRunner.class)
public class AdTestActivityTest {

    @Test
    public void theButtonsPlaceBannersAndNativeBanners() {
        AdTestActivity activity = Robolectric.buildActivity(AdTestActivity.class).setup().get();
        ViewGroup banners = (ViewGroup) activity.findViewById(R.id.banner_group);
        ViewGroup natives = (ViewGroup) activity.findViewById(R.id.native_banner_group);

        activity.findViewById(R.id.add_banner).performClick();
        activity.findViewById(R.id.add_banner).performClick();
        activity.findViewById(R.id.native_banner_ad).performClick();

        assertEquals(2, banners.getChildCount());
        assertEquals(4, natives.getChildCount());
    }
}
