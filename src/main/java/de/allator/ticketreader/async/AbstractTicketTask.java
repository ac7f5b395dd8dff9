/*
 * Runs a background job that builds a TicketResult through the subclass's buildResult and hands it
 * to the callback; an exception from either step is only recorded with CrashReporter. The shared
 * helpers turn an Authorization into label/value rows on a ResultEntry. addTicketDetails writes
 * the general rows and calls addDetailSection for the owner, tariff group and zones of the ticket
 * and of its holder. Every row appends one label and one value together, so the two parallel lists
 * stay index-aligned. sendByEmail opens an email chooser carrying the raw APDU log and an optional
 * stack trace. Context and resources captured at construction are used from the background thread.
 */
package de.allator.ticketreader.async;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.util.Log;

import de.allator.ticketreader.ActionItem;
import de.allator.ticketreader.ApduLogEntry;
import de.allator.ticketreader.CrashReporter;
import de.allator.ticketreader.R;
import de.allator.ticketreader.RCT2Activity;
import de.allator.ticketreader.TariffRepository;
import de.allator.ticketreader.TicketCatalog;
import de.allator.ticketreader.TicketDataUtils;
import de.allator.ticketreader.datatypes.Authorization;
import de.allator.ticketreader.datatypes.TariffZone;
import de.allator.ticketreader.datatypes.TextFormatter;
import de.allator.ticketreader.datatypes.Ticket;
import de.allator.ticketreader.datatypes.TicketBase;
import de.allator.ticketreader.datatypes.TicketItems;
import de.allator.ticketreader.vdv.TicketTransaction;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * Abstract base class for background task to read ticket card or deserialize binary images.
 * It builds a TicketResult, which holds the human friendly parsed 
 * ticket but also the raw data for later analysis.
 */
public abstract class AbstractTicketTask implements Runnable {

  /** Callback interface for the result. */
  public interface ResultCallback {
    /**
     * Called on the same thread that executes run(), not necessarily the UI thread.
     */
    void onResult(TicketResult ticketResult);
  }

  /** Builds the result and passes it to the callback. Override buildResult() for details. */
  @Override 
  public void run() {
    // If buildResult or the callback throws an Exception, it is only recorded; the callback does
    // not receive a result in that case and nothing is rethrown.
    try {
      TicketResult result = buildResult();
      callback.onResult(result);
    } catch(final Exception t)
    {
      CrashReporter.recordCrash(t);
    }
  }
  /**
   * Creates a link of an operator.
   * @param op Operator (must not be null)
   */
  protected CharSequence formatSegment(final TicketCatalog.Operator op) {
    // An operator without a host renders as plain toString text. Otherwise a LinkText wraps the
    // same text with URL and host, so callers get either a String or a LinkText as the
    // CharSequence.
    if(op.getHost() == null)
      return op.toString();
    else {
      final ActionItem.LinkText linkText = new ActionItem.LinkText(op.toString(), op.getUrl(), op.getHost());
      // Styling is applied here, so the returned link is ready for display without further calls.
      linkText.applyStyle();
      return linkText;
    }
  }
  
  protected final Context context;
  /**
   * Repository that resolves operators, products, tariff relations, area names and value
   * formatting for all helpers below.
   */
  protected final TariffRepository reader;
  protected final ResultCallback callback;
  /**
   * Cached once from the context so the helpers can look up strings without fetching resources
   * each time.
   */
  protected final Resources resources;
  
  /**
   * Task constructor.
   * @param ctx Context for i18n of strings.
   * @param reader Ticket Reader 
   * @param callback Callback for result (will be called in context of Thread)
   */
  protected AbstractTicketTask(final Context ctx, final TariffRepository reader, final ResultCallback callback) {
    this.context = ctx;
    // ctx must not be null, because its resources are read immediately.
    this.resources = ctx.getResources();
    this.reader = reader;
    this.callback = callback;
  }

  /** Override to fill the TicketResult with data. Note that this method runs in context of the background thread!*/
  protected abstract TicketResult buildResult();
  
  /** The label of the transport line.*/
  protected String lineLabel(final TicketTransaction tt)
  {
    // With a positive validity year, the operator looked up by that number is appended in
    // parentheses, e.g. date "X" and year 3 give "X (" + operator 3 + ")". A zero or negative year
    // yields the date alone.
    return (tt.getValidityYear() > 0) ? tt.getValidityDate() + " (" + reader.getOperator(tt.getValidityYear()) + ")" : tt.getValidityDate();  
  }
  
  /** The "nice" label of the transport line.*/
  protected String lineName(final TicketTransaction tt) {
    return tt.getType().getDescription();
  }
  

  /**
   * Get the property label. The property needs context to be resolved.
   * It is defined as a string resource "property.X".
   * @param s String for which the string value is searched (or unchanged)
   * @return The property value 
   */
  protected String lookupProperty(final String s) {
    // getIdentifier returns 0 when no string resource "property.<s>" exists in the app package, so
    // the input comes back unchanged, e.g. "foo" without "property.foo" returns "foo".
    final int r = resources.getIdentifier("property." + s, "string", context.getPackageName());
    return r != 0 ? resources.getString(r) : s;
  }

  protected void addTicketDetails(final ResultEntry section, final Authorization auth) {
    // A non-zero details number adds two rows: the managing operator resolved from the subtype,
    // then the product formatted from subtype, kind and the number as text.
    if (auth.getDetails() != 0) {
      section.labels.add(resources.getString(R.string.field_detail_management_label));
      section.values.add(reader.getOperator(auth.getSubType()).getName());
      section.labels.add(resources.getString(R.string.field_detail_product_label));
      section.values.add(reader.formatPermissionOrProduct(auth.getSubType(), auth.getKind(), Integer.toString(auth.getDetails())));
    }
    // One open bound is enough for a validity row; both bounds are still passed to formatTimestamp
    // and joined with " - ".
    if (auth.getStartDate() != null || auth.getEndDate() != null) {
      section.labels.add(resources.getString(R.string.field_validity_label));
      section.values.add(TicketDataUtils.formatTimestamp(auth.getStartDate()) + " - " + TicketDataUtils.formatTimestamp(auth.getEndDate()));
    }
    // Null and empty texts are skipped; non-empty text is sanitized before display.
    if(auth.getText() != null && auth.getText().length() > 0) {
      section.labels.add(resources.getString(R.string.field_description_label));
      section.values.add(TicketDataUtils.sanitize(auth.getText()));
    }
    if(auth.getStatus() != null) {
      section.labels.add(resources.getString(R.string.field_state_label));
      section.values.add(auth.getStatus().toString());
    }

    // A decoded Ticket selects the detailed branch; otherwise an item list or a not-parsable row
    // is shown.
    final Ticket t = auth.getTicket();
    if (t != null) {
      if (t.getType() != null){
        section.labels.add(resources.getString(R.string.field_detail_product_label));
        section.values.add(reader.formatPermissionOrProduct(auth.getSubType(), auth.getKind(), t.getType()));
      }      
      if (t.getValidFrom() != null) {
        section.labels.add(resources.getString(R.string.field_valid_from_label));
        section.values.add(TicketDataUtils.formatTimestamp(t.getValidFrom()));
      }
      if (t.getRelation() != null){
        section.labels.add(resources.getString(R.string.field_relation_label));
        section.values.add(t.getRelation());
      }
      // The ticket's own owner and zone rows use an empty prefix; the holder rows below reuse the
      // same method with a holder prefix so their labels stay distinguishable.
      addDetailSection(section, "", auth, t);
      if (auth.getHolder() != null) {
        addDetailSection(section, resources.getString(R.string.field_prefix_holder), auth, auth.getHolder());
      }
      // Whitespace-only references are skipped.
      if (t.getReference() != null && t.getReference().trim().length() > 0) {
        section.labels.add(resources.getString(R.string.field_reference_label));
        section.values.add(t.getReference());
      }
      // Names of length 0 or 1 are skipped, so a single character produces no name row.
      if (t.getName() != null && t.getName().length() > 1) {
        section.labels.add(resources.getString(R.string.field_name_label));
        section.values.add(TextFormatter.formatText(t.getName()));
      }
      if(t.getGender() != null) {
        section.labels.add(resources.getString(R.string.field_gender_label));
        section.values.add(t.getGender().toString());
      }
      if (t.getDateOfBirth() != null) {
        section.labels.add(resources.getString(R.string.field_dob_label));
        section.values.add(TicketDataUtils.formatDate(t.getDateOfBirth()));
      }
      if (t.getCompany() != null) {
        section.labels.add(resources.getString(R.string.field_company_label));
        section.values.add(t.getCompany());
      }
      if (t.getNotes() != null && t.getNotes().length() > 0 ) {
        section.labels.add(resources.getString(R.string.field_other_remarks_label));
        section.values.add(t.getNotes());
      }
      // validityStart comes first and validityEnd second, joined by " - ".
      if (t.getValidityStart() != null || t.getValidityEnd() != null) {
        section.labels.add(resources.getString(R.string.field_validity_label));
        section.values.add(TicketDataUtils.formatTimestamp(t.getValidityStart()) + " - " + TicketDataUtils.formatTimestamp(t.getValidityEnd()));
      }
     
    }    
    else if (auth instanceof TicketItems) {
      // Raw list taken from the items object; it is captured by the click action below and passed
      // on unchanged.
      final ArrayList lines = ((TicketItems)auth).getItems();
      if (lines.size() > 0) { // add field to view list
        section.labels.add(resources.getString(R.string.field_monetaryticket_label));
        // The value is a click action rather than a string; clicking starts RCT2Activity with the
        // item list as a parcelable list extra.
        section.values.add(new ActionItem.ClickAction(resources.getString(R.string.detailview_link)) {
          @Override
          public void onClick() {
            context.startActivity(new Intent()
              .setClass(context.getApplicationContext(), RCT2Activity.class)
              .putParcelableArrayListExtra("de.allator.ticketreader.RCT2LINES", lines));
          }
        });
      }
    }
    else {
      // Neither a ticket nor an item list: an empty label keeps the lists aligned while the value
      // marks the authorization as not parsable.
      section.labels.add("");
      section.values.add(resources.getString(R.string.field_notparsable));
    }
  }

  /**
   * Resolves a tariff group from the owner of p and picks one of three outputs: a local-ticket
   * note, the group's description and zones, or the issuer and zones stored in p. The prefix is
   * prepended to every label.
   */
  protected void addDetailSection(final ResultEntry desc, final String prefix, final Authorization auth, final TicketBase p) {
    TicketCatalog.TariffGroup tg;
    if (p.getOwner() != null) {
      desc.labels.add(prefix + resources.getString(R.string.field_detail_organisation_label));
      desc.values.add(p.getOwner());
      tg = reader.findRelation(auth.getKind(), p.getOwner());
      if (tg == null && TicketCatalog.isCode6212(auth.getKind())){
        // Second lookup only for kinds matching isCode6212: the owner is retried with an "R"
        // prefix, e.g. owner "123" becomes "R123".
        tg = reader.findRelation(auth.getKind(), "R" + p.getOwner());
      }
    } else {
      tg = null;
    }
    // known local ticket
    if(tg != null && TariffRepository.isShortValidity(auth, p)){
      // Reached when a group was found and isShortValidity holds; a fixed local-ticket text
      // replaces the group description and zones.
      desc.labels.add(prefix + resources.getString(R.string.field_detail_owner_label));
      desc.values.add(context.getString(R.string.fieldval_local_ticket));
    }
    else if(tg != null){
      if (tg.getDescription() != null && !tg.getDescription().isEmpty()) {
          desc.labels.add(prefix + resources.getString(R.string.field_detail_owner_label));
          desc.values.add(tg.getDescription());
      }
      // The group's entries map is keyed by kind; the value is cast to a list of zone numbers
      // without a check.
      List<Integer> tarifzones = (List<Integer>) tg.getEntries().get(auth.getKind());
      if (tarifzones != null && !tarifzones.isEmpty()) {
        desc.labels.add(prefix + resources.getString(R.string.field_detail_area_label));
        final StringBuilder sb = new StringBuilder(256);
        for (Integer tarifzone : tarifzones) {
          // Zone 0 is skipped; every other zone is written as "name (number); ".
          if (tarifzone != 0){
            sb.append(reader.getTariffAreaName(auth.getKind(), tarifzone));
            sb.append(" (");
            sb.append(tarifzone);
            sb.append("); ");                                
          }
        }
        // Strips the trailing "; ", e.g. zones 5 and 7 give "A (5); B (7)". If every zone was 0,
        // the builder stays empty and an empty value is still added to match the label.
        if(sb.length() > 2){
          sb.delete(sb.length()-2, sb.length());
        }
        desc.values.add(sb.toString());
      } 
    }
    else {
      // No group was found: the issuer is formatted by kind, and zones come from p itself.
      if (p.getIssuer() != null){
        desc.labels.add(prefix + resources.getString(R.string.field_detail_owner_label));
        desc.values.add(reader.formatValue(auth.getKind(), p.getIssuer()));
      }
      // getZones must not return null, since isEmpty is called on it directly.
      if(!p.getZones().isEmpty()) 
      {
        desc.labels.add(prefix + resources.getString(R.string.field_detail_area_label));
        final StringBuilder sb = new StringBuilder(256);
        for (TariffZone z : (List<TariffZone>) p.getZones())
        {
          if (z.getArea() != 0){
            // Here the area name is looked up by the zone's point instead of the authorization
            // kind.
            sb.append(reader.getTariffAreaName(z.getPoint(), z.getArea()));
            sb.append(" (");
            sb.append(z.getArea());
            sb.append("); ");                                
          }
        }
        if(sb.length() > 2)
          sb.delete(sb.length()-2, sb.length());
        desc.values.add(sb.toString());
      }
    }
  }
  
  /**
   * Does nothing when apdus is null. include marks an unknown ticket: it adds the explanatory text
   * and the fixed recipient. A non-null t adds its message to the subject and its stack trace to
   * the body.
   */
  protected void sendByEmail(List<ApduLogEntry> apdus, boolean include, final Throwable t) {
    if(apdus != null){
      final Intent intent = new Intent(Intent.ACTION_SENDTO);
      final Uri.Builder bu = new Uri.Builder();
      bu.scheme("mailto");
      // ACTION_SENDTO with a bare mailto URI restricts the chooser to email apps; no address is
      // set in the URI itself.
      intent.setData(bu.build());
      // subject
      intent.putExtra(Intent.EXTRA_SUBJECT, "eTicket Leser" +
              (include?"  (Rohdaten unbekanntes Ticket) ":" Rohdaten") + 
              (t!=null?t.getLocalizedMessage():""));
      // body
      final StringBuilder text = new StringBuilder(apdus.size() * 512+1);
      // The explanatory text comes first, followed by one block per log entry in list order.
      if(include) {
        text.append(resources.getString(R.string.email_text));
      }
      for(ApduLogEntry item:apdus)
        text.append(item.toString());
      if(t != null) {
        text.append("\n");
        // The stack trace is printed into an in-memory buffer; the flush ensures the whole trace
        // is in the buffer before it is appended.
        StringWriter sw = new StringWriter(1024);
        PrintWriter pw = new PrintWriter(sw);
        t.printStackTrace(pw);
        pw.flush();
        text.append(sw.getBuffer());
      }
      intent.putExtra(Intent.EXTRA_TEXT, text.toString());
      // recipient only for unknown tickets
      if (include)
        intent.putExtra(Intent.EXTRA_EMAIL, new String [] {resources.getString(R.string.email_address)});

      try { 
        // When no app can handle the intent, the exception is only logged and the method returns
        // normally.
        context.startActivity(Intent.createChooser(intent, "Versende Email..."));
      }
      catch (ActivityNotFoundException ex)
      {
        Log.e("TicketReader", "Fehler beim Versenden der Email", ex);
      }
    }
  }
}
