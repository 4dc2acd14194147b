import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VideoControl;

/**
 * The camera preview. show() starts the phone's camera on this canvas; a phone without one leaves
 * the preview empty, and getPhotoBytes then gives null. The commands show on the soft keys.
 */
public class PhotoPreview extends BaseCanvas {
    private Player player;
    private VideoControl videoControl;
    private TextBlock errorBlock;

    public PhotoPreview() {
        super(null, Resources.pickerMetrics, true);
    }

    /**
     * Throws nothing: without a camera, or when it fails to start, there simply is none.
     */
    public void show() {
        try {
            this.player = Manager.createPlayer("capture://video");
            this.player.realize();
            this.videoControl = (VideoControl) this.player.getControl("VideoControl");
            this.videoControl.initDisplayMode(VideoControl.USE_DIRECT_VIDEO, this);
            this.videoControl.setVisible(true);
            this.player.start();
        } catch (Exception e) {
            e.printStackTrace();
            this.dismiss();
        }
    }

    public byte[] getPhotoBytes() throws MediaException {
        if (this.videoControl == null) {
            return null;
        }
        return this.videoControl.getSnapshot(null);
    }

    public void showError(Throwable error) {
        this.errorBlock = new TextBlock(error.toString(), Resources.defaultFont);
        this.errorBlock.setSize(this.width - this.metrics.leftPadding - this.metrics.rightPadding, this.width);
        this.repaint();
    }

    /**
     * Stops and closes the camera.
     */
    public void dismiss() {
        if (this.player != null) {
            this.player.close();
        }
        this.player = null;
        this.videoControl = null;
    }

    public void paint(Graphics g) {
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, this.getWidth(), this.getHeight());
        super.paint(g);
        if (this.errorBlock != null) {
            this.errorBlock.paintBlock(this.metrics.leftPadding, this.metrics.topPadding, this.metrics.leftPadding, this.width - this.metrics.rightPadding, g);
        }
    }
}
