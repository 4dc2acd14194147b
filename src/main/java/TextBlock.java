import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Text wrapped to the width it is given, in lines centred between minX and maxX. setY sets the
 * height of its space, counted from the top it is painted at; when the text is taller, UP and DOWN
 * scroll it by a line.
 */
public class TextBlock {
    private final String text;
    private final Font font;
    private Vector lines = new Vector();
    private int spaceHeight = Integer.MAX_VALUE;
    private int firstLine;

    public TextBlock(String text, Font font) {
        this.text = text;
        this.font = font;
    }

    /**
     * Breaks the text at spaces, so that each line fits the width, and at line breaks. A word
     * wider than the width stands on a line of its own.
     */
    public void setSize(int width, int maxWidth) {
        this.lines = new Vector();
        String line = null;
        int start = 0;
        while (start <= this.text.length()) {
            int end = start;
            while (end < this.text.length() && this.text.charAt(end) != ' ' && this.text.charAt(end) != '\n') {
                ++end;
            }

            String word = this.text.substring(start, end);
            if (line == null) {
                line = word;
            } else if (this.font.stringWidth(line + " " + word) <= width) {
                line = line + " " + word;
            } else {
                this.lines.addElement(line);
                line = word;
            }

            if (end == this.text.length() || this.text.charAt(end) == '\n') {
                this.lines.addElement(line);
                line = null;
            }
            start = end + 1;
        }
        this.firstLine = 0;
    }

    public void setY(int y) {
        this.spaceHeight = y;
    }

    private int visibleLines() {
        return Math.max(1, this.spaceHeight / this.font.getHeight());
    }

    /**
     * Scrolls by a line on UP or DOWN while there is text beyond that side. Returns whether it
     * scrolled.
     */
    public boolean onKey(int keyCode, int action) {
        if (action == Canvas.UP && this.firstLine > 0) {
            --this.firstLine;
            return true;
        }
        if (action == Canvas.DOWN && this.firstLine + this.visibleLines() < this.lines.size()) {
            ++this.firstLine;
            return true;
        }
        return false;
    }

    public void paintBlock(int x, int y, int minX, int maxX, Graphics g) {
        g.setFont(this.font);
        g.setColor(0x000000);
        int last = Math.min(this.lines.size(), this.firstLine + this.visibleLines());
        for (int i = this.firstLine; i < last; ++i) {
            g.drawString((String) this.lines.elementAt(i), (minX + maxX) / 2, y, Graphics.TOP | Graphics.HCENTER);
            y += this.font.getHeight();
        }
    }
}
