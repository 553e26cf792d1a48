/*
 * Shows an error message for an ErrorType on the activity's main content view through ShowMessage,
 * optionally closing the activity afterwards. Both public showError forms map the type to a string
 * resource and call the private form, which resolves the text and sends it as an error-type
 * message.
 */
package com.meltenia.mycampervan.common;

import android.os.Handler;

import com.meltenia.mycampervan.R;
import com.meltenia.mycampervan.tools.ShowMessage;

public class ErrorController {
    private static final long TIME_BEFORE_FINISH = 3000;

    public static void showError(ActivityBase activity, ErrorType type) {
        switch (type) {
            case GENERIC_ERROR:
                showError(activity, R.string.error_generic_app);
                break;
            case CONNECTION_ERROR:
                showError(activity, R.string.error_internet_connection);
                break;
            // Any type other than GENERIC_ERROR falls back to the connection message.
            default:
                showError(activity, R.string.error_internet_connection);
                break;
        }
    }

    /**
     * Shows the same messages as the two-argument form. When finish is true, the activity closes
     * TIME_BEFORE_FINISH (3000 ms) later, so the message can be read first.
     */
    public static void showError(ActivityBase activity, ErrorType type, boolean finish) {
        switch (type) {
            case GENERIC_ERROR:
                showError(activity, R.string.error_generic_app);
                break;
            case CONNECTION_ERROR:
                showError(activity, R.string.error_internet_connection);
                break;
            default:
                showError(activity, R.string.error_internet_connection);
                break;
        }

        if (finish)
            finishActivity(activity);
    }

    private static void showError(ActivityBase activity, int idMessage) {
        ShowMessage.show(activity.getApplicationContext(), activity.getMainContentView(), ShowMessage.TYPE_MESSAGE_ERROR, activity.getApplicationContext().getResources().getString(idMessage));
    }

    /**
     * new Handler() binds to the calling thread's Looper, so this must run on a thread that has
     * one, such as the main thread; finish then runs on that thread after TIME_BEFORE_FINISH.
     */
    private static void finishActivity(ActivityBase activity) {
        (new Handler()).postDelayed(() -> {
            if (activity != null)
                activity.finish();

        }, TIME_BEFORE_FINISH);
    }

    public enum ErrorType {
        GENERIC_ERROR(0), CONNECTION_ERROR(1);

        /**
         * Fixed code per constant, 0 for GENERIC_ERROR and 1 for CONNECTION_ERROR, readable
         * through getType.
         */
        private int type;

        ErrorType(int i) {
            type = i;
        }

        public int getType() {
            return type;
        }
    }
}
