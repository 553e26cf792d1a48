/*
 * Checks the start-up path end to end. Each test prepares a host, runs LauncherActivity and
 * inspects the intent it starts, the documents in Firestore and the log. A new device must get a
 * new user with a twelve-field alias, twelve totals and a valid backup code, and the same user
 * again on a second launch. A known user missing those fields gets them filled and saved. Without
 * network the launcher shows the connection error and closes without starting anything.
 */
package com.meltenia.mycampervan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.widget.TextView;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.meltenia.mycampervan.activities.LauncherActivity;
import com.meltenia.mycampervan.activities.MainActivity;
import com.meltenia.mycampervan.common.ListTools;
import com.meltenia.mycampervan.injection.Get;
import com.meltenia.mycampervan.model.Device;
import com.meltenia.mycampervan.model.User;
import com.meltenia.mycampervan.setting.ApplicationSettings;
import com.meltenia.mycampervan.tools.SharingPreferents;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/** Job 1: start and sign in, through LauncherActivity and LoginHelper down to the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Twelve "0" fields joined by dashes, giving 0-0-0-0-0-0-0-0-0-0-0-0, the alias a started user
     * must carry.
     */
    private static final String TWELVE_ENABLED = String.join("-", Collections.nCopies(12, "0"));

    private static Map<String, Object> doc(String path) {
        // Only the first two parts of "collection/id" are used. getResult is read at once, so the
        // get task must already be complete, and a missing document gives null data, which the
        // offline test relies on.
        DocumentSnapshot snapshot = FirebaseFirestore.getInstance().collection(path.split("/")[0])
                .document(path.split("/")[1]).get().getResult();
        return snapshot.getData();
    }

    private static boolean isCode(String code) {
        // Asks the backup service whether a string is a valid code, judged against a throwaway
        // user whose backup is "other".
        return Get.backupService().isValidCode(User.UserBuilder.anUser().withBackup("other").build(), code);
    }

    private static void idleTo(long uptime) {
        // Advances the main looper to an absolute uptime. With the clock at 1200 ms, idleTo(1600)
        // idles 400 ms, and when the clock is already past, Math.max idles for zero.
        long left = uptime - SystemClock.uptimeMillis();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(left, 0)));
    }

    /** The intent as it arrives in another activity: written to a parcel and read back. */
    private static Intent parcelled(Intent intent) {
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        // Rewinds before reading, or createFromParcel would start at the end of what was written.
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        // Without the app's class loader, getParcelableExtra could not find User or
        // ApplicationSettings when the extras are unparcelled.
        copy.setExtrasClassLoader(User.class.getClassLoader());
        return copy;
    }

    @Test
    public void newDeviceGetsANewUserAndOpensMainActivityThenTheSameUserAgain() throws Exception {
        AppTestSupport.setUpHost("start-new-device", true);
        // Stored before launch so the launcher can pass them on, and the "app" extra checks below
        // expect these four values back.
        SharingPreferents.getInstance(AppTestSupport.app()).setApplicationSettings(
                "{\"fontSizeLevel\":4,\"controlWeightEnabled\":true,"
                        + "\"caravanUnladenWeight\":2800,\"caravanMaxAuthorizedWeight\":3500}");

        Activity launcher = AppTestSupport.launch();
        assertNotNull("the wheel spins", launcher.findViewById(R.id.activity_launcher_wheel).getAnimation());
        assertTrue(launcher.isFinishing());
        Intent started = shadowOf(launcher).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());

        Intent arrived = parcelled(started);
        User user = arrived.getParcelableExtra("myUser");
        assertFalse(user.equalsErrorUser());
        assertEquals(TWELVE_ENABLED, user.getAlias());
        assertEquals(12, ListTools.stringToTotalList(user.getTotal()).size());
        assertTrue(isCode(user.getBackup()));
        ApplicationSettings settings = arrived.getParcelableExtra("app");
        assertEquals(4, settings.getFontSizeLevel());
        assertTrue(settings.isControlWeightEnabled());
        assertEquals(2800, settings.getCaravanUnladenWeight());
        assertEquals(3500, settings.getCaravanMaxAuthorizedWeight());

        assertEquals(user.getId(), doc("devices/start-new-device").get("userId"));
        assertEquals(user.getBackup(), doc("users/" + user.getId()).get("backup"));
        // The metainfos document and the messaging token log arrive later, so the looper runs
        // until both are present.
        AppTestSupport.idleUntil(() -> doc("metainfos/" + user.getId()) != null
                && !ShadowLog.getLogsForTag("messaging").isEmpty());
        assertEquals("1.1.2", doc("metainfos/" + user.getId()).get("versionApp"));
        assertNotNull(doc("metainfos/" + user.getId()).get("lastMoment"));
        assertTrue(ShadowLog.getLogsForTag("messaging").get(0).msg.startsWith("TOKEN: "));

        // A second launch on the same host must find the stored user rather than make a new one.
        User again = shadowOf(AppTestSupport.launch()).getNextStartedActivity().getParcelableExtra("myUser");
        assertEquals(user.getId(), again.getId());
        assertEquals(user.getBackup(), again.getBackup());
    }

    @Test
    public void knownUserWithoutAliasTotalAndBackupGetsThemFilledAndSaved() throws Exception {
        AppTestSupport.setUpHost("start-old-user-device", true);
        User old = User.UserBuilder.anUser().withId("start-old-user").withAlias("##&&##").build();
        AtomicReference<Device> device = new AtomicReference<>();
        Get.userRepository().updateUser(old).subscribe();
        // Only the device add is awaited, and it registers the device under the old user's id,
        // which the launcher then finds.
        Get.deviceRepository().addDevice(old.getId()).subscribe(device::set);
        AppTestSupport.idleUntil(() -> device.get() != null);

        User user = shadowOf(AppTestSupport.launch()).getNextStartedActivity().getParcelableExtra("myUser");
        assertEquals("start-old-user", user.getId());
        assertEquals(TWELVE_ENABLED, user.getAlias());
        assertEquals(ListTools.generateNewTotalListJson(), user.getTotal());
        assertTrue(isCode(user.getBackup()));

        // The filled fields are saved asynchronously, so the test waits until the stored backup
        // matches the one in the intent.
        AppTestSupport.idleUntil(() -> user.getBackup().equals(doc("users/start-old-user").get("backup")));
        Map<String, Object> saved = doc("users/start-old-user");
        assertEquals(user.getBackup(), saved.get("backup"));
        assertEquals(TWELVE_ENABLED, saved.get("alias"));
        assertEquals(user.getTotal(), saved.get("total"));
    }

    @Test
    public void withoutNetworkTheConnectionErrorShowsAndTheLauncherClosesThreeSecondsLater() {
        AppTestSupport.setUpHost("start-offline-device", false);
        // The activity is only created, not resumed, and every time below is counted from this
        // creation uptime.
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).create().get();
        long created = SystemClock.uptimeMillis();
        // the login runs 500 ms after onCreate (the spinning wheel may move the clock further on)
        idleTo(created + 600);
        TextView snackbar = launcher.getWindow().getDecorView().findViewById(R.id.snackbar_text);
        assertEquals(launcher.getString(R.string.error_internet_connection), snackbar.getText().toString());
        // The close falls between 3400 and 3600 ms after creation, because the error at about 500
        // ms plus three seconds gives 3500.
        idleTo(created + 3400);
        assertFalse(launcher.isFinishing());
        idleTo(created + 3600);
        assertTrue(launcher.isFinishing());
        assertNull(shadowOf(launcher).getNextStartedActivity());
        assertNull(doc("devices/start-offline-device"));
    }
}
