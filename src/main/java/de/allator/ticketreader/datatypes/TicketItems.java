package de.allator.ticketreader.datatypes;

import java.util.ArrayList;

/**
 * A list of items of a ticket.
 */
public class TicketItems extends Authorization {
    protected ArrayList items = new ArrayList<>();

    /**
     * Returns the list of items.
     * @return List of items. May be empty, if no items.
     */
    public ArrayList getItems() {
        // Returns the list itself, so changes made by callers affect this object.
        return items;
    }
}
