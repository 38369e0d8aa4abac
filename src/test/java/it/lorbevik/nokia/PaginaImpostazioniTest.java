/*
 * Takes the settings form through four steps: saving a bad number, saving a good one, cancelling,
 * and restarting. After each step it checks the stored record through Memoria. Form items are
 * reached by index: 0 orientation, 1 text size, 2 number, 5 version text.
 */
package it.lorbevik.nokia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

/** Lavoro 10: la pagina delle impostazioni. */
public class PaginaImpostazioniTest {

    private static Form apri() throws Exception {
        Emulatore.comando("Impostazioni");
        return (Form) Emulatore.aspettaSchermata(PaginaImpostazioni.class);
    }

    private static TextField numero(Form pagina) {
        return (TextField) pagina.get(2);
    }

    @Test
    public void salvaControllaIlNumeroAnnullaNonCambiaNullaEDopoIlRiavvioCeTutto() throws Exception {
        Emulatore.avvia();
        Form pagina = apri();
        assertTrue(((StringItem) pagina.get(5)).getText().startsWith("Versione 1.0.0\n"));

        // "12" is too short, so Salva shows an alert and stores nothing; the record stays empty.
        numero(pagina).setString("12");
        Emulatore.comando("Salva");
        assertEquals("Numero non valido", ((Alert) Emulatore.attuale()).getTitle());
        assertEquals("", Memoria.leggi());

        // The alert replaced the form, so the same form, fields still filled, is shown again by
        // hand.
        Emulatore.display().setCurrent(pagina);
        Emulatore.aspettaSchermata(PaginaImpostazioni.class);
        numero(pagina).setString("+39 333-1234567");
        ((ChoiceGroup) pagina.get(1)).setSelectedIndex(4, true);
        Emulatore.comando("Salva");
        Emulatore.aspettaSchermata(Schermo.class);
        // Version 3, orientation 0, size 4, the cleaned number, and then the single default
        // message.
        String salvate = "3|0|4|+393331234567|" + Impostazioni.MESSAGGI_PREDEFINITI[0];
        assertEquals(salvate, Memoria.leggi());

        pagina = apri();
        numero(pagina).setString("");
        ((ChoiceGroup) pagina.get(0)).setSelectedIndex(1, true);
        // Annulla throws away the cleared number and the new orientation, so the record does not
        // change.
        Emulatore.comando("Annulla");
        Emulatore.aspettaSchermata(Schermo.class);
        assertEquals(salvate, Memoria.leggi());

        Emulatore.comando("Esci");
        // After Esci and a new start, the form is filled again from the stored record.
        Emulatore.avvia();
        pagina = apri();
        assertEquals("+393331234567", numero(pagina).getString());
        assertEquals(4, ((ChoiceGroup) pagina.get(1)).getSelectedIndex());
        assertEquals(0, ((ChoiceGroup) pagina.get(0)).getSelectedIndex());
    }
}
