/*
 * Keeps at most one platform orientation listener registered, added by attiva and removed by
 * disattiva under the class lock; each reported display rotation is passed to Orientamento.segui.
 */
package it.lorbevik.nokia;

import com.nokia.mid.ui.orientation.Orientation;
import com.nokia.mid.ui.orientation.OrientationListener;

/** Su richiesta di AUTOMATICO ascolta l'orientamento del telefono. */
final class AscoltoOrientamento implements OrientationListener {

    private static AscoltoOrientamento attivo;

    private AscoltoOrientamento() {}

    static synchronized void attiva() {
        // Repeated calls leave the single registered listener in place.
        if (attivo != null) return;
        attivo = new AscoltoOrientamento();
        Orientation.addOrientationListener(attivo);
    }

    static synchronized void disattiva() {
        if (attivo == null) return;
        Orientation.removeOrientationListener(attivo);
        attivo = null;
    }

    public void displayOrientationChanged(int orientamento) {
        Orientamento.segui(orientamento);
    }
}
