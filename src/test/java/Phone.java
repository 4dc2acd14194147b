import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * The MIDlet started in MicroEmulator's headless device, worked by its keys. Its classes live in
 * the emulator's class loader, so their members are reached by reflection. Record stores are
 * files under user.home (target/home), kept from one start to the next.
 */
class Phone {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;
    static final File HOME = new File(System.getProperty("user.home"), ".microemulator");

    final Object midlet;

    private Phone(Object midlet) {
        this.midlet = midlet;
    }

    /** Starts with nothing stored and picks the language at the given index of the first menu. */
    static Phone firstStart(int language) throws Exception {
        delete(HOME);
        Phone phone = start().await(14);
        for (int i = 0; i < language; i++) {
            phone.press(RIGHT);
        }
        return phone.press(FIRE).await(1);
    }

    static Phone start() throws Exception {
        System.setProperty("fileconn.dir.photos", "file:///c/");
        Headless.main(new String[] {"--rms", "file", "--appclasspath", "target/classes", "--resizableDevice", "240", "320",
                "--impl", "org.microemu.cldc.file.FileSystem", "JunoIncubatorMIDlet"});
        for (int i = 0; i < 200; i++) {
            Object midlet = MIDletBridge.getCurrentMIDlet();
            if (midlet != null && midlet.getClass().getName().equals("JunoIncubatorMIDlet")) {
                Phone phone = new Phone(midlet);
                if (phone.state() != 0) {
                    return phone;
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("the MIDlet did not start");
    }

    static void delete(File file) {
        File[] files = file.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            delete(files[i]);
        }
        file.delete();
    }

    DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    Displayable current() {
        return display().getCurrent();
    }

    int state() throws Exception {
        return ((Number) call(null, "getScreenState", midlet)).intValue();
    }

    boolean running() {
        return MIDletBridge.getCurrentMIDlet() == midlet;
    }

    /** Presses the keys in turn, giving each time to take effect. */
    Phone press(int... keys) throws Exception {
        for (int key : keys) {
            display().keyPressed(key);
            display().keyReleased(key);
            Thread.sleep(150);
        }
        return this;
    }

    /** Waits up to five seconds for the screen state and its screen on the display. */
    Phone await(int state) throws Exception {
        for (int i = 0; i < 100 && running() && !(state() == state && showing(state)); i++) {
            Thread.sleep(50);
        }
        if (state() != state || !showing(state)) {
            throw new AssertionError("screen " + state() + " instead of " + state);
        }
        return this;
    }

    private boolean showing(int state) throws Exception {
        Object current = current();
        if (state == 1 || state == 2 || state == 10) {
            return current != null && current.getClass().getName().equals(state == 1 ? "SplashScreen" : "PhotoPreview");
        }
        return current == field(midlet, state == 3 || state == 8 || state == 11 ? "maskEditor" : "menu");
    }

    /** The pixels of the current screen, painted into a 240 x 320 image. */
    int[] paint() throws Exception {
        Image image = Image.createImage(240, 320);
        call(current(), "paint", image.getGraphics());
        int[] pixels = new int[240 * 320];
        image.getRGB(pixels, 0, 240, 0, 0, 240, 320);
        return pixels;
    }

    /** Calls a public method of the target, or with a null target one of the MIDlet's class. */
    Object call(Object target, String name, Object... args) throws Exception {
        Class<?> type = target == null ? midlet.getClass() : target.getClass();
        for (Method method : type.getMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == args.length) {
                return method.invoke(target, args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    /** A field of the target, or with a null target a static one of the MIDlet's class. */
    static Object field(Object target, Class<?> type, String name) throws Exception {
        for (; type != null; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                if (field.getName().equals(name)) {
                    field.setAccessible(true);
                    return field.get(target);
                }
            }
        }
        throw new NoSuchFieldException(name);
    }

    Object field(Object target, String name) throws Exception {
        return field(target, target == null ? midlet.getClass() : target.getClass(), name);
    }
}
