/*
 * Static helpers. One switches from one activity to another, carrying a user, the settings and
 * string extras, then plays an optional slide transition and finishes the source activity. The
 * others turn numbers to and from a prefixed string form. AnimationType chooses which pair of
 * transition animations is applied.
 */
package com.meltenia.mycampervan.tools;

import android.app.Activity;
import android.content.Intent;

import com.meltenia.mycampervan.R;
import com.meltenia.mycampervan.model.User;
import com.meltenia.mycampervan.setting.ApplicationSettings;

import java.util.Map;

public class CommonTools {

    private static final String NUMBER_PREFIX = "?._";

    public static void goToActivityWithUserAndExtras(Activity activityFrom, Class<?> activityClassTo, User user, Map<String, String> extras, ApplicationSettings app, AnimationType animationType) {

        Intent intent = new Intent(activityFrom.getApplicationContext(), activityClassTo);

        // Extras are copied first, so an extra keyed "myUser" or "app" is overwritten by the user
        // and settings put below.
        for (String key : extras.keySet()) {
            String extra = extras.get(key);
            intent.putExtra(key, extra);
        }
        intent.putExtra("myUser", user);
        intent.putExtra("app", app);

        activityFrom.startActivity(intent);

        // The transition override is called right after startActivity so that it applies to this
        // launch.
        switch (animationType) {
            case LEFT_TO_RIGHT:
                activityFrom.overridePendingTransition(R.anim.in_activity_hook_left, R.anim.out_activity_hook_left);
                break;
            case RIGHT_TO_LEFT:
                activityFrom.overridePendingTransition(R.anim.in_activity_hook_right, R.anim.out_activity_hook_right);
                break;
        }
        // Finishing removes the source activity from the back stack, so pressing back does not
        // return to it.
        activityFrom.finish();
    }

    public enum AnimationType {
        RIGHT_TO_LEFT(1),
        LEFT_TO_RIGHT(2);

        public int type;

        AnimationType(int i) {
            this.type = i;
        }

        public int getType() {
            return type;
        }
    }

    /**
     * The stored form is NUMBER_PREFIX followed by the number. For example, 42 becomes
     * NUMBER_PREFIX + "42", and mapToLong strips NUMBER_PREFIX's 3 characters to get 42 back.
     */
    public static String mapToString(Long l) {
        return l != null ? NUMBER_PREFIX + l : null;
    }

    public static Long mapToLong(String s) {
        // Null passes through as null. Input shorter than the 3-character prefix throws
        // StringIndexOutOfBoundsException, and a non-numeric remainder throws
        // NumberFormatException.
        return s != null ? Long.parseLong(s.substring(3)) : null;
    }

    public static String mapToString(Integer i) {
        return i != null ? NUMBER_PREFIX + i : null;
    }

    public static Integer mapToInteger(String s) {
        return s != null ? Integer.parseInt(s.substring(3)) : null;
    }
    public static String mapToString(Double d) {
        // Doubles keep Double.toString's form, so 2.0 is stored as NUMBER_PREFIX + "2.0".
        // mapToDouble reads back 2.0, but mapToInteger on the same string would throw.
        return d != null ? NUMBER_PREFIX + d : null;
    }

    public static Double mapToDouble(String s) {
        return s != null ? Double.parseDouble(s.substring(3)) : null;
    }

}
