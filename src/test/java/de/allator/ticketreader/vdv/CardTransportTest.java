package de.allator.ticketreader.vdv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.nfc.tech.NfcA;
import android.nfc.tech.TagTechnology;

import de.allator.ticketreader.TicketDataUtils;
import de.allator.ticketreader.reader.CardConnection;
import de.allator.ticketreader.testutil.NfcCard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** How the transports read a record and handle the status word of the answers. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = NfcCard.IsoDepShadow.class)
public class CardTransportTest {
    static final String CHUNK = "AA".repeat(256);

    static byte[] getData(int record) {
        return TicketDataUtils.hexToBytes("00CA01F002E80" + record + "00");
    }

    static String read(CardConnection transport, int record) throws Exception {
        return TicketDataUtils.toHex(transport.transmit(getData(record)));
    }

    @Test
    public void chainedReadCollectsChunksUntilAShortOneAndEndsOnTheStatusWord() throws Exception {
        for (int nfcA = 0; nfcA < 2; nfcA++) {
            NfcCard card = new NfcCard();
            // full chunks repeat the start command (CLA 10); after a short one, one continue (CLA 00)
            card.image.put("10CA01F002E80100", CHUNK + "9000 " + CHUNK + "9000 BBBB9000");
            card.image.put("00CA01F002E80100", "CC9000");
            // 6A88 (referenced data not found) ends with what was read
            card.image.put("10CA01F002E80200", "EE9000");
            card.image.put("00CA01F002E80200", "6A88");
            card.image.put("10CA01F002E80300", "6F00");
            card.image.put("10CA01F002E80400", "90");
            Tag tag = card.tag(TagTechnology.NFC_A, TagTechnology.ISO_DEP);
            TagTechnology tech = nfcA == 1 ? NfcA.get(tag) : IsoDep.get(tag);
            CardConnection transport = nfcA == 1 ? new NfcATransport((NfcA) tech) : new IsoDepTransport((IsoDep) tech, false);
            transport.open();
            assertTrue(tech.isConnected());

            assertEquals(CHUNK + CHUNK + "BBBBCC", read(transport, 1));
            assertEquals("EE", read(transport, 2));
            // any other status fails with it; an answer too short for one with -1
            assertEquals(0x6F00, assertThrows(ApduException.class, () -> read(transport, 3)).getCode());
            assertEquals(-1, assertThrows(ApduException.class, () -> read(transport, 4)).getCode());
            transport.close();
            assertFalse(tech.isConnected());
        }
    }

    @Test
    public void longFramesAreReadInOneExchangeWhenAskedAndSupported() throws Exception {
        NfcCard card = new NfcCard();
        card.image.put("10CA01F002E80100", "EE9000");
        // a second exchange of the same command would get the second answer
        card.image.put("00CA01F002E80100", "FF9000 AB9000");
        IsoDep isoDep = IsoDep.get(card.tag(TagTechnology.ISO_DEP));

        assertEquals("FF", read(new IsoDepTransport(isoDep, true), 1));
        assertEquals("EEAB", read(new IsoDepTransport(isoDep, false), 1));
        shadowOf(isoDep).setExtendedLengthApduSupported(false);
        assertEquals("EEAB", read(new IsoDepTransport(isoDep, true), 1));
        // NfcA reads in one exchange when the tag takes frames of 261 bytes
        card.maxTransceiveLength = 261;
        card.image.put("00CA01F002E80200", "CD9000 AB9000");
        assertEquals("CD", read(new NfcATransport(NfcA.get(card.tag(TagTechnology.NFC_A))), 2));
    }
}
