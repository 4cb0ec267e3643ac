/*
 * Finds the launcher activity of this package through the package manager, builds it through setup
 * and idles the main looper. It then writes the action bar title and an indented tree of the
 * visible views to standard output. print walks the view tree depth first, indenting two more
 * spaces for each level.
 */
package com.velrizo.timeglass.sudoku;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start command, not a test (Surefire's default includes leave it out of the test run): runs
 * the LAUNCHER activity of the manifest in its host, Robolectric, through its lifecycle, lets the
 * main looper idle and prints the screen.
 * Run: mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        android.content.Context context = RuntimeEnvironment.getApplication();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        // The manifest must declare a launcher activity in this package for the resolve to return
        // an entry.
        ResolveInfo info = context.getPackageManager().resolveActivity(launch, 0);
        Class<? extends Activity> launcher = Class.forName(info.activityInfo.name).asSubclass(Activity.class);

        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // Idling runs the work posted during setup, so the printed screen is the settled one.
        shadowOf(Looper.getMainLooper()).idle();

        StringBuilder screen = new StringBuilder("Screen of " + launcher.getSimpleName() + "\n");
        // The title line appears only for an AppCompat activity that has an action bar.
        if (activity instanceof AppCompatActivity && ((AppCompatActivity) activity).getSupportActionBar() != null) {
            screen.append("Title: ").append(((AppCompatActivity) activity).getSupportActionBar().getTitle()).append("\n");
        }
        print(activity.findViewById(android.R.id.content), screen, "");
        System.out.println(screen);
    }

    private static void print(View view, StringBuilder screen, String indent) {
        // A view that is not visible is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Text views print their text; other views print only when they have a content
        // description. Each line gives the class, the quoted text and whether the view is enabled.
        if (view instanceof TextView || view.getContentDescription() != null) {
            String text = view instanceof TextView ? String.valueOf(((TextView) view).getText())
                    : String.valueOf(view.getContentDescription());
            screen.append(indent).append(view.getClass().getSimpleName()).append(" \"").append(text).append("\"")
                    .append(view.isEnabled() ? " enabled" : " disabled").append("\n");
        }
        // Children are printed in child order, one level deeper.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), screen, indent + "  ");
            }
        }
    }
}
