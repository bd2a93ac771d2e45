/*
 * Drives a 128×128 game's front end as a state machine: splash screens (60, 61), title (0), main
 * menu (1), credits (3), paged text (4), two scrolling text screens (17, 18), in-game menu (20),
 * an exit screen (21), and state 16, where input, updates and painting go to the GameScreen2
 * stage. Key handlers and update only queue a state with setPendingState. applyPendingState later
 * switches to it, resets the frame and idle counters and runs that state's setup. load must run
 * first, because it reads every image, sound, string table, map and player data from one resource
 * stream in a fixed order.
 */
package unnamed;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.io.DataInputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameScreen {
    /** Default small font */
    public static Font smallFont = Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_SMALL);

    /**
     * Splash images painted in states 60 and 61 and released on entering state 0.
     */
    public Image screenImageA;
    public Image screenImageB;
    public Image screenImageC;
    public Image heroUpImage;
    public Image heroDownImage;
    public Image tileSheetImage;
    public Image selectorImage;
    public Image commandIconsImage;
    public Image spellIconsImage;
    public Image heroBattleImage;
    public Image groundImage;
    public Image barImage;
    public Image frameCornerImage;
    public Image titleImage;
    /**
     * Stays -1 until the first applyPendingState; a pendingState of -1 means nothing is queued.
     */
    public int state;
    public int pendingState = -1;
    /**
     * In state 0 it cycles 0..7 for the blinking prompt; in states 60 and 61 it counts frames
     * until the next splash.
     */
    public int frameCounter;
    /**
     * Counts paints in state 21 and is reset on every state change.
     */
    public int idleCounter;
    private int menuIndex;
    public int slideOffset;
    private GameCanvas host;
    private StringTable pageList;
    /**
     * Zero-based page shown in state 4, kept within 0..pageCount−1 by handlePageKey.
     */
    private int pageCursor;
    private int pageCount;
    private int linesPerPage = 8;
    private int totalLines;
    public GameScreen2 stage;
    public MapLayer map;
    /** Pseudo-random number generator */
    private static Random random;
    /**
     * Index of the first resource read straight from the stream; the bytes of every earlier
     * resource are kept in imageData and decoded on demand by loadImage.
     */
    private final int imageIndexBase = 35;
    private int loadedIndex = -1;
    private byte[] imageData;
    private int[] imageOffsets;
    /**
     * Character counts of the four credits lines cut from creditsText in turn, so the second line
     * is characters 10..23.
     */
    private byte[] lineWidths = { 10, 14, 7, 14 };
    private String creditsText = "发行：青云帆互动软件pub.qy.example制作：白石工坊dev.bs.example";
    private String pressStartText = "按任意键开始";
    /**
     * Two characters per rank, selected by getRank()*2.
     */
    private String ratingChars = "骷髅僵尸剑客剑圣剑神";
    /**
     * Six four-character menu labels, plus a seventh at index 24 that replaces the sound label
     * when the volume is zero.
     */
    private String gameMenuText = "继续游戏存储游戏音效 开英雄状态储物箱 退出游戏音效 关";
    /**
     * Four-character labels; the main menu's entry count is this length divided by four.
     */
    private String mainMenuText = "开始游戏继续游戏游戏说明关  于退出游戏";

    public SoundPlayer menuMain;
    public SoundPlayer menuSecondary;
    /**
     * Character count of each line of the scrolling text in textLines.
     */
    private byte[] lineLengths;
    private String textLines = "";
    /**
     * Y of the first scrolling line; update lowers it by one pixel per frame in states 17 and 18.
     */
    private int textY = 128;
    private int textTopLimit = 0;
    private int textBottomLimit;
    /**
     * Set by drawTextLines on every paint; true once no non-empty line lies between the text
     * limits.
     */
    private boolean textFinished;

    /**
     * Seeds the shared static random; state stays -1 until load queues the first splash.
     */
    public GameScreen(GameCanvas host) {
        this.textBottomLimit = 128;
        this.textY = 128;
        this.host = host;
        GameCanvas.startLightCycle();
        this.state = -1;
        random = new Random(System.currentTimeMillis());
        random.setSeed(System.currentTimeMillis());
    }
	
    /** Generate a pseudo-random number that is between min and max */
    public static int randomRange(int min, int max) {
        // With randomRange(1, 6) the span is 6, so the magnitude of nextInt modulo 6 gives 0..5
        // and the result is 1..6.
        int span = max - min + 1;
        return Math.abs(random.nextInt()) % span + min;
    }
    
    /**
     * Builds resource resId from the in-memory imageData, using offsets resId and resId+1 as start
     * and end, so it can only build resources whose bytes lie in that buffer (those before
     * imageIndexBase); any failure returns null.
     */
    public Image loadImage(int resId) {
        Image img  = null;
        try
        {
            int pos = imageOffsets[resId];
            int size = imageOffsets[resId + 1] - imageOffsets[resId];
            img = Image.createImage(imageData, pos, size);
            loadedIndex = resId;
        }
        catch (Exception e)
        {
        }

        return img;
    }
	
    public void load() {
        loadResources();
        totalLines = pageList.count;
        // Ceiling division: 20 lines at 8 per page give 2 full pages plus one for the remaining 4,
        // so 3 pages.
        pageCount = totalLines / linesPerPage;
        if (totalLines % linesPerPage != 0)
            pageCount++;
        // The first visible state is splash 60.
        setPendingState(60);
        slideOffset = -100;
    }
	
    private void loadResources() {
        int resId = -1;
        DataInputStream dis = null;
        try {
            // The stream is read in order: a count byte, count big-endian int offsets, a block
            // holding the first imageOffsets[35] bytes, then resources 35 onward, each sized by
            // the gap to the next offset. Each read relies on the previous one consuming exactly
            // its bytes, so this order must match the resource file.
            dis = new DataInputStream("".getClass().getResourceAsStream("/r"));

            int count = dis.readUnsignedByte();
            imageOffsets = new int[count];
            for (int i = 0; i < count; i++)
                imageOffsets[i] = dis.readInt();

            int dataSize;
            if (imageIndexBase > 0)
            {
                // Offsets count from the end of the offset table, so the offset of resource 35
                // equals the combined size of all earlier resources.
                dataSize = imageOffsets[imageIndexBase];
                imageData = new byte[dataSize];
                dis.readFully(imageData);
            }

            resId = imageIndexBase;
            this.frameCornerImage = readImage(dis,resId);
            resId++;
            heroUpImage = readImage(dis,resId);
            resId++;
            heroDownImage = readImage(dis,resId);
            resId++;
            heroBattleImage = readImage(dis,resId);
            resId++;
            screenImageA = readImage(dis,resId);
            resId++;
            screenImageB = readImage(dis,resId);
            resId++;
            screenImageC = readImage(dis,resId);
            resId++;
            selectorImage = readImage(dis,resId);
            resId++;
            titleImage = readImage(dis,resId);
            resId++;
            tileSheetImage = readImage(dis,resId);
            resId++;
            // The two sounds take their lengths from the same offset table; the string table, map
            // and player data that follow read their own lengths from the stream.
            menuMain = new SoundPlayer(dis, imageOffsets[resId + 1] - imageOffsets[resId]);
            resId++;
            menuSecondary = new SoundPlayer(dis, imageOffsets[resId + 1] - imageOffsets[resId]);
            resId++;
            pageList = new StringTable(dis);
            map = new MapLayer(this);
            map.load(dis);
            stage = new GameScreen2(this);
            stage.player.loadData(dis);
        }
        catch (Exception e)
        {
            // On any failure the remaining fields stay null, and the stream is still closed below.
            e.printStackTrace();
        }		
        closeStream(dis);
    }
    /**
     * Reads one resource's bytes straight from the stream. It returns null if reading or decoding
     * fails, possibly after part of the stream has been consumed.
     */
    private Image readImage(DataInputStream dis,int resId)
    {
        byte[] data;
        Image imgResult;
        try
        {
            data = new byte[imageOffsets[resId + 1] - imageOffsets[resId]];
            dis.readFully(data);
            imgResult = Image.createImage(data, 0, data.length);
            data = null;
            return imgResult;
        }catch(Exception ex)
        {
            return null;
        }
    }
    public static void closeStream(DataInputStream stream)
    {
        if (stream != null)
            try { stream.close(); } catch (Exception e) { }
        stream = null;
    }
	
    /** Draw a clipped image */
    public static void drawClipped(Graphics g, Image image, int x, int y, int srcX,
                                   int srcY, int w, int h) {
        // The clip limits drawing to the w×h destination box, and the image is shifted so source
        // point (srcX, srcY) lands at (x, y); for example, a tile at srcX 32 is drawn with its
        // image left edge at x−32. The clip is then reset to the full 128×128 screen.
        g.setClip(x, y, w, h);
        g.drawImage(image, x - srcX, y - srcY, Graphics.TOP | Graphics.LEFT);
        g.setClip(0, 0, 128, 128);
    }
	
    /**
     * Works like drawClipped but draws through Nokia DirectGraphics with transform 0x2000, which
     * mirrors the image horizontally.
     */
    public static void drawClippedDirect(Graphics g, Image img, int x, int y, int xsrc, int ysrc, int w, int h) {
        DirectGraphics dg = DirectUtils.getDirectGraphics(g);
        g.setClip(x, y, w, h);
        dg.drawImage(img, x - xsrc, y - ysrc, Graphics.TOP | Graphics.LEFT, 0x2000);
        g.setClip(0, 0, 128, 128);
    }
	
    /**
     * Steps forward; past the end it wraps to 0 when round is set and otherwise stays at max−1.
     * With max 5, index 4 becomes 0 or 4.
     */
    public static int nextIndex(int x, int max, boolean round) {
        x += 1;
        if (x >= max)
            x = round ? 0 : max - 1;
        return x;
    }
	
    /** Return the previous index */
    public static int previousIndex(int x, int max, boolean round) {
        x -= 1;
        if (x < 0)
            x = round ? max - 1 : 0;
        return x;
    }
	
    /**
     * Six entries whose cursor clamps instead of wrapping. Most selections queue state 16 and set
     * a stage state, either to resume play or to open a stage screen; -7 returns straight to play.
     */
    private void handleGameMenuKey(int key) {
        switch (key) {
        case Canvas.KEY_NUM2:
        case -1:
            menuIndex = GameScreen.previousIndex(menuIndex, 6, false);
            break;
        case -2:
        case Canvas.KEY_NUM8:
            menuIndex = GameScreen.nextIndex(menuIndex, 6, false);
            break;
        case -6:
        case Canvas.KEY_NUM5:
            switch (menuIndex){
            case 0:
                setPendingState(16);
                stage.setState(0);
                break;
            case 1:
                setPendingState(16);
                stage.menuMode = 13;
                stage.setState(19);
                break;
            case 2:
                // Toggles the volume between 0 and 64, then plays the menu sound as feedback after
                // stopping any current playback.
                SoundPlayer.stopIfPlaying();
                SoundPlayer.volume = SoundPlayer.volume != 0 ? 0 : 64;
                menuMain.playSound();
                break;
            case 3:
                setPendingState(16);
                stage.setState(3);
                break;
            case 4:
                setPendingState(16);
                stage.setState(18);
                break;
            case 5:
                setPendingState(16);
                stage.menuMode = 12;
                stage.setState(19);
                break;
            }
            break;
        case -7:
            setPendingState(16);
            stage.setState(0);
            break;
        }
    }
	
    /**
     * The entry count is the label string length divided by four, and the cursor wraps at both
     * ends.
     */
    private void handleMainMenuKey(int key) {
        switch (key) {
        case Canvas.KEY_NUM2:
        case -1:
            menuIndex = GameScreen.previousIndex(menuIndex,
                                                 mainMenuText.length() / 4,
                                                 true);
            break;
        case Canvas.KEY_NUM8:
        case -2:
            menuIndex = GameScreen.nextIndex(menuIndex,
                                             mainMenuText.length() / 4,
                                             true);
            break;
        case Canvas.KEY_NUM5:
        case -6:
            switch (menuIndex) {
            case 0:
                stage.player.resetState();
                setPendingState(17);
                break;
            case 1:
                // Continue does nothing while the save byte read here is zero; drawMainMenu greys
                // out the same entry in that case.
                if (stage.player.saveStore.readByte(268500992) == 0)
                    break;
                stage.player.loadState();
                setPendingState(16);
                stage.setState(0);
                break;
            case 2:
                setPendingState(4);
                break;
            case 3:
                setPendingState(3);
                break;
            case 4:
                setPendingState(21);
                break;

            }
        default:
            break;
        }
    }
	
    /** Forwards the key to the stage while the stage is in state 0
     *  and the key is not -6.
     */
    public void handleKeyHeld(int key, int idleFrames) {
        // Acts only in state 16. While the stage is in state 0, held keys other than -6 go to the
        // stage here, whereas handleKeyPress forwards only -6 in that stage state.
        switch (state){
        case 16:
            if (stage.state == 0 && key != -6)
                stage.handleKey(key);
            break;
        }
    }
	
    /** Called when a key has been pressed. The method
	 *  may react to the key changing the state etc.
	 *
	 * @param key Key code that was pressed.
	 */
    public void handleKeyPress(int key) {
        // Key presses are ignored in any state not listed here.
        switch (state) {
        case 0:
            // Any key except this one leaves the title, resetting the player state first.
            if (key == 268435455)
                break;
            stage.player.resetState();
            setPendingState(1);
            break;
        case 1:
            handleMainMenuKey(key);
            break;
        case 3:
            if(key == -7){
                setPendingState(1);
            }
            break;
        case 4:
            handlePageKey(key);
            break;
        case 16:
            // While the stage is in state 0, only -6 is forwarded here, and other keys reach the
            // stage through handleKeyHeld. In any other stage state every press is forwarded.
            if (stage.state == 0)
                if (key != -6)
                    break;
            stage.handleKey(key);
            break;
        case 17:
            // -6 skips the scrolling text and starts play exactly as update does when the text
            // finishes.
            if (key == -6) {
                setPendingState(16);
                stage.setState(20);
                menuMain.playSound();
            }
            break;
        case 18:
            if (key == -7)
                setPendingState(1);
            break;
        case 20:
            handleGameMenuKey(key);
            break;
        }
	
    }

    public void update() {
        switch (state) {
        case 0:
            // Cycles 0..7; paint shows the prompt for values 0..3, so it blinks four frames on and
            // four frames off.
            this.frameCounter += 1;
            this.frameCounter &= 7;
            break;
        case 16:
            stage.update();
            break;
        case 17:
            this.textY -= 1;
            // drawTextLines sets textFinished during paint, so this reacts on the update after the
            // last line has scrolled off.
            if (this.textFinished) {
                setPendingState(16);
                stage.setState(20);
                menuMain.playSound();
            }
            break;
        case 18:
            textY -= 1;
            break;
        case 60:
            frameCounter += 1;
            // frameCounter starts at 0 on entering the state, so each splash lasts 21 updates.
            if (frameCounter > 20)
                setPendingState(61);
            break;
        case 61:
            frameCounter += 1;
            if (frameCounter > 20)
                setPendingState(0);
            break;
        }
    }

    /** Apply the pending state */
    public void applyPendingState() {
        if (pendingState < 0)
            return;

        // Set the state variables
        state = pendingState;
        pendingState = -1;
        frameCounter = 0;
        idleCounter = 0;

        // Run state initialization code
        switch (state) {
        case 0:
            // The splash images are not needed once the title appears, and state 0 is only queued
            // from splash 61.
            this.screenImageA = null;
            this.screenImageB = null;
            this.screenImageC = null;
            menuMain.playSound();
            break;
        case 1:
            menuIndex = 0;
            // The title image is released on entering the menu; state 0 is only queued from state
            // 61, so the title is never painted again.
            titleImage = null;
            SoundPlayer.stopIfPlaying();
            GameCanvas.startLightCycle();
            break;
        case 4:
            pageCursor = 0;
            // loadText overwrites totalLines with the scrolling text's line count, so the count is
            // restored from pageList each time the pages open.
            totalLines = pageList.count;
            break;
        case 17:
            // Each scrolling screen reloads its text and restarts it at the bottom edge of the
            // screen.
            this.loadText("/b");
            this.textY = 128;
            this.textTopLimit = 0;
            this.textBottomLimit = 128;
            this.textFinished = false;
            break;
        case 18:
            this.loadText("/e");
            this.textY = 128;
            this.textTopLimit = 0;
            this.textBottomLimit = 128;
            this.textFinished = false;
            break;
        case 20:
            this.menuIndex = 0;
            break;
        }
    }

    /** Set the pending state */
    public void setPendingState(int state) {
        pendingState = state;
    }
	
    private void drawCredits(Graphics g) {
        int i = 0;
        int linePos = 0;
        g.setColor(0);
        g.fillRect(0, 0, 128, 128);
        g.setColor(16777215);
        int theY = 40;
        for (; i < lineWidths.length; i++){
            // Anchor 20 is TOP|LEFT. Each line starts where the previous line's character count
            // ended and sits 13 pixels lower.
            g.drawSubstring(creditsText,
                            linePos, lineWidths[i], 5, theY, 20);
            theY += 13;
            linePos += lineWidths[i];
        }
        drawRightText(g, "返回", 16777215);
    }
	
    public void fillBackground(Graphics g, int color) {
        g.setColor(color);
        g.fillRect(0, 0, 128, 128);
    }
	
    public void paint(Graphics g) {
        g.setFont(smallFont);
        switch (state){
        case 0:
            fillBackground(g, 0);
            g.drawImage(this.titleImage, 64, 10, 17);
            if(this.frameCounter < 4){
                // Drawing the prompt in black one pixel off in four directions and then in white
                // on top gives it an outline; anchor 17 is HCENTER|TOP.
                g.setColor(0);
                g.drawString(pressStartText, 64 - 1, 100, 17);
                g.drawString(pressStartText, 64 + 1, 100, 17);
                g.drawString(pressStartText, 64, 101, 17);
                g.drawString(pressStartText, 64, 99, 17);
                g.setColor(16777215);
                g.drawString(pressStartText, 64, 100, 17);
            }
            break;
        case 1:
            fillBackground(g, 0);
            drawMainMenu(g);
            break;
        case 3:
            drawCredits(g);
            break;
        case 4:
            drawPageView(g);
            break;
        case 16:
            stage.paint(g);
            break;
        case 17:
            fillBackground(g, 0);
            drawTextLines(g, 14737632);
            drawLeftText(g, "开始", 16777215);
            break;
        case 18:
            fillBackground(g, 0);
            drawTextLines(g, 14737632);
            if (textFinished){
                g.setColor(16777215);
                int rank = stage.player.getRank();
                // rank must lie in 0..4 for the two-character substring to fit the ten characters
                // of ratingChars; rank 3, for example, takes characters 6 and 7.
                String msgStr = ratingChars.substring(rank * 2, rank * 2 + 2);
                g.drawString("您的评价是： " + msgStr,64,64,32|1);

                drawRightText(g, "结束", 16777215);
            }
            break;
        case 20:
            map.render(g);
            drawGameMenu(g);
            break;
        case 21:
            g.setColor(0);
            g.fillRect(0, 0, 128, 128);
            g.setColor(16777215);
            int y = 20;
            g.drawString("感谢使用青云帆", 64, y, 17);
            y += 16;
            g.drawString("产品，请访问",64,y,17);
            y += 16;
            g.drawString("pub.qy.example",64,y,17);
            y += 16;
            g.drawString("加入青云帆社区，",64,y,17);
            y += 16;
            g.drawString("获得更多娱乐！",64,y,17);
            y += 16;
            // Counts paints, not updates; after 31 paints the host is stopped. idleCounter was
            // reset to 0 when the state was entered.
            idleCounter += 1;
            if (idleCounter > 30){
                host.stop();
            }
            break;
        case 60:
            fillBackground(g, 16777215);
            // Anchor 3 centers the image at (64, 54).
            g.drawImage(screenImageA, 64, 54, 3);
            break;
        case 61:
            fillBackground(g, 16777215);
            g.drawImage(screenImageB, 2, 0, 20);
            g.drawImage(screenImageC, 64, 40, 17);
            break;
        }
    }
	
    public void drawLeftText(Graphics g, String str, int color) {
        g.setColor(color);
        // Anchor 36 is BOTTOM|LEFT, which puts the label in the bottom-left corner 3 pixels above
        // the edge; drawRightText uses 40, BOTTOM|RIGHT, for the opposite corner.
        g.drawString(str, 6, 128 - 3, 36);
    }
	
    public void drawRightText(Graphics g, String str, int color) {
        g.setColor(color);
        g.drawString(str, 128 - 6, 128 - 3, 40);
    }
	
    private void drawGameMenu(Graphics g) {
        int curY = 30;
            int boxW = 96;
        int boxH = 96;
        // Centers the 96-pixel box: (128−96)/2 = 16. The frame starts 8 pixels above the first
        // entry, and entries are 13 pixels apart.
        int boxX = (128 - boxW ) >> 1;
        int boxY = curY - 8;

        drawFrame(g, boxX, boxY, boxW, boxH, 0);

        for (int i = 0; i < 6; i++){
            g.setColor(16777215);
            // The selected entry gets the selector icon and yellow text, and the others are white.
            if (menuIndex == i) {
                g.drawImage(selectorImage, boxX + 5, curY - 2, 20);
                g.setColor(16776960);
            }

            // Each label is four characters long, so entry i starts at i*4. The sound entry
            // switches to the label at 24 when muted.
            int strIndex = i << 2;
            switch (i){
            case 2:
                if (SoundPlayer.volume == 0)
                    strIndex = 24;
                break;
            }
            g.drawSubstring(gameMenuText, strIndex, 4, 64, curY, 17);
            curY += 13;
        }
    }
	
    private void drawMainMenu(Graphics g) {
        int curY = 48;
            int boxW = 96;
        int boxH = 84;
        int boxX = (128 - boxW ) >> 1;
        int boxY = curY - 8;

        drawFrame(g, boxX, boxY, boxW, boxH, 0);
        for (int i = 0; i < mainMenuText.length() / 4; i++) {
            g.setColor(16777215);
            if (menuIndex == i) {
                g.drawImage(selectorImage, boxX + 5, curY - 2, 20);
                g.setColor(16776960);
            }
            // Without a save, Continue is greyed even when selected, because this color is set
            // after the highlight.
            if (i == 1)
                if (this.stage.player.saveStore.readByte(268500992) == 0)
                    g.setColor(12434106);

            // Draw the text
            g.drawSubstring(mainMenuText, i << 2, 4, 64, curY, 17);
            curY += 13;
        }
    }
	
    private void drawPageView(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, 128, 128);

        g.setColor(16777215);
        // The left arrow appears only when an earlier page exists, and the right arrow only when a
        // later one does.
        if (pageCursor > 0) {
            g.drawLine(6, 64, 6, 58);
            g.drawLine(5, 64, 2, 61);
            g.drawLine(2, 61, 5, 58);
        }
        if (pageCursor < pageCount - 1) {
            g.drawLine(121, 64, 121, 58);
            g.drawLine(122, 64, 125, 61);
            g.drawLine(125, 61, 122, 58);
        }

        int lineY = 7;
        // Page p shows up to 8 lines starting at p*8 and stops at totalLines, so the last page may
        // be short.
        int start = pageCursor * linesPerPage;
        for (int i = 0; i < linesPerPage && start < totalLines; i++, start++) {
            String line = pageList.getString(start);
            g.drawString(line, 6 + 4, lineY, 20);
            lineY += 13;
        }

        // Anchor 33 is BOTTOM|HCENTER, which centers the page counter above the bottom edge.
        g.drawString("- " + (pageCursor + 1) + "/" + pageCount + " -", 64, 128 - 3, 33);

        drawRightText(g, "返回", 16777215);
    }
	
    private void handlePageKey(int key) {
        switch (key) {
        // Paging clamps to 0..pageCount−1 without wrapping.
        case Canvas.KEY_NUM6:
        case -4:
            pageCursor += 1;
            if (pageCursor >= pageCount)
                pageCursor = pageCount - 1;
            break;
        case Canvas.KEY_NUM4:
        case -3:
            pageCursor -= 1;
            if (pageCursor < 0)
                pageCursor = 0;
            break;
        case -7:
            setPendingState(1);
            break;
        }
    }
	
    /**
     * Fills the box with color and draws the 18-pixel corner image in each corner: mirrored
     * horizontally (8192) at top-left, untransformed at top-right, flipped both ways (24576) at
     * bottom-left and flipped vertically (16384) at bottom-right. It then draws three-line edges
     * between the corners, dark outside and inside with a bright middle line. Boxes smaller than
     * 36 pixels in either dimension make the corners overlap.
     */
    public void drawFrame(Graphics g, int x, int y, int w, int h, int color) {
        g.setColor(color);
        g.fillRect(x, y, w, h);
        DirectGraphics dg = DirectUtils.getDirectGraphics(g);
        int size = 18;
        dg.drawImage(frameCornerImage, x, y, 0x14, 8192);
        dg.drawImage(frameCornerImage, x + w - size, y, 0x14, 0);
        dg.drawImage(frameCornerImage, x, y + h - size, 0x14, 24576);
        dg.drawImage(frameCornerImage, x + w - size, y + h - size, 0x14, 16384);

        // Draw the frame lines
        g.setColor(0x553300);

        // Top lines
        g.drawLine(x + size, y, x + w - size, y);
        g.drawLine(x + size, y + 2, x + w - size, y + 2);

        // Bottom lines
        g.drawLine(x + size, y + h - 1, x + w - size, y + h - 1);
        g.drawLine(x + size, y + h - 3, x + w - size, y + h - 3);

        // Left lines
        g.drawLine(x, y + size, x, y + h - size);
        g.drawLine(x + 2, y + size, x + 2, y + h - size);

        // Right lines
        g.drawLine(x + w - 1, y + size, x + w - 1, y + h - size);
        g.drawLine(x + w - 3, y + size, x + w - 3, y + h - size);

        // Draw the bright lines
        g.setColor(0xFFBB33);

        // Top lines
        g.drawLine(x + size, y + 1, x + w - size, y + 1);

        // Bottom lines
        g.drawLine(x + size, y + h - 2, x + w - size, y + h - 2);

        // Left lines
        g.drawLine(x + 1, y + size, x + 1, y + h - size);

        // Right lines
        g.drawLine(x + w - 2, y + size, x + w - 2, y + h - size);
    }
	
    /**
     * Reads a text resource whose header fields are skipped except for the line count (a signed
     * byte) and the text's byte size. Two bytes per line follow, the first being the line's
     * character count, and then the UTF-8 text. On any failure totalLines becomes 0, so
     * drawTextLines draws nothing and reports the text as finished.
     */
    public void loadText(String resName) {
        DataInputStream dis = null;
        try{
            dis = new DataInputStream("".getClass().getResourceAsStream(resName));

            dis.readByte();
            dis.readShort();
            dis.readByte();
            totalLines = dis.readByte();
            dis.readShort();

            int maxSize = dis.readUnsignedShort();
            lineLengths = null;
            lineLengths = new byte[totalLines];

            for (int i = 0; i < totalLines; i++) {
                lineLengths[i] = dis.readByte();
                dis.readByte();
            }

            textLines = "";

            byte[] buf = new byte[maxSize];
            dis.readFully(buf);
            textLines = null;
            // Line lengths count characters of this decoded String, not bytes, because
            // drawSubstring slices the String.
            textLines = new String(buf, 0, maxSize, "UTF-8");
            buf = null;
        }catch(Exception ex)
        {
            totalLines = 0;
        }
        closeStream(dis);
    }
	
    /**
     * Lines are laid out 14 pixels apart starting at textY. Lines above textTopLimit are skipped
     * but still advance pos, and drawing stops at the first line below textBottomLimit.
     * textFinished stays true only when no non-empty line lies within the limits; with 10 lines,
     * that happens once textY drops below −126, which puts the last line (at textY+126) above 0.
     */
    private void drawTextLines(Graphics g, int color) {
        g.setColor(color);
        textFinished = true;
        int curY = textY;
        int pos = 0;
        for (int i = 0; i < totalLines; ++i, curY += 14) {
            int w = lineLengths[i];
            if (w > 0 && curY >= textTopLimit) {
                if (curY > textBottomLimit)
                    break;
                textFinished = false;
                g.drawSubstring(textLines, pos, w, 64, curY, 1 | 16);
            }
            pos += w;
        }
    }
}
