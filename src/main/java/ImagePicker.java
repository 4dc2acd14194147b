/*
 * Full-screen picker that lays out a row of images along the bottom edge, draws the chosen one in
 * its selected version with its label just above it, and can show a caption text block. Left and
 * right keys move the selection with wraparound, and the fire key reports the choice to the
 * command listener. Positions are computed once, on the first paint, from the canvas width and
 * height, so setImages must be called before the first paint, with selectedImages and labels at
 * least as long as the unselected array.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ImagePicker extends BaseCanvas {
    private Image[] normalImages;
    private Image[] selectedImages;
    private String[] labels;
    private CommandListener commandListener;
    /**
     * Top-left corner of each image, filled by initLayout.
     */
    private int[] imageX;
    private int[] imageY;
    private int selectedIndex = 0;
    private TextBlock captionBlock = null;
    private TextLine labelLine;
    private LayoutMetrics layout;
    private String captionText;
    /**
     * Set on the first paint so the layout is computed only once.
     */
    private boolean initialized = false;

    public ImagePicker(String caption, LayoutMetrics layout) {
        super(null, layout, true);
        this.layout = layout;
        this.captionText = caption;
    }

    public int getSelectedIndex() {
        return this.selectedIndex;
    }

    /**
     * No range check: index must lie within the image arrays before the next paint.
     */
    public void setSelectedIndex(int index) {
        this.selectedIndex = index;
        this.repaint();
    }

    public void setImages(Image[] unselected, Image[] selected, String[] labels) {
        this.normalImages = unselected;
        this.selectedImages = selected;
        this.labels = labels;
    }

    public void setCommandListener(CommandListener listener) {
        this.commandListener = listener;
    }

    public void keyPressed(int keyCode) {
        super.keyPressed(keyCode);
        this.handleKey(keyCode, false);
    }

    /**
     * getGameAction throws IllegalArgumentException for codes with no action; these count as no
     * action and go to the caption.
     */
    public void handleKey(int keyCode, boolean isRepeat) {
        int action = -1;
        try {
            action = this.getGameAction(keyCode);
        } catch (IllegalArgumentException ignored) {
        }

        if (action == Canvas.FIRE) {
            // Fire sends a null Command, with this canvas as the displayable.
            this.commandListener.commandAction(null, this);
            this.repaint();
            return;
        }
        if (action == Canvas.LEFT) {
            // Left from the first image wraps to the last; e.g. with 3 images, 0 becomes 2, and
            // right from 2 goes back to 0.
            --this.selectedIndex;
            if (this.selectedIndex == -1) {
                this.selectedIndex = this.normalImages.length - 1;
            }

            this.repaint();
            return;
        }
        if (action == Canvas.RIGHT) {
            ++this.selectedIndex;
            if (this.selectedIndex == this.normalImages.length) {
                this.selectedIndex = 0;
            }

            this.repaint();
            return;
        }

        // Keys that are none of fire, left or right go to the caption block, if there is one.
        if (this.captionBlock != null) {
            this.captionBlock.onKey(keyCode, action);
        }

        this.repaint();
    }

    public void paint(Graphics g) {
        super.paint(g);
        if (!this.initialized) {
            this.initLayout();
        }

        if (this.captionBlock != null) {
            this.captionBlock.paintBlock(this.layout.leftPadding, this.layout.topPadding, this.layout.leftPadding, this.width - this.layout.rightPadding, g);
        }

        this.paintImages(g);
        this.paintLabel(g);
    }

    private void initLayout() {
        this.initialized = true;
        // Created with a one-character text; paintLabel replaces the text on every paint, and the
        // line's height places both the label and the caption.
        this.labelLine = new TextLine(null, "a", Resources.labelStyle);
        this.labelLine.setSize(this.width - this.layout.leftPadding - this.layout.rightPadding, this.width - this.layout.leftPadding - this.layout.rightPadding);
        this.imageX = new int[this.normalImages.length];
        this.imageY = new int[this.normalImages.length];
        int totalWidth = 0;
        int maxHeight = 0;
        int maxWidth = 0;

        for(int i = 0; i < this.normalImages.length; ++i) {
            totalWidth += this.normalImages[i].getWidth();
            maxHeight = Math.max(maxHeight, this.normalImages[i].getHeight());
            maxWidth = Math.max(maxWidth, this.normalImages[i].getWidth());
        }

        // Horizontal gap between images in 22.10 fixed point
        int spacing = (this.width - this.layout.leftPadding - this.layout.rightPadding - totalWidth << 10) / (this.normalImages.length + 1);
        // E.g. width 240, paddings 10 and three 40-pixel images: 100 px free, spacing 102400 / 4 =
        // 25600 (25 px), so x = 35, 100, 165, and the last image ends 25 px before the right
        // padding.
        int currentX = (this.layout.leftPadding << 10) + spacing;
        // All images share one top edge, so the tallest one touches the bottom padding.
        int y = this.height - this.layout.bottomPadding - maxHeight;

        for(int i = 0; i < this.normalImages.length; ++i) {
            this.imageX[i] = currentX >> 10;
            this.imageY[i] = y;
            currentX += (this.normalImages[i].getWidth() << 10) + spacing;
        }

        if (this.captionText != null) {
            this.captionBlock = new TextBlock(this.captionText, Resources.textStyle);
            // The caption's y leaves room below it for the label line and the image row.
            y = this.height - this.layout.topPadding - this.layout.bottomPadding - maxHeight - this.labelLine.height;
            this.captionBlock.setSize(this.width - this.layout.leftPadding - this.layout.rightPadding, this.width - this.layout.leftPadding - this.layout.rightPadding);
            this.captionBlock.setY(y);
        }
    }

    private void paintLabel(Graphics g) {
        this.labelLine.setText(this.labels[this.selectedIndex]);
        // The label sits directly above the selected image's top edge.
        this.labelLine.paint(this.layout.leftPadding, this.imageY[this.selectedIndex] - this.labelLine.height, this.layout.leftPadding, this.width - this.layout.rightPadding, g);
    }

    private void paintImages(Graphics g) {
        if (this.normalImages == null) {
            return;
        }

        for(int i = 0; i < this.normalImages.length; ++i) {
            Image image;
            if (i != this.selectedIndex) {
                image = this.normalImages[i];
            } else {
                // Only the selected index draws from selectedImages.
                image = this.selectedImages[i];
            }

            // imageX and imageY are each image's top-left corner.
            g.drawImage(image, this.imageX[i], this.imageY[i], Graphics.TOP | Graphics.LEFT);
        }
    }

    public boolean isOpaque() {
        return false;
    }
}
