package de.allator.ticketreader.async;

import java.util.ArrayList;

/** One result entry with an ordered list if label/value items and a title. */
public class ResultEntry {
  /** Human friendly title. */
  public String title;
  /** Human friendly labels. */
  public final ArrayList labels = new ArrayList(16);
  /** Human friendly values. The values may be Strings or ActionItem objects. */
  public final ArrayList values = new ArrayList(16);
  /** Icon of field. May be 0. */
  public int iconResId = 0;    
}
