package it.lorbevik.nokia;

import com.nokia.mid.ui.DeviceControl;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Tiene accesa la retroilluminazione del telefono.
 */
public final class Luci {

    private static Timer timer;

    private Luci() {}

    /** Accende subito e, se il timer e' attivo, di nuovo dopo 500 ms e dopo 2 s. */
    public static void accendi() {
        imposta();
        // Read once into a local, because ferma() may clear the field meanwhile. Scheduling on a
        // cancelled timer throws IllegalStateException, which is ignored.
        Timer t = timer;
        if (t == null) return;
        try {
            t.schedule(new Accendi(), 500);
            t.schedule(new Accendi(), 2000);
        } catch (IllegalStateException ignored) {
        }
    }

    /** Riaccende la luce ogni 3 secondi. */
    public static synchronized void avvia() {
        if (timer != null) return;
        timer = new Timer();
        // First run at once, then every 3 seconds until ferma().
        timer.schedule(new Accendi(), 0, 3000);
    }

    /** Ferma il timer e spegne la luce. */
    public static synchronized void ferma() {
        if (timer != null) timer.cancel();
        timer = null;
        try {
            DeviceControl.setLights(0, 0);
        } catch (Throwable ignored) {
        }
    }

    private static void imposta() {
        try {
            DeviceControl.setLights(0, 100);
        } catch (Throwable ignored) {
        }
    }

    private static final class Accendi extends TimerTask {
        public void run() {
            imposta();
        }
    }
}
