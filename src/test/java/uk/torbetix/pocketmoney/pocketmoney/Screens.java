package uk.torbetix.pocketmoney.pocketmoney;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;

/** Test helper: starts screens as the app does and types into them. */
public final class Screens {

    private Screens() {
    }

    static <T extends Activity> T launch(Class<T> screen) {
        return launch(screen, null);
    }

    static <T extends Activity> T launch(Class<T> screen, Intent intent) {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        useClassLoader(activity.getResources(), activity.getClassLoader());
        return activity;
    }

    /**
     * AppCompat 23 wraps each activity's Resources with the JVM's system class loader, which under
     * Robolectric can't inflate the framework's drawables (a ProgressDialog's spinner).
     */
    private static void useClassLoader(Resources resources, ClassLoader loader) {
        try {
            Field classLoader = Resources.class.getDeclaredField("mClassLoader");
            classLoader.setAccessible(true);
            classLoader.set(resources, loader);
            Field drawableInflater = Resources.class.getDeclaredField("mDrawableInflater");
            drawableInflater.setAccessible(true);
            drawableInflater.set(resources, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Waits for {@code from} to start a screen, asserts it is {@code screen}, and starts it with that intent. */
    static <T extends Activity> T follow(final Activity from, Class<T> screen) {
        await(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent started = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        return launch(screen, started);
    }

    /**
     * Plays the system's part in Up navigation: with the parent not on the back stack, the system
     * starts it. Robolectric's own answer to navigateUpTo starts nothing.
     */
    @Implements(Activity.class)
    public static class UpNavigation extends ShadowActivity {
        @RealObject
        private Activity activity;

        @Implementation
        protected boolean navigateUpTo(Intent upIntent) {
            activity.startActivity(upIntent);
            return true;
        }
    }

    /** Runs the main looper, where Volley delivers answers, until {@code done} holds. */
    static void await(BooleanSupplier done) {
        long deadline = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            assertTrue("no answer in 10 s", System.currentTimeMillis() < deadline);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Presses a dialog's button; the dialog runs its listener from the main looper. */
    static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }
}
