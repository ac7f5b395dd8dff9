package de.allator.ticketreader;

/**
 * Forwards import failures to the activity's message dialog, with no send option.
 */
class ErrorCallback implements g2.g_2 {
    final MainActivity activity;

    ErrorCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void d(Exception exception) {
        activity.showMessage(exception.getLocalizedMessage());
    }
}
