package it.lorbevik.nokia;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

/**
 * La memoria del telefono dove vengono conservate le impostazioni codificate,
 * in un solo record. Si legge all'avvio e si sovrascrive a ogni salvataggio.
 */
final class Memoria {

    private static final String NOME = "impostazioni";

    private Memoria() {}

    /** Legge il primo record; se manca o c'e' un errore restituisce una stringa vuota. */
    static synchronized String leggi() {
        RecordStore archivio = null;
        String dati = "";
        try {
            // true creates the store when absent, so the first start reads "" and decodifica()
            // returns the defaults.
            archivio = RecordStore.openRecordStore(NOME, true);
            RecordEnumeration registri = archivio.enumerateRecords(null, null, false);
            if (registri.hasNextElement()) {
                byte[] raw = registri.nextRecord();
                // Uses the platform default encoding, the same one salva() writes with. The two
                // must stay paired.
                if (raw != null) dati = new String(raw);
            }
            registri.destroy();
        } catch (Throwable errore) {
            dati = "";
        }
        // Outside the try, so the store is closed on both success and failure.
        chiudi(archivio);
        return dati;
    }

    /** Sovrascrive il primo record (o lo crea); false se non riesce. */
    static synchronized boolean salva(String dati) {
        RecordStore archivio = null;
        try {
            archivio = RecordStore.openRecordStore(NOME, true);
            byte[] nuovi = dati.getBytes();
            RecordEnumeration registri = archivio.enumerateRecords(null, null, false);
            // Only one record is ever added, so the first one enumerated is the one to overwrite.
            int id = registri.hasNextElement() ? registri.nextRecordId() : -1;
            registri.destroy();
            if (id < 0) {
                archivio.addRecord(nuovi, 0, nuovi.length);
            } else {
                archivio.setRecord(id, nuovi, 0, nuovi.length);
            }
            return true;
        } catch (Throwable errore) {
            return false;
        } finally {
            chiudi(archivio);
        }
    }

    private static void chiudi(RecordStore archivio) {
        if (archivio == null) return;
        try {
            archivio.closeRecordStore();
        } catch (Throwable ignored) {
        }
    }
}
