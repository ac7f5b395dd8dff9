package de.allator.ticketreader;

import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

/**
 * Both methods set "OrgId" before recording, so a report never carries the organisation id from an
 * earlier call.
 */
public abstract class CrashReporter {
    /**
     * Record some error for debugging.
     *
     * @param e Exception that is associated with this crash or debug trace.
     * @param orgId Id of used Ticket-Reader organisation.
     */
    public static void recordCrashWithOrgId(Exception e, String orgId) {
        // Set Organisation Id for recording into logs.
        FirebaseCrashlytics.getInstance().setCustomKey("OrgId", orgId);
        // record exception
        FirebaseCrashlytics.getInstance().recordException(e);
        // Also written to the local log, so the error is visible even without a crash report.
        Log.e("TicketReader", "Internal crash record", e);
    }

    /**
     * Record some error for debugging.
     *
     * @param e Exception that is associated with this crash or debug trace.
     */
    public static void recordCrash(Throwable e) {
        // Clear Organisation Id for recording into logs.
        FirebaseCrashlytics.getInstance().setCustomKey("OrgId", "");
        // record exception
        FirebaseCrashlytics.getInstance().recordException(e);
        Log.e("TicketReader", "Internal crash record", e);
    }

}
