/*
 * Resolves the app's launcher entry the way a home screen would, then follows it through the
 * splash screen into the main screen. The launcher entry must be a single alias whose target is
 * the splash activity. The splash must start MainActivity and finish, and the main screen must
 * then show its six tiles in a fixed order. The tile titles are printed so a run shows where the
 * app ended up.
 */
package com.cyvelor.photovault;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.TextView;

import androidx.lifecycle.ProcessLifecycleOwnerInitializer;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Starts the app as its launcher does and shows the screen it reaches. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Checks the whole cold start: the launcher entry, the splash, then the main screen's tiles.
     */
    @Test
    public void launcherOpensSplashThenMainScreen() {
        // The device starts lifecycle-process's provider before any activity.
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);
        // Gives the device an empty shared-storage volume before the main screen looks for one.
        TestDevice.addStorage();
        // Limits the query to this package, so only the app's own launcher entries are counted.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0);
        // There is only one launcher entry. It is the MainLauncher alias, and its targetActivity
        // names the splash.
        assertEquals(1, found.size());
        assertEquals(MainLauncher.class.getName(), found.get(0).activityInfo.name);
        assertEquals(MainSplashActivity.class.getName(), found.get(0).activityInfo.targetActivity);

        // The intent names the alias and not the splash, as a launcher's intent would.
        MainSplashActivity splash = Robolectric.buildActivity(MainSplashActivity.class,
                launch.setClassName(found.get(0).activityInfo.packageName, found.get(0).activityInfo.name)).setup().get();
        // Runs the splash's posted work so it has started the next screen.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent next = shadowOf(splash).getNextStartedActivity();
        // The splash hands over to MainActivity and finishes.
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // The main screen is built with the splash's own intent and whatever extras it carries.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        RecyclerView tiles = main.findViewById(R.id.recyclerView);
        // Measure specs of 0 are UNSPECIFIED with no size. Layout then places the rows in a
        // 1080×1920 area, so the children exist.
        tiles.measure(0, 0);
        tiles.layout(0, 0, 1080, 1920);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tiles.getChildCount(); i++)
            titles.add(((TextView) tiles.getChildAt(i).findViewById(R.id.tv_main_button)).getText().toString());
        System.out.println("Reached " + main.getClass().getSimpleName() + " with tiles " + titles);
        // Six tiles in this order: photos, videos, audio, files, hidden files, then calculator
        // disguise.
        assertEquals(List.of(main.getString(R.string.choose_photos_to_hide), main.getString(R.string.choose_videos_to_hide),
                main.getString(R.string.choose_audios), main.getString(R.string.choose_files),
                main.getString(R.string.hidden_files), main.getString(R.string.enable_calculator_disguise)), titles);
    }
}
