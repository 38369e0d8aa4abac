/*
 * Runs the MIDlet inside a headless MicroEmulator and lets tests act on it and read its screen.
 * The first avvia does the one-time setup: the home folder, the copy of System.out into CONSOLE,
 * and the in-process Bluetooth emulator. Every avvia then launches the MIDlet and keeps it and its
 * DisplayAccess in static fields that the other methods use. Each user action ends with
 * sincronizza, so the event thread has handled it before the test looks. Reading the screen means
 * painting the current Tela into a Registratore on the event thread, and polling until the wanted
 * text shows.
 */
package it.lorbevik.nokia;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import com.intel.bluetooth.BlueCoveImpl;
import com.intel.bluetooth.EmulatorTestsHelper;

/**
 * Avvia la MIDlet dentro MicroEmulator (Headless, nella JVM del test) con la radio Bluetooth
 * emulata e i record su disco in una cartella nuova, e la usa come l'utente: comandi del menu,
 * tasti, tocchi. Ogni classe di test ha la sua JVM, quindi la sua cartella.
 */
final class Emulatore {

    /**
     * Holds everything printed since the first avvia. It is locked on itself because MIDlet
     * threads write to it while the test thread reads it.
     */
    private static final ByteArrayOutputStream CONSOLE = new ByteArrayOutputStream();
    /**
     * Set by the first avvia, so folder, output copy and radio are set up once per JVM and reused
     * by later starts.
     */
    private static boolean pronto;
    static ScannerNokia midlet;
    private static DisplayAccess accesso;

    private Emulatore() { }

    /** Avvia la MIDlet; se ce n'e' gia' una in corso, prima la chiude come fa Esci. */
    static synchronized ScannerNokia avvia() throws Exception {
        // The old instance is closed only if it is still the emulator's current MIDlet; after Esci
        // it is already gone and is left alone.
        if (midlet != null && MIDletBridge.getCurrentMIDlet() == midlet) {
            midlet.destroyApp(true);
            midlet.notifyDestroyed();
        }
        if (!pronto) {
            pronto = true;
            // createTempFile reserves a unique name. Deleting that file and making a folder of the
            // same name gives an empty folder, and user.home points the file record store there.
            File casa = File.createTempFile("scanner", "");
            casa.delete();
            casa.mkdirs();
            System.setProperty("user.home", casa.getPath());
            final PrintStream originale = System.out;
            // Each byte still reaches the real console and is also copied into CONSOLE for
            // aspettaConsole. The second argument turns on auto-flush.
            System.setOut(new PrintStream(new OutputStream() {
                public void write(int b) {
                    originale.write(b);
                    synchronized (CONSOLE) { CONSOLE.write(b); }
                }
            }, true));
            // La radio nella JVM del test; ogni thread, la MIDlet come l'altro capo, ha il suo
            // dispositivo.
            EmulatorTestsHelper.startInProcessServer();
            EmulatorTestsHelper.useThreadLocalEmulator();
            // Threads without a stack of their own fall back to the test thread's stack, so
            // threads the MIDlet starts later share its emulated device.
            BlueCoveImpl.setDefaultThreadBluetoothStackID(BlueCoveImpl.getThreadBluetoothStackID());
        }
        Headless.main(new String[] {"--rms", "file", "--appclassloader", "system",
                "--propertiesjad", "ScannerNokia.jad", ScannerNokia.class.getName()});
        // The instance is taken from MIDletBridge after launch. Startup counts as done only once a
        // Schermo is current, which can take up to about 5 s.
        midlet = (ScannerNokia) MIDletBridge.getCurrentMIDlet();
        accesso = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
        aspettaSchermata(Schermo.class);
        return midlet;
    }

    /** Avvia la MIDlet con questo record delle impostazioni gia' in memoria. */
    static ScannerNokia avvia(String registrato) throws Exception {
        // The first start prepares the emulator and the record folder. The record is then written
        // between the two starts, so the restarted MIDlet begins with it.
        avvia();
        Memoria.salva(registrato);
        return avvia();
    }

    static DisplayAccess accesso() {
        return accesso;
    }

    static Display display() {
        return accesso().getDisplay();
    }

    static Displayable attuale() {
        return display().getCurrent();
    }

    static Displayable aspettaSchermata(Class tipo) throws InterruptedException {
        // Polls every 50 ms, up to 100 times or about 5 s, then fails naming what is shown
        // instead.
        for (int i = 0; i < 100 && !tipo.isInstance(attuale()); i++) Thread.sleep(50);
        if (!tipo.isInstance(attuale())) throw new AssertionError("si vede " + attuale() + ", non " + tipo);
        return attuale();
    }

    /** Il comando del menu con questa etichetta, sulla schermata attuale. */
    static void comando(String etichetta) throws Exception {
        Displayable d = attuale();
        Vector tutti = comandi(d);
        for (int i = 0; i < tutti.size(); i++) {
            Command c = (Command) tutti.elementAt(i);
            // Labels must match exactly and the first match wins. The command runs as the emulator
            // would run it, and sincronizza then waits for its effects.
            if (c.getLabel().equals(etichetta)) {
                accesso().commandAction(c, d);
                sincronizza();
                return;
            }
        }
        throw new AssertionError("nessun comando " + etichetta + " su " + d);
    }

    private static Vector comandi(Displayable d) throws Exception {
        // getCommands is not public on Displayable, so it is reached by reflection inside
        // MicroEmulator's Displayable.
        Method comandi = Displayable.class.getDeclaredMethod("getCommands");
        comandi.setAccessible(true);
        return (Vector) comandi.invoke(d);
    }

    /** Le etichette del menu della schermata attuale. */
    static Vector menu() throws Exception {
        Vector tutti = comandi(attuale());
        Vector etichette = new Vector();
        for (int i = 0; i < tutti.size(); i++) etichette.addElement(((Command) tutti.elementAt(i)).getLabel());
        return etichette;
    }

    static void tasto(int codice) throws InterruptedException {
        accesso().keyPressed(codice);
        accesso().keyReleased(codice);
        sincronizza();
    }

    static void tocca(int x, int y) throws InterruptedException {
        accesso().pointerPressed(x, y);
        accesso().pointerReleased(x, y);
        sincronizza();
    }

    /** Tocca una scritta della schermata attuale, appena dentro il suo inizio. */
    static void tocca(String scritta) throws InterruptedException {
        int[] p = disegna().dove(scritta);
        tocca(p[0] + 2, p[1] + 2);
    }

    /** Un dito che scorre: l'emulatore fonde i trascinamenti in coda, quindi uno alla volta. */
    static void trascina(int x, int da, int a) throws InterruptedException {
        accesso().pointerPressed(x, da);
        sincronizza();
        // For da 100 and a 88, the finger passes 94 and then 88, with a sync after each move.
        accesso().pointerDragged(x, (da + a) / 2);
        sincronizza();
        accesso().pointerDragged(x, a);
        sincronizza();
        accesso().pointerReleased(x, a);
        sincronizza();
    }

    /** Aspetta che il thread degli eventi abbia finito quelli gia' in coda. */
    static void sincronizza() throws InterruptedException {
        // The one-element array is both the flag and the lock it shares with the runnable.
        final boolean[] fatto = {false};
        display().callSerially(new Runnable() {
            public void run() {
                synchronized (fatto) { fatto[0] = true; fatto.notifyAll(); }
            }
        });
        synchronized (fatto) {
            // Checking the flag first covers a runnable that already ran. The wait is capped at 5
            // s, after which the method returns even if the flag is still false.
            if (!fatto[0]) fatto.wait(5000);
        }
    }

    /** Disegna la schermata attuale, nel thread degli eventi, e dice cosa c'e' scritto. */
    static Registratore disegna() throws InterruptedException {
        final Registratore r = new Registratore();
        // The cast means disegna works only while a Tela is current, not while a form or alert is
        // shown.
        final Tela tela = (Tela) attuale();
        display().callSerially(new Runnable() {
            // The paint runs on the event thread, which owns the screen state. sincronizza queues
            // its runnable after this one, so the recording is complete when it returns.
            public void run() { tela.paint(r); }
        });
        sincronizza();
        return r;
    }

    /** Aspetta che la schermata attuale mostri la scritta. */
    static Registratore aspettaScritta(String parte) throws InterruptedException {
        Registratore r = disegna();
        // Up to 300 fresh paints at 50 ms apart, roughly 15 s in all.
        for (int i = 0; i < 300 && !r.mostra(parte); i++) {
            Thread.sleep(50);
            r = disegna();
        }
        if (!r.mostra(parte)) throw new AssertionError("manca \"" + parte + "\" in " + r);
        return r;
    }

    static String console() {
        synchronized (CONSOLE) { return CONSOLE.toString(); }
    }

    static void aspettaConsole(String parte) throws InterruptedException {
        // Searches the whole copied output, so text printed by an earlier start in the same JVM
        // also matches.
        for (int i = 0; i < 100 && console().indexOf(parte) < 0; i++) Thread.sleep(50);
        if (console().indexOf(parte) < 0) throw new AssertionError("la console non ha scritto " + parte);
    }
}
