/*
 * Drives a connected session end to end. collegato starts the MIDlet, connects a Pari as the A53
 * side, and waits for the greeting line and the on-screen status. Each test then writes protocol
 * lines from that side and checks both the lines sent back and what the next painted screen shows.
 * Colours are compared as the integers the recording reports for a piece of text. Every test
 * starts the MIDlet afresh through Emulatore.avvia, which first closes a running instance, so the
 * tests don't depend on their order.
 */
package it.lorbevik.nokia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** Lavori 2-8: il collegamento con l'A53, come lo avvia ScannerNokia, e cio' che ne segue. */
public class CollegamentoTest {

    /**
     * Expected text colours for event levels and status tokens, compared against
     * Registratore.colore.
     */
    private static final int NERO = 0x111111;
    private static final int VERDE = 0x1E7A46;
    private static final int ROSSO = 0xB42318;
    private static final int ARANCIO = 0xB26A00;
    private static final int BLU = 0x2457A6;
    private static final int GRIGIO = 0x666666;

    /** Avvia la MIDlet e collega l'altro capo, che riceve il saluto. */
    private static Pari collegato() throws Exception {
        Emulatore.avvia();
        Pari a53 = Pari.collega();
        // The MIDlet greets first on every new connection, before the A53 sends anything.
        a53.aspetta("CIAO|1");
        Emulatore.aspettaScritta("Collegato");
        return a53;
    }

    @Test
    public void salutaMostraIlNomeERispondeConLeInformazioni() throws Exception {
        Pari a53 = collegato();
        a53.scrivi("CIAO|1|Galaxy A53");
        Emulatore.aspettaScritta("Collegato: Galaxy A53");
        // Only the prefix is pinned down: the info line goes on after the font field with parts
        // this test does not check.
        assertTrue(a53.cominciaCon("INFO|").startsWith("INFO|1.0.0|orient=1|font=0|"));
    }

    @Test
    public void rispondeAlPingEQuandoLAltroSeNeVaRiaspettaIlProssimo() throws Exception {
        Pari a53 = collegato();
        a53.scrivi("PING");
        a53.aspetta("PONG");
        a53.chiudi();
        Emulatore.aspettaScritta("In attesa del telefono");
        // A fresh Pari getting a new greeting proves the service is offered again after the other
        // side left.
        Pari.collega().aspetta("CIAO|1");
    }

    @Test
    public void dopoPiuDiSessantaSecondiDiSilenzioLasciaIlTelefonoERiaspetta() throws Exception {
        Pari a53 = collegato();
        // L'ultima riga si porta 61 s indietro, invece di aspettarli: il resto lo fa il timer.
        Field ultima = Collegamento.class.getDeclaredField("ultimaRicezione");
        ultima.setAccessible(true);
        // The value is set on the live Collegamento held by the running MIDlet. 61000 ms is one
        // second past the limit in the test name, so the link counts as silent at the next check
        // without a real wait.
        ultima.setLong(Emulatore.midlet.collegamento, System.currentTimeMillis() - 61000L);
        Emulatore.aspettaScritta("In attesa del telefono");
        // chiusoEntro turns true only when the Pari reader hits end of stream or an IOException,
        // so this proves the Nokia side really dropped the link.
        assertTrue(a53.chiusoEntro(5000));
        Pari.collega().aspetta("CIAO|1");
    }

    @Test
    public void gliEventiVannoInCimaColColoreDelLivello() throws Exception {
        Pari a53 = collegato();
        a53.scrivi("EV|1|errore|10:31|Carta inceppata");
        a53.scrivi("EV|2|ok|10:32|Foglio salvato");
        a53.scrivi("EV|3|avviso|10:33|Batteria bassa");
        a53.scrivi("EV|4|info|10:34:59|Pronto");
        // Waiting for the last event means all four have been handled. The info event's seconds
        // are cut: 10:34:59 shows as 10:34.
        Registratore r = Emulatore.aspettaScritta("10:34 Pronto");
        assertEquals(ROSSO, r.colore("Carta inceppata"));
        assertEquals(VERDE, r.colore("Foglio salvato"));
        assertEquals(ARANCIO, r.colore("Batteria bassa"));
        assertEquals(NERO, r.colore("Pronto"));
        // Index 1 of dove is the y coordinate. A smaller y for the newest event means later events
        // are drawn above older ones.
        assertTrue(r.dove("Pronto")[1] < r.dove("Batteria bassa")[1]);
    }

    @Test
    public void ilMessaggioSiApreUnaVoltaSolaESiRiceveSempre() throws Exception {
        Pari a53 = collegato();
        a53.scrivi("MSG|7|10:33|Ciao");
        a53.scrivi("MSG|7|10:33|Ciao");
        // Both copies of MSG 7 are acknowledged, but the screen holds a single entry, shown as a
        // closed heading until it is tapped.
        assertEquals(2, a53.aspetta("RICEVUTO|7", 2));
        Registratore r = Emulatore.aspettaScritta("Messaggio delle 10:33");
        assertEquals(NERO, r.colore("Ciao"));
        assertFalse(r.mostra("Messaggio: Ciao"));

        // Tapping opens the message in place: the heading disappears and the body shows in blue
        // with its time.
        Emulatore.tocca("Messaggio delle 10:33");
        r = Emulatore.aspettaScritta("10:33 Messaggio: Ciao");
        assertFalse(r.mostra("Messaggio delle"));
        assertEquals(BLU, r.colore("Messaggio: Ciao"));

        // A third copy of the already opened id 7 is still acknowledged but not shown again, while
        // the new id 8 brings its own heading. Pressing star then leaves no message heading at
        // all.
        a53.scrivi("MSG|7|10:33|Ciao");
        a53.scrivi("MSG|8|10:35|Secondo");
        a53.aspetta("RICEVUTO|8");
        assertEquals(3, a53.aspetta("RICEVUTO|7", 3));
        r = Emulatore.aspettaScritta("Messaggio delle 10:35");
        assertFalse(r.mostra("Messaggio delle 10:33"));
        Emulatore.tasto(Canvas.KEY_STAR);
        assertFalse(Emulatore.disegna().mostra("Messaggio delle"));
    }

    @Test
    public void loStatoDiventaGettoniColorati() throws Exception {
        Pari a53 = collegato();
        // Fields are positional, and the next two lines each change only a few of them, so every
        // assertion ties a token to a field. For example, 0 errors shows no ERRORI token, while 3
        // errors shows ERRORI 3 in red.
        a53.scrivi("ST|1|85|2|0|14|C|1|1");
        Registratore r = Emulatore.aspettaScritta("CONTINUA");
        assertEquals(VERDE, r.colore("CONTINUA"));
        assertEquals(ARANCIO, r.colore("Coda 2"));
        assertEquals(GRIGIO, r.colore("Bat 85%"));
        assertTrue(r.mostra("Pag 14"));
        assertFalse(r.mostra("ERRORI"));

        // Receiver 0, 3 errors, an empty letter field and a last field of 0. The screen shows the
        // red receiver warning, the error count and App chiusa, and CONTINUA goes away with the
        // empty field.
        a53.scrivi("ST|0|40|0|3|2||0|0");
        r = Emulatore.aspettaScritta("Ricevitore NO");
        assertEquals(ROSSO, r.colore("Ricevitore NO"));
        assertEquals(ROSSO, r.colore("ERRORI 3"));
        assertEquals(ARANCIO, r.colore("App chiusa"));
        assertFalse(r.mostra("Nessun foglio"));
        assertFalse(r.mostra("CONTINUA"));

        // Turning the receiver flag back to 1 and the last field to 1 swaps App chiusa for Nessun
        // foglio and makes the receiver token grey.
        a53.scrivi("ST|1|40|0|0|2||0|1");
        r = Emulatore.aspettaScritta("Nessun foglio");
        assertFalse(r.mostra("App chiusa"));
        assertEquals(GRIGIO, r.colore("Ricevitore ok"));
    }

    @Test
    public void tastiTocchiEMenuMandanoIComandi() throws Exception {
        Pari a53 = collegato();
        String[] tasti = {"SCATTA", "AVVIA", "FERMA"};
        // Keys 5, 2 and 8 match the three on-screen labels in the same order. Each command is sent
        // once for the tap and once for the key, hence two copies.
        int[] numeri = {Canvas.KEY_NUM5, Canvas.KEY_NUM2, Canvas.KEY_NUM8};
        for (int i = 0; i < tasti.length; i++) {
            Emulatore.tocca(tasti[i]);
            a53.aspetta("CMD|" + tasti[i]);
            Emulatore.tasto(numeri[i]);
            assertEquals(2, a53.aspetta("CMD|" + tasti[i], 2));
        }
        Emulatore.comando("Apri scanner");
        a53.aspetta("CMD|APRI");
        Emulatore.comando("Annulla ultima pagina");
        a53.aspetta("CMD|ANNULLA");
        // The warning appears only when a command is tried without a link, so its absence shows
        // the commands went out.
        assertFalse(Emulatore.disegna().mostra("Telefono non collegato"));
    }

    @Test
    public void senzaCollegamentoIComandiAvvisano() throws Exception {
        Emulatore.avvia();
        Emulatore.tasto(Canvas.KEY_NUM5);
        Registratore r = Emulatore.aspettaScritta("Telefono non collegato");
        assertEquals(ARANCIO, r.colore("Telefono non collegato"));
        Emulatore.comando("Apri scanner");
        // From the menu the warning is longer: it adds advice about the scanner on the A53 being
        // closed.
        Emulatore.aspettaScritta("Telefono non collegato: se lo scanner sull'A53 \u00e8 chiuso del tutto");
    }

    @Test
    public void trascinareScorreLeNotifiche() throws Exception {
        Pari a53 = collegato();
        // Fifteen events, timed 10:11 to 10:25, are enough to make the list scroll.
        for (int i = 1; i <= 15; i++) a53.scrivi("EV|" + i + "|ok|10:" + (10 + i) + "|Evento " + i);
        int[] prima = Emulatore.aspettaScritta("Evento 15").dove("Evento 14");
        // The finger starts 2 px below the top of Evento 14 and moves 12 px up, so the row must
        // rise by exactly 12 px.
        Emulatore.trascina(prima[0] + 10, prima[1] + 2, prima[1] - 10);
        assertEquals(prima[1] - 12, Emulatore.disegna().dove("Evento 14")[1]);
    }
}
