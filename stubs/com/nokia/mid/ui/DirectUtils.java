package com.nokia.mid.ui;

import javax.microedition.lcdui.Font;

/**
 * SOSTITUTO della classe Nokia UI per l'emulatore: l'emulatore ha solo le sue tre dimensioni
 * standard di carattere, quindi un carattere di altezza libera non c'e' e la risposta e' null.
 */
public class DirectUtils {

    /**
     * Always null; Nokia's returns a font of that pixel height.
     */
    public static Font getFont(int face, int style, int height) {
        return null;
    }
}
