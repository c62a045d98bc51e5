/*
 * Fades by animating alpha to 1 or 0 over a duration the caller supplies through
 * ResourcePBDecorator; messages are plain short Toasts.
 */
package com.valravia.radiusandroid.decorator;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

/**
 * Shows or hides a progress bar with a short fade, and shows short messages.
 */
public class ProgressBarDecorator {

    public interface ResourcePBDecorator {
        int getShortAnimTime();
    }

    public static void showProgress(final ProgressBar progressBar, final boolean show, ResourcePBDecorator resource) {
        // Visibility is set before the fade and again in the end listener, so once the animation
        // finishes the bar is VISIBLE for show and GONE otherwise.
        progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
        progressBar.animate().setDuration(resource.getShortAnimTime()).alpha(show ? 1 : 0)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
                    }
                });
    }

    public static void showShortMessage(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
