package com.valvorix;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Not a test: starts the app as a new user would (mvn test -Dtest=StartApp). The replacement server
 * runs in-process; the launcher intent is resolved through the manifest, the main looper runs until
 * the first screen has moved on, and the screen reached is printed with its visible texts.
 */
public class StartApp extends ServerBacked {
    @Test
    public void start() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launcher, 0);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> first = (Class<? extends Activity>) Class.forName(info.activityInfo.name);
        Activity splash = Robolectric.buildActivity(first, launcher).setup().get();
        Activity reached = next(splash);
        System.out.println("Started " + first.getSimpleName() + ", reached " + reached.getClass().getSimpleName());
        for (String text : texts(reached.getWindow().getDecorView())) System.out.println("  " + text);
    }
}
