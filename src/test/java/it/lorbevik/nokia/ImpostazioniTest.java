/*
 * Checks the settings record as plain functions, without the emulator. It covers the encode and
 * decode round trip, older record versions, per-field fallback on bad data, and how the number and
 * the message list are cleaned.
 */
package it.lorbevik.nokia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Vector;

import org.junit.Test;

/** Le regole del record delle impostazioni e della pulizia di numero e messaggi. */
public class ImpostazioniTest {

    @Test
    public void ilRecordTornaUgualeAncheConSeparatoriBarreEACapo() {
        Impostazioni i = new Impostazioni();
        i.orientamento = Impostazioni.ORIZZONTALE_CAPOVOLTO;
        i.testo = 4;
        i.numero = "+393331234567";
        // The messages contain the separator, a backslash and a newline, which must all come back
        // intact. Only the carriage return is dropped, so "senza\r ritorno" returns as "senza
        // ritorno".
        i.messaggi = new String[] {"a|b", "c\\d", "due\nrighe", "senza\r ritorno"};
        Impostazioni letto = Impostazioni.decodifica(i.codifica());
        // 3 is the value stored for ORIZZONTALE_CAPOVOLTO.
        assertEquals(3, letto.orientamento);
        assertEquals(4, letto.testo);
        assertEquals("+393331234567", letto.numero);
        assertArrayEquals(new String[] {"a|b", "c\\d", "due\nrighe", "senza ritorno"}, letto.messaggi);
    }

    @Test
    public void leVersioniUnoEDueSiLeggonoConIMessaggiDiSerie() {
        // The first field is the version. Version 1 has orientation and text size only, and
        // version 2 adds the number; both get the default messages. A version 3 record with an
        // empty tail means zero messages, not the defaults.
        Impostazioni uno = Impostazioni.decodifica("1|1|3");
        assertEquals(1, uno.orientamento);
        assertEquals(3, uno.testo);
        assertEquals("", uno.numero);
        assertArrayEquals(Impostazioni.MESSAGGI_PREDEFINITI, uno.messaggi);

        Impostazioni due = Impostazioni.decodifica("2|0|1|+39 333 123");
        // Spaces in a number stored by an older version are removed on reading.
        assertEquals("+39333123", due.numero);
        assertArrayEquals(Impostazioni.MESSAGGI_PREDEFINITI, due.messaggi);

        assertEquals(0, Impostazioni.decodifica("3|0|2|").messaggi.length);
    }

    @Test
    public void datiStraniDannoLeImpostazioniDiSerieCampoPerCampo() {
        // Null, an empty record, a lone version, and the unknown versions 9 and 31 all give the
        // default orientation and text size.
        String[] rotti = {null, "", "3", "9|1|1", "31|1|1"};
        for (int k = 0; k < rotti.length; k++) {
            Impostazioni i = Impostazioni.decodifica(rotti[k]);
            assertEquals(Impostazioni.VERTICALE, i.orientamento);
            assertEquals(Impostazioni.TESTO_PREDEFINITO, i.testo);
        }
        // A version 3 record with orientation 7, a non-numeric size and a number with letters:
        // each field falls back to its default on its own.
        Impostazioni fuori = Impostazioni.decodifica("3|7|x|12ab");
        assertEquals(Impostazioni.VERTICALE, fuori.orientamento);
        assertEquals(Impostazioni.TESTO_PREDEFINITO, fuori.testo);
        assertEquals("", fuori.numero);
    }

    @Test
    public void ilNumeroTieneSoloCifreEUnPiuDavantiEntroILimiti() {
        // Spaces, brackets, dashes and dots are removed. A letter, or a plus anywhere but first,
        // empties the whole number. Two digits are too few, three are enough, twenty pass and
        // twenty-one do not.
        assertEquals("+393331234567", Impostazioni.pulisciNumero(" +39 (333) 123-45.67 "));
        assertEquals("", Impostazioni.pulisciNumero("333a1234"));
        assertEquals("", Impostazioni.pulisciNumero("39+333"));
        assertEquals("", Impostazioni.pulisciNumero("+12"));
        assertEquals("123", Impostazioni.pulisciNumero("123"));
        assertEquals("12345678901234567890", Impostazioni.pulisciNumero("12345678901234567890"));
        assertEquals("", Impostazioni.pulisciNumero("123456789012345678901"));
    }

    @Test
    public void iMessaggiSiRipulisconoSiAccorcianoEAlPiuVenti() {
        StringBuffer lungo = new StringBuffer();
        for (int i = 0; i < 200; i++) lungo.append('x');
        Vector grezzi = new Vector();
        grezzi.addElement("  ciao  ");
        grezzi.addElement("   ");
        grezzi.addElement(lungo.toString());
        for (int i = 0; i < 25; i++) grezzi.addElement("m" + i);
        // Starts from 28 raw entries. They are trimmed, the blank one is dropped, the
        // 200-character one is cut to LUNGHEZZA_SMS, and only the first MAX_MESSAGGI are kept.
        // That puts m17 at index 19, after ciao and the long one.
        String[] puliti = Impostazioni.pulisciMessaggi(grezzi);
        assertEquals(Impostazioni.MAX_MESSAGGI, puliti.length);
        assertEquals("ciao", puliti[0]);
        assertEquals(Impostazioni.LUNGHEZZA_SMS, puliti[1].length());
        assertEquals("m17", puliti[19]);
    }
}
