/**
 * The base of the menus a BaseCanvas paints. needsRepaint is true once the menu has been painted,
 * so that the next change asks the canvas for one repaint.
 */
public class BaseMenu {
   public BaseCanvas canvas;

   public boolean needsRepaint;

   public int maxHeight;

   public int height;

   public Animator animator;

   private LayoutMetrics owner;

   public BaseMenu(LayoutMetrics owner) {
      this.owner = owner;
   }

   public void setOwner(LayoutMetrics owner) {
      this.owner = owner;
   }

   public void requestRepaint() {
      canvas.repaint();
   }

   /**
    * Something that moves a menu over time.
    */
   public interface Animator {
      boolean isRunning();
   }
}
