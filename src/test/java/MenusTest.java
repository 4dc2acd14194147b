/*
 * Drives the running program through Phone key presses: the first-start language list, the splash,
 * the main menu and its wrapping arrows, the scrolling text screens, and a language change that
 * relabels screens in place and survives a restart. Other tests call Settings, LocalizedStrings
 * and loadImage directly, checking the record store, table loading with its German fallback, and
 * the image cache keyed by language.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Hashtable;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/** The start, the splash, the menus, the text screens and the languages. */
public class MenusTest {

    static String[] labels(Phone phone) throws Exception {
        // Labels and the selection are read by reflection from whatever screen is current.
        return (String[]) phone.field(phone.current(), "labels");
    }

    static int selected(Phone phone) throws Exception {
        return (Integer) phone.call(phone.current(), "getSelectedIndex");
    }

    @Test
    public void firstStartStoresTheChoiceEvenOfTheFirstLanguage() throws Exception {
        // Deleting the home folder removes stored settings, so the start shows the list of four
        // languages.
        Phone.delete(Phone.HOME);
        Phone phone = Phone.start().await(14);
        assertArrayEquals(new String[] {"English", "Deutsch", "Italiano", "Espa\u00f1ol"}, labels(phone));
        // Choosing English, the first entry, must still be stored: the restart goes straight to a
        // screen with English text.
        phone.press(Phone.FIRE).await(1);
        phone = Phone.start().await(1);
        assertTrue(((String) phone.field(phone.current(), "text")).startsWith("What will your baby"));
    }

    @Test
    public void splashKeyOpensTheMainMenuWhoseArrowsChooseAndExitQuits() throws Exception {
        Phone phone = Phone.firstStart(0).press(Phone.FIRE).await(4);
        // The main menu opens on index 4, the last item.
        assertEquals(4, selected(phone));
        int[] next = phone.paint();
        phone.press(Phone.LEFT);
        assertEquals(3, selected(phone));
        assertEquals("Language", labels(phone)[3]);
        // Moving the selection must change what is painted.
        assertFalse(Arrays.equals(next, phone.paint()));
        // RIGHT goes from 3 to 4, then wraps to 0, which is Exit.
        phone.press(Phone.RIGHT, Phone.RIGHT);
        assertEquals(0, selected(phone));
        assertEquals("Exit", labels(phone)[0]);
        phone.press(Phone.FIRE);
        // Quitting can take a moment, so the check waits before asking whether the program still
        // runs.
        Thread.sleep(500);
        assertFalse(phone.running());
    }

    @Test
    public void helpAndInfoScrollTheirTextAndFireReturns() throws Exception {
        Phone phone = Phone.firstStart(0).press(Phone.FIRE).await(4);
        // Three LEFTs from 4 select index 1. DOWN must change the painting, and UP must restore it
        // exactly, so scrolling back returns to the same offset.
        phone.press(Phone.LEFT, Phone.LEFT, Phone.LEFT, Phone.FIRE).await(7);
        int[] top = phone.paint();
        phone.press(Phone.DOWN);
        assertFalse(Arrays.equals(top, phone.paint()));
        phone.press(Phone.UP);
        assertArrayEquals(top, phone.paint());
        phone.press(Phone.FIRE).await(4);
        phone.press(Phone.FIRE).await(5).press(Phone.LEFT, Phone.LEFT, Phone.FIRE).await(6);
        phone.press(Phone.FIRE).await(5);

        // A one-button picker painted before any choice shows its button selected.
        ImagePicker picker = new ImagePicker(null, Resources.pickerMetrics);
        picker.setImages(new Image[] {Image.createImage(20, 20)}, new Image[] {Image.createRGBImage(new int[400], 20, 20, false)}, new String[] {"Back"});
        Image screen = Image.createImage(240, 320);
        picker.paint(screen.getGraphics());
        int[] x = (int[]) Phone.field(picker, ImagePicker.class, "imageX"), y = (int[]) Phone.field(picker, ImagePicker.class, "imageY");
        assertEquals(0, MaskFlowTest.pixel(screen, x[0], y[0]));
    }

    @Test
    public void nextOpensTheMotherStepWhoseBackReturns() throws Exception {
        Phone.firstStart(0).press(Phone.FIRE).await(4).press(Phone.FIRE).await(5).press(Phone.RIGHT, Phone.FIRE).await(4);
    }

    @Test
    public void languageChangesTheStringsInPlaceAndIsKept() throws Exception {
        Phone phone = Phone.firstStart(0).press(Phone.FIRE).await(4);
        // The first language choice gives German labels. The back command returned by
        // getBackCommand changes too, and the second choice gives Italian.
        phone.press(Phone.LEFT, Phone.FIRE).await(13).press(Phone.RIGHT, Phone.FIRE).await(4);
        assertEquals("Beenden", labels(phone)[0]);
        assertTrue(((String) phone.field(phone.current(), "captionText")).startsWith("Mach ein Foto"));
        assertEquals("Zur\u00fcck", ((Command) phone.call(null, "getBackCommand", phone.midlet)).getLabel());
        phone.press(Phone.FIRE).await(5).press(Phone.LEFT, Phone.FIRE).await(13).press(Phone.RIGHT, Phone.FIRE).await(5);
        assertEquals("Indietro", labels(phone)[0]);
        // The restart shows Italian text, so the choice was stored.
        phone = Phone.start().await(1);
        assertTrue(((String) phone.field(phone.current(), "text")).startsWith("Come sar"));
    }

    @Test
    public void settingsKeepTheLanguageInTheRecordStore() throws Exception {
        Phone.firstStart(2);
        // firstStart(2) stores language 2 under "BabyFace", while a record under another name
        // reads -1 before any save.
        assertEquals(2, new Settings("BabyFace").language);
        Settings settings = new Settings("other");
        assertEquals(-1, settings.language);
        // The loop saves 3 and then 0, stopping at -3. Each value must read back from a fresh
        // Settings, so 0 overwrites 3.
        for (int language = 3; language >= 0; language -= 3) {
            settings.language = language;
            settings.save();
            assertEquals(language, new Settings("other").language);
        }
    }

    @Test
    public void localizedStringsLoadTheirTableAndFallBackToGerman() throws Exception {
        Phone phone = Phone.firstStart(0);
        Class<?> strings = Class.forName("LocalizedStrings", true, phone.midlet.getClass().getClassLoader());
        Method getString = strings.getMethod("getString", int.class);
        Method load = strings.getMethod("loadResource", String.class);
        // Nothing loaded: the German table.
        Field loaded = strings.getDeclaredField("loaded");
        loaded.setAccessible(true);
        // With loaded cleared, getString falls back to the German table, so index 15 gives the
        // German back label.
        loaded.setBoolean(null, false);
        assertEquals("Zur\u00fcck", getString.invoke(null, 15));
        String[] back = {"Back", "Zur\u00fcck", "Indietro", "Atr\u00e1s"};
        for (int i = 0; i < back.length; i++) {
            // Each entry of Settings.languageCodes loads its own .loc table. Index 19 is the back
            // label in that language, and index 21 must not be empty.
            load.invoke(null, "/" + Settings.languageCodes[i] + ".loc");
            assertEquals(back[i], getString.invoke(null, 19));
            assertFalse(((String) getString.invoke(null, 21)).isEmpty());
        }
        // The Spanish table is still loaded, so format 0 builds the Spanish saved message around
        // the file name.
        assertEquals("Guardada como JPF00001.png.", strings.getMethod("getFormatted", int.class, String.class).invoke(null, 0, "JPF00001.png"));
        try {
            load.invoke(null, "/xx.loc");
            throw new AssertionError("no table, no exception");
        } catch (InvocationTargetException e) {
            assertTrue(e.getCause() instanceof IOException);
        }
        assertEquals("Atr\u00e1s", getString.invoke(null, 15));
        // On a plain class path as well, outside MicroEmulator's loader.
        LocalizedStrings.loadResource("/en.loc");
        assertEquals("Back", LocalizedStrings.getString(19));
    }

    @Test
    public void loadImageMapsTheLanguageAndCachesTheImages() throws Exception {
        Phone phone = Phone.firstStart(0);
        Object settings = phone.field(null, "settings");
        String[] names = {"_bgStartScreen_", "_baby-mask_", "_mother-mask_", "_father-mask_"};
        // The language each name takes for en, de, it and es.
        String[][] codes = {{"de", "de", "it", "es"}, {"de", "de", "it", "es"}, {"en", "de", "es", "es"}, {"en", "de", "es", "es"}};
        for (int language = 0; language < 4; language++) {
            settings.getClass().getField("language").setInt(settings, language);
            for (int i = 0; i < names.length; i++) {
                // "[lang]" is replaced by the mapped code. The cache key is the mapped path, and a
                // second call returns the same object from the cache.
                Object image = phone.call(null, "loadImage", "/" + names[i] + "[lang].png");
                Hashtable<?, ?> cache = (Hashtable<?, ?>) phone.field(null, "imageCache");
                assertSame(image, cache.get("/" + names[i] + codes[i][language] + ".png"));
                assertSame(image, phone.call(null, "loadImage", "/" + names[i] + "[lang].png"));
            }
        }
        // Leaving the baby screen drops its masks from the cache.
        settings.getClass().getField("language").setInt(settings, 0);
        Field previous = phone.midlet.getClass().getDeclaredField("previousState");
        previous.setAccessible(true);
        // previousState is set to 11, and it is the next loadImage call that removes the baby
        // masks from the cache.
        previous.setByte(null, (byte) 11);
        phone.call(null, "loadImage", "/bn-back.png");
        assertFalse(((Hashtable<?, ?>) phone.field(null, "imageCache")).containsKey("/_baby-mask_de.png"));
    }
}
