/*
 * Runs the title menu scene: a scrolling main list, an options screen for the ready flag and
 * difficulty, a two-block hiscore table with letter-by-letter name entry, and help, about and
 * warning text panels. The static state field picks the branch that keyPressed, init and paint
 * take, and keyPressed moves between states or hands off to the game through
 * GameCanvas.pendingScreen. paint draws images that update loads, so update has to run first, and
 * exit drops most of them again. Most sprites are cut with clip rectangles from menu.png, a grid
 * of two columns and 13 rows whose right column is the highlighted look.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MenuScreen implements Scene {
    
private GameCanvas canvas;

    /**
     * The INDEX values serve two roles: keyPressed uses them as state codes, and paintMainMenu
     * uses them as row numbers in menu.png.
     */
    private final int INDEX_NEW 		= 0;
    private final int INDEX_CONTINUE 	= 1;
    private final int INDEX_OPTION 		= 2;
    private final int INDEX_HISCORES 	= 3;
    private final int INDEX_HELP 		= 4;
    private final int INDEX_ABOUT 		= 5;
    private final int INDEX_EXIT 		= 6;
    private final int MAX_ITEMS 		= 8;

    private final int STATE_MAIN 		= 10;

    /**
     * Maps each list position to its state and sprite row. CONTINUE comes last, so leaving the
     * save-less list one shorter drops only that entry.
     */
    private final int[] menuOrder = {
            INDEX_NEW,
            INDEX_OPTION,
            INDEX_HISCORES,
            INDEX_HELP,
            INDEX_ABOUT,
            INDEX_EXIT,
            INDEX_CONTINUE
    };
    private final String[] menuLabels = {
            "NEW",
            "OPTION",
            "DIFF",
            "HISCORES",
            "HELP",
            "ABOUT",
            "EXIT",
            "CONTINUE"
    };


    /**
     * Length of the visible list: 7 when hasSaveData is set, otherwise 6, so position 6 (CONTINUE)
     * can't be reached.
     */
    private static int itemCount;

    /**
     * update sets this when canvas.savedProgress is above 0, and a confirmed restart clears it.
     */
    public static boolean hasSaveData = false;

    /**
     * Has two entries, and the option screen cycles selectedDifficulty through 0 and 1 modulo its
     * length.
     */
    private String[] difficultyNames = {"\u666e\u901a", "\u56f0\u96be"};
    /**
     * Holds the committed difficulty, while selectedDifficulty is the pending choice on the option
     * screen. update copies this value back over the pending choice.
     */
    int savedDifficulty = 0;
    private int selectedDifficulty = savedDifficulty;
    /**
     * Picks which hiscore block is shown: 0 shows rows 0-4 and 1 shows rows 5-9.
     */
    int hiscoreMode = 0;

    /**
     * Row under the cursor on the option screen, always 0 or 1.
     */
    static byte menuCursor = 0;
    static int state;
    static Image coverImage;
    static Image selectImage;
    static Image menuImage;
    /**
     * Derived in loadImages from menu.png. One sprite cell is buttonHalfWidth wide and
     * buttonHeight tall.
     */
    static byte buttonHalfWidth;
    static byte buttonHeight;
    
    static Image titleImage;
    static Image frameImage;
    static Image charImage;
    static Image backImage;
    static Image numberImage;
    /**
     * Position in menuOrder, not a state code.
     */
    static int selectedIndex = 0;
    /**
     * Pixel shift of the whole main list. A key press sets it to plus or minus scrollStep, and
     * init eases it back to 0.
     */
    static int scrollOffset = 0;
    static int scrollStep = 19;
    static int scrollSpeed = 5;
    
    /**
     * The table holds two blocks of five: indices 0-4 for difficulty 0 and indices 5-9 for
     * difficulty 1.
     */
    public final int hiscoreSize = 10;
    public String[] names = new String[hiscoreSize];
    public int[] scores = new int[hiscoreSize];

    /**
     * Position of CONTINUE in menuOrder, so a player with save data starts with it selected.
     */
    public final int MENU_LAST = 6;

    /**
     * Row whose name is being typed; -1 means none. addScore sets it.
     */
    int editIndex = -1;
    boolean editing = false;
    /**
     * Current candidate letter, kept between 'A' and 'Z' by the left and right keys.
     */
    int editChar = 'A';

    private static String warningText = StringRes.TextRes("WARNING");
    private static String aboutText = StringRes.TextRes("ABOUT");
    private static String helpText = StringRes.TextRes("HELP");
   

    /**
     * Counts paints while hiscore rows slide in. Each count moves the moving row 5 px.
     */
    int hiscoreAnim = 0;

    /**
     * Only sets the main state. Images and the list length are set later, by update.
     */
    public MenuScreen(GameCanvas canvas) {
        this.canvas = canvas;
        state = STATE_MAIN;
    }

    /**
     * Resets the menu for display. It drops any pending difficulty, shows the committed
     * difficulty's hiscore block, and returns to the main list unless a name is being typed. It
     * then sizes the list from the save state and selects CONTINUE when present, else NEW.
     */
    public void update() {
        
        selectedDifficulty = savedDifficulty;
        hiscoreMode = savedDifficulty;
        
        if (!editing) {
            state = STATE_MAIN;
        }

        if (canvas.savedProgress > 0) {
            hasSaveData = true;
        }

        if (hasSaveData) {
            itemCount = menuOrder.length;
            setIndex(MENU_LAST);
        } else {
            itemCount = menuOrder.length - 1;
            setIndex(0);
        }
        
        loadImages();
        
        
    }

    /**
     * Loads each sheet only while its field is null, so calling this again after exit reloads only
     * what was freed. An exception stops the loading at the failing image, leaving later fields
     * null, and is only printed.
     */
    private void loadImages() {
    	 try {
             if (coverImage == null) {
                 coverImage = Image.createImage("/cover.png");
             }
             if (selectImage == null) {
                 selectImage = Image.createImage("/select.png");
             }
             if (menuImage == null) {
                 menuImage = Image.createImage("/menu.png");
             }
             // The sheet is two columns wide and 13 rows tall. For example, a 120x260 sheet gives
             // cells 60x20.
             buttonHalfWidth = (byte)(menuImage.getWidth() >> 1);
             buttonHeight = (byte)(menuImage.getHeight() / 13);

             if (numberImage == null) {
                 numberImage = Image.createImage("/number.png");
             }
             if (backImage == null) {
                 backImage = Image.createImage("/okorback.png");
             }
             if (titleImage == null) {
                 titleImage = Image.createImage("/hititle.png");
             }
             if (frameImage == null) {
                 frameImage = Image.createImage("/hiframe.png");
             }
             if (charImage == null) {
                 charImage = Image.createImage("/hichar.png");
             }
         } catch (Exception e) {
            System.out.println("menu load res errors " + e);
         }
    	
    }
    
    private void freeImages(){
    	
        coverImage = null;
        selectImage = null;
        menuImage = null;
        numberImage = null;
        titleImage = null;
        frameImage = null;
        charImage = null;
    }
    
    /**
     * Any index outside 0-7 falls back to 0.
     */
    public static void setIndex(int index) {
        if (index >= 0 && index < 8) {
            selectedIndex = index;
        } else {
            selectedIndex = 0;
        }
    }

    /**
     * Runs a per-state step and calls canvas.playSound(0, -1) on each call. In the exit state it
     * leaves the game. On the main list it moves scrollOffset 5 px toward 0 and clamps it, so 19
     * becomes 14, 9, 4, then 0, and the slide takes four calls.
     */
    public void init() {
        canvas.playSound(0, -1);
        switch (state) {
        case 6:
        	canvas.exitGame();
        	break;
        case STATE_MAIN:
	        if(scrollOffset > 0) {
	        	scrollOffset -= scrollSpeed;
	        	if(scrollOffset <= 0) {
	        		scrollOffset = 0;
	        	}
	        } 
	        if (scrollOffset < 0){
	        	scrollOffset += scrollSpeed;
	        	if(scrollOffset >= 0) {
	        		scrollOffset = 0;
	        	}
	        }
        	break;
        }
    }

    /**
     * Dispatches on state. The option, warning, help and about screens leave on key -7, and
     * confirm is -5, -6 or KEY_NUM5 where listed.
     */
    public void keyPressed(int key) {
        switch (state) {
        case 2:
        	// Both cursor moves wrap between rows 0 and 1.
        	if(key == -1 || key == Canvas.KEY_NUM2) {
        		menuCursor--;
	        	if (menuCursor < 0) {
	        		menuCursor = 1;
	        	}
	        	
        	}
        	if(key == -2 || key == Canvas.KEY_NUM8) {
				menuCursor++;
	        	if (menuCursor > 1) {
	        		menuCursor = 0;
	        	}
        	}
        	
			// On row 0, confirm toggles GameCanvas.ready. On row 1 it advances the pending
			// difficulty, wrapping 1 back to 0.
			if(key == -5 || key == -6 || key == Canvas.KEY_NUM5) {
	        	if (menuCursor == 0) {
	        		GameCanvas.ready = !GameCanvas.ready;
				}
	        	
	        	if (menuCursor == 1) {
	        		selectedDifficulty++;
	        		
	        		if(selectedDifficulty >= difficultyNames.length) {
	        			selectedDifficulty = 0;
	        		}
        		}
        	}
			
			// On leaving from row 1, a changed difficulty opens the WARNING2 panel in state 8
			// instead of returning. saveOptions runs on either row, but savedDifficulty does not
			// change here.
			if(key == -7) {
	        	if (menuCursor == 0) {
	        		state = STATE_MAIN;
				}
	        	
	        	if (menuCursor == 1) {
	        		if(savedDifficulty != selectedDifficulty) {
	        			state = 8;
	        			DialogBox.startPanel(10, 45, 156, 160, 255, 0, 0xFFFFFFFF);
			    		DialogBox.setPagedText(StringRes.TextRes("WARNING2"), true);
	        		} else {
	        			state = STATE_MAIN;
	        		}
        		}
	        	canvas.saveOptions();
        	}
    	break;
        	
        case 3:
            // Leaving the hiscores clears any name entry and writes the table through
            // canvas.saveScores.
            if (key == -7) {
                state = STATE_MAIN;
                hiscoreAnim = 0;
                editing = false;
                editIndex = -1;
                canvas.saveScores();
            }
            // While a name is being typed, only letter keys apply. The break keeps -3 and -4 from
            // also switching the block.
            if (editing && editIndex >= 0 && editIndex < hiscoreSize) {
                if (key == -3 && editChar > 'A') {
                    editChar--;
                }
                if (key == -4 && editChar < 'Z') {
                    editChar++;
                }
                if (key == -5) {
                    // editChar is not reset after a letter is appended, so the next letter starts
                    // from the one just entered. Entry ends at three letters.
                    names[editIndex] += (char) editChar;
                    if (names[editIndex].length() == 3) {
                        editing = false;
                        editIndex = -1;
                    }
                }
                break;
            }
            // Switches between the two blocks and restarts the slide-in from hiscoreAnim 0.
            if (key == -3 || key == -4) {
                hiscoreMode = 1 - hiscoreMode;
                hiscoreAnim = 0;
            }
            break;
            
        case 6:
            if (key == -5 || key == Canvas.KEY_NUM5 || key == -6) {
            	canvas.exitGame();
            }
        	break;
            
        case 8:
            if (key == -7) {
            	// State 8 can be reached from the option screen with a changed difficulty or from
            	// NEW with save data. Cancelling in the first case returns to the option screen
            	// with the choice undone, and in the second case it returns to the main list.
            	if(savedDifficulty != selectedDifficulty) {
        			state= 2;
        			selectedDifficulty = savedDifficulty;
        		}else {
	                state = STATE_MAIN;
        		}
            }
	
            // Confirm commits and saves the difficulty, requests a restart and clears hasSaveData.
            // The next update sets it again only if canvas.savedProgress is still above 0.
            if (key == -5 || key == -6) {
            	savedDifficulty = selectedDifficulty;
            	canvas.saveOptions();
            	
        		StageScreen.restartPending = true;
            	GameCanvas.pendingScreen = GameCanvas.SCREEN_GAME;
            	hasSaveData = false;
            }
            
            break;
            
        case 4:
            if (key == -1 || key == Canvas.KEY_NUM2) {
                DialogBox.scrollBy(-1);
            }
            if (key == -2 || key == Canvas.KEY_NUM8) {
                DialogBox.scrollBy(1);
            }
            if (key == -7) {
                state = STATE_MAIN;
            }
            break;
            
        case 5:
            if (key == -1 || key == Canvas.KEY_NUM2) {
                DialogBox.scrollBy(-1);
            }
            if (key == -2 || key == Canvas.KEY_NUM8) {
                DialogBox.scrollBy(1);
            }
            if (key == -7) {
                state = STATE_MAIN;
            }
	
            break;
        // Moving up starts the list 19 px above its rest position, and moving down starts it 19 px
        // below. init then eases it to 0. The index wraps within itemCount.
        case STATE_MAIN:
			if (key == -1 || key == Canvas.KEY_NUM2) {
                scrollOffset = -scrollStep;
				selectedIndex--;
                if (selectedIndex < 0) {
                    selectedIndex = itemCount - 1;
                }
            }
            if (key == -2 || key == Canvas.KEY_NUM8) {
				scrollOffset = scrollStep;
				selectedIndex++;
                if (selectedIndex > itemCount - 1) {
                    selectedIndex = 0;
                }
            }
            if (key == -5 || key == Canvas.KEY_NUM5 || key == -6) {
                // The chosen position's code becomes the new state directly. States 2 and 3 need
                // no setup, and state 6 exits on the next init call.
                state = menuOrder[selectedIndex];
                if(state == 0) {
                	// NEW over existing save data asks for confirmation in state 8 first.
                	// Otherwise it flags a restart and switches straight to the game screen.
                	if(hasSaveData) {
                		state= 8;
                		DialogBox.startPanel(10, 45, 156, 160, 255, 0, 0xFFFFFFFF);
                		DialogBox.setPagedText(warningText, true);
                	} else {
                		StageScreen.restartPending = true;
                    	GameCanvas.pendingScreen = GameCanvas.SCREEN_GAME;
                	}
                }

                // CONTINUE switches to the game without setting StageScreen.restartPending.
                if(state == 1) {
                	
                	GameCanvas.pendingScreen = GameCanvas.SCREEN_GAME;
                	
                }
                
                // Help and about open a scrollable DialogBox panel with the text loaded when the
                // class was first used. Keys in states 4 and 5 then scroll that panel.
                if (state == 4) {
                    DialogBox.startPanel(10, 35, 156, 160, 255, 0, 0xFFFFFFFF);
		    		DialogBox.setPagedText(helpText, true);
                }
                if (state == 5) {
		    		DialogBox.startPanel(10, 35, 156, 160, 255, 0, 0xFFFFFFFF);
		    		DialogBox.setPagedText(aboutText, true);
                }
            }
            break;
        }
    }

    /**
     * Clears the screen and then draws the current state's view. States with no case here, such as
     * 0, 1 and 6, show only the black fill.
     */
    public void paint(Graphics g) {

        g.setColor(MathTables.colorBlack);
        g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        switch (state) {
        case 2:
            paintMenu(g);
            drawArrows(g, 1);
            break;
        case 3:
            paintHiscores(g);
            // The left icon is drawn only while a name is being typed.
            if (editing) {
                drawArrows(g, 1);
            } else {
            	drawArrows(g, 0);
            }
            break;
            
        case 8:
            paintWarning(g);
            drawArrows(g, 1);
            break;
            
        case 4:
            paintHelp(g);
            drawArrows(g, 0);
            break;
        case 5:
            paintAbout(g);
            drawArrows(g, 0);
            break;
        case STATE_MAIN:
            paintMainMenu(g);
            // Menu 界面不显示箭头
            break;
        }
    }

    /**
     * okorback.png holds two icons side by side. The left half is drawn bottom-left only when
     * leftVisible is 1. The right half is always drawn bottom-right by shifting the image left one
     * width inside the clip.
     */
    public static void drawArrows(Graphics g, int leftVisible) {
    	int leftOffset = 0, rightOffset = 0;
    	int margin = 5;
    	// Half the image width is one icon. For example, a 40 px wide image on a 176 px screen
    	// gives imgWidth 20, rightX 176-20-5=151, and the image drawn at 131.
    	int imgWidth = backImage.getWidth() >> 1;
    	int imgHeight = backImage.getHeight();
        int baseY = GameCanvas.screenHeight - imgHeight - margin;
        
        if (leftVisible == 1) {
        	int leftX = margin + leftOffset;
            g.setClip(leftX, baseY, imgWidth, imgHeight);
            g.drawImage(backImage, leftX, baseY, Graphics.TOP | Graphics.LEFT);
        }
        int rightX = GameCanvas.screenWidth - imgWidth - margin + rightOffset;
        g.setClip(rightX, baseY, imgWidth, imgHeight);
        g.drawImage(backImage, rightX - imgWidth, baseY, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Draws the title, then three header cells from hichar.png. Each cell is shown by shifting the
     * sheet left by its column times charW inside a clip at x 10, 62 or 112.
     */
    private void paintHiscores(Graphics g) {
      try {
            int x;
            int titleW = titleImage.getWidth(), titleH = titleImage.getHeight();
            int titleX = (GameCanvas.screenWidth - titleW) >> 1;
            int titleY = 0;
            g.setClip(titleX, titleY, titleW, titleH);
            g.drawImage(titleImage, titleX, titleY, Graphics.TOP | Graphics.LEFT);
            int headerY = titleY + titleH;
            int charW = charImage.getWidth() / 3, charH = charImage.getHeight();
            int nameX = 10;
            g.setClip(nameX, headerY, charW, charH);
            g.drawImage(charImage, nameX, headerY, Graphics.TOP | Graphics.LEFT);
            int scoreX = 62;
            g.setClip(scoreX, headerY, charW, charH);
            g.drawImage(charImage, scoreX - charW, headerY, Graphics.TOP | Graphics.LEFT);
            int rankX = 112;
            g.setClip(rankX, headerY, charW, charH);
            g.drawImage(charImage, rankX - charW * 2, headerY, Graphics.TOP | Graphics.LEFT);
            int frameY = headerY + charH;
            int frameW = frameImage.getWidth(), frameH = frameImage.getHeight();
            int frameX = (GameCanvas.screenWidth - frameW) >> 1;

            int startIdx = 0;
            int endIdx = 5;
            if (hiscoreMode == 1) {
            	startIdx = 5;
                endIdx = hiscoreSize;
            }
            // frameY then steps down one row per settled row, while drawY is one shared position
            // that grows 5 px per paint. Rows at or above drawY stay fixed. The first row below it
            // is drawn at drawY, over the rows above, and the method returns early. With frameH
            // 20, the second row slides for four paints, then the third starts. The difficulty
            // button below appears only once all five rows have settled.
            int drawY = frameY + hiscoreAnim * 5;
            for (int k = startIdx; k < endIdx; k++) {
                
                if (drawY >= frameY) {
                    g.setClip(frameX, frameY, frameW, frameH);
                    g.drawImage(frameImage, frameX, frameY, Graphics.TOP | Graphics.LEFT);
                    // 名次
                    DialogBox.drawNumber(g, frameX + 30, frameY + 10, k % 5 + 1, numberImage, 12, 1, 0xFFFFFFFF);
                    // 成绩
                    DialogBox.drawNumber(g, frameX + 100, frameY + 10, scores[k], numberImage, 12, 6, 0xFFFFFFFF);
                    if (k == editIndex) {
                    	DialogBox.drawLettersCentered(g, names[k], frameX + 80, frameY + 10);
                        // The candidate letter blinks, shown on every third frame. It sits 5 px
                        // per letter already typed to the right of the name's centre.
                        if (GameCanvas.frameCount % 3 == 0) {
                            drawChar(g, (char) editChar, frameX + 80 + names[k].length() * 5, frameY + 10, 0xFFFFFFFF);
                        }
                    } else {
                    	DialogBox.drawLettersCentered(g, names[k], frameX + 80, frameY + 10);
                    }
                    frameY += frameH;
                } else {
                    // drawY < frameY 时只画当前行
                    g.setClip(frameX, drawY, frameW, frameH);
                    g.drawImage(frameImage, frameX, drawY, Graphics.TOP | Graphics.LEFT);
                    // 名次
                    DialogBox.drawNumber(g, frameX + 30, drawY + 10, k % 5 + 1, numberImage, 12, 1, 0xFFFFFFFF);
                    // 名字
                    DialogBox.drawLettersCentered(g, names[k], frameX + 80, drawY + 10);
                    // 成绩
                    DialogBox.drawNumber(g, frameX + 100, drawY + 10, scores[k], numberImage, 12, 6, 0xFFFFFFFF);
                    hiscoreAnim++;
                    return;
                }
            }
            frameY += 2;
            // The highlighted column of menu.png, row 11 for block 0 or row 12 for block 1, labels
            // the shown block.
            x = (GameCanvas.screenWidth - buttonHalfWidth) >> 1;
            g.setClip(x, frameY, buttonHalfWidth, buttonHeight);
            if (hiscoreMode == 0) {
                g.drawImage(menuImage, x - buttonHalfWidth, frameY - 11 * buttonHeight, Graphics.TOP | Graphics.LEFT); // NORMAL
            } else {
                g.drawImage(menuImage, x - buttonHalfWidth, frameY - 12 * buttonHeight, Graphics.TOP | Graphics.LEFT); // HARD
            }
        } catch (Exception e) {
            System.out.println("drawHiscores ERROR " + e);
        }
    }

    /**
     * Ignores color and draws the one character through DialogBox.drawLettersCentered.
     */
    private void drawChar(Graphics g, char c, int cx, int cy, int color) {
        DialogBox.drawLettersCentered(g, "" + c, cx, cy);
    }

    
    private void paintHelp(Graphics g) {
		g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
		g.setColor(MathTables.colorBlack);
		g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
		g.setColor(MathTables.colorWhite);
		g.drawString(StringRes.TextRes("HELP_WORD"), GameCanvas.screenWidth >> 1, 20, Graphics.TOP | Graphics.HCENTER);
		
		DialogBox.paintTextPage(g, false, true);
	}

	private void paintAbout(Graphics g) {
		g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
		g.setColor(MathTables.colorBlack);
		g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
		g.setColor(MathTables.colorWhite);
		g.drawString(StringRes.TextRes("ABOUT_WORD"), GameCanvas.screenWidth >> 1, 20, Graphics.TOP | Graphics.HCENTER);
		
		DialogBox.paintTextPage(g, false, true);
	}
	
	private void paintWarning(Graphics g) {
		g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
		g.setColor(MathTables.colorBlack);
		g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
		g.setColor(MathTables.colorWhite);
		g.drawString(StringRes.TextRes("WARNING_WORD"), GameCanvas.screenWidth >> 1, 30, Graphics.TOP | Graphics.HCENTER);
		
		DialogBox.paintTextPage(g, false, true);
	}
	
	/**
	 * Two rows sit 10 px apart around the vertical centre. For example, with a screen height of
	 * 208 and buttonHeight 20, the top row is at 79 and the bottom row at 109. Left of centre are
	 * the labels from rows 7 and 10. Right of centre are the values: row 8 or 9 for the ready
	 * flag, and row 11 plus selectedDifficulty for the difficulty.
	 */
	private void paintMenu(Graphics g) {
		
		g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        g.setColor(MathTables.colorBlack);
        g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        int topColumn = 0, bottomColumn = 0;
        // topColumn and bottomColumn select the right (highlighted) sprite column for the row under
        // menuCursor and the left column for the other row.
        if (menuCursor == 0) {
            topColumn = 1;
            bottomColumn = 0;
        } else {
            topColumn = 0;
            bottomColumn = 1;
        }
		g.setClip((GameCanvas.screenWidth >> 1) - buttonHalfWidth, (GameCanvas.screenHeight >> 1)
	            - buttonHeight - 5, buttonHalfWidth, buttonHeight);
	    g.drawImage(menuImage, (GameCanvas.screenWidth >> 1) - buttonHalfWidth - topColumn * buttonHalfWidth, 
	            ((GameCanvas.screenHeight >> 1) - buttonHeight - 5) - 7 * buttonHeight, Graphics.TOP | Graphics.LEFT);
	    g.setClip((GameCanvas.screenWidth >> 1) - buttonHalfWidth, 
	            (GameCanvas.screenHeight >> 1) + 5, buttonHalfWidth, buttonHeight);
	    g.drawImage(menuImage, (GameCanvas.screenWidth >> 1) - buttonHalfWidth - bottomColumn * buttonHalfWidth, 
	            ((GameCanvas.screenHeight >> 1) + 5) - 10 * buttonHeight, Graphics.TOP | Graphics.LEFT);
	    
	    g.setClip(GameCanvas.screenWidth >> 1, (GameCanvas.screenHeight >> 1)
	            - buttonHeight - 5, buttonHalfWidth, buttonHeight);
	    if (GameCanvas.ready) {
	        g.drawImage(menuImage, (GameCanvas.screenWidth >> 1) - topColumn * buttonHalfWidth, 
	                ((GameCanvas.screenHeight >> 1) - buttonHeight - 5) - 8 * buttonHeight, Graphics.TOP | Graphics.LEFT);
	    } else {
	        g.drawImage(menuImage, (GameCanvas.screenWidth >> 1) - topColumn * buttonHalfWidth, 
	                ((GameCanvas.screenHeight >> 1) - buttonHeight - 5) - 9 * buttonHeight, Graphics.TOP | Graphics.LEFT);
	    }
	    g.setClip(GameCanvas.screenWidth >> 1, 
	            (GameCanvas.screenHeight >> 1) + 5, buttonHalfWidth, buttonHeight);
	    g.drawImage(menuImage, (GameCanvas.screenWidth >> 1) - bottomColumn * buttonHalfWidth, 
	            ((GameCanvas.screenHeight >> 1) + 5) - (11 + selectedDifficulty) * buttonHeight, Graphics.TOP | Graphics.LEFT);
}

	/**
	 * Shows five slots around the selection, spaced buttonHeight plus 9 px and shifted by
	 * scrollOffset. The outer clip spans only the previous, selected and next slots, so the outer
	 * two show only while scrolling. The selected slot uses the right column, and the selection
	 * bar appears only once scrolling has stopped.
	 */
	private void paintMainMenu(Graphics g) {
	    final int menuStartY = 125;
	    g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
	    g.drawImage(coverImage, 0, 0, Graphics.TOP | Graphics.LEFT);
	    if (scrollOffset == 0) {
	        g.drawImage(selectImage, 0, menuStartY, Graphics.TOP | Graphics.LEFT);
	    }
	    int x = (GameCanvas.screenWidth - buttonHalfWidth) >> 1;
	    int y = menuStartY + 2;
	    int step = 9;
	    // 当前选中项
	    g.setClip(x, y - (buttonHeight + step), buttonHalfWidth, buttonHeight * 3 + (step << 1));
	    g.clipRect(x, y + scrollOffset, buttonHalfWidth, buttonHeight);
	    g.drawImage(menuImage, x - buttonHalfWidth, y + scrollOffset - menuOrder[wrapIndex(0, selectedIndex)] * buttonHeight, Graphics.TOP | Graphics.LEFT);
	    // 下一个
	    g.setClip(x, y - (buttonHeight + step), buttonHalfWidth, buttonHeight * 3 + (step << 1));
	    g.clipRect(x, y + scrollOffset + (step + buttonHeight), buttonHalfWidth, buttonHeight);
	    g.drawImage(menuImage, x, y + scrollOffset + (step + buttonHeight) - menuOrder[wrapIndex(itemCount-1, selectedIndex)] * buttonHeight, Graphics.TOP | Graphics.LEFT);
	    // 下下一个
	    g.setClip(x, y - (buttonHeight + step), buttonHalfWidth, buttonHeight * 3 + (step << 1));
	    g.clipRect(x, y + scrollOffset + ((step + buttonHeight) << 1), buttonHalfWidth, buttonHeight);
	    g.drawImage(menuImage, x, y + scrollOffset + ((step + buttonHeight) << 1) - menuOrder[wrapIndex(itemCount-2, selectedIndex)] * buttonHeight, Graphics.TOP | Graphics.LEFT);
	    // 上一个
	    g.setClip(x, y - (buttonHeight + step), buttonHalfWidth, buttonHeight * 3 + (step << 1));
	    g.clipRect(x, y + scrollOffset - (step + buttonHeight), buttonHalfWidth, buttonHeight);
	    g.drawImage(menuImage, x, y + scrollOffset - (step + buttonHeight) - menuOrder[wrapIndex(1, selectedIndex)] * buttonHeight, Graphics.TOP | Graphics.LEFT);
	    // 上上一个
	    g.setClip(x, y - (buttonHeight + step), buttonHalfWidth, buttonHeight * 3 + (step << 1));
	    g.clipRect(x, y + scrollOffset - ((step + buttonHeight) << 1), buttonHalfWidth, buttonHeight);
	    g.drawImage(menuImage, x, y + scrollOffset - ((step + buttonHeight) << 1) - menuOrder[wrapIndex(2, selectedIndex)] * buttonHeight, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * Returns base minus offset, wrapped into 0 to itemCount-1 when the result would be negative,
	 * so offsets from 0 to itemCount are valid. Passing itemCount-1 gives the next index: with 6
	 * items, index 2 gives 2+6-5=3, and index 5 gives 0.
	 */
	private int wrapIndex(int offset, int base) {
	    int i = base - offset;
	    if (i >= 0) return i;
	    return base + itemCount - offset;
	}

	/**
	 * Searches the committed difficulty's block. It returns true once the score is strictly
	 * greater than any entry, so a score that only ties an entry does not qualify.
	 */
	public boolean isHiscore(int score) {
        if (savedDifficulty == 0) {
            for (int i = 0; i < 5; i++) {
                if (score > scores[i]) return true;
            }
        } else {
            for (int i = 5; i < hiscoreSize; i++) {
                if (score > scores[i]) return true;
            }
        }
        return false;
    }

    /**
     * Inserts at the first slot of the committed block that the score equals or beats, shifts
     * lower entries down, and drops the block's last entry. For example, adding 350 to 500, 400,
     * 300, 200, 100 gives 500, 400, 350, 300, 200 with editIndex 2. If no slot qualifies, the
     * table and editIndex stay unchanged.
     */
    public void addScore(int score, String name) {
        if (savedDifficulty == 0) {
            for (int i = 0; i < 5; i++) {
                if (score >= scores[i]) {
                    editIndex = i;
                    for (int j = 4; j > i; j--) {
                        scores[j] = scores[j-1];
                        names[j] = names[j-1];
                    }
                    scores[i] = score;
                    names[i] = name;
                    break;
                }
            }
        } else {
            for (int i = 5; i < hiscoreSize; i++) {
                if (score >= scores[i]) {
                    editIndex = i;
                    for (int j = 9; j > i; j--) {
                        scores[j] = scores[j-1];
                        names[j] = names[j-1];
                    }
                    scores[i] = score;
                    names[i] = name;
                    break;
                }
            }
        }
    }
    
    /**
     * Clears the image fields through freeImages, so the next update loads them again.
     */
    public void exit() {
    	freeImages();
    }
}
