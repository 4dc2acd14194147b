import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One line of text in black, with an optional image before it. With HCENTER in its alignment it
 * is centred between minX and maxX; otherwise it starts at x.
 */
public class TextLine {
    public int width;
    public int height;
    protected Image image;
    protected String text;
    protected int alignment;
    private final Font font;

    public TextLine(Image image, String text, Font font) {
        this(image, text, Graphics.HCENTER | Graphics.VCENTER, font);
    }

    public TextLine(Image image, String text, int alignment, Font font) {
        this.image = image;
        this.text = text;
        this.alignment = alignment;
        this.font = font;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setSize(int width, int maxWidth) {
        this.measure(width, maxWidth);
    }

    /**
     * Sets width to the content's width, at most maxWidth, and height to the taller of the text
     * and the image. A line does not wrap, so the width it is offered is not needed. Returns the
     * height.
     */
    public int measure(int width, int maxWidth) {
        this.width = Math.min(this.contentWidth(), maxWidth);
        this.height = this.text != null ? this.font.getHeight() : 0;
        if (this.image != null) {
            this.height = Math.max(this.height, this.image.getHeight());
        }
        return this.height;
    }

    private int contentWidth() {
        return (this.text != null ? this.font.stringWidth(this.text) : 0) + (this.image != null ? this.image.getWidth() : 0);
    }

    public void paint(int x, int y, int minX, int maxX, Graphics g) {
        // The text may have changed since the last measure, so it is centred by its own width.
        if ((this.alignment & Graphics.HCENTER) != 0) {
            x = (minX + maxX - this.contentWidth()) / 2;
        }

        if (this.image != null) {
            g.drawImage(this.image, x, y, Graphics.TOP | Graphics.LEFT);
            x += this.image.getWidth();
        }

        if (this.text != null) {
            g.setFont(this.font);
            g.setColor(0x000000);
            g.drawString(this.text, x, y, Graphics.TOP | Graphics.LEFT);
        }
    }
}
