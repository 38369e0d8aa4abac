package com.nokia.mid.ui;

/**
 * SOSTITUTO della classe Nokia UI per l'emulatore: il computer non ha una retroilluminazione da
 * comandare, quindi si scrive sulla console ogni volta che il livello chiesto cambia.
 */
public class DeviceControl {

    private static int livello = -1;

    /**
     * Only prints a changed level; Nokia's method sets the backlight.
     */
    public static synchronized void setLights(int num, int level) {
        if (level != livello) {
            livello = level;
            System.out.println("Luce " + num + ": " + level);
        }
    }
}
