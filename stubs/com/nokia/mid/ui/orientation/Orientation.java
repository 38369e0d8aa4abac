package com.nokia.mid.ui.orientation;

/**
 * SOSTITUTO della classe Nokia Orientation per l'emulatore: lo schermo dell'emulatore resta
 * sempre dritto. Il verticale (1) si accetta, ogni altro orientamento si rifiuta con
 * un'eccezione; lo schermo non gira mai, quindi nessun ascoltatore viene mai chiamato.
 */
public class Orientation {

    private static final int VERTICALE = 1;

    public static int getAppOrientation() {
        return VERTICALE;
    }

    /**
     * Fixed value; Nokia's reports the actual display orientation.
     */
    public static int getDisplayOrientation() {
        return VERTICALE;
    }

    public static void setAppOrientation(int orientation) {
        if (orientation != VERTICALE) {
            throw new IllegalArgumentException("lo schermo dell'emulatore non gira: " + orientation);
        }
    }

    /**
     * Does nothing, whereas Nokia's method registers the listener for orientation changes.
     */
    public static void addOrientationListener(OrientationListener listener) {
    }

    public static void removeOrientationListener(OrientationListener listener) {
    }
}
