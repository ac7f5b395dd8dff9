package de.allator.ticketreader;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the tariff database: relations with their price level, the tariff areas of each relation
 * and the names of the tariff areas, as TariffRepository queries them.
 */
public class TicketDatabaseHelper extends SQLiteOpenHelper {

    public TicketDatabaseHelper(Context context) {
        super(context, "tarif.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE T_RELATION (RELATION_NUMMER TEXT, PREISSTUFE TEXT, VERBUND_ID INTEGER)");
        db.execSQL("CREATE TABLE T_RELATION_TARIFGEBIETE (RELATION_NUMMER TEXT, VERBUND_ID INTEGER, TARIFGEBIET_ID INTEGER)");
        db.execSQL("CREATE TABLE T_TARIFGEBIET (VERBUND_ID INTEGER, TARIFGEBIET_ID INTEGER, LANGTEXT TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // only one version so far
    }

    /**
     * Closes the connection after loading. A later lookup opens it again.
     */
    public void release(Context context) {
        close();
    }
}
