/*
 * A TextLine whose label, image and alignment can be changed after it is made, and which never
 * reports itself as animating.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

/**
 * The label, or image, of a soft key.
 */
public class SoftKey extends TextLine {

   public SoftKey(Image image, String label, Font font) {
      super(image, label, font);
   }

   public void setLabel(String label) {
      setText(label);
   }

   public void setImage(Image image) {
      this.image = image;
   }

   public void setAlignment(int alignment) {
      this.alignment = alignment;
   }

   public boolean isAnimating() {
      return false;
   }
}
