package com.weather.forecast.weatherchannel.smoke;

import com.weather.forecast.weatherchannel.activities.SettingActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void starts() {
        Robolectric.buildActivity(SettingActivity.class).setup();
    }
}
