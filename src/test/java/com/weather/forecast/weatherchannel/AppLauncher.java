package com.weather.forecast.weatherchannel;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.weather.forecast.weatherchannel.activities.SettingActivity;
import com.weather.forecast.weatherchannel.adapter.WeatherPagerAdapter;
import com.weather.forecast.weatherchannel.pro.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (see README "Start the app"); not a test, so the normal test run skips it.
 * Starts the stand-in server in-process, launches the app from its launcher intent, goes through the
 * first-run settings (Done) to the main page, prints the visible text of each screen and saves a PNG of
 * the main page as target/main-page.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLauncher {
    @Rule
    public StubServerRule server = new StubServerRule();

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(SettingActivity.class.getName(), launch.getComponent().getClassName());
        System.out.println("stand-in server: " + server.server.baseUrl());
        System.out.println("launcher intent: " + launch);

        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, launch).setup().get();
        // the IP lookup answers: the °F toggle is set for a country that uses it
        CompoundButton fahrenheit = settings.findViewById(R.id.tgTemperature_setting);
        StubServerRule.waitFor(() -> fahrenheit.isChecked());
        print("First-run settings", settings);

        settings.findViewById(R.id.tvDone).performClick();
        Intent next = shadowOf(settings).getNextStartedActivity();
        System.out.println("Done -> " + next.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        ViewPager pager = main.findViewById(R.id.pager);
        // the splash and the pager set-up wait on the clock, which only moves when told to
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        StubServerRule.waitFor(() -> temperatureShown(pager));
        print("Main page", main);

        File png = new File("target", "main-page.png");
        png.getParentFile().mkdirs();
        View root = main.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png.getAbsolutePath());
    }

    private static boolean temperatureShown(ViewPager pager) {
        if (!(pager.getAdapter() instanceof WeatherPagerAdapter)) {
            return false;
        }
        View page = ((WeatherPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView();
        TextView temperature = page == null ? null : page.findViewById(R.id.tvTemperature);
        return temperature != null && temperature.isShown() && temperature.getText().length() > 0;
    }

    private static void print(String title, Activity activity) {
        StringBuilder text = new StringBuilder();
        collect(activity.getWindow().getDecorView(), text);
        System.out.println("=== " + title + " (" + activity.getClass().getSimpleName() + ") ===");
        System.out.println(text.toString().trim());
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.getWindow() != null) {
                StringBuilder dialogText = new StringBuilder();
                collect(dialog.getWindow().getDecorView(), dialogText);
                System.out.println("--- dialog on top: " + dialogText.toString().trim());
            }
        }
    }

    /** Texts of the views shown on screen, in layout order, one line each. */
    private static void collect(View view, StringBuilder out) {
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText().toString().replace('\n', ' ')).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
