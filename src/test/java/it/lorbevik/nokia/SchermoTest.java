/*
 * Checks Schermo.spezza, which breaks text into lines no wider than a pixel width in a given font,
 * and Schermo.taglia, which shortens one line to a width with a trailing "...". The font is read
 * once before all tests from the emulator's device, so the emulator must be started first.
 */
package it.lorbevik.nokia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Font;

import org.junit.BeforeClass;
import org.junit.Test;

/** Le regole che spezzano e tagliano il testo nella larghezza dello schermo. */
public class SchermoTest {

    private static Font carattere;

    @BeforeClass
    public static void caratteri() throws Exception {
        Emulatore.avvia(); // i caratteri vengono dal dispositivo dell'emulatore
        carattere = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    }

    @Test
    public void spezzaVaACapoSugliACapoEPoiAParoleDentroLaLarghezza() {
        // Each newline starts a line, so two in a row leave an empty line between "a" and "b".
        Vector righe = Schermo.spezza("a\n\nb", carattere, 100);
        assertEquals(3, righe.size());
        assertEquals("", righe.elementAt(1));

        String testo = "Carta inceppata nel vassoio due: aprire lo sportello e togliere il foglio";
        // The width is exactly that of the first three words, so the first line must stop after
        // "nel".
        int larghezza = carattere.stringWidth("Carta inceppata nel");
        righe = Schermo.spezza(testo, carattere, larghezza);
        StringBuffer diNuovo = new StringBuffer();
        for (int i = 0; i < righe.size(); i++) {
            String riga = (String) righe.elementAt(i);
            assertTrue(riga, carattere.stringWidth(riga) <= larghezza);
            diNuovo.append(i > 0 ? " " : "").append(riga);
        }
        assertEquals("Carta inceppata nel", righe.elementAt(0));
        // Rejoining with single spaces must rebuild the text, so no word is lost or repeated at a
        // break.
        assertEquals(testo, diNuovo.toString());
    }

    @Test
    public void unaParolaPiuLargaSiTagliaESenzaSpazioNonSiBlocca() {
        // A word wider than the limit is cut to what fits, here "Super".
        Vector righe = Schermo.spezza("Supercalifragilistichespiralidoso", carattere, carattere.stringWidth("Super"));
        assertEquals("Super", righe.elementAt(0));
        // At width 0 nothing fits, yet the first line must still hold one character, so breaking
        // always moves forward.
        assertEquals(1, ((String) Schermo.spezza("WW", carattere, 0).elementAt(0)).length());
    }

    @Test
    public void tagliaLasciaCioCheStaEAccorciaConIPuntini() {
        assertEquals("Collegato", Schermo.taglia("Collegato", carattere, 500));
        // The width fits "Collegato: Gal..." exactly, so taglia must keep as many characters as
        // fit beside the dots.
        int larghezza = carattere.stringWidth("Collegato: Gal...");
        String tagliato = Schermo.taglia("Collegato: Galaxy A53", carattere, larghezza);
        assertEquals("Collegato: Gal...", tagliato);
        // When not even one character fits beside the dots, only "..." remains.
        assertEquals("...", Schermo.taglia("Collegato", carattere, 1));
    }
}
