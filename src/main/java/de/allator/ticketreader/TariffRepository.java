/*
 * Answers tariff lookups from an SQLite database and fills the inherited applications map with
 * signed card application records. findRelation reads one T_RELATION row for the name and
 * PREISSTUFE, then groups T_RELATION_TARIFGEBIETE rows into lists of area ids per verbund id.
 * getTariffAreaName reads LANGTEXT from T_TARIFGEBIET after folding some verbund ids to 6262. load
 * runs the catalog load, then loadCertificates, and releases the database helper in a finally
 * block. Query failures go to CrashReporter and become null or a fallback name rather than an
 * exception.
 */
package de.allator.ticketreader;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import de.allator.ticketreader.datatypes.Authorization;
import de.allator.ticketreader.datatypes.TicketBase;
import de.allator.ticketreader.db.SignedRecord;

import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Implements access to the database (SQLite)
 * for finding relations and tariff area names.
 * It also loads the certificates for signature verification.
 */
public class TariffRepository extends TicketCatalog {

    /**
     * Shared by findRelation and getTariffAreaName for queries, and released at the end of load.
     */
    private final TicketDatabaseHelper database;

    /**
     * Provide access to database.
     */
    public TariffRepository(Context context, Resources resources) {
        // The superclass receives the resources first; each repository then creates its own
        // database helper.
        super(resources);
        database = new TicketDatabaseHelper(context);
    }

    /**
     * Load the application and certificates for further decryption/verification.
     *
     * @param domainId domain id
     * @param appId    application id
     * @param filename the der filename
     */
    private void addCertificate(String domainId, String appId, String filename) {
        // The record is stored under its own identifier, not under domainId or appId. Because
        // putIfAbsent is used, an entry already loaded from the XML maps keeps its place. A null
        // result is only logged, so one unreadable file does not stop the remaining certificates
        // from loading.
        SignedRecord cardApplication = loadCardApplication(domainId, appId, filename);
        if (cardApplication != null) {
            applications.putIfAbsent(cardApplication.getIdentifier(), cardApplication);
        } else {
            Log.w("TicketReader", "Cannot read certificate " + filename);
        }
    }
    /**
     *  A ticket has short validity
     *  if its kind is 70, owner is R140010, and it is valid for at most 30 minutes
     */
    public static boolean isShortValidity(Authorization au, TicketBase ticket) {
        // MINUTES.between counts whole minutes and drops any partial minute. For example, a start
        // at 10:00 and an end at 10:30 gives 30 and passes, 10:30:59 still gives 30, and 10:31
        // gives 31 and fails. Null dates short-circuit to false before between is called.
        return au.getKind() == 70 && "R140010".equals(ticket.getOwner()) &&
            au.getStartDate() != null && au.getEndDate() != null &&
            ChronoUnit.MINUTES.between(au.getStartDate(), au.getEndDate()) <= 30;
    }
    /**
     * Any id accepted by either TicketCatalog check is folded to 6262 so that both share one set
     * of T_TARIFGEBIET rows; every other id passes through unchanged.
     */
    private int mapVerbundId(int verbundId) {
        if (TicketCatalog.isCode6262(verbundId) || TicketCatalog.isCode6058(verbundId)) {
            return 6262;
        }
        return verbundId;
    }
    /**
     * Resolve relation number to its tariff areas
     */
    public TicketCatalog.TariffGroup findRelation(int verbundId, String candidate) {
        // Null or blank input returns null before the database is opened.
        if (candidate == null || "".equals(candidate.trim())) {
            // no information
            return null;
        }
        // Trimming lets padded input such as " A12 " match as "A12". isAlphanumeric relies on
        // Character.isLetterOrDigit, so non-ASCII letters and digits also pass.
        candidate = candidate.trim();
        // verify that relation does not contain space or illegal characters
        if (candidate.contains(" ") || !TicketDataUtils.isAlphanumeric(candidate)) {
            // contains space or illegal characters -> incorrect
            return null;
        }

        SQLiteDatabase db = database.getReadableDatabase();
        // Any exception during the two queries is reported and turned into null, so callers cannot
        // tell a failure from an unknown relation.
        try {
            TariffGroup tg;
            // check first for known relation
            try (Cursor cursor = db.query("T_RELATION",
                     new String[]{"RELATION_NUMMER, PREISSTUFE"}, "RELATION_NUMMER = ? AND VERBUND_ID = ?",
                     new String[]{candidate, String.valueOf(verbundId)}, null, null, null)) {
                // The single column string expands to two result columns, so index 0 is
                // RELATION_NUMMER and index 1 is PREISSTUFE. Without a matching relation row, null
                // is returned and no area rows are queried.
                if (!cursor.moveToFirst()) {
                    return null;
                }
                // Only the first matching row is used; PREISSTUFE becomes the description.
                tg = new TicketCatalog.TariffGroup();
                tg.setName(cursor.getString(0));
                tg.setDescription(cursor.getString(1));
            }
            // find tariff relation entries
            try (Cursor cursor = db.query("T_RELATION_TARIFGEBIETE",
                    new String[]{"VERBUND_ID,TARIFGEBIET_ID"}, "RELATION_NUMMER = ? AND VERBUND_ID = ?",
                    new String[]{candidate, String.valueOf(verbundId)}, null, null, "TARIFGEBIET_ID")) {
                // Rows arrive ordered by TARIFGEBIET_ID, so each list is ascending. For example,
                // rows (6262, 3) and (6262, 5) produce entries {6262: [3, 5]}. A relation with no
                // area rows still returns a group with empty entries.
                while (cursor.moveToNext()) {
                    int vId = cursor.getInt(0);
                    int gebietId = cursor.getInt(1);
                    // The cast is unchecked; entries are keyed by the VERBUND_ID column read from
                    // each row, not by the verbundId argument.
                    List<Integer> list = (List<Integer>) tg.getEntries().get(vId);
                    if (list == null) {
                        list = new ArrayList<>(8);
                        list.add(gebietId);
                        tg.getEntries().put(vId, list);
                    } else {
                        list.add(gebietId);
                    }
                }
            }
            return tg;
        } catch (Exception e) {
            CrashReporter.recordCrash(e);
            return null;
        }
    }

    /**
     * Returns the name for tariff area
     * @return name or default tariff area name
     */
    public String getTariffAreaName(int verbundId, int tariffAreaId) {
        // This pair returns a localized resource string without querying, and it is checked before
        // mapVerbundId so it matches only the raw id 5000.
        if (verbundId == 5000 && tariffAreaId == 1) {
            return resources.getString(R.string.error_no_tariff_ticket);
        }
        String tariffLangtext = "";
        // Ids folded to 6262 look up the 6262 rows; the shown fallback text still uses the
        // unmapped tariffAreaId.
        verbundId = mapVerbundId(verbundId);
        String selection = "VERBUND_ID = ? AND TARIFGEBIET_ID = ?";
        SQLiteDatabase db = database.getReadableDatabase();
        try (Cursor cursor = db.query("T_TARIFGEBIET",
                new String[]{"LANGTEXT"}, selection,
                    new String[]{String.valueOf(verbundId), String.valueOf(tariffAreaId)}, null, null, null)) {
            // A missing row, a null LANGTEXT and a query exception all yield "Tarifgebiet " plus
            // the area id, for example "Tarifgebiet 7", so this method does not return null.
            if (cursor.moveToFirst()) {
                    tariffLangtext = cursor.getString(0);
                    if (tariffLangtext == null)
                        tariffLangtext = "Tarifgebiet " + tariffAreaId;
             } else {
                 tariffLangtext ="Tarifgebiet " + tariffAreaId;
            }
        } catch (Exception e) {
             CrashReporter.recordCrash(e);
             tariffLangtext ="Tarifgebiet " + tariffAreaId;
        }
        return tariffLangtext;
    }

    /**
     * Loads the tables and certificates, then releases the database helper.
     */
    public synchronized void load(Context context) {
        // The catalog is loaded before the certificates. The finally block releases the helper
        // even if certificate loading throws. load and close are synchronized on the same
        // instance.
        super.loadCatalog(context);
        try {
            loadCertificates();
        } finally {
            database.release(context);
        }
    }

    protected void loadCertificates() {
        // The map read from card_office replaces any earlier applications map. Defaults are then
        // added only for keys it lacks, so card_office entries win over card_office_default
        // entries.
        applications = readXmlMap(R.raw.card_office);
        // add also the default entries
        for (Map.Entry<String, SignedRecord> e : ((Map<String, SignedRecord>) readXmlMap(R.raw.card_office_default)).entrySet()) {
            applications.putIfAbsent(e.getKey(), e.getValue());
        }
        // Each DER file name is domainId followed by appId, for example "0080" + "00007" gives
        // "008000007.der". These records are added after both XML maps and use putIfAbsent, so an
        // XML entry with the same identifier is kept.
        addCertificate("0080", "00007", "008000007.der");
        addCertificate("0080", "00008", "008000008.der");
        addCertificate("0080", "00201", "008000201.der");

        addCertificate("1080", "00001","108000001.der");
        addCertificate("1080", "00002","108000002.der");
        addCertificate("1080", "00003","108000003.der");
        addCertificate("1080", "00004","108000004.der");
        addCertificate("1080", "00005","108000005.der");
        addCertificate("1080", "00006","108000006.der");

        addCertificate("2080", "00001","208000001.der");
        addCertificate("2080", "00002","208000002.der");

        addCertificate("3076", "AM013","3076AM013.der");
        addCertificate("3076", "00002","307600002.der");
        addCertificate("3076", "00005","307600005.der");

        addCertificate("3135", "00001","313500001.der");

        addCertificate("3213", "00004","321300004.der");

        addCertificate("3275", "00010","327500010.der");

        addCertificate("3316", "00001","331600001.der");

        addCertificate("3348", "00002","334800002.der");

        addCertificate("3497", "AM01A","3497AM01A.der");
        addCertificate("3497", "AM019","3497AM019.der");
        addCertificate("3497", "R2301","3497R2301.der");

        addCertificate("3565", "00001","356500001.der");

        addCertificate("3841", "AM015","3841AM015.der");
        addCertificate("3841", "AM016","3841AM016.der");

        addCertificate("3906", "00001","390600001.der");
        addCertificate("3906", "00002","390600002.der");
        addCertificate("3906", "00003","390600003.der");
        addCertificate("3906", "02003","390602003.der");

        addCertificate("5069", "00001","506900001.der");

        addCertificate("5143", "AM001","5143AM001.der");
        addCertificate("5143", "AM002","5143AM002.der");
        addCertificate("5143", "AM003","5143AM003.der");
        addCertificate("5143", "AM004","5143AM004.der");
        addCertificate("5143", "AM005","5143AM005.der");
        addCertificate("5143", "AM006","5143AM006.der");
        addCertificate("5143", "AM007","5143AM007.der");
        addCertificate("5143", "AM008","5143AM008.der");
        addCertificate("5143", "AM009","5143AM009.der");
        addCertificate("5143", "AM00A","5143AM00A.der");
        addCertificate("5143", "AM00D","5143AM00D.der");
        addCertificate("5143", "AM00E","5143AM00E.der");
        addCertificate("5143", "AM00F","5143AM00F.der");
        addCertificate("5143", "AM010","5143AM010.der");
        addCertificate("5143", "AM011","5143AM011.der");
        addCertificate("5143", "AM012","5143AM012.der");
        addCertificate("5143", "AM017","5143AM017.der");
        addCertificate("5143", "AM018","5143AM018.der");

        addCertificate("5167", "00002","516700002.der");

        addCertificate("5170", "00001","517000001.der");

        addCertificate("5172", "00001","517200001.der");

        addCertificate("5173", "10000","517310000.der");

        addCertificate("5177", "00002","517700002.der");

        addCertificate("5193", "00002","519300002.der");

        addCertificate("5196", "00002","519600002.der");

        addCertificate("5197", "00002","519700002.der");

        addCertificate("5203", "00002","520300002.der");

        addCertificate("5211", "00001","521100001.der");

        addCertificate("5217", "00001","521700001.der");

        addCertificate("5218", "00001","521800001.der");
        addCertificate("5218", "00002","521800002.der");

        addCertificate("5245", "23828","524523828.der");

        addCertificate("9002", "00002","900200002.der");

        addCertificate("9992", "00001","999200001.der");

        addCertificate("9997", "00013","999700013.der");
        addCertificate("9997", "00014","999700014.der");
        addCertificate("9997", "00015","999700015.der");
     }

    /**
     * Closes the database connection.
     */
    public synchronized void close() {
        // The null check guards the close call; database is a final field assigned in the
        // constructor.
        if (database != null)
        database.close();
    }

    @Override
    public String formatValue(int code, String rawValue) {
        // Delegates unchanged to TicketCatalog.formatValue.
        return super.formatValue(code, rawValue);
    }
}
