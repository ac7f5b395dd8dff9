/*
 * Empty abstract class that declares no fields, constructors or methods.
 */
package de.allator.ticketreader;

public abstract class AbstractTicketBlock {
}
