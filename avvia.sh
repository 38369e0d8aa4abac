#!/usr/bin/env bash
# Avvia il programma come lo usa una persona: la radio Bluetooth emulata (se non e' gia' accesa),
# poi la finestra di MicroEmulator con la MIDlet aperta dal suo descrittore, sotto Xvfb se non
# c'e' un display. I record restano su disco tra un avvio e l'altro.
#   ./avvia.sh       il Nokia
#   ./avvia.sh a53   il sostituto dell'A53, in un altro terminale, accanto al Nokia
set -e
cd "$(dirname "$0")"
mvn -q -DskipTests compile
CP="target/classes:$(cat target/classpath.txt)"
PORTA=${PORTA_RADIO:-8090}
BT="-Dbluecove.stack=emulator -Dbluecove.emu.rmiRegistryHost=localhost -Dbluecove.emu.rmiRegistryPort=$PORTA"

if [ "$1" = a53 ]; then
    exec java $BT -cp "$CP" a53.A53
fi

radio_accesa() { (exec 3<>"/dev/tcp/localhost/$PORTA") 2>/dev/null; }
if ! radio_accesa; then
    java -cp "$CP" com.intel.bluetooth.emu.EmuServer --port "$PORTA" &
    RADIO=$!
    trap 'kill $RADIO' EXIT
    for i in $(seq 50); do radio_accesa && break; sleep 0.2; done
fi

SCHERMO=()
if [ -z "$DISPLAY" ]; then
    SCHERMO=(xvfb-run -n "${XVFB_NUMERO:-99}" -s "-screen 0 1024x768x24 -ac")
fi
"${SCHERMO[@]}" java $BT -cp "$CP" org.microemu.app.Main --appclassloader system \
    --propertiesjad ScannerNokia.jad it.lorbevik.nokia.ScannerNokia
