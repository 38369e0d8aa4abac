package it.lorbevik.nokia;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

// Una Canvas che sa mostrare il contenuto ruotato di 90 o 270 gradi.
// Le figlie disegnano in unità del contenuto (origine in alto a sinistra);
// con rotazione 0 si disegna direttamente sullo schermo.
abstract class Tela extends Canvas
{
    private int rotazione;                // 0, 90 o 270
    private Image immagine;               // il contenuto disegnato prima di ruotarlo

    // Non a tutto schermo
    Tela()
    {
        setFullScreenMode(false);
    }

    // Solo 90 e 270 ruotano; gli altri angoli valgono 0
    final void ruota(int gradi)
    {
        // A new angle discards the image, so the next paint rebuilds it with the right size.
        rotazione = (gradi == 90 || gradi == 270) ? gradi : 0;
        immagine = null;
    }

    // Il contenuto nelle sue unità: origine (0,0), larghezza e altezza del contenuto
    protected abstract void disegna(Graphics g, int larghezza, int altezza);

    // Il tocco dallo schermo alle unità del contenuto
    final int[] punto(int rx, int ry)
    {
        return Rotazione.contenutoDaSchermo(rotazione, rx, ry, getWidth(), getHeight());
    }

    protected void sizeChanged(int w, int h)
    {
        // The old image has the wrong size. It is rebuilt at the next paint.
        immagine = null;
        repaint();
    }

    protected final void paint(Graphics g)
    {
        int w = getWidth();
        int h = getHeight();
        if (rotazione == 0)
        {
            disegna(g, w, h);
            return;
        }

        // Il contenuto ruotato ha larghezza e altezza scambiate
        int iw = h;
        int ih = w;

        // The image is reused across paints and recreated only when its size no longer matches.
        if (immagine == null || immagine.getWidth() != iw || immagine.getHeight() != ih)
        {
            immagine = null;
            try
            {
                immagine = Image.createImage(iw, ih);
            }
            catch (Throwable t)
            {
                // senza immagine si torna a disegnare dritto
                rotazione = 0;
                disegna(g, w, h);
                return;
            }
        }
        disegna(immagine.getGraphics(), iw, ih);
        int trasf = rotazione == 90 ? Sprite.TRANS_ROT90 : Sprite.TRANS_ROT270;
        g.drawRegion(immagine, 0, 0, iw, ih, trasf, 0, 0, Graphics.LEFT | Graphics.TOP);
    }
}
