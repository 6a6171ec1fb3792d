package com.elrarix.winebank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.elrarix.winebank.activity.CarouselActivity;
import com.elrarix.winebank.activity.WelcomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class WelcomeActivityTest extends AppTestBase {

    @Test
    public void firstLaunchOpensTheGuidePages() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertNotNull(welcome.findViewById(android.R.id.content));
        Intent[] next = new Intent[1];
        waitUntil("the guide pages", () -> (next[0] = shadowOf(welcome).getNextStartedActivity()) != null);
        assertEquals(CarouselActivity.class.getName(), next[0].getComponent().getClassName());
    }
}
