/*
 * Steps the text size through the menu and checks the screen message, the limits and the saved
 * value. The third "|" field of the saved value holds the size, which runs from 0 to 4.
 */
package it.lorbevik.nokia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Lavoro 9: la dimensione del testo dal menu. */
public class TestoTest {

    private static final String GRANDE = "Testo pi\u00f9 grande";
    private static final String PICCOLO = "Testo pi\u00f9 piccolo";

    @Test
    public void ilMenuCambiaIlTestoLoDiceSiFermaAiLimitiELoSalva() throws Exception {
        Emulatore.avvia();
        // One step up from the starting size 2 gives 3, "Molto grande", which is saved at once.
        Emulatore.comando(GRANDE);
        Emulatore.aspettaScritta("Testo: Molto grande");
        assertEquals("3|0|3|", Memoria.leggi().substring(0, 6));
        Emulatore.comando(GRANDE);
        Emulatore.comando(GRANDE);
        // Of these two presses, the first reaches 4 and the second is refused at the limit; the
        // font height of "Nessuna notifica" is kept for comparison.
        int massimo = Emulatore.aspettaScritta("Testo gi\u00e0 al massimo").altezza("Nessuna notifica");
        assertEquals("3|0|4|", Memoria.leggi().substring(0, 6));

        // Four steps down go from 4 to 0, "Piccolo"; the fifth press hits the minimum.
        for (int i = 0; i < 4; i++) Emulatore.comando(PICCOLO);
        Emulatore.aspettaScritta("Testo: Piccolo");
        Emulatore.comando(PICCOLO);
        int minimo = Emulatore.aspettaScritta("Testo gi\u00e0 al minimo").altezza("Nessuna notifica");
        assertEquals("3|0|0|", Memoria.leggi().substring(0, 6));
        assertTrue(minimo + " < " + massimo, minimo < massimo);
    }
}
