/*
 * Shows a screen's commands as two soft keys and a pop-up list. The BACK or CANCEL command with
 * the lowest priority value goes on the right key. A single other command goes straight on the
 * left key, and once there are two or more they move into a priority-ordered list that the left
 * key opens as "Options". layoutMenu sets key labels, images, positions and clipping from the
 * current state, so it must run before paintMenu. handleKeyEvent opens, closes and navigates the
 * list and sends chosen commands to the canvas's dispatchCommand.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class CommandMenu extends BaseMenu {
   /**
    * Kept index-aligned with commandView: entry i here is the command whose label is line i there,
    * so every insert and remove is done on both.
    */
   private final CommandList commands;

   private final MenuView commandView;

   public boolean menuOpen;

   /**
    * Holds the only non-primary command while the list is empty. It is shown on the left key and
    * is never in commands at the same time.
    */
   private Command singleCommand;

   private final SoftKey leftSoftKey;

   /**
    * Command shown on the right key; set from BACK or CANCEL commands, preferring the lowest
    * priority value.
    */
   private Command primaryCommand;

   private final SoftKey rightSoftKey;

   /**
    * Top edge of the open list, from the bottom of the canvas minus the measured list height,
    * clamped to canvas.top.
    */
   private int menuY;

   private int clipTop;

   private int menuHeight;

   public boolean softKeyPressed;

   public boolean hasMoreBelow;

   public boolean hasMoreAbove;

   public boolean hasScrollHint;

   private Image optionsImage;

   /**
    * When an image is set for a key, true also shows the text label with it; false shows the image
    * alone.
    */
   private boolean showLabels;

   private Image selectImage;

   private Image cancelImage;

   /**
    * Offsets that bottom-align each key inside maxHeight, so keys of different heights share a
    * baseline.
    */
   private int leftLabelY;

   private int rightLabelY;

   public CommandMenu(BaseCanvas canvas, LayoutMetrics owner) {
      super(owner);
      this.canvas = canvas;
      commands = new CommandList();
      commandView = new MenuView(true, Resources.labelFont);
      commandView.canvas = canvas;
      commandView.owner = this;
      rightSoftKey = new SoftKey(null, null, Resources.labelFont);
      rightSoftKey.setAlignment(Graphics.LEFT);
      leftSoftKey = new SoftKey(null, null, Resources.labelFont);
      leftSoftKey.setAlignment(Graphics.LEFT);
   }

   public void addCommand(Command c) {
      int type = c.getCommandType();
      int priority = c.getPriority();

      // Right-key candidates. A new BACK or CANCEL with a lower priority value takes over the
      // right key, and the one it displaces is then added like any other command.
      if (type == Command.BACK || type == Command.CANCEL) {
         if (primaryCommand == null) {
            primaryCommand = c;
            rightSoftKey.setImage(null);
            rightSoftKey.setLabel(c.getLabel());
            if (needsRepaint) {
               needsRepaint = false;
               requestRepaint();
            }
            return;
         }

         if (primaryCommand.getPriority() > priority) {
            Command swap = primaryCommand;
            primaryCommand = c;
            rightSoftKey.setLabel(c.getLabel());

            c = swap;
            priority = c.getPriority();
         }
      }

      // A second command arrives, so the held single command moves into the list first. The list
      // then has one entry, and c is inserted in priority order below.
      if (singleCommand != null) {
         TextLine lc = new TextLine(null, singleCommand.getLabel(), Graphics.HCENTER | Graphics.VCENTER, Resources.labelFont);
         commands.add(singleCommand);
         commandView.add(lc);
         singleCommand = null;
      } else if (commands.size() == 0) {
         singleCommand = c;
         leftSoftKey.setLabel(c.getLabel());
         if (needsRepaint) {
            needsRepaint = false;
            requestRepaint();
         }
         return;
      }

      // c goes before the first entry with a greater priority value, so equal priorities keep
      // arrival order. Example: priorities 1, 3, 5 plus a new 3 gives index 2, before the 5.
      TextLine lc = new TextLine(null, c.getLabel(), Graphics.HCENTER | Graphics.VCENTER, Resources.labelFont);
      if (commands.size() != 0) {
         Command[] ca = (Command[]) commands.toArray(new Command[commands.size()]);
         boolean added = false;

         for (int i = 0; i < ca.length; ++i) {
            if (ca[i].getPriority() > priority) {
               commands.insert(i, c);
               commandView.insert(i, lc);

               added = true;
               break;
            }
         }

         if (added == false) {
            commands.add(c);
            commandView.add(lc);
         }
      } else {
         commands.add(c);
         commandView.add(lc);
      }

      if (needsRepaint) {
         needsRepaint = false;
         requestRepaint();
      }
   }

   public void removeCommand(Command c) {
      if (c == singleCommand) {
         singleCommand = null;
         if (needsRepaint) {
            needsRepaint = false;
            requestRepaint();
         }
         return;
      }

      if (c == primaryCommand) {
         primaryCommand = null;

         // With a single command held, the list is empty. A held BACK or CANCEL moves to the right
         // key; any other type leaves the right key empty.
         if (singleCommand != null) {
            if (singleCommand.getCommandType() == Command.BACK
                  || singleCommand.getCommandType() == Command.CANCEL) {
               primaryCommand = singleCommand;
               rightSoftKey.setLabel(singleCommand.getLabel());
               singleCommand = null;
            }

            if (needsRepaint) {
               needsRepaint = false;
               requestRepaint();
            }
            return;
         }

         Command[] ca = (Command[]) commands.toArray(new Command[commands.size()]);
         // Scans the list for the BACK or CANCEL with the lowest priority value to fill the right
         // key. Commands with priority 1000 or more are never picked.
         int priority = 1000;
         int ix = -1;

         for (int i = 0; i < ca.length; ++i) {
            Command tc = ca[i];
            int type = tc.getCommandType();
            if ((type == Command.BACK || type == Command.CANCEL)
                  && tc.getPriority() < priority) {
               priority = tc.getPriority();
               ix = i;
            }
         }

         if (ix != -1) {
            primaryCommand = (Command) commands.removeAt(ix);
            rightSoftKey.setLabel(primaryCommand.getLabel());
            commandView.remove(ix);
         }
      }

      int index = commands.indexOf(c);
      if (index != -1) {
         commands.removeAt(index);
         commandView.remove(index);
      }

      // A list of one entry goes back to the left key directly, so the list is only ever used for
      // two or more commands.
      if (commands.size() == 1) {
         Command tc = (Command) commands.removeAt(0);
         commandView.remove(0);
         singleCommand = tc;
         leftSoftKey.setLabel(tc.getLabel());
      }

      if (needsRepaint) {
         needsRepaint = false;
         requestRepaint();
      }
   }

   public void layoutMenu(int w, int h) {
      if (menuOpen) {
         int top = canvas.top;
         int menuBottom = canvas.height;

         clipTop = top;
         int availableHeight = menuBottom - top;

         commandView.setBounds(top, menuBottom);
         // Two-thirds of the canvas width is passed as both measure constraints. A 240-wide canvas
         // gives 160.
         menuHeight = (canvas.width * 2) / 3;
         int height = commandView.measure(menuHeight, menuHeight);

         menuY = menuBottom - height;
         if (menuY < top) {
            menuY = top;
         }

         hasMoreAbove = commandView.scrollOffset != 0;
         // More below only when the content reaches past the area from canvas.top to the bottom
         // and the selection is not the last entry.
         hasMoreBelow = ((commandView.scrollOffset + height) > (availableHeight))
               && commandView.selectedIndex != commands.size() - 1;
         hasScrollHint = hasMoreAbove || hasMoreBelow;

         if (selectImage != null) {
            leftSoftKey.setImage(selectImage);
            if (showLabels == true) {
               leftSoftKey.setLabel("Select");
            } else {
               leftSoftKey.setLabel(null);
            }
         } else {
            leftSoftKey.setImage(null);
            leftSoftKey.setLabel("Select");
         }

         if (cancelImage != null) {
            rightSoftKey.setImage(cancelImage);
            if (showLabels == true) {
               rightSoftKey.setLabel("Cancel");
            } else {
               rightSoftKey.setLabel(null);
            }
         } else {
            rightSoftKey.setLabel("Cancel");
         }
      } else {
         hasScrollHint = false;

         if (primaryCommand != null) {
            rightSoftKey.setLabel(primaryCommand.getLabel());
            rightSoftKey.setImage(null);
         }

         if (commands.size() > 0) {
            if (optionsImage != null) {
               leftSoftKey.setImage(optionsImage);
               if (showLabels == true) {
                  leftSoftKey.setLabel("Options");
               } else {
                  leftSoftKey.setLabel(null);
               }
            } else {
               leftSoftKey.setImage(null);
               leftSoftKey.setLabel("Options");
            }
         }
      }

      // Each key may use half the height. Closed with no primary command, only the left key is
      // drawn, so it may use all of it.
      int constraint = h / 2;
      if (!menuOpen && primaryCommand == null) {
         constraint = h;
      }

      int max = leftSoftKey.measure(constraint, constraint);
      if (rightSoftKey.measure(constraint, constraint) > max) {
         max = rightSoftKey.height;
      }

      // maxHeight only grows here, so the key bar keeps its tallest measured height. With
      // maxHeight 20 and a left key 16 high, leftLabelY is 4.
      if (max > maxHeight) {
         maxHeight = max;
      }

      leftLabelY = maxHeight - leftSoftKey.height;
      rightLabelY = maxHeight - rightSoftKey.height;
      height = h;
   }

   public void paintMenu(int x, int y, int minX, int maxX, Graphics g) {
      if (menuOpen) {
         // The list is clipped to the area below canvas.top, so a list taller than that area is
         // cut off at its top rather than drawn over it.
         g.setClip(0, clipTop, canvas.width, canvas.height - clipTop);
         commandView.paint(0, menuY, 0, menuHeight, g);
         g.setClip(0, menuY, canvas.width, canvas.height);
         leftSoftKey.paint(x, y + leftLabelY, minX, maxX, g);
         // The right key is placed flush against maxX using its measured width.
         x = maxX - rightSoftKey.width;
         rightSoftKey.paint(x, y + rightLabelY, minX, maxX, g);
      } else {
         // The left key appears if there is a list to open or a single command to run.
         if (commandView.getItemCount() > 0 || singleCommand != null) {
            leftSoftKey.paint(x, y + leftLabelY, minX, maxX, g);
         }
         if (primaryCommand != null) {
            x = maxX - rightSoftKey.width;
            rightSoftKey.paint(x, y + rightLabelY, minX, maxX, g);
         }
      }
   }

   public boolean handleKeyEvent(final int keyCode, int gameAction) {
      // Reset on every call, so it only reports the key just handled.
      softKeyPressed = false;

      // This key acts as the left key. With the list open it dispatches the selected command and
      // closes the list; when closed it runs the single command, or opens the list if there is
      // one.
      if (keyCode == -6) {
         softKeyPressed = true;
         if (menuOpen) {
            Command c = (Command) commands.get(commandView.selectedIndex);
            canvas.dispatchCommand(c);
            menuOpen = false;
            needsRepaint = false;
            return true;
         } else {
            if (singleCommand != null) {
               canvas.dispatchCommand(singleCommand);
               return true;
            } else if (commands.size() > 0) {
               menuOpen = true;
               needsRepaint = false;
               return true;
            }
         }
      } else if (keyCode == -7) {
         softKeyPressed = true;
         if (menuOpen) {
            menuOpen = false;
            needsRepaint = false;
            return true;
         } else {
            if (primaryCommand != null) {
               canvas.dispatchCommand(primaryCommand);
               return true;
            }
         }
      } else if (menuOpen == true) {
         // A key code of 0 means gameAction is used as passed; otherwise it is derived from the
         // key code.
         if (keyCode != 0) {
            gameAction = canvas.getGameAction(keyCode);
         }

         if (gameAction == Canvas.FIRE) {
            int index = commandView.selectedIndex;
            Command c = (Command) commands.get(index);

            canvas.dispatchCommand(c);

            menuOpen = false;
            needsRepaint = false;

            return (true);
         }

         // Keys other than FIRE go to the list view, which handles moving the selection; its
         // result says whether the key was consumed.
         boolean result = commandView.handleKeyEvent(keyCode, gameAction);
         if (result == true) {
            needsRepaint = false;
         }

         return (result);
      }

      return (false);
   }

   public void setOwner(LayoutMetrics v) {
      super.setOwner(v);
   }

   /**
    * Reports true while any part is animating: the animator, the list (only while open), or either
    * soft key.
    */
   public boolean isAnimating() {
      boolean result = false;

      if (animator != null) {
         result |= animator.isRunning();
      }

      if (menuOpen) {
         result |= commandView.isAnimating();
      }

      if (leftSoftKey != null) {
         result |= leftSoftKey.isAnimating();
      }

      if (rightSoftKey != null) {
         result |= rightSoftKey.isAnimating();
      }

      return (result);
   }

}
