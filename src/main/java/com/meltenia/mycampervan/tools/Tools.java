/*
 * Static helpers that play a rotation animation on a view, convert density-independent pixels to
 * pixels, and read the device's ANDROID_ID setting.
 */
package com.meltenia.mycampervan.tools;

import android.content.Context;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.meltenia.mycampervan.R;

public class Tools {

    public static void animRotationView(Context context, View view) {
        Animation animRotate = AnimationUtils.loadAnimation(context, R.anim.animation_rotate);
        view.startAnimation(animRotate);
    }

    public static int dpToPx(int dp, Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // density is the dp-to-pixel scale; for example, 16 dp at density 2.75 is 44.0, which
        // rounds to 44 px.
        return Math.round(dp * displayMetrics.density);
    }

    public static String getUniqueDeviceId(Context ctx) {

        return Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

}
