import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Shows a slider image that can be moved, zoomed and rotated, under a row of item images. FIRE
 * toggles the menu open or closed. With the menu open, LEFT and RIGHT change the selection. With
 * it closed, the arrow keys act on the slider: item 1 moves it, item 2 zooms it, item 3 rotates
 * it.
 */
public class SelectionMenuCanvas extends BaseCanvas {
    /**
     * The container of this canvas.
     */
    private LayoutMetrics host;
    
    /**
     * The command listener on this canvas.
     */
    private CommandListener commandListener;
    
    /**
     * The background image.
     */
    private Image backgroundImage;
    
    private Image overlayImage;
    
    private int overlayY;
    
    /**
     * The front image.
     */
    private Image frontImage;
    
    /**
     * The slider image.
     */
    private Image sliderImage;
    
    /**
     * The X position on the slider.
     */
    private int offsetX;
    
    /**
     * The Y position on the slider.
     */
    private int offsetY;
    
    /**
     * The zoom factor on the slider.
     */
    private int zoom;
    
    /**
     * The transformation mode on the slider.
     */
    private int transformMode;
    
    /**
     * The transformation buffer.
     */
    private Image buffer;
    
    /**
     * The items.
     */
    private Image[] itemImages;
    
    /**
     * The selected items.
     */
    private Image[] selectedItemImages;
    
    /**
     * The faded items.
     */
    private Image[] dimmedItemImages;
    
    /**
     * The X coordinate list of the items.
     */
    private int[] itemX;
    
    /**
     * The Y coordinate list of the items.
     */
    private int[] itemY;
    
    /**
     * The index of the selected item.
     */
    private int selectedIndex;
    
    /**
     * Whether the menu is open or not.
     */
    private boolean menuOpen;
    
    /**
     * The item labels.
     */
    private String[] itemLabels;
    
    /**
     * The last item command.
     */
    private Command lastItemCommand;
    
    /**
     * The first item command.
     */
    private Command firstItemCommand;
    
    private TextLine labelPainter;

    private boolean interactive = true;

    public SelectionMenuCanvas(LayoutMetrics container) {
        super(null, container, true);
        this.host = container;
    }
    
    public void setBackgroundImage(Image image) {
        backgroundImage = image;
    }
    
    /**
     * Set the overlay image and its y position.
     */
    public void setOverlay(Image image, int y) {
        overlayImage = image;
        overlayY = y;
    }
    
    /**
     * Set the slider image.
     */
    public void setSliderImage(Image image) {
        sliderImage = image;
        
        // Reset the slider properties.
        offsetX = 0;
        offsetY = 0;
        // -1 means "not computed yet"; drawSlider replaces it with the canvas width on the next
        // paint.
        zoom = -1;
        transformMode = 0;
    }
    
    public void setFrontImage(Image image) {
        frontImage = image;
    }
    
    public void setHost(LayoutMetrics container) {             
        host = container;
    } 
    
    public void setLastItemCommand(Command command) {
        lastItemCommand = command;
    }
    
    public void setFirstItemCommand(Command command) {
        firstItemCommand = command;
    }
    
    public void setItems(Image[] itemImages, Image[] selectedItemImages, String[] labels) {
        this.itemImages = itemImages;
        this.selectedItemImages = selectedItemImages;
        itemLabels = labels;
        // Clearing itemX makes drawItems recompute the positions and the dimmed images for the new
        // items on the next paint.
        itemX = null;
    }
    


    /**
     * Set the command listener.
     */
    public void setCommandListener(CommandListener listener) {
        commandListener = listener;
    }
    
    /**
     * Set the selected item index.
     */
    public void setSelectedIndex(int index) {
        selectedIndex = index;
        // Closing the menu makes the arrow keys act on the slider for the newly selected item.
        menuOpen = false;
    }

    public void setInteractive(final boolean value) {
        interactive = value;

        // A non-interactive canvas keeps the menu open, so the arrow keys only move the selection
        // and never change the slider.
        if (!interactive) {
            menuOpen = true;
        }
    }

    /**
     * Draw the slider into a clipped area of the buffer and an optional layer on top.
     * @param image the bufer to paint to
     * @param offset the offset of the clipped area
     * @param h the height of the clipped area
     * @param offsety the y offset of the slider
     * @param layer the layer to paint
     * @param y the y coordinate of the layer
     */
    public Image drawSliderLayer(Image image, int offset, int h, int offsety, Image layer, int y) {
        // If the image is null create the image.
        if (image == null) {
            // A new target is canvas-sized and starts with the host background layer, so host must
            // be non-null on this path.
            image = Image.createImage(width, height);
            Graphics g = image.getGraphics();
            host.backgroundLayer.paint(0, 0, width, height, g);
        }
        
        // Paint the slider in the clipped area.
        Graphics image_g = image.getGraphics();
        // Limits slider painting to the h rows starting at offset + offsety; the rest of the image
        // is left as it was.
        image_g.setClip(0, offset + offsety, image.getWidth(), h);
        drawSlider(image_g, offsety); 
        
        // Draw the optional layer.
        if (layer != null) {
            image_g.setClip(0, 0, image.getWidth(), image.getHeight());
            image_g.drawImage(layer, 0, y, Graphics.TOP | Graphics.LEFT);
        }
        return image;
    }

    public Image drawBackground(Image image) {
        Graphics image_g = image.getGraphics();
        
        image_g.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        if (overlayImage != null) {
                image_g.drawImage(overlayImage, 0, overlayY, Graphics.TOP | Graphics.LEFT);
        }
        if (host != null && host.foregroundLayer != null) {
            host.foregroundLayer.paint(0, 0, width, height, image_g);
        }
        
        return image;
    }
    
    /**
     * Get the selected index.
     */
    public int getSelectedIndex() {
        return selectedIndex;
    }
    
    /**
     * Handle the keys.
     */
    public void keyPressed(int keyCode) {
        super.keyPressed(keyCode);
        handleKey(keyCode, false);
    }
    
    public void keyRepeated(int keyCode) {
        super.keyPressed(keyCode);
        handleKey(keyCode, true);
    }
    
    public void handleKey(int keyCode, boolean repeated)
    {
        // Get the game action.
        int game = -1;
        // getGameAction throws for key codes with no game action; game then stays -1 and no branch
        // below matches.
        try {
            game = getGameAction(keyCode);
        } catch (IllegalArgumentException e) {
        }
        
        // The 5 key.
        if (game == Canvas.FIRE) {
            if (!interactive) {
                // In non-interactive mode FIRE sends a null command, so the listener must accept
                // null.
                commandListener.commandAction(null, this);

                return;
            }

            // FIRE on the first or last item of an open menu runs that item's command and leaves
            // the menu open; any other item toggles the menu.
            if (menuOpen && selectedIndex == 0) {
                commandListener.commandAction(firstItemCommand, this);
                return;
            } else if (menuOpen && selectedIndex == itemImages.length - 1) {
                commandListener.commandAction(lastItemCommand, this);
                return;
            }
            
            menuOpen = !menuOpen;            
            repaint();
            return;
        }

        // Navigate the menu.
        if (menuOpen) {
            if (game == Canvas.LEFT) {
                selectedIndex--;
                // Selection wraps around at both ends.
                if (selectedIndex == -1) {
                    selectedIndex = itemImages.length - 1;
                }
                repaint();
                return;
                
            } else if (game == Canvas.RIGHT) {
                selectedIndex++;
                if (selectedIndex == itemImages.length) {
                    selectedIndex = 0;
                }
                repaint();
                return;
            }
        }
        
        // Navigate the slider
        if (!menuOpen) {
            
            // Move the slider position.
            if (selectedIndex == 1) {
                // Held keys move three times faster than single presses: 12 instead of 4.
                int inc = (repeated) ? 12 : 4;
                if (game == Canvas.LEFT) {
                    offsetX -= inc;
                } else if (game == Canvas.RIGHT) {
                    offsetX += inc;
                } else if (game == Canvas.UP) {
                    offsetY -= inc;
                } else if (game == Canvas.DOWN) {
                    offsetY += inc;
                }
            } 
            
            // Zoom in the slider
            else if (selectedIndex == 2) {
                int inc = (repeated) ? 12 : 4;
                
                // Requiring zoom > inc keeps zoom at 1 or more, because drawSlider divides by it.
                // Growth stops at four canvas widths, since each paint allocates a zoom-wide image.
                if (game == Canvas.DOWN && zoom > inc) {
                    zoom -= inc;
                    
                    // And readjust the offset.
                    offsetX += inc / 2;
                    // Shifts the offset by half the size change so the slider stays centred.
                    // Height scales by height/width, so for a 200x100 image and inc 4, offsetX
                    // changes by 2 and offsetY by (4*100/2)/200 = 1.
                    offsetY += (inc * sliderImage.getHeight() / 2) / sliderImage.getWidth();
                    
                } else if (game == Canvas.UP && zoom < 4 * width) {
                    zoom += inc;
                    
                    // And readjust the offset.
                    offsetX -= inc / 2;
                    offsetY -= (inc * sliderImage.getHeight() / 2) / sliderImage.getWidth();
                }
            }
            
            // Transform the slider.
            else if (selectedIndex == 3) {
                // Index 0 holds 0, the untransformed mode. A transformMode not in this table is
                // treated as index 0.
                int [] trmodes = { 0, Sprite.TRANS_ROT90, Sprite.TRANS_ROT180, Sprite.TRANS_ROT270 };
                
                // Get the transform mode index.
                byte ti = 0;
                for (byte i = 0; i < trmodes.length; i++) {
                    if (trmodes[i] == transformMode) {
                        ti = i;
                        break;
                    }
                }
                
                // Rotate left.
                if (game == Canvas.UP || game == Canvas.LEFT) {
                    // Steps forward through the table and wraps after the last entry: 3 + 1 = 4,
                    // and 4 % 4 = 0.
                    ti = (byte)(ti + 1);
                    ti = (byte)(ti % trmodes.length);
                    transformMode = trmodes[ti];
                }
                
                // Rotate right.
                else if (game == Canvas.DOWN || game == Canvas.RIGHT) {
                    // Adding the length first keeps the result non-negative, since Java's % keeps
                    // the sign. From 0: 0 + 4 = 4, then (4 - 1) % 4 = 3, giving ROT270.
                    ti += trmodes.length;
                    ti = (byte)((ti - 1) % trmodes.length);
                    transformMode = trmodes[ti];
                }
            }
            
            // Any non-FIRE key with the menu closed repaints, even when nothing changed.
            repaint();
        }
    }
    
    /**
     * Paint the canvas.
     */
    public void paint(Graphics g) {
        // Layers are drawn back to front. backgroundImage goes after the slider, so it covers the
        // slider. backgroundImage and frontImage must be set, because drawImage rejects a null
        // image.
        super.paint(g);

        // Paint the background.
        if (host != null && host.backgroundLayer != null) {
            host.backgroundLayer.paint(0, 0, width, height, g);
        }
        drawSlider(g, 0);
        g.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        if (overlayImage != null) {
            g.drawImage(overlayImage, 0, overlayY, Graphics.TOP | Graphics.LEFT);
        }
        
        if (host != null && host.foregroundLayer != null) {
            host.foregroundLayer.paint(0, 0, width, height, g);
        }
        
        g.drawImage(frontImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        
        // Draw the items.
        drawItems(g);
        
        // Draw the label.
        drawLabel(g);
    }
    
    /**
     * Draw the slider.
     */
    private void drawSlider(Graphics g, int offset) {
        // Create the buffer if needed.
        if (buffer == null) {
            // The buffer is square (width by width) and is created only once.
            buffer = Image.createImage(width, width);
        }
        
        // Compute the zoom if it is not set yet.
        if (zoom == -1) {
            // By default the slider is scaled to the canvas width.
            zoom = width;
        }
        
        // Get buffer graphics.
        Graphics gbuf = buffer.getGraphics();
        
        // Draw the background image on the buffer.        
        if (host != null && host.backgroundLayer != null) {
            host.backgroundLayer.paint(0, 0, width, height, gbuf);
        }
        
        // Draw a scaled slider.
        drawScaledSlider(sliderImage, 
                         0, 0, 
                         sliderImage.getWidth(), sliderImage.getHeight(),
                         zoom, (sliderImage.getHeight() * zoom) / sliderImage.getWidth(),
                         offsetX, offsetY,
                         gbuf);        
        
        // Paint the slider on the given graphics object.
        g.drawRegion(buffer, 0, 0, buffer.getWidth(), buffer.getHeight(), transformMode, 0, offset, Graphics.TOP | Graphics.LEFT);
    }
    
    private void drawLabel(Graphics g) {
        if (labelPainter == null) {
            // The label painter is created once. Its initial text is replaced before every paint.
            labelPainter = new TextLine(null, "a", Resources.defaultFont);
            labelPainter.setSize(width - host.leftPadding - host.rightPadding, width - host.leftPadding - host.rightPadding);
        }

        // Labels are indexed like the items, so itemLabels needs an entry per item. itemY is
        // filled by drawItems, which paint calls first.
        labelPainter.setText(itemLabels[selectedIndex]);
        labelPainter.paint(host.leftPadding, itemY[selectedIndex] - labelPainter.height, host.leftPadding, width - host.rightPadding, g);
    }
    
    /**
     * Draw the items.
     */
    private void drawItems(Graphics g) {
        if (itemImages == null) {
            return;
        }
        
        // Positions and dimmed images are built once per setItems call.
        if (itemX == null) {
            // Get the space used by the items.
            itemX = new int[itemImages.length];
            itemY = new int[itemImages.length];
            int w = 0;
            int h = 0;
            int maxw = 0;
            for (int i = 0; i < itemImages.length; i++) {
                w += itemImages[i].getWidth();
                h = Math.max(h, itemImages[i].getHeight());
                maxw = Math.max(maxw, itemImages[i].getWidth());
            }
            
            // Compute item positions.
            int incX = ((((width - host.leftPadding - host.rightPadding) - w) << 10) / (itemImages.length + 1));
            // Uses fixed point with 10 fractional bits. The free width is split into (items + 1)
            // equal gaps. Example: 200 pixels available and 140 used by three items leave 60, so
            // each gap is 15 (15360 in fixed point).
            int xCoord = (host.leftPadding << 10) + incX;
            // All items share one top edge, so the tallest item ends exactly bottomPadding above
            // the canvas bottom.
            int yCoord = height - host.bottomPadding - h; 
            
            for (int i = 0; i < itemImages.length; i++) {
               itemX[i] = xCoord >> 10;
               itemY[i] = yCoord;
               xCoord += (itemImages[i].getWidth() << 10) + incX;
            }       
            
            // Generate the dimmed images.
            dimmedItemImages = new Image[itemImages.length];
            // One buffer, sized for the widest and tallest item, is reused for every item. Each
            // getRGB uses the item's own width as scan length, so its pixels are packed from index
            // 0.
            int[] data = new int[maxw * h];
            for (int i = 0; i < itemImages.length; i++) {
                itemImages[i].getRGB(data, 0, itemImages[i].getWidth(), 0, 0, itemImages[i].getWidth(), itemImages[i].getHeight());
                int sz = itemImages[i].getWidth() * itemImages[i].getHeight();
                for (int j = 0; j < sz; j++) {
                    // Scales alpha to 7/12 and keeps the colour, so 255 becomes 148.
                    data[j] = (((data[j] >>> 24) * 7 / 12) << 24) | (data[j] & 0x00FFFFFF);
                }
                dimmedItemImages[i] = Image.createRGBImage(data, itemImages[i].getWidth(), itemImages[i].getHeight(), true);
            }
        }
        
        // Draw the menu items.
        for (int i = 0; i < itemImages.length; i++) {
            Image image;
            if (menuOpen) {
                // With the menu open, unselected items are drawn normally; with it closed, they
                // are drawn dimmed.
                image = (i != selectedIndex) ? itemImages[i] : selectedItemImages[i];
            } else {
                image = (i != selectedIndex) ? dimmedItemImages[i] : selectedItemImages[i];
            }
            g.drawImage(image, itemX[i], itemY[i], Graphics.TOP | Graphics.LEFT);
        }
    }
    
    
    /**
     * Draw an image stretched horizontally.
     */
    public static void drawStretchedHorizontal(Image image, int x1, int width1, int width2, int x, int y, Graphics g) {
        // The caller's clip is saved here and restored at the end.
        int cx = g.getClipX();
        int cy = g.getClipY();
        int cw = g.getClipWidth();
        int ch = g.getClipHeight();
        
        int th = image.getHeight();
        
        // For each target column i, source column px = i*width1/width2 (offset by x1) is drawn
        // through a one-pixel clip. Example: 100 stretched to 200 maps column 10 to source column
        // 5. If width2 is 0 or less, nothing is drawn and no division happens.
        for (int i = 0; i < width2; i++) {
            // Compute the pixel offset from the first image and clip the rectangle.
            int px = i * width1 / width2;
            if (i * width1 % width2 > (width2 << 2)) {
                px++;
            }
        
            // clipRect only narrows the clip, so the full clip must be restored before each
            // column.
            g.setClip(cx, cy, cw, ch);
            g.clipRect(x + i, y, 1, th);
            g.drawImage(image, x + i  - px - x1, y, Graphics.TOP | Graphics.LEFT);
        }
        g.setClip(cx, cy, cw, ch);
    }

    /**
     * Draw an image stretched vertically.
     */
    public static void drawStretchedVertical(Image image, int y1, int height1, int height2, int x, int y, Graphics g) {
        // This works like the horizontal version, with rows in place of columns.
        int cx = g.getClipX();
        int cy = g.getClipY();
        int cw = g.getClipWidth();
        int ch = g.getClipHeight();
        
        int tw = image.getWidth();
        
        for (int i = 0; i < height2; i++) {
            // Compute the pixel offset from the first image and clip the rectangle.
            int py = i * height1 / height2;
            if (i * height1 % height2 > (height2 << 2)) {
                py++;
            }
        
            // clipRect only narrows the clip, so the full clip must be restored before each row.
            g.setClip(cx, cy, cw, ch);
            g.clipRect(x, y + i, tw, 1);
            g.drawImage(image, x, y + i - py - y1, Graphics.TOP | Graphics.LEFT);
        }
        g.setClip(cx, cy, cw, ch);
    }
    
    /**
     * Draw a scaled slider.
     */
    public static void drawScaledSlider(Image bi, int bix, int biy, int biw, int bih, int nw, int nh, int x, int y, Graphics bg)
    {
        // Create the result image.
        Image stretched = Image.createImage(nw, bi.getHeight());
        
        // Stretch it horizontally.
        drawStretchedHorizontal(bi, bix, biw, nw, 0, 0, stretched.getGraphics());
        
        // Stretch it vertically.
        drawStretchedVertical(stretched, biy, bih, nh, x, y, bg);
    }

    public boolean isOpaque() {
        return false;
    }
}
