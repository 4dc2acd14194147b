import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Image;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The camera preview of the mother step, with the camera stand-in. */
public class PreviewTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    static Phone preview(File pictures) throws Exception {
        if (pictures == null) {
            System.clearProperty("camera.pictures");
        } else {
            System.setProperty("camera.pictures", pictures.getPath());
        }
        return Phone.firstStart(0).press(Phone.FIRE).await(4).press(Phone.FIRE).await(5).press(Phone.FIRE).await(2);
    }

    static Image slider(Phone phone) throws Exception {
        return (Image) phone.field(phone.field(phone.midlet, "maskEditor"), "sliderImage");
    }

    @Test
    public void backReturnsAndSaveTakesTheSnapshotIntoTheMotherEditor() throws Exception {
        File pictures = folder.newFolder();
        ImageIO.write(new BufferedImage(30, 40, BufferedImage.TYPE_INT_RGB), "png", new File(pictures, "mother.png"));
        // SOFT_RIGHT leaves the preview for state 5; reopening it and saving puts the snapshot
        // into the editor, whose slider is the picture's 40-pixel height.
        Phone phone = preview(pictures).press(Phone.SOFT_RIGHT).await(5);
        phone.press(Phone.FIRE).await(2).press(Phone.SOFT_LEFT).await(3);
        assertEquals(40, slider(phone).getHeight());
    }

    @Test
    public void withoutACameraTheFlowGoesOnWithABlackPicture() throws Exception {
        Phone phone = preview(null).press(Phone.SOFT_LEFT).await(3);
        int[] pixel = new int[1];
        slider(phone).getRGB(pixel, 0, 1, 0, 0, 1, 1);
        // With no camera the slider holds a 30-high opaque black picture, so its first pixel is
        // 0xff000000.
        assertEquals(30, slider(phone).getHeight());
        assertEquals(0xff000000, pixel[0]);
    }

    @Test
    public void aSnapshotThatIsNoPictureShowsItsErrorAndDropsSave() throws Exception {
        File pictures = folder.newFolder();
        Files.write(new File(pictures, "note.txt").toPath(), "no picture".getBytes());
        Phone phone = preview(pictures).press(Phone.SOFT_LEFT);
        // The state stays 2 while the error shows, so a fixed wait replaces await.
        Thread.sleep(500);
        assertNotNull(phone.field(phone.current(), "errorBlock"));
        phone.press(Phone.SOFT_LEFT);
        Thread.sleep(500);
        phone.await(2).press(Phone.SOFT_RIGHT).await(5);
    }
}
