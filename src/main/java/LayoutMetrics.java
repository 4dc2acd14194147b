import javax.microedition.lcdui.Graphics;

/**
 * The paddings of a screen, and the layers painted under and over its content. A null layer is
 * not painted.
 */
public class LayoutMetrics {
    public int leftPadding;
    public int topPadding;
    public int rightPadding;
    public int bottomPadding;
    public Layer backgroundLayer;
    public Layer foregroundLayer;

    public LayoutMetrics(int leftPadding, int topPadding, int rightPadding, int bottomPadding, Layer backgroundLayer) {
        this.leftPadding = leftPadding;
        this.topPadding = topPadding;
        this.rightPadding = rightPadding;
        this.bottomPadding = bottomPadding;
        this.backgroundLayer = backgroundLayer;
    }

    /**
     * A layer of one colour.
     */
    public static class Layer {
        private final int color;

        public Layer(int color) {
            this.color = color;
        }

        public void paint(int x, int y, int width, int height, Graphics g) {
            g.setColor(this.color);
            g.fillRect(x, y, width, height);
        }
    }
}
