/*
 * Holds a raw item list and an exception exactly as passed to the constructor.
 */
package de.allator.ticketreader.vdv;

import java.util.List;

public class ListResult {
    public final List items;
    public final Exception error;
    public ListResult(List items, Exception error) {
        this.items = items;
        this.error = error;
    }
}
