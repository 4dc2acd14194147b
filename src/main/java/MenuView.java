import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A list of text lines, one of them selected, in rows of the font's height. UP and DOWN move the
 * selection, which wraps at the ends when the view was made with wrap; the list scrolls so that
 * the selected row stays in view.
 */
public class MenuView {
   public BaseCanvas canvas;

   public BaseMenu owner;

   public int selectedIndex;

   public int scrollOffset;

   private final CommandList items = new CommandList();

   private final boolean wrap;

   private final int rowHeight;

   private int top;

   private int bottom;

   private int height;

   public MenuView(boolean wrap, Font font) {
      this.wrap = wrap;
      rowHeight = font.getHeight() + 4;
   }

   public void add(TextLine line) {
      items.add(line);
   }

   public void insert(int index, TextLine line) {
      items.insert(index, line);
   }

   public void remove(int index) {
      items.removeAt(index);
      if (selectedIndex >= items.size()) {
         selectedIndex = Math.max(0, items.size() - 1);
      }
   }

   public int getItemCount() {
      return items.size();
   }

   /**
    * The list is shown between top and bottom.
    */
   public void setBounds(int top, int bottom) {
      this.top = top;
      this.bottom = bottom;
   }

   /**
    * Returns the height of the list, at most the space between top and bottom.
    */
   public int measure(int width, int maxWidth) {
      height = Math.min(items.size() * rowHeight, bottom - top);
      return height;
   }

   public void paint(int x, int y, int minX, int maxX, Graphics g) {
      g.setColor(0xFFFFFF);
      g.fillRect(minX, y, maxX - minX, height);
      for (int i = 0; i < items.size(); ++i) {
         int rowY = y + i * rowHeight - scrollOffset;
         if (i == selectedIndex) {
            g.setColor(0xA0C8FF);
            g.fillRect(minX, rowY, maxX - minX, rowHeight);
         }
         ((TextLine) items.get(i)).paint(minX, rowY + 2, minX, maxX, g);
      }
      g.setColor(0x000000);
      g.drawRect(minX, y, maxX - minX - 1, height - 1);
   }

   public boolean handleKeyEvent(int keyCode, int gameAction) {
      if (gameAction == Canvas.UP) {
         if (selectedIndex > 0) {
            --selectedIndex;
         } else if (wrap) {
            selectedIndex = items.size() - 1;
         }
      } else if (gameAction == Canvas.DOWN) {
         if (selectedIndex < items.size() - 1) {
            ++selectedIndex;
         } else if (wrap) {
            selectedIndex = 0;
         }
      } else {
         return false;
      }

      int rowTop = selectedIndex * rowHeight;
      if (rowTop < scrollOffset) {
         scrollOffset = rowTop;
      } else if (rowTop + rowHeight > scrollOffset + height) {
         scrollOffset = rowTop + rowHeight - height;
      }
      return true;
   }

   public boolean isAnimating() {
      return false;
   }
}
