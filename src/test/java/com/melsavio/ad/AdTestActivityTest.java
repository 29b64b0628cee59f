package com.melsavio.ad;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The ad demo screen: its buttons place the banners (a repeated tap replaces them) and the native
 * banners.
 */
@RunWith(RobolectricTestRunner.class)
public class AdTestActivityTest {

    @Test
    public void theButtonsPlaceBannersAndNativeBanners() {
        // started as the system starts a screen, which it must find in the manifest
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).checkActivities(true);
        app.startActivity(new Intent(app, AdTestActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        AdTestActivity activity = Robolectric.buildActivity(AdTestActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        ViewGroup banners = (ViewGroup) activity.findViewById(R.id.banner_group);
        ViewGroup natives = (ViewGroup) activity.findViewById(R.id.native_banner_group);

        activity.findViewById(R.id.add_banner).performClick();
        activity.findViewById(R.id.add_banner).performClick();
        activity.findViewById(R.id.native_banner_ad).performClick();

        assertEquals(2, banners.getChildCount());
        assertEquals(4, natives.getChildCount());
    }
}
