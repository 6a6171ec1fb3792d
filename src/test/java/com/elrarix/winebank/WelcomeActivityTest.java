package com.elrarix.winebank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.elrarix.winebank.activity.CarouselActivity;
import com.elrarix.winebank.activity.WelcomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class WelcomeActivityTest extends AppTestBase {

    @Test
    public void firstLaunchOpensTheGuidePages() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertNotNull(welcome.findViewById(android.R.id.content));
        assertEquals(CarouselActivity.class.getName(), waitForStart(welcome).getComponent().getClassName());
    }
}
