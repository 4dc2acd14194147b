/**
 * What the MIDlet learns about the phone's display when it starts.
 */
public class DisplayInfo {
	public static int alphaLevels;
}
