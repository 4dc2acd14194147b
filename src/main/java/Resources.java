import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

/**
 * The display, the screens' metrics and fonts, and the images every screen loads.
 */
public class Resources {

	public static Display display;

	public static LayoutMetrics splashMetrics = new LayoutMetrics(12, 12, 12, 12, new LayoutMetrics.Layer(0xFFF4E0));
	// The mask editors: the mother's, the father's (fatherMetrics) and the baby screen (dialogMetrics).
	public static LayoutMetrics menuMetrics = new LayoutMetrics(4, 4, 4, 6, new LayoutMetrics.Layer(0xFFE0EC));
	public static LayoutMetrics fatherMetrics = new LayoutMetrics(4, 4, 4, 6, new LayoutMetrics.Layer(0xE0ECFF));
	public static LayoutMetrics dialogMetrics = new LayoutMetrics(4, 4, 4, 6, new LayoutMetrics.Layer(0xFFFFE0));
	public static LayoutMetrics pickerMetrics = new LayoutMetrics(8, 8, 8, 8, new LayoutMetrics.Layer(0xF0F0F0));

	public static Font labelFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
	public static Font defaultFont = Font.getDefaultFont();
	public static Font labelStyle = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
	public static Font textStyle = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);

	/**
	 * Resolves the path through the MIDlet's "[lang]" mapping and image cache. The owner and the
	 * flag are not needed for that.
	 */
	public static Image loadImage(String path, Object owner, boolean flag) throws IOException {
		return JunoIncubatorMIDlet.loadImage(path);
	}
}
