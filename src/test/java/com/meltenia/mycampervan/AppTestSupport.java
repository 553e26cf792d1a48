package com.meltenia.mycampervan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;

import com.meltenia.mycampervan.activities.MainActivity;
import com.meltenia.mycampervan.injection.Get;
import com.meltenia.mycampervan.model.User;
import com.meltenia.mycampervan.setting.ApplicationSettings;
import com.meltenia.mycampervan.tools.SharingPreferents;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The host's part of a start, as a phone gives it (a device id and a network), and waits on the
 * main looper while the app's background work lands.
 */
public class AppTestSupport {

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** A phone's process starts fresh: the app reads this test's own SharedPreferences. */
    public static void setUpHost(String androidId, boolean connected) {
        resetPreferents();
        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, androidId);
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(connected
                ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)
                : null);
    }

    /** Runs the main looper in 100 ms steps until the condition holds or 20 s have passed. */
    public static boolean idleUntil(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return condition.getAsBoolean();
    }

    /** Launches the manifest's launcher activity and returns it once it has started another one. */
    public static Activity launch() throws ClassNotFoundException {
        Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, intent).setup().get();
        idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return activity;
    }

    /** Starts the app and opens the MainActivity the launcher asked for. */
    public static MainActivity startMain() throws ClassNotFoundException {
        Intent next = shadowOf(launch()).getNextStartedActivity();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return main.get();
    }

    /**
     * SharingPreferents keeps the preferences of the first test's application for the whole run:
     * forget it, so each test starts with no counters and no settings stored.
     */
    public static void resetPreferents() {
        try {
            Field instance = SharingPreferents.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** A default user, as the launcher makes one, saved through the app's repository. */
    public static User newUser() {
        User[] saved = new User[1];
        Get.userRepository().addUser(User.createDefaultNewUser()).subscribe(user -> saved[0] = user);
        idleUntil(() -> saved[0] != null);
        return saved[0];
    }

    /** Opens MainActivity as the launcher does: with the user and the settings as extras. */
    public static ActivityController<MainActivity> startMain(User user) {
        Intent intent = new Intent(app(), MainActivity.class)
                .putExtra("myUser", user)
                .putExtra("app", ApplicationSettings.createDefaultSettings());
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }
}
