/*
 * Checks that the app rotates its own drawing when the emulated phone stays portrait. scegli picks
 * an orientation in the settings form and saves it. The rotation reported by the recording is then
 * compared with Sprite transforms.
 */
package it.lorbevik.nokia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.game.Sprite;

import org.junit.Test;

/** Lavoro 13: l'orientamento, dal telefono o disegnato girato dall'app. */
public class OrientamentoTest {

    private static void scegli(int voce) throws Exception {
        Emulatore.comando("Impostazioni");
        Form pagina = (Form) Emulatore.aspettaSchermata(PaginaImpostazioni.class);
        ((ChoiceGroup) pagina.get(0)).setSelectedIndex(voce, true);
        Emulatore.comando("Salva");
        Emulatore.aspettaSchermata(Schermo.class);
    }

    @Test
    public void orizzontaleRifiutatoDalTelefonoSiDisegnaGiratoEITocchiSiRiportano() throws Exception {
        // An empty record gives the default settings. SCATTA's place and the screen width are
        // measured in portrait, to map a tap after turning.
        Emulatore.avvia("");
        int[] scatta = Emulatore.disegna().dove("SCATTA");
        int lato = Emulatore.attuale().getWidth();

        scegli(1); // Orizzontale: il telefono (l'emulatore) non gira, lo fa l'app
        Registratore girato = Emulatore.disegna();
        assertEquals(Sprite.TRANS_ROT90, girato.trasformazione);
        assertFalse(girato.mostra("SCATTA"));
        // Il punto (x, y) del contenuto, girato di 90 gradi, sta sullo schermo a (lato-1-y, x).
        Emulatore.tocca(lato - 1 - (scatta[1] + 4), scatta[0]);

        scegli(2); // Automatico: il telefono accetta il verticale, l'app non gira nulla
        Registratore dritto = Emulatore.aspettaScritta("Telefono non collegato");
        // -1 is what the recording reports when no transform was used.
        assertEquals(-1, dritto.trasformazione);
    }

    @Test
    public void ilCapovoltoSalvatoSiDisegnaGiratoDi270() throws Exception {
        // Version 3, orientation 3 (upside-down landscape), text size 2 and no number.
        Emulatore.avvia("3|3|2|");
        assertEquals(Sprite.TRANS_ROT270, Emulatore.disegna().trasformazione);
    }
}
