package de.allator.ticketreader.async;

import de.allator.ticketreader.ApduLogEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * Output of one task. Raw data access is synchronized on the instance because the result is filled
 * on a background thread and read later, for example by email click actions.
 */
public class TicketResult {
  /** Title of result. */
  public String title;
  
  /** Human friendly labeled list of sections, each containing a list of label/value items. */
  private final List sections = new ArrayList(4);
  
  /** Raw data of the ticket (or empty list). */
  private final List rawData = new ArrayList();
  
  /** Error message, set together with error. */
  public String errorMessage = null;
  
  /** Error throws by the reader. If != null, the result is incomplete. */
  public Throwable error = null;
  
  /** Type of ticket. */
  public String ticketType = "";
  
  /** Add a row of raw data. */
  public synchronized void addRawData(final ApduLogEntry l) {
    rawData.add(l);
  }
  
  /** Add a bunch of raw data. */
  public synchronized void addAllRawData(final List l) {
    rawData.addAll(l);
  }
  
  /** Append a new section for human friendly view with given title. */
  public ResultEntry addSection(final String title) {
    final ResultEntry e = new ResultEntry();
    e.title = title;
    sections.add(e);
    return e;
  }
  
  /** Get raw data. The access is synchronized. */
  public synchronized List getRawData() {
    // Returns the live list, not a copy. Callers iterating it while entries are added must
    // synchronize on this result.
    return rawData;
  }
  
  /** Get sections. The access is synchronized. */
  public synchronized List getSections() {
    return sections; 
  }
}
