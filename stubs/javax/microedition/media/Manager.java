/*
 * Stand-in for the JSR-135 Manager: a camera for MicroEmulator, which has none. It takes the
 * place of MicroEmulator's own Manager, so it must come first on the class path.
 *
 * createPlayer("capture://video") gives a camera whose snapshots are the picture files of the
 * folder named by the system property camera.pictures, one after the other in name order, starting
 * again after the last. With the property unset or the folder empty there is no camera, and
 * createPlayer throws MediaException, as on a phone without one.
 */
package javax.microedition.media;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

import org.microemu.midp.media.BasicPlayer;

import javax.microedition.media.control.VideoControl;

public final class Manager {
    private static int nextPicture;

    public static Player createPlayer(String locator) throws IOException, MediaException {
        if (!"capture://video".equals(locator)) {
            throw new MediaException("unsupported locator " + locator);
        }
        if (pictures().length == 0) {
            throw new MediaException("no camera");
        }
        return new Camera();
    }

    /**
     * The files of the pictures folder in name order; none when the property is unset.
     */
    static File[] pictures() {
        String folder = System.getProperty("camera.pictures");
        File[] files = folder == null || folder.isEmpty() ? null : new File(folder).listFiles(File::isFile);
        if (files == null) {
            return new File[0];
        }
        Arrays.sort(files);
        return files;
    }

    static class Camera extends BasicPlayer implements VideoControl {
        public Control getControl(String type) {
            return "VideoControl".equals(type) || VideoControl.class.getName().equals(type) ? this : null;
        }

        public Control[] getControls() {
            return new Control[] {this};
        }

        public String getContentType() {
            return "video/x-capture";
        }

        public void close() {
            setState(CLOSED);
        }

        public Object initDisplayMode(int mode, Object arg) {
            return null;
        }

        public void setVisible(boolean visible) {
        }

        /**
         * The bytes of the next picture file.
         */
        public byte[] getSnapshot(String imageType) throws MediaException {
            File[] files = pictures();
            if (files.length == 0) {
                throw new MediaException("no pictures");
            }
            File file = files[nextPicture++ % files.length];
            try {
                return Files.readAllBytes(file.toPath());
            } catch (IOException e) {
                throw new MediaException(e.toString());
            }
        }
    }
}
