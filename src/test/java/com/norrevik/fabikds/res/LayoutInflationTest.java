/*
 * Inflates every layout XML file found under src/main/res/layout inside a Robolectric AppCompat
 * activity, and collects each failure instead of stopping at the first one. A second test checks
 * that the is_tablet flag is true under the sw600dp qualifier. The file list is read from disk
 * through a relative path, so the test must run with the module root as its working directory. If
 * the directory is not found, list() returns null and the loop throws.
 */
package com.norrevik.fabikds.res;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.norrevik.fabikds.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Every layout of the app must inflate under the app theme (AppCompat widgets, Fresco views and
 * the styles, drawables and strings they name).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LayoutInflationTest {

    @Test
    public void everyLayoutInflates() {
        // setup() runs the activity through its lifecycle so it carries a theme, and the inflater
        // is built from this activity so theme attributes resolve.
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // Fresco views refuse to inflate until Fresco is initialized, so this has to come before
        // the loop.
        Fresco.initialize(activity);
        LayoutInflater inflater = LayoutInflater.from(activity);
        String[] files = new File("src/main/res/layout").list();
        List<String> failures = new ArrayList<>();
        for (String file : files) {
            // Turns "foo.xml" into "foo", the resource name that getIdentifier expects.
            String name = file.replace(".xml", "");
            try {
                // A throwaway FrameLayout parent with attachToRoot false lets the root's layout
                // params resolve without attaching anything.
                inflater.inflate(activity.getResources().getIdentifier(name, "layout", activity.getPackageName()),
                        new FrameLayout(activity), false);
            } catch (RuntimeException e) {
                // Only RuntimeExceptions are collected; an Error still ends the test at once.
                failures.add(name + ": " + e);
            }
        }
        assertTrue(String.join("\n", failures), failures.isEmpty());
        // Pins the number of layout files, so adding or removing a layout means changing this
        // count.
        assertEquals(72, files.length);
    }

    /** App.isTabletLayout reads this flag to pick the tablet screens (values-sw600dp). */
    @Test
    @Config(qualifiers = "sw600dp")
    public void tabletFlagIsSetOnWideScreens() {
        assertTrue(Robolectric.buildActivity(AppCompatActivity.class).get().getResources().getBoolean(R.bool.is_tablet));
    }
}
