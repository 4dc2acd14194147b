/*
 * Drives the soft keys of a BaseCanvas by calling keyPressed with key codes and recording the
 * labels the command listener receives. Commands are added and removed between presses. The right
 * key runs a BACK or CANCEL command, chosen by the lowest priority number. The left key runs a
 * lone other command, or otherwise opens a list sorted by priority that FIRE or the left key picks
 * from.
 */
import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.lcdui.Command;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The soft keys of a BaseCanvas, through its CommandMenu. */
public class CommandMenuTest {
    static final int FIRE = -5, DOWN = -2;

    BaseCanvas canvas;
    final List<String> run = new ArrayList<>();

    @BeforeClass
    public static void startDevice() throws Exception {
        // Starts the device with language 0, once for the class, before any canvas is made.
        Phone.firstStart(0);
    }

    @Before
    public void makeCanvas() {
        canvas = new BaseCanvas(null, Resources.pickerMetrics, true);
        // Only the label is recorded. press clears the list first, so it holds just the commands
        // run by that call's keys.
        canvas.setCommandListener((command, displayable) -> run.add(command.getLabel()));
    }

    Command add(String label, int type, int priority) {
        Command command = new Command(label, type, priority);
        canvas.addCommand(command);
        return command;
    }

    /** The labels of the commands the keys ran. */
    List<String> press(int... keys) {
        run.clear();
        for (int key : keys) {
            canvas.keyPressed(key);
        }
        return run;
    }

    @Test
    public void rightKeyRunsTheBackCommandOfLowestPriorityAndLeftTheLoneCommand() {
        add("back 2", Command.BACK, 2);
        add("save", Command.ITEM, 1);
        assertEquals(Arrays.asList("back 2"), press(Phone.SOFT_RIGHT));
        assertEquals(Arrays.asList("save"), press(Phone.SOFT_LEFT));
        // CANCEL competes with BACK for the right key, and priority 1 is lower than the 2 of "back
        // 2", so it takes the key.
        add("cancel 1", Command.CANCEL, 1);
        assertEquals(Arrays.asList("cancel 1"), press(Phone.SOFT_RIGHT));
    }

    @Test
    public void theListIsSortedByPriorityAndPickedWithFireOrTheLeftKey() {
        add("c", Command.ITEM, 3);
        add("a", Command.ITEM, 1);
        add("b", Command.ITEM, 2);
        add("a2", Command.ITEM, 1);
        // The left key opens the list; the right key closes it.
        assertEquals(Arrays.asList(), press(Phone.SOFT_LEFT, Phone.SOFT_RIGHT, FIRE));
        // The list keeps its selection from one opening to the next.
        assertEquals(Arrays.asList("a"), press(Phone.SOFT_LEFT, FIRE));
        assertEquals(Arrays.asList("a2"), press(Phone.SOFT_LEFT, DOWN, FIRE));
        assertEquals(Arrays.asList("b"), press(Phone.SOFT_LEFT, DOWN, Phone.SOFT_LEFT));
        assertEquals(Arrays.asList("c"), press(Phone.SOFT_LEFT, DOWN, FIRE));
    }

    @Test
    public void removingTheRightKeysCommandPromotesTheNextBackCommand() {
        add("back 2", Command.BACK, 2);
        Command first = add("back 1", Command.BACK, 1);
        add("open", Command.ITEM, 1);
        // With "back 1" removed, the right key falls to the remaining BACK command.
        canvas.removeCommand(first);
        assertEquals(Arrays.asList("back 2"), press(Phone.SOFT_RIGHT));
        // "open" is alone again: the left key runs it.
        assertEquals(Arrays.asList("open"), press(Phone.SOFT_LEFT));
    }

    @Test
    public void aListOfOneFallsBackToALoneCommand() {
        Command a = add("a", Command.ITEM, 1);
        add("b", Command.SCREEN, 2);
        // With "a" removed, "b" is the only command left, so the left key runs it directly instead
        // of opening a list of one.
        canvas.removeCommand(a);
        assertEquals(Arrays.asList("b"), press(Phone.SOFT_LEFT));
    }
}
