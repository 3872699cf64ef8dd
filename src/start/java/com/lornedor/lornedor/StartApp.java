package com.lornedor.lornedor;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.lornedor.lornedor.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.StandInServer;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as a user would, under Robolectric (the app's host here): the stand-in server
 * from stubs/ runs on this machine, the launcher opens, and this prints what its first screen
 * shows and the screen it opens next. Not a test: the README's start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "pt-rBR")
public class StartApp {

    @Test
    public void start() throws Exception {
        StandInServer server = StandInServer.start(8089);
        try {
            Activity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
            shadowOf(getMainLooper()).idle();
            show(launcher);
            Intent next = shadowOf(launcher).getNextStartedActivity();
            if (next != null) {
                System.out.println("-> opens " + next.getComponent().getShortClassName());
                show(Robolectric.buildActivity(
                        Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                        .setup().get());
            }
        } finally {
            server.stop();
        }
    }

    private static void show(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName() + ": " + activity.getTitle());
        print(activity.getWindow().getDecorView());
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            String shown = text.getText().length() > 0 ? text.getText().toString() : "[" + text.getHint() + "]";
            if (!"[null]".equals(shown)) {
                System.out.println("   " + view.getClass().getSimpleName() + ": " + shown);
            }
        } else if (view instanceof Spinner && ((Spinner) view).getSelectedItem() != null) {
            System.out.println("   Spinner: " + ((Spinner) view).getSelectedItem());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
