/*
 * Base for the Robolectric tests, which drive the real activities and wait on the app's own
 * executors. flush drains the single database thread and then the main looper, three rounds over,
 * so results passed from one to the other are in place before asserting. launch, next, openRules
 * and addRule walk the app's screens and assert each intent on the way; store and storedRules
 * reach the database on its own thread. After each test the database singleton is closed and
 * cleared by reflection.
 */
package com.pridelio.throwdice;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdActivity;
import com.pridelio.throwdice.activities.AddPrankRuleActivity;
import com.pridelio.throwdice.activities.MainActivity;
import com.pridelio.throwdice.activities.PrankRulesActivity;
import com.pridelio.throwdice.activities.WatchAdDialogActivity;
import com.pridelio.throwdice.data.AppDatabase;
import com.pridelio.throwdice.data.Rule;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Shared steps of the tests: the app's launch, its background work and its database. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected final Context context = RuntimeEnvironment.getApplication();

    /** The database singleton outlives the test's Application: close it so the next test starts empty. */
    @After
    public void closeDatabase() throws Exception {
        // Pending database work is drained first, so nothing is still writing when the database
        // closes.
        flush();
        Field field = AppDatabase.class.getDeclaredField("singletonInstance");
        field.setAccessible(true);
        AppDatabase database = (AppDatabase) field.get(null);
        if (database != null) {
            database.close();
        }
        // Clearing the static field makes the next getSingletonInstance build a fresh database on
        // the new test's context.
        field.set(null, null);
    }

    /** Runs the queued database work and what it hands to the main thread, until both are idle. */
    protected static void flush() throws InterruptedException {
        for (int i = 0; i < 3; i++) {
            final CountDownLatch done = new CountDownLatch(1);
            // The marker task runs only after every task queued before it, because the executor
            // has one thread and runs tasks in order.
            MyExecutors.getInstance().getIoThreadExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    done.countDown();
                }
            });
            done.await(10, TimeUnit.SECONDS);
            // Idling the main looper then runs what the finished work posted there; a further
            // round catches work that the main thread handed back to the database thread.
            shadowOf(android.os.Looper.getMainLooper()).idle();
        }
    }

    protected static void wait(int millis) {
        // Advances the main looper's clock by the given time and runs every task that falls due
        // within it.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The app's start: the manifest's launcher intent, as a launcher sends it. */
    protected ActivityController<MainActivity> launch() throws Exception {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        // setup takes the activity through create, start and resume before the flush lets its
        // first database load finish.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        flush();
        return controller;
    }

    /** Opens the activity that `from` started last, after checking its class. */
    protected static <T extends Activity> ActivityController<T> next(Activity from, Class<T> expected) throws Exception {
        // getNextStartedActivity removes the intent it returns, so repeated calls walk through the
        // started activities one by one.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(expected.getSimpleName() + " not started", intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(expected, intent).setup();
        flush();
        return controller;
    }

    /** Five taps on the settings spot open the rules list. */
    protected static PrankRulesActivity openRules(MainActivity main) throws Exception {
        for (int tap = 0; tap < 5; tap++) {
            click(main, R.id.b_settings);
        }
        return next(main, PrankRulesActivity.class).get();
    }

    /** Add in the rules list while ads are shown: the ad of the watch-an-ad dialog is watched, then the editor opens. */
    protected static AddPrankRuleActivity addRule(PrankRulesActivity rules) throws Exception {
        click(rules, R.id.b_add_new_rule);
        ActivityController<WatchAdDialogActivity> controller = next(rules, WatchAdDialogActivity.class);
        WatchAdDialogActivity dialog = controller.get();
        click(dialog, R.id.b_continue_ad);
        // Right after the click both buttons are hidden and the explanation reads the loading
        // text; the flush that follows lets the ad load.
        assertFalse(shown(dialog, R.id.b_continue_ad));
        assertFalse(shown(dialog, R.id.b_cancel_ad));
        assertEquals("Loading . . .", ((TextView) dialog.findViewById(R.id.tv_ad_explanation)).getText().toString());
        flush();
        AdActivity ad = next(dialog, AdActivity.class).get();
        // The dialog is stopped while the ad's activity is on top and restarted after the ad's
        // view is clicked, mirroring how it is covered and uncovered; the editor intent is checked
        // only after that restart.
        controller.pause().stop();
        ((ViewGroup) ad.findViewById(android.R.id.content)).getChildAt(0).performClick();
        controller.restart().resume();
        AddPrankRuleActivity editor = next(dialog, AddPrankRuleActivity.class).get();
        assertTrue(dialog.isFinishing());
        return editor;
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    protected static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** The face, 1 to 6, that an image view shows; 0 for none. */
    protected static int face(ImageView view) {
        // A view with no drawable counts as a die that was not rolled and gives 0.
        if (view.getDrawable() == null) {
            return 0;
        }
        // The shadow records which resource the drawable came from; for example dice_4 sits at
        // index 3 and gives face 4.
        int resId = shadowOf(view.getDrawable()).getCreatedFromResId();
        int[] faces = {R.drawable.dice_1, R.drawable.dice_2, R.drawable.dice_3, R.drawable.dice_4, R.drawable.dice_5, R.drawable.dice_6};
        for (int i = 0; i < faces.length; i++) {
            if (faces[i] == resId) {
                return i + 1;
            }
        }
        throw new AssertionError("not a die face: " + resId);
    }

    protected void store(final Rule... rules) throws Exception {
        // Room calls run on the database thread, because a Room database built like this one
        // rejects queries on the main thread; flush then waits for the inserts.
        MyExecutors.getInstance().getIoThreadExecutor().execute(new Runnable() {
            @Override
            public void run() {
                for (Rule rule : rules) {
                    AppDatabase.getSingletonInstance(context).ruleDao().insertRule(rule);
                }
            }
        });
        flush();
    }

    protected List<Rule> storedRules() throws Exception {
        final List<Rule> stored = new ArrayList<>();
        MyExecutors.getInstance().getIoThreadExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // The list is filled on the database thread, and flush waits for that task, so the
                // caller reads the filled list.
                stored.addAll(AppDatabase.getSingletonInstance(context).ruleDao().getAllRules());
            }
        });
        flush();
        return stored;
    }

    /** Picks an option of the consent form that shows: 0 personalised, 1 non-personalised, 2 ad-free. */
    protected static void chooseConsent(int option) {
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(option);
    }
}
