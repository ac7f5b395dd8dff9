package de.allator.ticketreader.testutil;

import android.nfc.INfcTag;
import android.nfc.Tag;
import android.nfc.TransceiveResult;
import android.nfc.tech.IsoDep;
import android.os.Bundle;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowIsoDep;
import org.spongycastle.util.encoders.Hex;

/**
 * A contactless card as the tag service of its tags: answers each command from its image. A
 * continued GET DATA (00CA) not in the image has nothing more (9000), any other command is not found.
 */
public final class NfcCard extends INfcTag.Default {
    /** Command (hex) to its answers (hex, space-separated): given in turn, the last one from then on. */
    public final Map<String, String> image = new HashMap<>();
    private final Map<String, Integer> asked = new HashMap<>();
    /** Longest frame the tag takes (NfcA reads in one exchange from 261 bytes on). */
    public int maxTransceiveLength;

    @Override
    public TransceiveResult transceive(int handle, byte[] cmd, boolean raw) {
        String c = Hex.toHexString(cmd).toUpperCase();
        String[] answers = image.getOrDefault(c, c.startsWith("00CA") ? "9000" : "6A82").split(" ");
        int n = Math.min(asked.merge(c, 1, Integer::sum), answers.length);
        return new TransceiveResult(TransceiveResult.RESULT_SUCCESS, Hex.decode(answers[n - 1]));
    }

    @Override
    public int getMaxTransceiveLength(int technology) {
        return maxTransceiveLength;
    }

    @Override
    public boolean isTagUpToDate(long cookie) {
        return true;
    }

    /** A tag of this card with the technologies (TagTechnology codes), connected to the first. */
    public Tag tag(int... techs) {
        Bundle[] extras = new Bundle[techs.length];
        Arrays.fill(extras, new Bundle());
        Tag tag = new Tag(new byte[]{4, 1, 2, 3, 4, 5, 6}, techs, extras, 1, 1, this);
        tag.setConnectedTechnology(techs[0]); // Robolectric's connect() leaves this to the tag
        return tag;
    }

    /** IsoDep asks the tag's card too (Robolectric's own IsoDep answers from a queue). */
    @Implements(IsoDep.class)
    public static class IsoDepShadow extends ShadowIsoDep {
        private Tag tag;

        @Implementation
        protected void __constructor__(Tag tag) {
            this.tag = tag;
        }

        @Implementation
        protected byte[] transceive(byte[] cmd) throws IOException {
            return ((NfcCard) tag.getTagService()).transceive(1, cmd, false).getResponseOrThrow();
        }
    }
}
