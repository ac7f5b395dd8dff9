package de.allator.ticketreader.reader;

/**
 * A simple value object to store generic reader options.
 */
public class ReaderOptions {

    /** Flag, ob die Funktion aktiviert (true) oder deaktiviert (false)  ist.*/
    public boolean enabled;
}
