package de.allator.ticketreader.tools;

import android.util.Xml;

import de.allator.ticketreader.db.SignedRecord;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class XmlKeyParser {

    private SignedRecord readKey(XmlPullParser parser) throws IOException, XmlPullParserException {
        // Must be on a <key> start tag, and it returns at the matching end tag. Unknown children
        // are skipped, missing ones keep the SignedRecord defaults, and a repeated child
        // overwrites the earlier value.
        parser.require(XmlPullParser.START_TAG, null, "key");
        final SignedRecord signedRecord=new SignedRecord();
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            final String name = parser.getName();
            if (name.equals("id")) {
                signedRecord.serialNumber=readText(parser);
            }
            else if (name.equals("issuerName")) {
                signedRecord.issuerName=readText(parser);
            }
            else if (name.equals("issuerCode")) {
                signedRecord.prefix=readText(parser);
            }
            else if (name.equals("publicKey")) {
                signedRecord.certificate=readText(parser);
            }
            else if (name.equals("signatureAlgorithm")) {
                signedRecord.algorithmSpec=readText(parser);
            }
            else {
                skipElement(parser);
            }
        }
        return signedRecord;
    }

    // Reads the text content of the current element.
    private String readText(XmlPullParser parser) throws IOException, XmlPullParserException {
        String result = "";
        // Both paths leave the parser on the element's end tag. An empty element gives "" without
        // advancing, which the caller's loop relies on.
        if (parser.next() == XmlPullParser.TEXT) {
            result = parser.getText();
            parser.nextTag();
        }
        return result;
    }

    // Skips tags the parser isn't interested in. Uses depth to handle nested tags. i.e.,
    // if the next tag after a START_TAG isn't a matching END_TAG, it keeps going until it
    // finds the matching END_TAG (as indicated by the value of "depth" being 0).
    private void skipElement(XmlPullParser parser) throws IOException, XmlPullParserException {
        // Throws unless positioned on a start tag. It ends on the matching end tag, consuming any
        // nested elements.
        if (parser.getEventType() != XmlPullParser.START_TAG) {
            throw new IllegalStateException();
        }
        int depth = 1;
        while (depth != 0) {
            switch (parser.next()) {
                case XmlPullParser.END_TAG:
                    depth--;
                    break;
                case XmlPullParser.START_TAG:
                    depth++;
                    break;
            }
        }
    }

    /**
     * Parses a file of format
     *   <keys>
     *     <key>
     *       <id>01020304</id>
     *       <issuerCode>07</issuerCode>
     *       <issuerName>CN=Verify,O=Myorg,CC=DE</issuerName>
     *       <publicKey>...</publicKey>
     *       <signatureAlgorithm>RS256</signatureAlgorithm>
     *     </key>
     *     ...
     *   </keys>
     *
     * @param in Input stream.
     * @return Map of the records by their identifier
     */
    public Map parseKeys(InputStream in) throws IOException, XmlPullParserException {
        Map result=new HashMap<>();
        XmlPullParser parser = Xml.newPullParser();
        // With namespaces off, names are compared as written, so a prefixed "k:key" does not match
        // "key".
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
        // A null encoding lets the parser detect it from the stream.
        parser.setInput(in, null);
        parser.nextTag();
        // The root element must be <keys>, or require throws.
        parser.require(XmlPullParser.START_TAG, null, "keys");
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            if (parser.getName().equals("key")) {
                final SignedRecord signedRecord = readKey(parser);
                // Entries with the same identifier overwrite each other, so the last one in the
                // file wins.
                result.put(signedRecord.getIdentifier(), signedRecord);
            }
            else {
                skipElement(parser);
            }
        }
        return result;
    }
}
