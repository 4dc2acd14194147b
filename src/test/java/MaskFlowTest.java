/*
 * Drives the mask steps end to end through Phone key presses, using two solid pictures in a
 * temporary folder named by the camera.pictures property. It then checks the composed baby image
 * and the PNG written under fileconn.dir.photos, pixel by pixel. A SelectionMenuCanvas built by
 * hand checks the move, zoom and rotate keys and the wrapping of its selection. Random ARGB pixels
 * are round-tripped through ImageEncoder with five filters, with and without alpha, and savePhoto
 * must give names with five digits.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The mask editors, the baby screen and saving the baby picture as a PNG. */
public class MaskFlowTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Index i walks the picture row by row: x is i % 160 and y is i / 160.
     */
    static BufferedImage picture(int rgb) {
        BufferedImage picture = new BufferedImage(160, 200, BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < 160 * 200; i++) {
            picture.setRGB(i % 160, i / 160, rgb);
        }
        return picture;
    }

    static int pixel(Image image, int x, int y) {
        int[] pixel = new int[1];
        image.getRGB(pixel, 0, 1, x, y, 1, 1);
        // The mask drops alpha, so pixels compare by colour only.
        return pixel[0] & 0xffffff;
    }

    static String message(Phone phone) throws Exception {
        // Status messages such as the save result are read by reflection from the captionText of
        // the midlet's menu.
        return (String) phone.field(phone.field(phone.midlet, "menu"), "captionText");
    }

    @Test
    public void theEditorsComposeTheBabyWhichSaveWritesAsPng() throws Exception {
        File pictures = folder.newFolder();
        ImageIO.write(picture(0xff0000), "png", new File(pictures, "1.png"));
        ImageIO.write(picture(0x0000ff), "png", new File(pictures, "2.png"));
        System.setProperty("camera.pictures", pictures.getPath());
        Phone phone = Phone.firstStart(0).press(Phone.FIRE).await(4).press(Phone.FIRE).await(5);
        // Back, the first button, returns to the step menu; next, the last, goes on.
        phone.press(Phone.FIRE).await(2).press(Phone.SOFT_LEFT).await(3).press(Phone.FIRE, Phone.LEFT, Phone.FIRE).await(5);
        phone.press(Phone.FIRE).await(2).press(Phone.SOFT_LEFT).await(3);
        phone.press(Phone.FIRE, Phone.RIGHT, Phone.RIGHT, Phone.RIGHT, Phone.FIRE).await(9);
        // A language chosen on the father step makes new commands, which his editor takes.
        phone.press(Phone.LEFT, Phone.FIRE).await(13).press(Phone.FIRE).await(9);
        phone.press(Phone.FIRE).await(10).press(Phone.SOFT_LEFT).await(8);
        phone.press(Phone.FIRE, Phone.LEFT, Phone.LEFT, Phone.FIRE).await(11);
        Image baby = (Image) phone.field(phone.midlet, "composedImage");
        // A point high in the baby takes the blue of 2.png, and a point low in it takes the red of
        // 1.png.
        assertEquals(0x0000ff, pixel(baby, 120, 60));
        assertEquals(0xff0000, pixel(baby, 120, 200));

        // Without fileconn.dir.photos saving fails with the message below, and FIRE returns to the
        // baby screen.
        System.clearProperty("fileconn.dir.photos");
        phone.press(Phone.RIGHT, Phone.FIRE).await(12);
        assertEquals("Could not save the picture.", message(phone));
        phone.press(Phone.FIRE).await(11);
        System.setProperty("fileconn.dir.photos", "file:///c/");
        phone.press(Phone.RIGHT, Phone.FIRE).await(12);
        Matcher saved = Pattern.compile("Saved as (JPF\\d{5}\\.png)\\.").matcher(message(phone));
        assertTrue(message(phone), saved.matches());
        BufferedImage png = ImageIO.read(new File(Phone.HOME, "filesystem/c/" + saved.group(1)));
        // The saved file covers the full 240 by 320 baby and must match it in every pixel's
        // colour.
        for (int y = 0; y < 320; y++) {
            for (int x = 0; x < 240; x++) {
                assertEquals(pixel(baby, x, y), png.getRGB(x, y) & 0xffffff);
            }
        }
        phone.press(Phone.FIRE).await(4);

        // A second round's mother editor has the mother's metrics again.
        phone.press(Phone.FIRE).await(5).press(Phone.FIRE).await(2).press(Phone.SOFT_LEFT).await(3);
        // Resources is loaded through the midlet's class loader, so the field compared is the one
        // the running program uses and not the test's own copy.
        Class<?> resources = phone.midlet.getClass().getClassLoader().loadClass("Resources");
        assertSame(Phone.field(null, resources, "menuMetrics"), phone.field(phone.field(phone.midlet, "maskEditor"), "host"));
    }

    @Test
    public void editorKeysMoveZoomAndRotateThePhotoAndTheSelectionWraps() throws Exception {
        Phone.firstStart(0);
        SelectionMenuCanvas editor = new SelectionMenuCanvas(Resources.menuMetrics);
        Image button = Image.createImage(20, 20);
        Image[] buttons = {button, button, button, button, button};
        editor.setItems(buttons, buttons, new String[] {"back", "move", "zoom", "rotate", "next"});
        editor.setBackgroundImage(button);
        editor.setFrontImage(button);
        editor.setSliderImage(Image.createImage(100, 50));
        List<String> run = new ArrayList<>();
        editor.setCommandListener((command, displayable) -> run.add(command.getLabel()));
        editor.setFirstItemCommand(new Command("back", Command.BACK, 1));
        editor.setLastItemCommand(new Command("next", Command.OK, 1));
        editor.setSelectedIndex(1);
        // The editor is painted once on a 240 by 320 image before any key is pressed. The zoom
        // values below, starting at 240, track the canvas width.
        editor.paint(Image.createImage(240, 320).getGraphics());

        // With item 1, "move", selected, LEFT and a held DOWN leave the offset at (-4, 12) and the
        // zoom unchanged.
        editor.keyPressed(Phone.LEFT);
        editor.keyRepeated(Phone.DOWN);
        assertArrayEquals(new int[] {-4, 12, 240}, slider(editor));
        editor.setSelectedIndex(2);
        editor.keyPressed(Phone.UP);
        // The photo grows by 4, and the offset moves by half of that, the height in proportion.
        assertArrayEquals(new int[] {-6, 11, 244}, slider(editor));
        // Seventy presses would take 244 down by 280 if nothing stopped them, but the zoom stops
        // at 4.
        for (int i = 0; i < 70; i++) {
            editor.keyPressed(Phone.DOWN);
        }
        assertEquals(4, slider(editor)[2]);
        for (int i = 0; i < 100; i++) {
            editor.keyRepeated(Phone.UP);
        }
        // Held UP stops growing the photo at four canvas widths.
        int[] largest = slider(editor);
        // One more held UP changes nothing, which shows the ceiling has been reached.
        editor.keyRepeated(Phone.UP);
        assertArrayEquals(largest, slider(editor));

        editor.setSelectedIndex(3);
        int[] rotations = new int[5];
        for (int i = 0; i < 4; i++) {
            editor.keyPressed(Phone.UP);
            // transformMode is read by reflection after each press.
            rotations[i] = (Integer) Phone.field(editor, SelectionMenuCanvas.class, "transformMode");
        }
        editor.keyPressed(Phone.RIGHT);
        rotations[4] = (Integer) Phone.field(editor, SelectionMenuCanvas.class, "transformMode");
        // TRANS_ROT90, TRANS_ROT180, TRANS_ROT270, none, then back to TRANS_ROT270.
        assertArrayEquals(new int[] {5, 3, 6, 0, 6}, rotations);

        // FIRE on "rotate" runs nothing. Four LEFTs from index 3 go 2, 1, 0 and wrap to 4, so FIRE
        // runs "next". RIGHT then wraps from 4 to 0, and FIRE runs "back".
        editor.keyPressed(Phone.FIRE);
        for (int i = 0; i < 4; i++) {
            editor.keyPressed(Phone.LEFT);
        }
        editor.keyPressed(Phone.FIRE);
        editor.keyPressed(Phone.RIGHT);
        editor.keyPressed(Phone.FIRE);
        assertEquals(Arrays.asList("next", "back"), run);
    }

    /**
     * Reads the private offset and zoom fields by reflection, in that order.
     */
    static int[] slider(SelectionMenuCanvas editor) throws Exception {
        int[] slider = new int[3];
        String[] names = {"offsetX", "offsetY", "zoom"};
        for (int i = 0; i < 3; i++) {
            slider[i] = (Integer) Phone.field(editor, SelectionMenuCanvas.class, names[i]);
        }
        return slider;
    }

    @Test
    public void imageEncoderWritesThePixelsWithEveryFilter() throws Exception {
        Phone.firstStart(0);
        int[] argb = new int[9 * 6];
        Random random = new Random(3);
        for (int i = 0; i < argb.length; i++) {
            argb[i] = random.nextInt();
        }
        Image image = Image.createRGBImage(argb, 9, 6, true);
        // Reads back the pixels the image actually holds, so expected values are what the image
        // stores and not the raw random ints.
        image.getRGB(argb, 0, 9, 0, 0, 9, 6);
        // Filters 0 to 4 are the five PNG row filter types.
        for (int filter = 0; filter < 5; filter++) {
            for (int alpha = 0; alpha < 2; alpha++) {
                byte[] bytes = new ImageEncoder(image, alpha == 1, filter, 6).encode();
                BufferedImage png = ImageIO.read(new ByteArrayInputStream(bytes));
                for (int i = 0; i < argb.length; i++) {
                    // Without alpha only the colour is compared, and the PNG must then have no
                    // alpha channel.
                    int mask = alpha == 1 ? 0xffffffff : 0xffffff;
                    assertEquals(argb[i] & mask, png.getRGB(i % 9, i / 9) & mask);
                }
                assertEquals(alpha == 1, png.getColorModel().hasAlpha());
            }
        }
    }

    @Test
    public void savePhotoNamesTheFileWithFiveDigits() throws Exception {
        Phone phone = Phone.firstStart(0);
        byte[] bytes = {1, 2, 3};
        for (int i = 0; i < 20; i++) {
            // savePhoto is called by reflection on the midlet, with the second argument
            // alternating between 0 and 3.
            String name = (String) phone.call(phone.midlet, "savePhoto", bytes, i % 2 * 3);
            assertTrue(name, name.matches("JPF\\d{5}\\.png"));
            // The file must hold exactly the bytes passed in.
            assertArrayEquals(bytes, Files.readAllBytes(new File(Phone.HOME, "filesystem/c/" + name).toPath()));
            Thread.sleep(3);
        }
    }
}
