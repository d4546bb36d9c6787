package com.weather.forecast.weatherchannel.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Parcelable;

import com.utility.SharedPreference;

import java.util.ArrayList;
import java.util.List;

public class AppLinks {

    public static void saveMoreAppsInfo(Context context, String info) {
        SharedPreference.setString(context, "MORE_APPS_INFO", info);
    }

    public static void openAppStore(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK lets callers pass a non-Activity context such as the application context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // Try Google play
        try {
            intent.setData(Uri.parse("market://details?id=com.weather.forecast.weatherchannel.pro"));
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            try {
                intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.weather.forecast.weatherchannel.pro"));
                context.startActivity(intent);
            } catch (Exception ex) {
            }
        }
    }

    public static void openMoreApps(Context context) {
        String info = SharedPreference.getString(context, "MORE_APPS_INFO", "");
        // When no value is stored, the developer page path is used.
        if (info.isEmpty()) {
            info = "developer?id=Example+Studio";
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // Try Google play
        try {
            intent.setData(Uri.parse("market://" + info));
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            try {
                intent.setData(Uri.parse("https://play.google.com/store/apps/" + info));
                context.startActivity(intent);
            } catch (Exception ex) {
            }
        }
    }

    public static void openAltAppStore(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // Try Google play
        try {
            intent.setData(Uri.parse("market://details?id=com.weather.forecast.weatherchannel.pro.pro"));
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            try {
                intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.weather.forecast.weatherchannel.pro.pro"));
                context.startActivity(intent);
            } catch (Exception ex) {
            }
        }
    }

    public static void shareApp(Context context) {
        if (context != null) {
            List<Intent> shareOptions = new ArrayList<>();
            // Each keyword is matched by createShareIntent against installed handlers, and only
            // keywords with a match add an option, so the chooser can offer fewer than six.
            String[] mediums = {"facebook", "twitter", "plus", "line", "zalo", "gmail"};
            for (String medium: mediums) {
                Intent shareIntent = createShareIntent(context, medium);
                if (shareIntent != null) {
                    shareOptions.add(shareIntent);
                }
            }

            if (!shareOptions.isEmpty()) {
                try {
                    // The first intent becomes the chooser's main target and is removed from the
                    // list so it is not offered again among the extra initial intents.
                    Intent chooserIntent = Intent.createChooser(shareOptions.remove(0), "Share app");
                    chooserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, shareOptions.toArray(new Parcelable[shareOptions.size()]));
                    context.startActivity(chooserIntent);
                } catch (Exception ex) {
                }
            }
        }
    }

    /**
     * Returns a send intent pinned to the first activity whose lowercased package or activity name
     * contains medium, or null when none matches. The query runs on the typed intent before any
     * package is set, so it lists every handler of that MIME type.
     */
    private static Intent createShareIntent(Context context, String medium) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        if (medium.equals("gmail")) {
            shareIntent.setType("*/*");
        } else {
            shareIntent.setType("text/plain");
        }

        boolean found = false;
        List<ResolveInfo> resInfo = context.getPackageManager().queryIntentActivities(shareIntent, 0);
        if (!resInfo.isEmpty()) {
            for (ResolveInfo info: resInfo) {
                if (info.activityInfo.packageName.toLowerCase().contains(medium) ||
                    info.activityInfo.name.toLowerCase().contains(medium)) {
                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Android Weather app");
                    shareIntent.putExtra(Intent.EXTRA_TEXT, "http://play.google.com/store/apps/details?id=com.weather.forecast.weatherchannel.pro");
                    shareIntent.setPackage(info.activityInfo.packageName);
                    found = true;
                    break;
                }
            }
        }

        return found ? shareIntent : null;
    }
}
