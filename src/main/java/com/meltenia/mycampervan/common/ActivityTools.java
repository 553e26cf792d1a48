/*
 * Counts calls to showReviews in shared preferences and opens the review dialog on the 10th call
 * and then on every multiple of 60 (60, 120, ...).
 */
package com.meltenia.mycampervan.common;

import com.meltenia.mycampervan.dialogs.ReviewGoogleDialog;
import com.meltenia.mycampervan.tools.SharingPreferents;

public class ActivityTools {
    public static void showReviews(ActivityBase activity) {
        int counterReviews = SharingPreferents.getInstance(activity).getCounterReviews();
        counterReviews++;
        SharingPreferents.getInstance(activity).setCounterReviews(counterReviews);

        // Counter 10 is not a multiple of 60, so it is a separate case.
        boolean showReview = ((counterReviews == 10 || (counterReviews % 60) == 0));
        if (showReview)
            showReviewDialog(activity);
    }

    private static void showReviewDialog(ActivityBase activity) {
        new ReviewGoogleDialog(activity).show();
    }
}
