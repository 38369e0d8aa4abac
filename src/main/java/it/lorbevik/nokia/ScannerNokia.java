/*
 * Entry point of the app: on the first start it loads the settings, builds the screen with its
 * commands, starts the link in its own thread and schedules a check that closes the link after a
 * long silence. Commands from the screen open the settings page, the SMS choice page or a text box
 * for writing an SMS by hand. The scelta and aMano fields track which of these dialogs is open.
 * Settings changes are saved through Memoria and applied again to the screen. Lines from the link
 * go to the screen, and each CIAO line is answered with an INFO line describing the phone and the
 * app.
 */
package it.lorbevik.nokia;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.midlet.MIDlet;

/**
 * MIDlet principale: mostra lo schermo, tiene il collegamento, manda i comandi al telefono
 * e invia gli SMS.
 */
public class ScannerNokia extends MIDlet
        implements Collegamento.Ascoltatore, PaginaImpostazioni.Esito, SceltaSms.Scelta, Sms.Esito,
        CommandListener {

    private Display display;
    private Schermo schermo;
    Collegamento collegamento;
    private Timer timer;
    private Impostazioni impostazioni;
    /** 0/90/270 se l'app ruota il disegno; 0 col telefono che lo fa da solo. */
    private int rotazioneApp;

    private final Command esci = new Command("Esci", Command.EXIT, 1);
    private final Command apri = new Command("Apri scanner", "Apri scanner sull'A53", Command.SCREEN, 0);
    private final Command regola = new Command("Impostazioni", Command.SCREEN, 1);
    private final Command sms = new Command("Invia SMS", Command.SCREEN, 2);
    private final Command piuGrande = new Command("Testo pi\u00f9 grande", Command.SCREEN, 3);
    private final Command piuPiccolo = new Command("Testo pi\u00f9 piccolo", Command.SCREEN, 4);
    private final Command annullaUltima = new Command("Annulla ultima pagina", Command.SCREEN, 5);

    // Stato del dialogo messaggi — null quando si vede lo scanner.
    private SceltaSms scelta;
    private TextBox aMano;
    private final Command indietro = new Command("Indietro", Command.BACK, 1);
    private final Command inviaAMano = new Command("Invia", Command.OK, 1);
    private final Command annullaAMano = new Command("Annulla", Command.BACK, 1);

    protected void startApp() {
        // startApp runs again when the app resumes; a screen that already exists means setup is
        // done, so it is only shown again.
        if (schermo != null) {
            display.setCurrent(schermo);
            return;
        }

        display = Display.getDisplay(this);
        timer = new Timer();
        impostazioni = Impostazioni.decodifica(Memoria.leggi());

        schermo = new Schermo(display, timer);
        schermo.addCommand(apri);
        schermo.addCommand(regola);
        schermo.addCommand(sms);
        schermo.addCommand(piuGrande);
        schermo.addCommand(piuPiccolo);
        schermo.addCommand(annullaUltima);
        schermo.addCommand(esci);
        schermo.setCommandListener(this);
        schermo.setAzioneSms(new Runnable() { public void run() { apriSms(); } });

        collegamento = new Collegamento(this);
        schermo.setCollegamento(collegamento);

        display.setCurrent(schermo);
        // Must come after the screen exists, because it passes the text size and rotation to it.
        applica();  // rotazione e dimensione del testo

        // Il collegamento gira in un thread suo, così non blocca i comandi.
        new Thread(collegamento).start();
        Luci.avvia();

        // Chiude il collegamento dopo più di 60 secondi di silenzio.
        timer.schedule(new TimerTask() {
            public void run() {
                // The check starts after 1 s and repeats every 10 s, so the link closes between
                // about 60 and 70 s after the last traffic.
                if (collegamento.isCollegato() && collegamento.silenzio() > 60000L) {
                    collegamento.chiudi();
                }
            }
        }, 1000L, 10000L);
    }

    protected void pauseApp() { }

    protected void destroyApp(boolean incondizionato) {
        // The fields are null if startApp never ran.
        if (timer != null) timer.cancel();
        Luci.ferma();
        if (collegamento != null) collegamento.ferma();
    }

    /**
     * Orientamento: se il telefono sa girare lo schermo lo fa lui; altrimenti lo gira l'app,
     * di 90 gradi per l'orientamento 1 e di 270 per il 3.
     */
    private void applica() {
        int preferito = impostazioni.orientamento;
        int ruota = 0;
        // The app rotates the drawing only when the phone cannot: for ORIZZONTALE, a false result
        // gives 90.
        if (!Orientamento.applica(preferito)) {
            if (preferito == Impostazioni.ORIZZONTALE) ruota = 90;
            else if (preferito == Impostazioni.ORIZZONTALE_CAPOVOLTO) ruota = 270;
            // Gli altri restano a 0.
        }
        // Kept so that the SMS choice page can be drawn with the same rotation as the screen.
        rotazioneApp = ruota;
        schermo.imposta(impostazioni.testo, ruota);
    }

    public void commandAction(Command c, Displayable d) {
        if (c == esci) {
            // notifyDestroyed does not call destroyApp, so the timer, the lights and the link are
            // stopped here first.
            destroyApp(true);
            notifyDestroyed();
        } else if (c == regola) {
            display.setCurrent(new PaginaImpostazioni(display, impostazioni,
                    Orientamento.disponibile(), informazioni(), this));
        } else if (c == sms) {
            apriSms();
        } else if (c == annullaUltima) {
            schermo.comandoAlTelefono("ANNULLA");
        } else if (c == apri) {
            schermo.comandoAlTelefono("APRI");
        } else if (c == indietro) {
            scelta = null;
            display.setCurrent(schermo);
        } else if (c == inviaAMano) {
            // An empty text shows a warning and goes back to the same text box, keeping what was
            // typed.
            String testo = Impostazioni.pulisciMessaggio(aMano.getString());
            if (testo.length() == 0) {
                Alert vuoto = new Alert("SMS vuoto", "Scrivi il testo, oppure tocca Annulla.",
                        null, AlertType.WARNING);
                vuoto.setTimeout(Alert.FOREVER);
                display.setCurrent(vuoto, aMano);
                return;
            }
            aMano = null;
            scelta = null;
            // The scanner is shown before sending, so the short notices from inviaSms appear on
            // it.
            display.setCurrent(schermo);
            inviaSms(testo);
        } else if (c == annullaAMano) {
            aMano = null;
            // When the text box was opened from the choice page, that page is reopened; otherwise
            // the scanner is shown.
            if (scelta != null) {
                scelta.riapri();
                display.setCurrent(scelta);
            } else {
                display.setCurrent(schermo);
            }
        } else if (c == piuGrande || c == piuPiccolo) {
            int nuovo = Impostazioni.limitaTesto(
                    impostazioni.testo + (c == piuGrande ? 1 : -1));
            // limitaTesto clamps the size, so an unchanged value means the limit was reached: at
            // the largest size, +1 comes back equal and only the notice is shown.
            if (nuovo == impostazioni.testo) {
                schermo.avvisoBreve(c == piuGrande ? "Testo gi\u00e0 al massimo" : "Testo gi\u00e0 al minimo");
                return;
            }
            impostazioni.testo = nuovo;
            Memoria.salva(impostazioni.codifica());
            applica();
            // NOMI_TESTO is indexed by the text size value.
            schermo.avvisoBreve("Testo: " + Impostazioni.NOMI_TESTO[nuovo]);
        }
    }

    private void apriSms() {
        // Without a number there is nowhere to send, so the choice page does not open.
        if (impostazioni.numero.length() == 0) {
            schermo.avvisoBreve("Prima scrivi il numero nelle Impostazioni");
            return;
        }
        scelta = new SceltaSms(impostazioni.numero, impostazioni.messaggi, impostazioni.testo,
                rotazioneApp, this);
        scelta.addCommand(indietro);
        scelta.setCommandListener(this);
        display.setCurrent(scelta);
    }

    // SceltaSms.Scelta
    public void messaggioScelto(String testo) {
        scelta = null;
        display.setCurrent(schermo);
        inviaSms(testo);
    }

    public void scriviAMano() {
        aMano = new TextBox("SMS al " + impostazioni.numero, "", Impostazioni.LUNGHEZZA_SMS, 0);
        aMano.addCommand(inviaAMano);
        aMano.addCommand(annullaAMano);
        aMano.setCommandListener(this);
        display.setCurrent(aMano);
    }

    private void inviaSms(String testo) {
        String numero = impostazioni.numero;
        if (numero.length() == 0) {
            schermo.avvisoBreve("Prima scrivi il numero nelle Impostazioni");
            return;
        }
        boolean partito;
        try {
            // invia returning false means a send is already running; a thrown error, including a
            // missing messaging API class, is reported as an unsent SMS.
            partito = Sms.invia(numero, testo, this);
        } catch (Throwable mancaWma) {
            // Se l'invio non è possibile lo si dice, e il resto dell'app resta in piedi.
            smsNonInviato(numero, testo, smsPossibile() ? Protocollo.breve(mancaWma)
                    : "questo telefono non lo permette alle app");
            return;
        }
        schermo.avvisoBreve(partito ? "Invio SMS al " + numero + "..."
                : "SMS gi\u00e0 in invio: attendi");
    }

    /** Il testo su una riga, tra virgolette, accorciato se supera i 40 caratteri. */
    private static String citato(String testo) {
        String riga = testo.replace('\n', ' ');
        // Example: a 50-character text becomes its first 37 characters, trimmed, plus "...", so at
        // most 40 characters inside the quotes.
        return "\"" + (riga.length() > 40 ? riga.substring(0, 37).trim() + "..." : riga) + "\"";
    }

    private static boolean smsPossibile() {
        // Catching Throwable also covers phones where the Sms class cannot be loaded at all.
        try { return Sms.disponibile(); } catch (Throwable mancaWma) { return false; }
    }

    // Sms.Esito
    public void smsInviato(String numero, String testo) {
        schermo.evento("ok", "SMS inviato al " + numero + ": " + citato(testo));
        schermo.avvisoBreve("SMS inviato");
    }

    public void smsNonInviato(String numero, String testo, String motivo) {
        schermo.evento("errore",
                "SMS NON inviato al " + numero + " (" + citato(testo) + "): " + motivo);
        schermo.avvisoBreve("SMS NON inviato");
    }

    // PaginaImpostazioni.Esito: le impostazioni scelte si salvano subito.
    public void impostazioniScelte(Impostazioni scelte) {
        // The settings are applied even when saving fails; only a short notice says so.
        impostazioni = scelte.copia();
        boolean salvato = Memoria.salva(impostazioni.codifica());
        display.setCurrent(schermo);
        applica();
        if (!salvato) {
            schermo.avvisoBreve("Impostazioni applicate ma non salvate");
        }
    }

    public void impostazioniAnnullate() {
        display.setCurrent(schermo);
    }

    // Salva la nuova lista di messaggi; true se è stata scritta.
    public boolean messaggiCambiati(String[] nuovi) {
        // The caller's array is copied before being stored in the settings and written to memory.
        impostazioni.messaggi = Impostazioni.copia(nuovi);
        return Memoria.salva(impostazioni.codifica());
    }

    /** Testo di informazioni sul telefono e sull'app, per la pagina delle impostazioni. */
    private String informazioni() {
        StringBuffer testo = new StringBuffer();
        testo.append("Versione ").append(versione()).append('\n');
        testo.append("Schermo ").append(schermo.getWidth()).append(" x ")
                .append(schermo.getHeight()).append('\n');
        if (Orientamento.disponibile()) {
            testo.append("Lo schermo lo gira il telefono\n");
        } else {
            testo.append("Lo schermo lo gira l'app");
            String dettaglio = Orientamento.dettaglio();
            if (dettaglio.length() > 0) testo.append(" (").append(dettaglio).append(')');
            testo.append('\n');
        }
        testo.append(Caratteri.liberi()
                ? "Testo di qualsiasi dimensione"
                : "Testo: solo le 3 dimensioni del telefono");
        testo.append(" (").append(Caratteri.altezza(impostazioni.testo))
                .append(" px, base ").append(Caratteri.base()).append(")\n");
        testo.append(smsPossibile() ? "Invio SMS: possibile"
                : "Invio SMS: questo telefono non lo permette alle app");
        return testo.toString();
    }

    private String versione() {
        // Null when the app descriptor does not define this property.
        String v = getAppProperty("MIDlet-Version");
        return v == null ? "?" : v;
    }

    private String rigaInformazioni() {
        // Diagnostica: versione, orientamento, caratteri, schermo, UI Nokia e SMS.
        String ui = System.getProperty("com.nokia.mid.ui.version");
        // Fields are separated by | as the protocol requires; orient is 1 when the phone rotates,
        // otherwise 0: followed by the detail text, and ui is - when the property is missing.
        return "INFO|" + versione()
                + "|orient=" + (Orientamento.disponibile() ? "1"
                        : "0:" + Orientamento.dettaglio())
                + "|font=" + (Caratteri.liberi() ? "1" : "0")
                + "|" + schermo.getWidth() + "x" + schermo.getHeight()
                + "|ui=" + (ui == null ? "-" : ui)
                + "|sms=" + (smsPossibile() ? "1" : "0");
    }

    // Ascoltatore
    // --------------------------------------------------------------------------------------------

    public void collegato(boolean ok) {
        schermo.collegato(ok);
    }

    public void riga(String linea) {
        schermo.riga(linea);
        // Only the type field is compared, so a CIAO with extra fields is still answered.
        if ("CIAO".equals(Protocollo.tipo(linea))) {
            // A ogni CIAO si rispondono le informazioni su telefono e app.
            collegamento.scrivi(rigaInformazioni());
        }
    }

    public void problema(String descrizione) {
        schermo.problema(descrizione);
    }
}
