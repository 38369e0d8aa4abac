/*
 * Drives the MIDlet in the emulator through sending an SMS. The number comes from the settings
 * page, and the stub SMS connection prints each sent message to the console, which the tests wait
 * for. The first test starts from an empty stored string; the second starts from one that already
 * holds the number.
 */
package it.lorbevik.nokia;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

/** Lavoro 12: gli SMS. */
public class SmsTest {

    private static final String NUMERO = "+393331234567";

    @Test
    public void senzaNumeroUnAvvisoConIlNumeroUnToccoMandaIlMessaggioPronto() throws Exception {
        // With an empty stored string no number is set, so pressing 0 shows the reminder to write
        // the number first.
        Emulatore.avvia("");
        Emulatore.tasto(Canvas.KEY_NUM0);
        Emulatore.aspettaScritta("Prima scrivi il numero nelle Impostazioni");

        Emulatore.comando("Impostazioni");
        Form pagina = (Form) Emulatore.aspettaSchermata(PaginaImpostazioni.class);
        ((TextField) pagina.get(2)).setString(NUMERO);
        Emulatore.comando("Salva");
        Emulatore.aspettaSchermata(Schermo.class);

        Emulatore.comando("Invia SMS");
        Emulatore.aspettaSchermata(SceltaSms.class);
        // Touching the entry labelled "Scollegato" sends the first predefined message, as the
        // console line expected next shows.
        Emulatore.tocca("Scollegato");
        Emulatore.aspettaConsole("SMS al " + NUMERO + ": " + Impostazioni.MESSAGGI_PREDEFINITI[0]);
        Emulatore.aspettaSchermata(Schermo.class);
        Emulatore.aspettaScritta("SMS inviato al " + NUMERO);
    }

    @Test
    public void aManoUnTestoVuotoSiRifiutaAnnullaTornaAllaSceltaInviaLoManda() throws Exception {
        // The stored string holds fields separated by "|", with the number in the fourth.
        Emulatore.avvia("3|0|2|" + NUMERO + "|Pronto");
        Emulatore.tocca("SMS");
        Emulatore.aspettaSchermata(SceltaSms.class);
        Emulatore.tocca(SceltaSms.A_MANO);
        TextBox testo = (TextBox) Emulatore.aspettaSchermata(TextBox.class);
        // Text made only of spaces counts as empty, so sending is refused with an alert titled
        // "SMS vuoto".
        testo.setString("  ");
        Emulatore.comando("Invia");
        assertEquals("SMS vuoto", ((Alert) Emulatore.attuale()).getTitle());

        // Puts the text box back directly instead of going through the alert.
        Emulatore.display().setCurrent(testo);
        Emulatore.aspettaSchermata(TextBox.class);
        // Cancel returns to the choice list, not to the main screen.
        Emulatore.comando("Annulla");
        Emulatore.aspettaSchermata(SceltaSms.class);
        Emulatore.tocca(SceltaSms.A_MANO);
        ((TextBox) Emulatore.aspettaSchermata(TextBox.class)).setString("Scritto a mano");
        Emulatore.comando("Invia");
        Emulatore.aspettaConsole("SMS al " + NUMERO + ": Scritto a mano");
        Emulatore.aspettaScritta("SMS inviato al " + NUMERO);
    }
}
