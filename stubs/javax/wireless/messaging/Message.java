package javax.wireless.messaging;

/** SOSTITUTO della Wireless Messaging API per l'emulatore: un messaggio qualsiasi. */
public interface Message {
}
