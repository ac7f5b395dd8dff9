/*
 * Passes a failed task's exception text to MainActivity.showMessage, which shows an error dialog,
 * or a toast while the activity is finishing.
 */
package de.allator.ticketreader;

import com.google.android.gms.tasks.OnFailureListener;

class ErrorCallback implements OnFailureListener {
    final MainActivity activity;

    ErrorCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure(Exception exception) {
        activity.showMessage(exception.getLocalizedMessage());
    }
}
