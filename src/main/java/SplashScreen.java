/*
 * Shows the start picture for the current language under wrapped text, over the metrics' paddings.
 * A failed image load leaves only the text. keyPressed replaces BaseCanvas's, so no key reaches
 * the soft-key menu.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The start screen: the text over the start picture of the current language. Any key tells the
 * command listener, with a null command.
 */
public class SplashScreen extends BaseCanvas {
    private final String text;
    private Image background;
    private TextBlock textBlock;

    public SplashScreen(String text, LayoutMetrics metrics) {
        super(null, metrics, true);
        this.text = text;
        try {
            this.background = Resources.loadImage("/_bgStartScreen_[lang].png", this, false);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void paint(Graphics g) {
        // The base paint comes first: it refreshes width and height, which the text block needs.
        super.paint(g);
        if (this.background != null) {
            g.drawImage(this.background, 0, 0, Graphics.TOP | Graphics.LEFT);
        }

        // The block is built on the first paint, once the size is known; its space is the height
        // less the top and bottom padding.
        if (this.textBlock == null) {
            this.textBlock = new TextBlock(this.text, Resources.textStyle);
            this.textBlock.setSize(this.width - this.metrics.leftPadding - this.metrics.rightPadding, this.width);
            this.textBlock.setY(this.height - this.metrics.topPadding - this.metrics.bottomPadding);
        }
        this.textBlock.paintBlock(this.metrics.leftPadding, this.metrics.topPadding, this.metrics.leftPadding, this.width - this.metrics.rightPadding, g);
    }

    public void keyPressed(int keyCode) {
        this.dispatchCommand(null);
    }
}
