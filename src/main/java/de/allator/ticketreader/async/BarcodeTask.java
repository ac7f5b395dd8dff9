/*
 * Decodes a scanned barcode byte buffer into a TicketResult. buildResult records the raw bytes,
 * then tests format detectors in a fixed order; the first match parses the bytes into
 * authorizations and fills the headline section. Unmatched data gets a hex dump and an email
 * action instead. Each authorization then gets a numbered section with id, product and operator
 * rows plus the inherited addTicketDetails rows. Any exception is recorded and stored in the
 * result's error fields, and the partly filled result is still returned.
 */
package de.allator.ticketreader.async;

import android.content.Context;

import de.allator.ticketreader.ActionItem;
import de.allator.ticketreader.ApduLogEntry;
import de.allator.ticketreader.CrashReporter;
import de.allator.ticketreader.R;
import de.allator.ticketreader.TariffRepository;
import de.allator.ticketreader.TicketCatalog;
import de.allator.ticketreader.TicketDataUtils;
import de.allator.ticketreader.datatypes.Authorization;
import de.allator.ticketreader.datatypes.Document;
import de.allator.ticketreader.db.TicketParser;
import de.allator.ticketreader.db.UicTicketParser;
import de.allator.ticketreader.fairtiq.FairtiqTicketReader;
import de.allator.ticketreader.handyticket.HandyTicketReader;
import de.allator.ticketreader.vdv.ListResult;
import de.allator.ticketreader.vdv.TicketBarcodeParser;
import de.allator.ticketreader.vdv.VdvEtsDecoder;

import java.nio.ByteBuffer;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;
import java.util.Collections;
import java.util.List;

/**
 * Reading data from barcode.
 *
 */
public class BarcodeTask extends AbstractTicketTask {
  
  /**
   * Must have an accessible backing array, because buildResult reads it with array().
   */
  final ByteBuffer data;
  
  /**
   * 
   * @param ctx Context
   * @param reader TicketReader instance
   * @param callback Callback for result
   * @param data Barcode raw data.
   */
  public BarcodeTask(final Context ctx, final TariffRepository reader, final ResultCallback callback, final ByteBuffer data) {
    super(ctx, reader, callback);
    this.data = data;
  }
  
  /** Reading barcode and building TicketResult. */
  @Override 
  protected TicketResult buildResult() {
    final TicketResult result = new TicketResult();
    try {
      // An empty buffer yields an empty result with no sections and no raw data.
      if (data.limit() == 0)
        return result;
            
      // The headline section is created first so it stays above the ticket sections.
      ResultEntry headline = result.addSection(resources.getString(R.string.field_detail_product_label));
      headline.iconResId = R.drawable.ic_verkehrsmittel_38px;

      byte[] rawData = data.array();
      // Raw bytes are logged before parsing, so the email actions and error reports include them
      // even if parsing fails.
      result.addRawData( new ApduLogEntry("[Barcode]", rawData));
      // isUic is set for the UIC, TrenItalia and FAIRTIQ formats. The operator lookup further down
      // reads the one operator table either way.
      boolean isUic = false;

      List<Authorization> authorizations = null; // list of authorizations
      // The detectors run in this order and the first match wins, so data matching several headers
      // is handled by the earliest branch.
      if (UicTicketParser.isVersion1Header(rawData)) {
        isUic = true;
        UicTicketParser parser = new UicTicketParser();
        result.ticketType = "UIC 918.3";
        headline.title = "Bahnticket"; // NOSONAR runtime i18n
        // The payload is decompressed, then decoded; parseUicHeader adds the header rows and
        // returns the authorizations, or null when no document was decoded.
        byte[] ticketData = parser.decompressPayload(rawData);
        authorizations = parseUicHeader(parser, headline, parser.decodeRecords(ticketData), "UIC 918.3");
      }
      else if(UicTicketParser.isVersion2Header(rawData)) {
        isUic = true;
        UicTicketParser parser = new UicTicketParser();
        headline.title = "Bahnticket"; // NOSONAR runtime i18n
        result.ticketType = "UIC 918.9";
        byte[] ticketData = parser.decompressPayloadV2(rawData);
        authorizations = parseUicHeader(parser, headline, parser.decodeRecords(ticketData), "UIC 918.9");
      }
      else if(TicketBarcodeParser.isVdvBarcode(rawData) ) {
          result.ticketType = "VDV-Barcode";
          headline.title = "VDV-Barcode"; // NOSONAR
          headline.labels.add(context.getString(R.string.field_ticket_type_label));
          headline.values.add(context.getString(R.string.field_ticketformat_vdv_desc));
          TicketBarcodeParser parser = new TicketBarcodeParser(reader.getCertificates());
          ListResult l = parser.parseBarcode(rawData);
          authorizations = l.items;
          // The parser can return items together with an error; the error is copied so the result
          // is flagged incomplete while the parsed items are still shown.
          if (l.error != null) { 
            result.errorMessage = l.error.getLocalizedMessage();
            result.error = l.error;
          }
      }
      else if(VdvEtsDecoder.isEtsBarcode(rawData)){
          result.ticketType = "VDV-ETS";
          headline.title = "VDV-ETS (eTicket Service)";
          headline.labels.add(context.getString(R.string.field_ticket_type_label));
          headline.values.add(context.getString(R.string.field_ticketformat_vdv_desc));
          final VdvEtsDecoder parser = new VdvEtsDecoder(reader.getCertificates());
          ListResult l = parser.parseBarcode(rawData);
          authorizations = l.items;
          if (l.error != null) { 
            result.errorMessage = l.error.getLocalizedMessage();
            result.error = l.error;
          }
      }
      else if (HandyTicketReader.isHandyTicket(rawData)) {
          result.ticketType = "HandyTicket";
          headline.title = "HandyTicket Deutschland"; // NOSONAR
          headline.labels.add(context.getString(R.string.field_ticket_type_label));
          headline.values.add(context.getString(R.string.field_ticketformat_handyticket_desc));

          HandyTicketReader parser = new HandyTicketReader();
          authorizations = parser.parse(rawData);
          headline.labels.add(resources.getString(R.string.field_email_label));
          // The email action passes include=true, so the explanatory text and recipient are added
          // and the raw log collected above is sent.
          headline.values.add(new ActionItem.ClickAction(resources.getString(R.string.email_button)) {
            @Override
            public void onClick() { sendByEmail(result.getRawData(), true, null); }  
          });
      }
      else if (TicketParser.matchesHeader(rawData)) {
        result.ticketType = "TrenItalia";
        headline.title = "TrenItalia"; // NOSONAR runtime i18n
        headline.labels.add(context.getString(R.string.field_ticket_type_label));
        headline.values.add(context.getString(R.string.field_ticketformat_eurama_desc));

        TicketParser parser = new TicketParser();
        // The single parsed ticket is wrapped in a one-element list so the common section loop
        // below handles it.
        authorizations = Collections.singletonList(parser.parseTicket(rawData));
        headline.labels.add(resources.getString(R.string.field_email_label));
        headline.values.add(new ActionItem.ClickAction(resources.getString(R.string.email_button)) {
          @Override
          public void onClick() { sendByEmail(result.getRawData(), true, null); }  
        });
        isUic = true;
      }
      else if (FairtiqTicketReader.isFairtiqTicket(rawData)) {
        result.ticketType = "FAIRTIQ";
        headline.title = "FAIRTIQ"; // NOSONAR runtime i18n
        headline.labels.add(context.getString(R.string.field_ticket_type_label));
        headline.values.add(context.getString(R.string.field_ticketformat_fairtiq_desc));

        FairtiqTicketReader parser = new FairtiqTicketReader();
        authorizations = parser.parse(rawData).getAuthorizations();
        headline.labels.add(resources.getString(R.string.field_email_label));
        headline.values.add(new ActionItem.ClickAction(resources.getString(R.string.email_button)) {
          @Override
          public void onClick() { sendByEmail(result.getRawData(), true, null); }  
        });
        isUic = true;
      }
      else
      {
        // Show hex dump of barcode
        headline.title = "Unbekanntes Ticket"; // NOSONAR
        // The alert icon replaces the format icon to mark unrecognised data.
        headline.iconResId = android.R.drawable.ic_dialog_alert;
        headline.labels.add(resources.getString(R.string.field_unknown_ticket_label));
        headline.values.add(new ActionItem.ClickAction(resources.getString(R.string.email_button)) {
          @Override
          public void onClick() { sendByEmail(result.getRawData(), true, null); }  
        });
        headline.labels.add(resources.getString(R.string.field_description_label));
        // The value is a hex dump of all raw bytes.
        headline.values.add(TicketDataUtils.toHex(rawData));
      }
      
      // generate the sections for each pass item
      if (authorizations!=null) {
        // Sections are numbered from 1 in list order, e.g. the second authorization gets the
        // ticket label followed by " 2".
        int nr=1;
        for (Authorization en:authorizations) {
          String title = resources.getString(R.string.field_ticket_label) + " " + nr;
          ResultEntry ticket = result.addSection(title);
          ticket.title = title;
          ticket.iconResId = en.getIconResId(); 
          // A serial of 0 is treated as absent and produces no id row.
          if(en.getSerial()!=0l) {
            ticket.labels.add(resources.getString(R.string.field_id_label));
            ticket.values.add(Long.toString((en.getSerial())));
          }
          ticket.labels.add(resources.getString(R.string.field_product_label));
          // Shown as plain text or as a link, depending on whether the type has a host.
          ticket.values.add(formatSegment(reader.getTicketType(en.getKind())));
          ticket.labels.add(resources.getString(R.string.field_operator_label));
          // For UIC-type formats, kind 999999 or kinds matching isCode6058 resolve the UIC
          // operator. Both operator files are merged into the one operator table.
          if(isUic && ((en.getKind() == 999999) || (TicketCatalog.isCode6058(en.getKind()))))
            ticket.values.add(formatSegment(reader.getOperator(en.getOrgaNr())));
          else
            ticket.values.add(formatSegment(reader.getOperator(en.getOrgaNr())));
          // Detail rows follow the id, product and operator rows in the same section.
          addTicketDetails(ticket, en);
          nr++;
        }
      }
    } catch (Exception e) {
        // The crash is tagged with the ticket type, which is still empty if no format had matched.
        // Sections added before the failure remain in the result.
        CrashReporter.recordCrashWithOrgId(e, result.ticketType);
        result.errorMessage = e.getLocalizedMessage();
        result.error = e;
    }
    return result;
  }
  
  /**
   * Adds format, title, issue date, remarks and verification rows to headline. document may be null:
   * then null is returned, but the format and verification rows are still added.
   */
  private List<Authorization> parseUicHeader(UicTicketParser parser, final ResultEntry headline, Document document, String format) {

      // The format row is added first, even when document is null.
      headline.labels.add(context.getString(R.string.field_ticketformat_label));
      headline.values.add(format);
      List<Authorization> authorizations = null;
      if (document!=null) {
        if (document.getTitle()!=null) {
          headline.labels.add(resources.getString(R.string.field_detail_product_label));
          headline.values.add(document.getTitle());
        }
        if (document.getIssuedAt()!=null) {
          headline.labels.add(resources.getString(R.string.field_issued_at_label));
          // The issue date is shown as a short localized date.
          headline.values.add(DateTimeFormatter.ofLocalizedDate(FormatStyle.SHORT).format(document.getIssuedAt()));          
        }
        authorizations = document.getAuthorizations();
        if(document.getRemarks() != null){
          headline.labels.add(resources.getString(R.string.field_other_remarks_label));
          headline.values.add(document.getRemarks());
        }
      }
      headline.labels.add(resources.getString(R.string.field_verification_label));
      // Verification runs after the header rows whether or not a document was decoded. UNKNOWN
      // gets its own label; VALID gets the true label and any other status the false label, each
      // followed by ": " and the content.
      UicTicketParser.VerificationResult vr = parser.verify(reader); 
      if (vr.status == UicTicketParser.VerificationResult.VerificationStatus.UNKNOWN)
        headline.values.add(resources.getString(R.string.field_verification_unknown_label) + ": "+vr.content);
      else
        headline.values.add((vr.status == UicTicketParser.VerificationResult.VerificationStatus.VALID?resources.getString(R.string.field_verification_true_label):resources.getString(R.string.field_verification_false_label)) + ": "+vr.content);
      return authorizations;
  }
}
