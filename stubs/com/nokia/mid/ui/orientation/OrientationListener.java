package com.nokia.mid.ui.orientation;

/** SOSTITUTO dell'interfaccia Nokia UI per l'emulatore (vedi Orientation). */
public interface OrientationListener {

    void displayOrientationChanged(int newDisplayOrientation);
}
