/*
 * Checks how Rotazione.contenutoDaSchermo maps a screen touch into the turned content of a 240 by
 * 320 screen, for each angle.
 */
package it.lorbevik.nokia;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

/** La regola che riporta un tocco dello schermo nel contenuto girato. */
public class RotazioneTest {

    @Test
    public void novantaEDuecentosettantaGiranoGliAltriAngoliNo() {
        // At 90, content x is the touch y and content y is 239 minus touch x, so (9, 300) gives
        // (300, 230); 270 mirrors this with 319 minus touch y.
        assertArrayEquals(new int[] {0, 239}, Rotazione.contenutoDaSchermo(90, 0, 0, 240, 320));
        assertArrayEquals(new int[] {300, 230}, Rotazione.contenutoDaSchermo(90, 9, 300, 240, 320));
        assertArrayEquals(new int[] {319, 0}, Rotazione.contenutoDaSchermo(270, 0, 0, 240, 320));
        assertArrayEquals(new int[] {19, 9}, Rotazione.contenutoDaSchermo(270, 9, 300, 240, 320));
        // At 180 the point comes back unchanged.
        assertArrayEquals(new int[] {9, 300}, Rotazione.contenutoDaSchermo(180, 9, 300, 240, 320));
    }
}
