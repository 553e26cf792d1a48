/*
 * Sets up a host, starts MainActivity through AppTestSupport and reads the User from the
 * activity's own intent extra "myUser". It prints the list title, the weight number and that
 * user's id, then draws the decor view into a PNG. A second startMain on the same host must return
 * a user with the same id, which is the single assertion.
 */
package com.meltenia.mycampervan;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import com.meltenia.mycampervan.activities.MainActivity;
import com.meltenia.mycampervan.model.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The README's start command: starts the app as a phone would, prints what MainActivity shows
 * and saves a screenshot, then starts it again and shows the same user is found.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h760dp")
public class StartApp {

    @Test
    public void start() throws Exception {
        AppTestSupport.setUpHost("start-app-device", true);

        MainActivity main = AppTestSupport.startMain();
        User user = main.getIntent().getParcelableExtra("myUser");
        System.out.println("List: " + text(main, R.id.activity_main_title));
        System.out.println("Weight: " + text(main, R.id.activity_main_weight_number));
        System.out.println("User: " + user.getId());

        View root = main.getWindow().getDecorView();
        // The drawing gives real pixels because the class runs in NATIVE graphics mode, and the
        // decor view's size follows the w400dp-h760dp qualifier.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and FileOutputStream throws if no target
        // folder exists there.
        try (FileOutputStream out = new FileOutputStream("target/main-activity.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/main-activity.png");

        User again = AppTestSupport.startMain().getIntent().getParcelableExtra("myUser");
        System.out.println("Second start, user: " + again.getId());
        assertEquals(user.getId(), again.getId());
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
