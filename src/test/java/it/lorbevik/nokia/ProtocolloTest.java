/*
 * Checks Protocollo's line helpers on their own. It covers splitting into a fixed number of
 * fields, reading the type, parsing integers with a default, and shortening exception text.
 */
package it.lorbevik.nokia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.IOException;

import org.junit.Test;

/** Le regole delle righe del protocollo. */
public class ProtocolloTest {

    @Test
    public void dividiDaAllUltimoCampoIlRestoEAiMancantiIlVuoto() {
        // The last of 5 fields keeps its own | characters. Missing fields come back empty, so a
        // short line never gives a shorter array.
        assertArrayEquals(new String[] {"EV", "1", "errore", "10:31", "Carta | ferma"},
                Protocollo.dividi("EV|1|errore|10:31|Carta | ferma", 5));
        assertArrayEquals(new String[] {"ST", "1", "", ""}, Protocollo.dividi("ST|1|", 4));
        assertArrayEquals(new String[] {"PING", "", ""}, Protocollo.dividi("PING", 3));
    }

    @Test
    public void ilTipoEIlPrimoCampo() {
        assertEquals("CIAO", Protocollo.tipo("CIAO|1|Galaxy"));
        // The type is trimmed, and an empty first field gives an empty type.
        assertEquals("PING", Protocollo.tipo(" PING "));
        assertEquals("", Protocollo.tipo("|x"));
    }

    @Test
    public void interoDaIlPredefinitoSeNonSiLegge() {
        // Surrounding spaces are allowed; unreadable text or null gives the default.
        assertEquals(12, Protocollo.intero(" 12 ", 0));
        assertEquals(5, Protocollo.intero("x", 5));
        assertEquals(7, Protocollo.intero(null, 7));
    }

    @Test
    public void breveTogliePacchettoEStaIn60Caratteri() {
        // The class name loses its package, and the message follows after ": " when there is one.
        // The result is cut to 60 characters.
        assertEquals("IOException: file.txt", Protocollo.breve(new IOException("file.txt")));
        assertEquals("IOException", Protocollo.breve(new IOException()));
        StringBuffer lungo = new StringBuffer();
        for (int i = 0; i < 80; i++) lungo.append('z');
        assertEquals(60, Protocollo.breve(new IOException(lungo.toString())).length());
    }
}
