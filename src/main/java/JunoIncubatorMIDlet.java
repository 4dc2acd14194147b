/*
 * A MIDlet that leads the user through a fixed run of screens, each named by a byte state code:
 * splash, main menu, camera preview, mother editor, a second menu, another preview, father editor
 * and a baby result screen that can save the picture. showScreen records the current and previous
 * codes. Every command goes through commandAction to a new thread that runs the synchronized
 * handleCommand, which branches on screenState and calls navigate to build the next screen.
 * previewImage carries a captured photo from a preview into an editor, and composedImage collects
 * the mother layer and then the father layer for the baby screen. maskEditor is created only in
 * showMotherEditor, so that step must run before the father and baby screens use it.
 */
import java.io.IOException;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.Random;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.media.MediaException;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class JunoIncubatorMIDlet extends MIDlet implements CommandListener {

	/**
	 * Code of the screen now shown; it is 0 until the first showScreen call, and handleCommand
	 * reads it rather than the Displayable to decide what a command means.
	 */
	private byte screenState;
    /**
     * Set by showScreen to the code being left; the help, info, message and language screens
     * return to it, and loadImage uses it to evict editor masks.
     */
    private static byte previousState;

	private Command okCommand;
	private Command backCommand;
	private Command saveCommand;
	
	private Display display;
	
	/**
	 * Keyed by the resolved URL after any [lang] substitution; setLanguage replaces it with an
	 * empty table when a language file loads.
	 */
	private static Hashtable imageCache = new Hashtable();
	/**
	 * One canvas shared by the mother, father and baby steps; each show method reconfigures it
	 * instead of making a new one.
	 */
	private SelectionMenuCanvas maskEditor;
	private ImagePicker menu;
	/**
	 * Photo taken on the last preview; the save thread sets it and handleCommand clears it on any
	 * command in state 3 or 8.
	 */
	private Image previewImage;
	/**
	 * Built from a null base at mother OK, then passed back in as the base at father OK, so the
	 * father layer is drawn over the mother result.
	 */
	private Image composedImage;
	/**
	 * Static because the static loadImage reads the current language from it.
	 */
	private static Settings settings;

	public JunoIncubatorMIDlet() {
		DisplayInfo.alphaLevels = Display.getDisplay(this).numAlphaLevels();
		System.out.println("maskOffset " + 77);
	}

	public void pauseApp() {
	}

	/**
	 * startApp can be called again after a pause; the null check on display makes the setup run
	 * once.
	 */
	public void startApp() throws MIDletStateChangeException {
		Resources.display = Display.getDisplay(this);
		if (display == null) {
			display = Display.getDisplay(this);
			settings = new Settings("BabyFace");
			// A negative stored language means none was chosen yet: language 0 is loaded without
			// saving, and the language menu is shown as state 14, whose choice is saved before the
			// splash.
			if (settings.language<0) {
				settings.language = 0;
				setLanguage(settings.language);
				showLanguageMenu((byte) 14);
			} else {
				setLanguage(settings.language);
				showSplash();
			}
		}
	}

    /**
     * Showing the current code again does nothing, so previousState is never set to the state it
     * sits in; a different Displayable with the same code is not shown either.
     */
    private void showScreen(Displayable displayable, byte screen) {
        if (screenState != screen) {
        	previousState = screenState;
        	screenState = screen;
        	display.setCurrent(displayable);
        }
	}

	/**
	 * Each call first evicts the masks of the editor named by previousState, then resolves [lang],
	 * then returns the cached image or loads and caches it.
	 */
	public static Image loadImage(String url) throws IOException {
		String lang = Settings.languageCodes[settings.language];
		// Drop the cached mask images of the editor screen that was left
		switch (previousState) {
		// The same language swap used when the key was built is applied here, so the removed key
		// matches the cached one.
		case 3:
			if (lang.equals("it")) lang = "es";
			imageCache.remove("/_m-mask.png");
			imageCache.remove("/_mother-mask.png");
			imageCache.remove("/_mother-mask_"+lang+".png");
			break;
		case 8:
			if (lang.equals("it")) lang = "es";
			imageCache.remove("/_f-mask.png");
			imageCache.remove("/_father-mask.png");
			imageCache.remove("/_father-mask_"+lang+".png");
			break;
		case 11:
			if (lang.equals("en")) lang = "de";
			imageCache.remove("/_baby-mask.png");
			imageCache.remove("/_baby-mask_"+lang+".png");
			imageCache.remove("/_baby-mask1.png");
			break;
		}

		// Worked example: with language "it", "/_mother-mask_[lang].png" becomes
		// "/_mother-mask_es.png", and with "en", "/_baby-mask_[lang].png" becomes
		// "/_baby-mask_de.png".
		int idx = url.indexOf("[lang]");
		if (idx >= 0) {
			String urlLang = Settings.languageCodes[settings.language];
			if (url.startsWith("/_bgStartScreen")||url.startsWith("/_baby-mask")) {
				if ("en".equals(urlLang)) urlLang = "de";
			} else
				if (url.startsWith("/_father-mask")||url.startsWith("/_mother-mask")) {
					if ("it".equals(urlLang)) urlLang = "es";
				}
			url = url.substring(0, idx) + urlLang + url.substring(idx + "[lang]".length());
		}
		Object image = imageCache.get(url);
		// Image.createImage throws IOException for a missing resource, so nothing is cached and
		// the exception reaches the caller.
		if (image==null) {
			image = Image.createImage(url);
			imageCache.put(url, image);
		}
		return (Image) image;
	}

	/**
	 * Any command on the splash (state 1) leads to the main menu.
	 */
	private void showSplash() {
		SplashScreen splash = new SplashScreen(LocalizedStrings.getString(7), Resources.splashMetrics);
		splash.setCommandListener(this);
		showScreen(splash, (byte) 1);
	}
	
    /**
     * Buttons in order are back, move, zoom, rotate and next; a failed load is printed and leaves
     * later slots null, and setItems still runs.
     */
    private void showMotherEditor() {
        Image[] images, pressedImages;
        String[] labels;

        if (maskEditor==null) {
        	maskEditor = new SelectionMenuCanvas(Resources.menuMetrics);
        }
        maskEditor.setCommandListener(this);
        maskEditor.setHost(Resources.menuMetrics);
        // handleCommand compares these commands by identity to tell OK from back in state 3.
        maskEditor.setFirstItemCommand(backCommand);
        maskEditor.setLastItemCommand(okCommand);
        
        images = new Image[5];
        pressedImages = new Image[5];
        labels = new String[5];

        try {
            images[0] = Resources.loadImage("/bn-back.png", this, false);
            images[1] = Resources.loadImage("/bn-move.png", this, false);
            images[2] = Resources.loadImage("/bn-zoom.png", this, false);
            images[3] = Resources.loadImage("/bn-rotate.png", this, false);
            images[4] = Resources.loadImage("/bn-next.png", this, false);
            pressedImages[0] = Resources.loadImage("/bs-back.png", this, false);
            pressedImages[1] = Resources.loadImage("/bs-move.png", this, false);
            pressedImages[2] = Resources.loadImage("/bs-zoom.png", this, false);
            pressedImages[3] = Resources.loadImage("/bs-rotate.png", this, false);
            pressedImages[4] = Resources.loadImage("/bs-next.png", this, false);
            labels[0] = LocalizedStrings.getString(15);
            labels[1] = LocalizedStrings.getString(12);
            labels[2] = LocalizedStrings.getString(4);
            labels[3] = LocalizedStrings.getString(2);
            labels[4] = LocalizedStrings.getString(5);
        } catch (IOException e) {
            e.printStackTrace();
        }
        maskEditor.setItems(images, pressedImages, labels);

        Image mask = null, overlay = null, langOverlay = null;
        try {
            mask = Resources.loadImage("/_mother-mask.png", this, false);
            overlay = Resources.loadImage("/_m-mask.png", this, false);
            langOverlay = Resources.loadImage("/_mother-mask_[lang].png", this, false);
        } catch (IOException e) {
            e.printStackTrace();
        }

        maskEditor.setBackgroundImage(mask);
        maskEditor.setOverlay(langOverlay, 206);
        maskEditor.setFrontImage(overlay);
        // previewImage was set by the preview thread just before navigation to state 3.
        maskEditor.setSliderImage(previewImage);
        // Index 1 is the move button, so the editor opens ready to move the photo.
        maskEditor.setSelectedIndex(1);
        maskEditor.setInteractive(true);

        showScreen(maskEditor, (byte) 3);
    }

    /**
     * Keeps the five buttons set by showMotherEditor and only swaps the images and host metrics.
     * The commands are set again: a language change on the father step menu makes new ones.
     */
    private void showFatherEditor() {
        Image overlay = null, mask = null, langOverlay = null;
        try {
            mask = Resources.loadImage("/_father-mask.png", this, false);
            overlay = Resources.loadImage("/_f-mask.png", this, false);
            langOverlay = Resources.loadImage("/_father-mask_[lang].png", this, false);
        } catch (IOException e) {
            e.printStackTrace();
        }
        maskEditor.setBackgroundImage(mask);
        maskEditor.setOverlay(langOverlay, 211);
        // The host switches to father metrics while the items stay those of the mother step.
        maskEditor.setHost(Resources.fatherMetrics);
        maskEditor.setFirstItemCommand(backCommand);
        maskEditor.setLastItemCommand(okCommand);
        maskEditor.setFrontImage(overlay);
        maskEditor.setSliderImage(previewImage);
        maskEditor.setSelectedIndex(1);
        maskEditor.setInteractive(true);

        showScreen(maskEditor, (byte) 8);
    }

	/**
	 * Swaps in three buttons (back, save, exit), shows composedImage non-interactively and opens
	 * on back at index 0.
	 */
	private void showBabyEditor() {
		Image overlay, images[] = null, pressedImages[] = null, mask = null, langOverlay = null;
		String[] labels = null;
		try {
			// Mask and language overlay load in separate try blocks so a failure of one still lets
			// the other load.
			mask = Resources.loadImage("/_baby-mask.png", this, false);
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			langOverlay = Resources.loadImage("/_baby-mask_[lang].png", this, false);
		} catch (IOException e) {
			e.printStackTrace();
		}

		// A 1x1 mutable image replaces the front image left by the father step.
		overlay = Image.createImage(1,1);
		images = new Image[3];
		pressedImages = new Image[3];
		labels = new String[3];

		try {
			images[0] = Resources.loadImage("/bn-back.png", this, false);
			images[1] = Resources.loadImage("/bn-save.png", this, false);
			images[2] = Resources.loadImage("/bn-exit.png", this, false);
			pressedImages[0] = Resources.loadImage("/bs-back.png", this, false);
			pressedImages[1] = Resources.loadImage("/bs-save.png", this, false);
			pressedImages[2] = Resources.loadImage("/bs-exit.png", this, false);
			labels[0] = LocalizedStrings.getString(19);
			labels[1] = LocalizedStrings.getString(1);
			labels[2] = LocalizedStrings.getString(16);
		} catch (IOException e) {
			e.printStackTrace();
		}

		maskEditor.setItems(images, pressedImages, labels);
		maskEditor.setBackgroundImage(mask);
		maskEditor.setOverlay(langOverlay,
				135);
		maskEditor.setHost(Resources.dialogMetrics);
		maskEditor.setSliderImage(composedImage);
		maskEditor.setFrontImage(overlay);
		maskEditor.setSelectedIndex(0);
		maskEditor.setInteractive(false);
		maskEditor.repaint();

        showScreen(maskEditor, (byte) 11);
	}

    /**
     * When singleButton is true, only one button is built, used by the help, info and message
     * screens.
     * State 4 gets exit in slot 0; every other state gets back.
     */
    private void showMenu(String title, byte state, boolean singleButton) {
    	menu = new ImagePicker(title, Resources.pickerMetrics);
    	menu.setCommandListener(this);

	     Image[] images = new Image[singleButton?1:5];
	        Image[] pressedImages = new Image[singleButton?1:5];
	        String[] labels = new String[singleButton?1:5];
	        try {
                // State 4 is the main menu, so its slot 0 quits instead of going back.
                if (state==4) {
                    images[0] = Resources.loadImage("/bn-exit.png", this, false);
                    pressedImages[0] = Resources.loadImage("/bs-exit.png", this, false);
                    labels[0] = LocalizedStrings.getString(16);
                } else {
                    images[0] = Resources.loadImage("/bn-back.png", this, false);
                    pressedImages[0] = Resources.loadImage("/bs-back.png", this, false);
                    labels[0] = LocalizedStrings.getString(15);
                }
                if (!singleButton) {
                images[1] = Resources.loadImage("/bn-help.png", this, false);
                pressedImages[1] = Resources.loadImage("/bs-help.png", this, false);
                labels[1] = LocalizedStrings.getString(6);
                images[2] = Resources.loadImage("/bn-info.png", this, false);
                pressedImages[2] = Resources.loadImage("/bs-info.png", this, false);
                labels[2] = LocalizedStrings.getString(20);
                images[3] = Resources.loadImage("/bn-ing.png", this, false);
                pressedImages[3] = Resources.loadImage("/bs-ing.png", this, false);
                labels[3] = LocalizedStrings.getString(21);
                images[4] = Resources.loadImage("/bn-next.png", this, false);
                pressedImages[4] = Resources.loadImage("/bs-next.png", this, false);
				labels[4] = LocalizedStrings.getString(5);
				}
            } catch (IOException e) {
                e.printStackTrace();
            }

	        menu.setImages(images, pressedImages, labels);
	        // The last index is next on a five-button menu and the only button on a single-button
	        // one.
	        menu.setSelectedIndex(images.length-1);

		showScreen(menu, state);
	}

    /**
     * One button per entry of Settings.languageCodes, with images named "/bn-<code>.png" and
     * "/bs-<code>.png", opening on the current language; state 13 is the menu reached from other
     * menus and 14 the first-start one.
     */
    private void showLanguageMenu(byte state) {
        menu = new ImagePicker(null, Resources.pickerMetrics);
    	menu.setCommandListener(this);

        Image[] images = new Image[Settings.languageCodes.length];
        Image[] pressedImages = new Image[Settings.languageCodes.length];
        String[] labels = new String[Settings.languageCodes.length];
        try {
        	for (int i=0;i<Settings.languageCodes.length;i++) {
                images[i] = Resources.loadImage("/bn-"+Settings.languageCodes[i]+".png", this, false);
                pressedImages[i] = Resources.loadImage("/bs-"+Settings.languageCodes[i]+".png", this, false);
                labels[i] = Settings.languageNames[i];
        	}
        } catch (IOException e) {
            e.printStackTrace();
        }

        menu.setImages(images, pressedImages, labels);
        menu.setSelectedIndex(settings.language);

        showScreen(menu, state);
    }

    /**
     * Runs on its own thread so the caller returns at once; the Runnable reaches private members
     * through the static accessors below.
     */
    private void showPreview(final byte screen) {
    	new Thread(new Runnable() {
            public void run() {
                PhotoPreview photo = new PhotoPreview();
                photo.setCommandListener(JunoIncubatorMIDlet.this);
                photo.addCommand(getBackCommand(JunoIncubatorMIDlet.this));
                photo.addCommand(getSaveCommand(JunoIncubatorMIDlet.this));
                photo.show();
                showScreenFor(JunoIncubatorMIDlet.this, photo, screen);
            }}).start();
    }

    /**
     * destroyApp is empty here; notifyDestroyed runs even if it throws.
     */
    private void quitApp() {
        try {
            destroyApp(true);
        } catch (MIDletStateChangeException e) {
            e.printStackTrace();
        }
        notifyDestroyed();
    }

	public void destroyApp(boolean unconditional)
		throws MIDletStateChangeException {

	}

    /**
     * 12 has no case: the message screen is shown only from handleCommand, and any unlisted code
     * leaves the display as it is.
     */
    private void navigate(byte screen) {
        switch (screen) {
        case 1: showSplash(); break;
        case 2: case 10: showPreview(screen); break;
        case 3: showMotherEditor(); break;
        case 8: showFatherEditor(); break;
        case 11: showBabyEditor(); break;
        case 4: showMenu(LocalizedStrings.getString(8), screen, false); break;
        case 5: showMenu(LocalizedStrings.getString(11), screen, false); break;
        case 6: showMenu(LocalizedStrings.getString(17), (byte) 6, true); break;
        case 7: showMenu(LocalizedStrings.getString(13), (byte) 7, true); break;
        case 9: showMenu(LocalizedStrings.getString(0), screen, false); break;
        case 13:
        case 14: showLanguageMenu(screen); break;
        }
	}

    /**
     * Each command is handled on a new thread so that camera, encoding and file work does not
     * block the UI event thread. handleCommand is synchronized, so two quick commands run it one
     * after the other.
     */
    public void commandAction(final Command command, final Displayable displayable) {
        new Thread(new Runnable() {
        	public void run() {
        		handleCommand(command, displayable);
        	}}).start();
    }

    /**
     * Picker screens are read by selected index and editors by command identity. On menus 4, 5 and
     * 9, index 0 is back or exit, 1 the help image (state 7), 2 the info image (state 6), 3
     * language (13) and 4 next.
     */
    public synchronized void handleCommand(Command command, final Displayable screen) {
        if (screenState == 1) {
            navigate((byte) 4);
        } else if (screenState == 4) {
            int index = ((ImagePicker)screen).getSelectedIndex();
            // Main path: 4 next goes to 5, next goes to preview 2, save goes to mother 3, OK goes
            // to 9, next goes to preview 10, save goes to father 8, OK goes to baby 11.
            if (index==4) {
            	navigate((byte) 5);
            } else if (index==0) {
            	quitApp();
            } else if (index==1)
            	navigate((byte) 7);
            else if (index==2)
            	navigate((byte) 6);
            else if (index==3)
            	navigate((byte) 13);
        } else if (screenState == 5) {
            int index = ((ImagePicker)screen).getSelectedIndex();
            if (index==4) {
            	navigate((byte) 2);
            } else if (index==0) {
            	navigate((byte) 4);
            } else if (index==1)
            	navigate((byte) 7);
            else if (index==2)
            	navigate((byte) 6);
            else if (index==3)
                navigate((byte) 13);
        } else if (screenState == 2 || screenState == 10) {
            // The capture runs on a further thread, so handleCommand returns and releases its lock
            // while the photo is fetched.
            if (command == saveCommand) {
				new Thread(new Runnable() {
					public void run() {
	    	            boolean success = true;
	            	try {
	            		byte[] bytes = ((PhotoPreview)screen).getPhotoBytes();
	            		if (bytes!=null) {
		                    setPreviewImage(JunoIncubatorMIDlet.this, Image.createImage(bytes, 0, bytes.length));
	            		} else
	            			setPreviewImage(JunoIncubatorMIDlet.this, Image.createRGBImage(new int[900], 30, 30, false));
	            	} catch (MediaException e) {
	                	// On failure the save command is removed from the preview, so the user is
	                	// left with back only.
	                	success = false;
	                    ((PhotoPreview)screen).showError(e);
	                    ((PhotoPreview)screen).removeCommand(getSaveCommand(JunoIncubatorMIDlet.this));
	                } catch (Throwable e) {
	                	success = false;
	                    ((PhotoPreview)screen).showError(e);
	                    ((PhotoPreview)screen).removeCommand(getSaveCommand(JunoIncubatorMIDlet.this));
	                } finally {
	                    ((PhotoPreview)screen).dismiss();
	                }

	            	// screenState is read again to choose mother (from 2) or father (from 10).
	            	if (success) {
		                if (getScreenState(JunoIncubatorMIDlet.this) == 2) {
		                    navigateTo(JunoIncubatorMIDlet.this, (byte) 3);
		                } else if (getScreenState(JunoIncubatorMIDlet.this) == 10) {
		                    navigateTo(JunoIncubatorMIDlet.this, (byte) 8);
	                    }
		            }
                }}).start();
	            } else {
	                ((PhotoPreview)screen).dismiss();
	                if (screenState == 2) {
	                    navigate((byte) 5);
	                } else if (screenState == 10) {
	                    navigate((byte) 9);
	                }
                }
        } else if (screenState == 3) {
            // Cleared for every command here, before checking which one it is.
            previewImage = null;
        	if (command == okCommand) {
       			composedImage = maskEditor.drawSliderLayer(null, 0, 120, 0, null, 0);
        		// The language overlay is removed before leaving so it does not appear on later
        		// editor screens.
        		maskEditor.setOverlay(null, 0);
				navigate((byte) 9);
            } else if (command == backCommand) {
        		maskEditor.setOverlay(null, 0);
                navigate((byte) 5);
            }
        } else if (screenState == 9) {
            int index = ((ImagePicker)screen).getSelectedIndex();
            if (index==4) {
            	navigate((byte) 10);
            } else if (index==0) {
            	navigate((byte) 5);
            } else if (index==1)
            	navigate((byte) 7);
            else if (index==2)
            	navigate((byte) 6);
            else if (index==3)
            	navigate((byte) 13);
        } else if (screenState == 8) {
            previewImage = null;
        	if (command == okCommand) {
				try {
					// If the baby mask fails to load, composedImage keeps the mother-only result
					// and the flow still goes on to state 11.
					composedImage = maskEditor.drawSliderLayer(composedImage, 120, 400, 0, Resources.loadImage("/_baby-mask1.png", this, false), 77);
				} catch (IOException e) {
					e.printStackTrace();
				}
	    		maskEditor.setOverlay(null, 0);
                navigate((byte) 11);
            } else if (command == backCommand) {
        		maskEditor.setOverlay(null, 0);
                navigate((byte) 9);
            }
        } else if (screenState == 11) {
             // Index 2 quits, 0 starts over at the main menu and 1 encodes and saves.
             int index = ((SelectionMenuCanvas)screen).getSelectedIndex();
            if (index==2) {
            	quitApp();
            } else if (index==0) {
            	maskEditor.setOverlay(null, 0);
                navigate((byte) 4);
            } else if (index==1) {
            	String msg;
            	try {
            		// The editor draws its background over composedImage and the result is encoded
            		// and written with retry 0.
            		ImageEncoder encoder = new ImageEncoder(maskEditor.drawBackground(composedImage), false, 0, 6);
            		String fileName = savePhoto(encoder.encode(), 0);
            		// after the message screen, going back leads to the main menu
            		screenState = 4;
            		msg = LocalizedStrings.getFormatted(0, fileName);
            	} catch(IOException e) {
            		// IOException covers a failed write and the missing-folder case in writeFile;
            		// SecurityException covers a denied file permission, each with its own
            		// message.
            		msg = LocalizedStrings.getString(10);
            	} catch(SecurityException e) {
            		msg = LocalizedStrings.getString(14);
            	} finally {
            		maskEditor.setOverlay(null, 0);
            	}
            	// showScreen copies screenState into previousState, so after a save back goes to
            	// 4, while after an error it stays 11 and rebuilds the baby screen.
            	showMenu(msg, (byte) 12, true);
             }
        } else if (screenState == 7 || screenState == 6 || screenState == 12) {
            // Any command leaves these screens for the one shown before them.
            navigate(previousState);
        } else if (screenState == 13 || screenState == 14) {
            // setLanguage reloads strings and commands before the previous screen is rebuilt, so
            // that screen gets the new labels.
            setLanguage(((ImagePicker)screen).getSelectedIndex());
            if (screenState == 13) {
            	navigate(previousState);
            } else if (screenState == 14) {
            	// The first choice is stored even when it equals the preset language 0.
            	settings.save();
            	navigate((byte) 1);
            }
        }
	}

    /**
     * Returns the name used so it can appear in the success message.
     */
    public String savePhoto(byte[] photoBytes, int retry) throws IOException {
        Random r = new Random(System.currentTimeMillis());
        int random;
        if (retry == 0) {
        	// Range is 0..99999, padded to five digits, e.g. "JPF04213.png".
        	random = r.nextInt(100000);
        } else {
        	// Java's remainder keeps the sign, so r.nextInt() % 100 is in -99..99; with retry 3
        	// and remainder 42, random is 342, giving "JPF00342.png".
        	random = retry * 100 + r.nextInt() % 100;
        }
        String num = ""+random;
        // Numbers already five or more digits long are not cut.
        while (num.length() < 5) {
        	num = "0" + num;
        }
        String fileName = "JPF" + num + ".png";
        writeFile(fileName, photoBytes);
        return fileName;
    }

    /**
     * Opens the picture folder URL from the FileConnection system properties plus the file name,
     * creating the file if absent; the connection is closed even when writing fails.
     */
    public void writeFile(String fileName, byte[] photoBytes) throws IOException {
    	String dir = System.getProperty("fileconn.dir.graphics");
    	if (dir == null) {
    		dir = System.getProperty("fileconn.dir.photos");
    	}
    	System.out.println("Sony-Ericcson : "+dir);
        // If neither property is set, there is no folder to write to.
        if (dir == null) {
            throw new IOException("no folder for pictures");
        }
        FileConnection fileConnection =
            (FileConnection) Connector.open(dir+fileName);
        try {
            if (!fileConnection.exists()) {
                fileConnection.create();
            }

            writeToConnection(fileConnection, photoBytes);
        } finally {
            fileConnection.close();
        }

    }

    /**
     * The stream is closed even if write throws, before writeFile closes the connection.
     */
    private void writeToConnection(FileConnection fileConnection, byte[] photoBytes) throws IOException {
        OutputStream outputStream = fileConnection.openOutputStream();
        try {
            outputStream.write(photoBytes);
        } finally {
            outputStream.close();
        }
    }

	/**
	 * On failure to load the chosen file, "/de.loc" is tried and index 1 is stored instead; that
	 * path leaves imageCache as it was.
	 */
	private void setLanguage(int lang) {
		try {
			LocalizedStrings.loadResource("/"+Settings.languageCodes[lang]+".loc");
			imageCache = new Hashtable();
			System.out.println("lang "+lang+" loaded, back is "+LocalizedStrings.getString(15));
        } catch (Exception e) {
            e.printStackTrace();
            try {
            	LocalizedStrings.loadResource("/de.loc");
            	lang = 1;
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
		// Saves only on a change, so selecting the current language writes nothing here.
		if (settings.language != lang) {
			settings.language = lang;
			settings.save();
		}

		// Commands are rebuilt so their labels follow the new language. Editors compare commands
		// by identity, so they must be set up again after a language change, which
		// showMotherEditor and showFatherEditor do.
		okCommand = new Command(LocalizedStrings.getString(5), Command.OK, 1);
        backCommand = new Command(LocalizedStrings.getString(15), Command.BACK, 1);
        saveCommand = new Command(LocalizedStrings.getString(9), Command.ITEM, 1);
	}

    /**
     * These static accessors let the anonymous Runnable classes reach private members of the
     * MIDlet.
     */
    public static Command getBackCommand(JunoIncubatorMIDlet midlet) {
        return midlet.backCommand;
    }

    public static Command getSaveCommand(JunoIncubatorMIDlet midlet) {
        return midlet.saveCommand;
    }

    public static void showScreenFor(JunoIncubatorMIDlet midlet, Displayable displayable, byte state) {
        midlet.showScreen(displayable, state);
    }

    /**
     * Returns the image just stored.
     */
    public static Image setPreviewImage(JunoIncubatorMIDlet midlet, Image image) {
        return midlet.previewImage = image;
    }

    public static byte getScreenState(JunoIncubatorMIDlet midlet) {
        return midlet.screenState;
    }
    
    /**
     * Runs navigate on the caller's thread without taking the handleCommand lock.
     */
    public static void navigateTo(JunoIncubatorMIDlet midlet, byte state) {
        midlet.navigate(state);
    }

}
