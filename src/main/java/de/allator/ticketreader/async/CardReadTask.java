/*
 * Reads a VDV card through a CardReader and turns what it finds into a TicketResult made of
 * display sections. buildResult connects to the card and reads all data in one call. It parses
 * that into a KernApplication, whose index bytes decide which further reads happen: counter,
 * key-record file, ticket sectors, customer data and transaction log. Shared preferences switch
 * several of those reads on or off. The finally block always collects raw data and disconnects,
 * even on the early return. Sections are then built from whatever was gathered: card, admin data,
 * one per ticket, then the log book.
 */
package de.allator.ticketreader.async;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.preference.PreferenceManager;

import de.allator.ticketreader.ActionItem;
import de.allator.ticketreader.CrashReporter;
import de.allator.ticketreader.TicketDataUtils;
import de.allator.ticketreader.R;
import de.allator.ticketreader.TariffRepository;
import de.allator.ticketreader.TicketCatalog;
import de.allator.ticketreader.datatypes.Authorization;
import de.allator.ticketreader.ov.OvCardReader;
import de.allator.ticketreader.reader.CardReader;
import de.allator.ticketreader.vdv.ApduException;
import de.allator.ticketreader.vdv.KernApplication;
import de.allator.ticketreader.vdv.KeyRecord;
import de.allator.ticketreader.vdv.KeyRecordListParser;
import de.allator.ticketreader.vdv.PersonalDataParser;
import de.allator.ticketreader.vdv.TextRecordParser;
import de.allator.ticketreader.vdv.TicketTransaction;
import de.allator.ticketreader.vdv.TransactionParser;
import de.allator.ticketreader.vdv.VdvTicketParser;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Task for reading a VDV card.
 */
public class CardReadTask extends AbstractTicketTask  {

    /**
     * Supplies all card I/O and the parsers for tickets and transactions; buildResult connects it
     * on entry and disconnects it in its finally block.
     */
    private final CardReader cardReader;

    /**
     * The context, repository and callback go to AbstractTicketTask; only the reader is kept here.
     */
    public CardReadTask(final Context context, TariffRepository database, ResultCallback resultCallback, CardReader reader) {
        super(context, database, resultCallback);
        this.cardReader = reader;
    }

    @Override
    protected TicketResult buildResult()  {
        TicketResult ticketResult = new TicketResult();
        // Holds the reader's card object until the parse at the reassignment below replaces it; if
        // reading fails before then, this earlier object still drives the card section.
        KernApplication kernApplication= this.cardReader.getCard();
        final List<TicketTransaction> logBuch = new ArrayList<TicketTransaction>(10);
        List<Authorization> data = new ArrayList<Authorization>(16);
        boolean adminDataValid = false;
        PersonalDataParser personalData = null;
        List<KeyRecord> keyRecordList = new ArrayList<>();
        // The transaction log is read by default, the extended log only when switched on; the
        // first flag also gates the per-ticket entries and the log-book section later.
        final boolean optionReadTransactionLog = PreferenceManager.getDefaultSharedPreferences(this.context).getBoolean("prefs_read_transaction_log", true);
        final boolean optionReadTransactionPreviousLogs = PreferenceManager.getDefaultSharedPreferences(this.context).getBoolean("prefs_read_extended_transaction_log", false);
        String titleorg= null;
        try {
            Log.d("TicketReader", "Connect");
            // Every read below needs an open connection; the finally block closes it whatever
            // happens.
            this.cardReader.connect();
            // All data
            byte[] allData;
            try {
                allData = this.cardReader.readAllData();
            } catch (ApduException ae) {
                // Two specific APDU status codes end the read early with a message carrying the
                // code in hex, without crash reporting; the finally block still runs. Any other
                // code is reported and rethrown as IOException, which the outer catch turns into
                // errorMessage.
                if (ae.getCode()!=27266 &&
                    ae.getCode()!=27267) {
                    CrashReporter.recordCrash(ae);
                    throw new IOException(resources.getString(R.string.lesefehler_fatal)+ " :" + ae.getLocalizedMessage());
                } else {
                    ticketResult.errorMessage = context.getString(R.string.lesefehler_fatal)+" - " + TicketDataUtils.intToHex(ae.getCode());
                    return ticketResult;
                }
            } catch (IOException ioe) {
                CrashReporter.recordCrash(ioe);
                throw new IOException(resources.getString(R.string.lesefehler_fatal)+" :" + ioe.getLocalizedMessage());
            }
            kernApplication = kernApplication.parse(allData);
            // Set early so crash reports from the outer catches carry the application number; it
            // stays null if the read fails before this point.
            ticketResult.ticketType = String.valueOf(kernApplication.getApplicationNumber());
            final byte[] indexes = kernApplication.getIndexes();
            // A zero in any of these bytes means the matching structure is absent, so its read is
            // skipped: record_id gates the log, customerDataIndex the admin data, counters the
            // counter read and master_key the key-record file.
            final byte record_id = kernApplication.getCardStatus();
            final byte customerDataIndex = kernApplication.getCardStatusExtra();
            kernApplication.getCardStatusExtra();
            final byte counters = kernApplication.getAltKeyIndex();
            final byte master_key = kernApplication.getKeyIndex();
            TextRecordParser subRecord = new TextRecordParser();
            // The name tags come from the card UID and are independent of the data read above; the
            // name becomes both a card-section row and the result title.
            subRecord.parseTags(cardReader.getUid());
            if (subRecord.getName() != null) {
                // Namen nur uebernehmen, wenn laenger als ein Zeichen
                titleorg = subRecord.getName().length() > 1 ? subRecord.getName() : null;
            }

            final SharedPreferences pref_merge = PreferenceManager.getDefaultSharedPreferences(this.context);
            final boolean optionMerge = pref_merge.getBoolean("prefs_read_wes_berechtigung",
                    false);
            // The counter read and the key-record read are exclusive: key records are read only
            // when the merge option is off or the counter index is zero.
            if (optionMerge && counters!=0) {
                 byte[] wesPermission = cardReader.readCounter(counters);
                 // A counter of 16 bytes or fewer is treated as holding no entry, so nothing is
                 // parsed.
                 if (wesPermission.length>16) {
                     // entry found
                     Authorization wes = new VdvTicketParser().parseTicket(wesPermission);
                     if (wes!=null) {
                         data.add(wes);
                     }
                }
           } else if (master_key != 0x0) {
            // Liste der KeyRecords lesen
            byte[] keyf = cardReader.readFile(master_key);
                // Files shorter than 6 bytes are taken to hold no records, and the list stays
                // empty.
                if (keyf.length>=6) {
                    // Records vorhanden?
                    keyRecordList.addAll(new KeyRecordListParser().parseRecords(keyf));
                }
            }

            // Each non-zero index names a cached sector holding one ticket; zero slots are
            // skipped, and sectors that parse to null add nothing.
            for (byte b : indexes) {
                if (b != 0x0) {
                    byte[] vorbestellung = this.cardReader.readCachedSector(b);
                    Authorization authorization = this.cardReader.getDataParser().parseTicket(vorbestellung);
                    if (authorization != null) {
                        data.add(authorization);
                    }
                }
            }
            // Only when no ticket parsed, so the contract data never appears next to real tickets.
            if (data.isEmpty() && kernApplication.getContractData()!=null) {
                // Ersatzweise die Vertragsdaten der Karte als Authorization eintragen, damit ueberhaupt etwas angezeigt wird
                data.add(kernApplication.getContractData());
            }
            // Administrative Daten:
            final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this.context);
            final boolean optionCustomerData = pref.getBoolean("prefs_read_customer_data", false);
            // Failures here are caught locally so the rest of the card is still read; personalData
            // stays non-null and is later shown as invalid.
            if (optionCustomerData && customerDataIndex !=0x0) {
                try {
                    // Administrative Daten lesen
                    personalData = new PersonalDataParser();
                    byte[] adminDataBytes = this.cardReader.readBlock(customerDataIndex);
                    adminDataValid = personalData.parse(adminDataBytes);
                } catch (Exception ape) {
                    adminDataValid = false;
                    Log.w("TicketReader", "Fehler bei Kommunikation mit Karte: " + ape.getLocalizedMessage(), ape);
                }
            }
            // Logbuch nur lesen, wenn record_id ungleich 0
            if (optionReadTransactionLog && record_id != 0x0) {
                // Sectors 1 to 9 are read in order; null or empty sectors are skipped, and the
                // first IOException stops the loop while keeping the entries already collected.
                if (optionReadTransactionPreviousLogs && !(this.cardReader instanceof OvCardReader)) {
                    // extended reading (not for OV cards)
                    for (int i = 1; i < 10; i++) {
                        try {
                            byte[] buch = this.cardReader.readSector((byte) i);
                            if (buch != null && buch.length > 0) {
                                TransactionParser transactionParser = new de.allator.ticketreader.vdv.TransactionParser();
                                List<TicketTransaction> logEntries = transactionParser.parseTransactions(buch);
                                logBuch.addAll(logEntries);
                            }
                        } catch (IOException ioe) {
                            Log.w("TicketReader", "Abbruch extended Logbuch bei i=" + i);
                            break;
                        }
                    }
                } else {
                    // Standard
                    byte[] buch = this.cardReader.readCachedBlock(record_id);
                    List<TicketTransaction> logEntries = this.cardReader.getTransactionParser().parseTransactions(buch);
                    logBuch.addAll(logEntries);
                }
            }
        } catch (final IOException ioex) {
            CrashReporter.recordCrashWithOrgId(ioex,ticketResult.ticketType);
            Log.e("TicketReader", "Fehler bei Kommunikation mit Karte: " + ioex.getLocalizedMessage(), ioex);
            ticketResult.errorMessage = ioex.getLocalizedMessage();
        } catch (ParseException | RuntimeException rtex) {
            CrashReporter.recordCrashWithOrgId(rtex, ticketResult.ticketType);
            Log.e("TicketReader", "Fehler beim Lesen der Karteninhalte: " + rtex.getLocalizedMessage(), rtex);
            ticketResult.error = rtex;
            ticketResult.errorMessage = rtex.getLocalizedMessage();
        } finally{
            // Runs on every exit, including the early return for the two status codes, so raw data
            // is collected and the connection closed.
            ticketResult.addAllRawData(this.cardReader.getRawData());
            this.cardReader.disconnect();
        }
        // Sections are built even after an error, so partial data read before the failure is still
        // shown.
        if (kernApplication!=null) {
            ResultEntry result = ticketResult.addSection(this.resources.getString(R.string.result_platinenummer));
            result.title = this.resources.getString(R.string.result_platinenummer);
            result.iconResId = R.drawable.ic_action_ticket;
            if (titleorg!=null) {
                result.labels.add(this.resources.getString(R.string.label_name));
                result.values.add(titleorg);
                ticketResult.title = titleorg;
            }
            if (kernApplication.getDescription() != null) {
                result.labels.add(context.getString(R.string.label_tariffindex));
                result.values.add(kernApplication.getDescription());
            }
            // Zero means no application number, so the operator row is left out.
            if (kernApplication.getApplicationNumber()!=0) {
                result.labels.add(this.resources.getString(R.string.label_operator));
                result.values.add(formatSegment(this.reader.getAssociation(kernApplication.getApplicationNumber())));
            }
            if (kernApplication.getValidFrom()!=null) {
                result.labels.add(this.resources.getString(R.string.label_validdate));
                // Only validFrom is checked; the end date is formatted as it is.
                result.values.add(TicketDataUtils.formatTimestamp(kernApplication.getValidFrom()) + " - " + TicketDataUtils.formatTimestamp(kernApplication.getValidUntil()));
            }
            if (kernApplication.getVersion()!=null) {
                result.labels.add(this.resources.getString(R.string.label_cardversion));
                result.values.add(kernApplication.getVersion());
            }
            if (kernApplication.getHolderName()!=null && kernApplication.getHolderName().length()>0) {
                result.labels.add(this.resources.getString(R.string.result_owner));
                result.values.add(TicketDataUtils.sanitize(kernApplication.getHolderName()));
            }
            // Each key record gives one row: its description as label and its value looked up in
            // the repository.
            if (!keyRecordList.isEmpty()) {
                for (KeyRecord rec: keyRecordList) {
                    result.labels.add(this.resources.getString(R.string.label_keyrecord)+ " "+rec.describe());
                    result.values.add(formatSegment(this.reader.getAssociation(rec.getValue())));
                }
            }
        }
        // Added whenever customer data was attempted, so a failed read shows the invalid text
        // instead of hiding the section; this section adds a value without a label.
        if (personalData!=null) {
            ResultEntry rAdmin = ticketResult.addSection(this.resources.getString(R.string.result_admin_daten));
            rAdmin.title = this.resources.getString(R.string.result_admin_daten);
            rAdmin.iconResId = R.drawable.ic_action_face;
            if (adminDataValid) {
                rAdmin.values.add(personalData.getPrimaryName() + " " + personalData.getProductName() + " " + TicketDataUtils.formatDate(personalData.getValidDate()));
            } else {
                rAdmin.values.add(resources.getString(R.string.result_admin_invalid));
            }
        }
        // Tickets are numbered from 1 in list order, including the contract-data stand-in.
        int c = 1;
        for (Authorization auth : data) {
            // The title is the ticket label plus the running counter, so the third authorization
            // in the list gets " 3".
            String title = resources.getString(R.string.label_ticket2) + " " + c;
            ResultEntry r = ticketResult.addSection(title);
            r.title = title;
            r.iconResId = R.drawable.ic_action_search;
            // A serial of zero is treated as absent and left out.
            if (auth.getSerial()!=0) {
                r.labels.add(resources.getString(R.string.label_serial));
                r.values.add(Long.toString(auth.getSerial()));
            }
            // Tarifvertrag:
            r.labels.add(this.resources.getString(R.string.label_tarifvertrag));
            r.values.add(formatSegment(this.reader.getAssociation(auth.getKind())));
            // For codes the catalog does not know and details that are not the default permission,
            // a click action is offered that emails the result's raw data, read at click time
            // after the finally block has filled it.
            if (!TicketCatalog.isKnownCode(auth.getKind())) {
                // Falls noch nicht gelistet
                if (!this.reader.isDefaultPermission(auth.getDetails())) {
                    r.labels.add(resources.getString(R.string.label_permission));
                    r.values.add(new ActionItem.ClickAction(resources.getString(R.string.result_item_save_klicken)) {
                        @Override
                        public void onClick() {
                            sendByEmail(ticketResult.getRawData(),true,null);
                        }
                    });
                }
            }
            // Verkehrsunternehmen der Karte
            r.labels.add(resources.getString(R.string.label_operator));
            // For kind 999999 the organisation number is looked up as a ticket type; for every
            // other kind it is looked up as an operator.
            r.values.add(formatSegment(
                    999999 == auth.getKind() ? this.reader.getTicketType(auth.getOrgaNr()) : this.reader.getOperator(auth.getOrgaNr())));
            addTicketDetails(r, auth);

            // Each transaction adds one summary row, then one row per key from its iterator, with
            // labels resolved by lookupProperty.
            if (optionReadTransactionLog) {
                for (TicketTransaction transaction: (List<TicketTransaction>) auth.getEntries()) {
                    r.labels.add(lineName(transaction));
                    r.values.add(TicketDataUtils.formatDateTime(transaction.getIssueTime()) + " Terminal: "+lineLabel(transaction)+ " Ort: " +transaction.getDescription());
                    Iterator<String> keys = transaction.keyIterator();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        r.labels.add(lookupProperty(key));
                        r.values.add(transaction.getString(key));
                    }
                }
            }
            c++;
        }
        // The card-wide log book gets its own section only when it was read and is not empty;
        // labels are prefixed with the transaction type, unlike the per-ticket entries.
        if (optionReadTransactionLog && !logBuch.isEmpty()) {
            ResultEntry entry = ticketResult.addSection(resources.getString(R.string.result_logbuch));
            entry.title = resources.getString(R.string.result_logbuch);
            entry.iconResId = R.drawable.ic_action_view_as_list;
            for (TicketTransaction transaction: logBuch) {
                entry.labels.add(transaction.getType()+": " + lineName(transaction));
                entry.values.add(TicketDataUtils.formatDateTime(transaction.getIssueTime()) + " Terminal: "+lineLabel(transaction)+ " Ort: " +transaction.getDescription());
                Iterator<String> keys = transaction.keyIterator();
                while (keys.hasNext()) {
                    String key = keys.next();
                    entry.labels.add(lookupProperty(key));
                    entry.values.add(transaction.getString(key));
                }
            }
        }
        return ticketResult;
    }

}
