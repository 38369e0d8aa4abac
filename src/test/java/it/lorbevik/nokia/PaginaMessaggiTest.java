/*
 * Edits the ready-made SMS list reached from the settings form. apri selects a row and fires the
 * list's SELECT_COMMAND to open the editor TextBox. scrivi types into the editor and picks one of
 * its commands. salvati strips the fixed settings prefix from the stored record, leaving only the
 * messages joined by |.
 */
package it.lorbevik.nokia;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;

import org.junit.Test;

/** Lavoro 11: i messaggi pronti. */
public class PaginaMessaggiTest {

    private static void apriLaPagina() throws Exception {
        Emulatore.avvia();
        Emulatore.comando("Impostazioni");
        Emulatore.aspettaSchermata(PaginaImpostazioni.class);
        Emulatore.comando("Messaggi SMS");
    }

    private static List lista() throws InterruptedException {
        return (List) Emulatore.aspettaSchermata(PaginaMessaggi.class);
    }

    /** Tocca una riga della lista: si apre l'editor. */
    private static TextBox apri(int riga) throws Exception {
        List l = lista();
        l.setSelectedIndex(riga, true);
        Emulatore.accesso().commandAction(List.SELECT_COMMAND, l);
        return (TextBox) Emulatore.aspettaSchermata(TextBox.class);
    }

    private static void scrivi(int riga, String testo, String comando) throws Exception {
        apri(riga).setString(testo);
        Emulatore.comando(comando);
    }

    private static String salvati() {
        // The prefix holds for default settings only: version 3, orientation 0, size 2, empty
        // number. Any other setting would shift the cut.
        return Memoria.leggi().substring("3|0|2||".length());
    }

    @Test
    public void siAggiungonoCambianoMettonoInCimaECancellanoSalvandoOgniVolta() throws Exception {
        apriLaPagina();
        // One stored message plus a last row that adds a new one; writing row 1 therefore appends.
        assertEquals(2, lista().size());

        scrivi(1, "Arrivo", "Salva");
        assertEquals("Scollegato - invio tramite tasto|Arrivo", salvati());
        // Row 1 now holds Arrivo. Metti in cima both changes its text and moves it first.
        scrivi(1, "Arrivo tra poco", "Metti in cima");
        assertEquals("Arrivo tra poco|Scollegato - invio tramite tasto", salvati());
        assertEquals("Arrivo tra poco", lista().getString(0));

        apri(1);
        Emulatore.comando("Cancella");
        Emulatore.aspettaSchermata(Alert.class);
        // Deleting asks in an alert first. After yes, one message and the add row remain, so two
        // rows.
        Emulatore.comando("S\u00ec, cancella");
        assertEquals("Arrivo tra poco", salvati());
        assertEquals(2, lista().size());

        Emulatore.comando("Fatto");
        Emulatore.aspettaSchermata(PaginaImpostazioni.class);
    }

    @Test
    public void unTestoVuotoSiRifiutaEPiuDiVentiNonSiTengono() throws Exception {
        apriLaPagina();
        String prima = Memoria.leggi();
        List pagina = lista();
        int righe = pagina.size();
        // The last row is the add row. A blank text is refused with an alert and the record stays
        // as before.
        scrivi(righe - 1, "   ", "Salva");
        assertEquals("Messaggio vuoto", ((Alert) Emulatore.attuale()).getTitle());
        assertEquals(prima, Memoria.leggi());

        Emulatore.display().setCurrent(pagina);
        // With righe 2 the loop runs 19 times, always writing the add row, and reaches 20
        // messages. At that point the list no longer shows an add row, so it has 20 rows.
        for (int i = righe; i <= 20; i++) scrivi(i - 1, "Messaggio " + i, "Salva");
        assertEquals(20, lista().size());
        assertEquals(20, Impostazioni.decodifica(Memoria.leggi()).messaggi.length);
    }
}
