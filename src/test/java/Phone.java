import java.lang.reflect.Method;

import javax.microedition.lcdui.Displayable;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * The MIDlet started in MicroEmulator's headless device, worked by its keys. Its classes live in
 * the emulator's class loader, so their members are reached by reflection.
 */
class Phone {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

    final Object midlet;

    private Phone(Object midlet) {
        this.midlet = midlet;
    }

    static Phone start() throws Exception {
        Headless.main(new String[] {"--appclasspath", "target/classes", "--resizableDevice", "240", "320",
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

    /** Presses the keys in turn, each once the screen it went to is showing. */
    Phone press(int... keys) throws Exception {
        for (int key : keys) {
            display().keyPressed(key);
            display().keyReleased(key);
            Thread.sleep(150);
        }
        return this;
    }

    /** Waits up to five seconds for the screen state. */
    Phone await(int state) throws Exception {
        for (int i = 0; i < 100 && running() && state() != state; i++) {
            Thread.sleep(50);
        }
        if (state() != state) {
            throw new AssertionError("screen " + state() + " instead of " + state);
        }
        return this;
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
}
