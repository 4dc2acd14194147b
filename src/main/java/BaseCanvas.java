import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;

/**
 * Canvas of the app's screens. Its commands go to a CommandMenu, which shows them on the soft
 * keys at the bottom and runs them with those keys. width and height are the canvas size, read
 * again on every paint; top is where a command list may start.
 */
public class BaseCanvas extends Canvas {
    public int width;
    public int height;
    public int top;
    protected final LayoutMetrics metrics;
    private final CommandMenu commandMenu;
    private CommandListener commandListener;

    public BaseCanvas(String title, LayoutMetrics metrics, boolean fullScreen) {
        this.setTitle(title);
        this.setFullScreenMode(fullScreen);
        this.metrics = metrics;
        this.top = metrics.topPadding;
        this.width = this.getWidth();
        this.height = this.getHeight();
        this.commandMenu = new CommandMenu(this, metrics);
    }

    /**
     * A canvas that is not opaque gets the metrics' background before it paints its content.
     * Subclasses call this first, so the soft keys lie under their content.
     */
    public void paint(Graphics g) {
        this.width = this.getWidth();
        this.height = this.getHeight();
        if (!this.isOpaque() && this.metrics.backgroundLayer != null) {
            this.metrics.backgroundLayer.paint(0, 0, this.width, this.height, g);
        }

        this.commandMenu.layoutMenu(this.width, this.height);
        int right = this.width - this.metrics.rightPadding;
        this.commandMenu.paintMenu(this.metrics.leftPadding, this.height - this.metrics.bottomPadding - this.commandMenu.maxHeight, this.metrics.leftPadding, right, g);
        this.commandMenu.needsRepaint = true;
    }

    public void keyPressed(int keyCode) {
        if (this.commandMenu.handleKeyEvent(keyCode, 0)) {
            this.repaint();
        }
    }

    public void addCommand(Command command) {
        this.commandMenu.addCommand(command);
    }

    public void removeCommand(Command command) {
        this.commandMenu.removeCommand(command);
    }

    public void setCommandListener(CommandListener listener) {
        this.commandListener = listener;
    }

    public void dispatchCommand(Command command) {
        this.commandListener.commandAction(command, this);
    }

    public boolean isOpaque() {
        return true;
    }
}
