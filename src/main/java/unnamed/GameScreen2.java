/*
 * Runs the map, story, battle, shop, inventory and dialog screens as one state machine drawn on a
 * 128 by 128 canvas. setState switches `state`, resets the frame and cursor counters, and loads or
 * drops images. update advances timed battle, reward and fade sequences by one frame per call.
 * handleKey sends key codes to a handler for the current state, and paint draws that state. The
 * enemy's battle stats are fields here, while the hero's stats, gold and items live in the shared
 * Hero object and most images sit on the owning GameScreen. loadStory reads story text and a
 * segment table from the resource "/t", and drawTextBox and handleStoryKey then page through them.
 */
package unnamed;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.io.DataInputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameScreen2 {
  public GameScreen screen;
  /**
   * Screen code read by paint, handleKey and update, for example 0 map, 4 story, 5 battle
   * commands, 7 and 8 attack exchange, 10 spell, 14 battle intro, 19 dialog, 20 fade out.
   */
  public int state;
  /**
   * Index of the chosen spell, 0 to 3; it stays set after the cast so attack, drawEffect and
   * drawBattleHud can branch on it during state 10.
   */
  private int selectedIndex;
  /**
   * Counts update calls since the last setState and sets the timing of every animation and
   * transition.
   */
  private int frameCounter;
  private DirectGraphics directGraphics;
  private Image monsterImage;
  /**
   * Highlighted row in the command, shop and item lists; setState sets it back to 0.
   */
  private int cursorRow;
  private int[] iconX;
  private int[] iconY;
  /**
   * Set to 0 or 1 to pick the sprite column and a 20-pixel step forward for the hero (attackAnim)
   * or the enemy (enemyAttackAnim).
   */
  private int attackAnim;
  private int enemyAttackAnim;
  /**
   * Damage or healing from the current exchange; while it is nonzero, attack does nothing, so each
   * state entry applies its effect only once.
   */
  private int damageShown;
  /**
   * Diameter of the spell flash circle, grown frame by frame in state 10.
   */
  private int flashSize;
  /**
   * Equipment page, 0 to 3, with six items on each page.
   */
  private int weaponPage;
  private String weaponNames;
  private String itemEffects;
  /**
   * Chooses the dialog text, soft-key labels and key behaviour used in state 19.
   */
  public int menuMode;
  public Hero player;
  private Image effectImage;
  private int effectX;
  private int effectY;
  public int enemyMaxHp;
  public int enemyHp;
  public int enemyAttack;
  public int enemyDefense;
  public int enemySpeed;
  public int enemyMagic;
  public Image portraitImage;
  private int storyIndex;
  private int textOffset;
  private int charsDrawn;
  private int lineOffset;
  /**
   * segmentCount pairs sit in segmentTable: byte 2n is the character length of segment n, and byte
   * 2n+1 is its speaker index, which is also used as the portrait image id.
   */
  private int segmentCount;
  private byte[] segmentTable;
  private String storyText;

  public GameScreen2(GameScreen screen) {
    this.selectedIndex = 0;
    this.iconX = new int[]{22, 39, 22, 5};
    this.iconY = new int[]{46, 66, 82, 66};
    this.flashSize = 0;
    this.weaponPage = 0;
    this.weaponNames = "\u6b66\u5668\u6cd5\u6756\u94e0\u7532\u6212\u6307";
    this.itemEffects = "\u8865\u514540\u4f53\u529b\u8865\u514590\u4f53\u529b\u8865\u5145\u5168\u90e8\u4f53\u529b\u8865\u514530\u6cd5\u529b\u8865\u514580\u6cd5\u529b\u8865\u5145\u5168\u90e8\u6cd5\u529b\u77ac\u95f4\u8fd4\u56de\u5c0f\u9547";
    this.menuMode = 0;
    this.storyText = "";
    this.screen = screen;
    this.player = new Hero(this.screen);
  }

  /**
   * Besides storing the state, this resets frameCounter and cursorRow, so every screen starts its
   * timing and selection at zero.
   */
  public void setState(int newState) {
    this.state = newState;
    this.frameCounter = 0;
    this.cursorRow = 0;
    switch(this.state) {
    case 0:
      // Returning to the map drops battle and portrait images so they can be collected.
      this.portraitImage = null;
      this.monsterImage = null;
      this.screen.barImage = null;
      this.screen.groundImage = null;
      this.screen.spellIconsImage = null;
      this.screen.commandIconsImage = null;
      this.effectImage = null;
      break;
    case 4:
      // The story restarts at segment 0, so loadStory calls this before it reads the file and
      // loads the first portrait.
      this.storyIndex = 0;
      this.textOffset = 0;
      this.lineOffset = 0;
      break;
    case 5:
    case 7:
    case 8:
    case 14:
      this.attackAnim = 0;
      this.enemyAttackAnim = 0;
      this.damageShown = 0;
      this.flashSize = 0;
      break;
    case 6:
      this.selectedIndex = 0;
      break;
    case 10:
      this.attackAnim = 0;
      this.enemyAttackAnim = 0;
      this.damageShown = 0;
      this.flashSize = 0;
      // Places the projectile 60 pixels up and left of its end point. Example with monster width
      // 40: effectX starts at 114 - 20 - 60 = 34, and six steps of 10 in update bring it to 94,
      // which is the horizontal centre of the enemy drawn at 114 - 40.
      this.effectX = 114 - (this.player.monsterWidth[this.player.encounterId] >> 1) - 60;
      this.effectY = 82 - (this.player.monsterWidth[this.player.encounterId] >> 1) - 60;
      break;
    case 11:
      SoundPlayer.stopIfPlaying();
      // Rewards are granted once on entry, before update decides between level-up and return to
      // the map.
      this.player.gainReward();
      break;
    case 12:
      this.portraitImage = this.screen.loadImage(0);
      break;
    case 15:
      this.weaponPage = 0;
      break;
    case 19:
      // The portrait depends on which dialog is opening: modes 0 to 2 and 13 use image 1, modes 3,
      // 4, 7 and 12 use image 2, and modes 5, 6 and 9 to 11 use image 3.
      switch(this.menuMode) {
      case 0:
      case 1:
      case 2:
      case 13:
        this.portraitImage = this.screen.loadImage(1);
        break;
      case 3:
      case 4:
      case 7:
      case 12:
        this.portraitImage = this.screen.loadImage(2);
        break;
      case 5:
      case 6:
      case 9:
      case 10:
      case 11:
        this.portraitImage = this.screen.loadImage(3);
        break;
      default:
        break;
      }
      break;
    default:
      break;
    }

  }

  public void paint(Graphics graphics) {
    switch(this.state) {
    case 0:
    case 4:
    case 19:
    case 20:
      // Story, dialog and fade screens are drawn over the map, which is rendered first.
      this.screen.map.render(graphics);
      if(this.state == 4) {
        this.drawTextBox(graphics);
      }

      if(this.state == 19) {
        this.drawDialog(graphics);
      }

      if(this.state == 20) {
        this.drawFade(graphics);
      }
      break;
    case 3:
    case 13:
      this.player.drawStatus(graphics);
      break;
    case 5:
    case 6:
      graphics.setColor(0);
      graphics.fillRect(0, 0, 128, 128);
      this.drawBattleHud(graphics);
      this.drawBattleIcons(graphics);
      break;
    case 7:
    case 8:
      graphics.setColor(0);
      graphics.fillRect(0, 0, 128, 128);
      this.drawBattleHud(graphics);
      break;
    case 9:
      graphics.setColor(0);
      graphics.fillRect(0, 0, 128, 128);
      graphics.setColor(16777215);
      // Anchor 32 + 1 is BOTTOM|HCENTER, so the two lines sit just above and below y 60 to 66
      // around the centre.
      graphics.drawString("\u597d\u75db....", 64, 60, 32 + 1);
      graphics.drawString("\u6211\u4e0d\u7518\u5fc3!", 64, 66, 17);
      this.screen.drawRightText(graphics, "\u91cd\u6765", 16777215);
      break;
    case 10:
      graphics.setColor(0);
      graphics.fillRect(0, 0, 128, 128);
      this.drawBattleHud(graphics);
      if(this.frameCounter > 4 && this.frameCounter < 11) {
        this.drawEffect(graphics);
      }
      break;
    case 11:
    case 12:
      this.drawLevelUp(graphics);
      break;
    case 14:
      graphics.setColor(0);
      graphics.fillRect(0, 0, 128, 128);
      this.drawBattleHud(graphics);
      this.drawFade(graphics);
      break;
    case 15:
    case 16:
      this.drawShop(graphics);
      break;
    case 17:
    case 18:
      this.drawInventory(graphics);
      break;
    default:
      break;
    }

  }

  /**
   * Code -6 is handled as confirm (under the left label) and -7 as back (under the right label)
   * throughout; states without a case ignore keys.
   */
  public void handleKey(int keyCode) {
    switch(this.state) {
    case 0:
      this.handleMapKey(keyCode);
      break;
    case 3:
      if(keyCode == -7) {
        this.screen.setPendingState(20);
      }
      break;
    case 4:
      this.handleStoryKey(keyCode);
      break;
    case 5:
      this.handleCommandKey(keyCode);
      break;
    case 6:
      this.handleMagicKey(keyCode);
      break;
    case 9:
      if(keyCode == -7) {
        // From the defeat screen, -7 hands state 1 to the owning screen rather than setting it
        // here.
        this.screen.setPendingState(1);
      }
      break;
    case 13:
      if(keyCode == -7) {
        // Leaves the status view shown during battle and returns to the command menu.
        this.setState(5);
      }
      break;
    case 15:
      this.handleEquipKey(keyCode);
      break;
    case 16:
      this.handleBuyKey(keyCode);
      break;
    case 17:
    case 18:
      this.handleItemKey(keyCode);
      break;
    case 19:
      this.handleDialogKey(keyCode);
      break;
    default:
      break;
    }

  }

  /**
   * State 17 is the item list opened from the battle command menu and state 18 the list opened
   * elsewhere; back returns to the command menu or queues fade state 20.
   */
  public void handleItemKey(int keyCode) {
    switch(keyCode) {
    case -7:
      if(this.state == 18) {
        this.screen.setPendingState(20);
      }

      if(this.state == 17) {
        this.setState(5);
      }
      break;
    case -6:
    case Canvas.KEY_NUM5:
      // Row 6 can be used only outside battle (state 18); drawInventory also hides it in state 17.
      if(this.cursorRow != 6) {
        this.player.useItem(this.cursorRow);
      } else if(this.state == 18) {
        this.player.useItem(this.cursorRow);
      }
      break;
    case -2:
    case Canvas.KEY_NUM8:
      // Seven rows, with the cursor wrapping around at either end.
      this.cursorRow = GameScreen.nextIndex(this.cursorRow, 7, true);
      break;
    case -1:
    case Canvas.KEY_NUM2:
      this.cursorRow = GameScreen.previousIndex(this.cursorRow, 7, true);
      break;
    default:
      break;
    }

  }

  public void handleBuyKey(int keyCode) {
    switch(keyCode) {
    case -7:
      this.menuMode = 4;
      this.setState(19);
      break;
    case -6:
    case Canvas.KEY_NUM5:
      // A purchase needs gold at least equal to the price; the result is shown as dialog mode 7 on
      // success or 8 when gold is short.
      if(this.player.gold >= this.player.itemPrices[this.cursorRow]) {
        this.player.gold -= this.player.itemPrices[this.cursorRow];
        this.player.itemCounts[this.cursorRow]++;
        this.menuMode = 7;
      } else {
        this.menuMode = 8;
      }

      this.setState(19);
      break;
    case -2:
    case Canvas.KEY_NUM8:
      this.cursorRow = GameScreen.nextIndex(this.cursorRow, 7, true);
      break;
    case -1:
    case Canvas.KEY_NUM2:
      this.cursorRow = GameScreen.previousIndex(this.cursorRow, 7, true);
      break;
    default:
      break;
    }

  }

  public void handleEquipKey(int keyCode) {
    int row;
    switch(keyCode) {
    case -7:
      this.menuMode = 6;
      this.setState(19);
      break;
    case -6:
    case Canvas.KEY_NUM5:
      // Only rows up to killCount / 10 are unlocked; with 25 kills rows 0 to 2 can be picked.
      if(this.cursorRow > this.player.killCount / 10) {
        return;
      }

      // Items are indexed page by page, so page 2 row 3 is item 15. The price is twice equipBonus.
      row = this.weaponPage * 6 + this.cursorRow;
      if(this.player.gold >= this.player.equipBonus[row] * 2) {
        // Gold is taken only when equipItem reports the item was accepted; otherwise mode 9 is
        // shown and nothing is paid.
        if(this.player.equipItem(row)) {
          this.player.gold -= this.player.equipBonus[row] * 2;
          this.menuMode = 11;
        } else {
          this.menuMode = 9;
        }
      } else {
        this.menuMode = 10;
      }

      this.setState(19);
      break;
    case -4:
    case Canvas.KEY_NUM6:
      this.weaponPage = GameScreen.nextIndex(this.weaponPage, 4, true);
      break;
    case -3:
    case Canvas.KEY_NUM4:
      this.weaponPage = GameScreen.previousIndex(this.weaponPage, 4, true);
      break;
    case -2:
    case Canvas.KEY_NUM8:
      // Vertical movement does not wrap, and a step onto a locked row is refused, so the cursor
      // stays put.
      row = GameScreen.nextIndex(this.cursorRow, 6, false);
      if(row > this.player.killCount / 10) {
        return;
      }

      this.cursorRow = row;
      break;
    case -1:
    case Canvas.KEY_NUM2:
      row = GameScreen.previousIndex(this.cursorRow, 6, false);
      if(row > this.player.killCount / 10) {
        return;
      }

      this.cursorRow = row;
      break;
    default:
      break;
    }

  }

  /**
   * Each direction key calls one Hero move method, and the camera is re-centred after every key,
   * even unhandled ones.
   */
  public void handleMapKey(int keyCode) {
    switch(keyCode) {
    case -6:
      this.screen.setPendingState(20);
      break;
    case -4:
    case Canvas.KEY_NUM3:
      this.player.moveUp();
      break;
    case -3:
    case Canvas.KEY_NUM7:
      this.player.moveDown();
      break;
    case -2:
    case Canvas.KEY_NUM9:
      this.player.moveRight();
      break;
    case -1:
    case Canvas.KEY_NUM1:
      this.player.moveLeft();
      break;
    default:
      break;
    }

    this.updateCamera();
  }

  /**
   * Dialog outcomes depend on menuMode: -6 takes the offered action and -7 closes or goes back.
   * Modes 7 and 8 return to the buy list and modes 9 to 11 to the equipment list.
   */
  public void handleDialogKey(int keyCode) {
    switch(this.menuMode) {
    case 0:
      if(keyCode == -6) {
        // The inn costs 10 gold and refills hp to maxHp; mode 1 then confirms, or mode 2 reports
        // too little gold.
        if(this.player.gold >= 10) {
          this.player.gold -= 10;
          this.player.hp = this.player.maxHp;
          this.menuMode = 1;
        } else {
          this.menuMode = 2;
        }

        this.setState(19);
        break;
      }

      if(keyCode == -7) {
        this.setState(0);
      }
      break;
    case 1:
    case 2:
    case 4:
    case 6:
      if(keyCode == -7) {
        this.setState(0);
      }
      break;
    case 3:
      if(keyCode == -6) {
        this.setState(16);
      }

      if(keyCode == -7) {
        this.setState(0);
      }
      break;
    case 5:
      if(keyCode == -6) {
        this.setState(15);
      }

      if(keyCode == -7) {
        this.setState(0);
      }
      break;
    case 7:
    case 8:
      if(keyCode == -6) {
        this.setState(16);
      }

      if(keyCode == -7) {
        // Backing out of a purchase result shows the shop's goodbye line (mode 4) instead of
        // leaving at once.
        this.menuMode = 4;
        this.setState(19);
      }
      break;
    case 9:
    case 10:
    case 11:
      if(keyCode == -6) {
        this.setState(15);
      }

      if(keyCode == -7) {
        this.menuMode = 6;
        this.setState(19);
      }
      break;
    case 12:
      if(keyCode == -6) {
        this.screen.setPendingState(1);
      }

      if(keyCode == -7) {
        this.screen.setPendingState(20);
      }
      break;
    case 13:
      if(keyCode == -6) {
        // Saving happens before the fade is queued, so the fade starts after the save call
        // returns.
        this.player.saveState();
        this.screen.setPendingState(20);
      }

      if(keyCode == -7) {
        this.screen.setPendingState(20);
      }
      break;
    default:
      break;
    }

  }

  public void handleCommandKey(int keyCode) {
    switch(keyCode) {
    case -6:
    case Canvas.KEY_NUM5:
      // Rows are 0 attack (state 7), 1 magic (state 6, only when unlocked), 2 items (state 17) and
      // 3 status (state 13).
      switch(this.cursorRow) {
      case 0:
        this.setState(7);
        break;
      case 1:
        if(this.player.magicUnlocked) {
          this.setState(6);
        }
        break;
      case 2:
        this.setState(17);
        break;
      case 3:
        this.setState(13);
        break;
      default:
        break;
      }
      break;
    case -4:
    case -2:
    case Canvas.KEY_NUM6:
    case Canvas.KEY_NUM8:
      this.cursorRow = GameScreen.nextIndex(this.cursorRow, 4, true);
      // While magic is locked, row 1 is stepped over so the cursor never rests on the hidden icon;
      // for example, moving forward from 0 lands on 2.
      if(!this.player.magicUnlocked && this.cursorRow == 1) {
        this.cursorRow = GameScreen.nextIndex(this.cursorRow, 4, true);
      }
      break;
    case -3:
    case -1:
    case Canvas.KEY_NUM2:
    case Canvas.KEY_NUM4:
      this.cursorRow = GameScreen.previousIndex(this.cursorRow, 4, true);
      if(!this.player.magicUnlocked && this.cursorRow == 1) {
        this.cursorRow = GameScreen.previousIndex(this.cursorRow, 4, true);
      }
      break;
    default:
      break;
    }

  }

  /**
   * Confirm moves the text window forward by exactly what drawTextBox last drew, which is held in
   * charsDrawn, so paint must run before the next key.
   */
  public void handleStoryKey(int keyCode) {
    switch(keyCode) {
    case -7:
      this.player.finishAction();
      break;
    case -6:
    case Canvas.KEY_NUM5:
      this.textOffset += this.charsDrawn;
      this.lineOffset += this.charsDrawn;
      // Once the segment's length is used up, the next segment begins; past the last one the story
      // ends through finishAction. Example with a 25-character segment: pages show 18 and then 7
      // characters, lineOffset reaches 25 and the segment ends.
      if(this.lineOffset >= this.segmentTable[this.storyIndex << 1]) {
        this.lineOffset = 0;
        ++this.storyIndex;
        if(this.storyIndex >= this.segmentCount) {
          this.player.finishAction();
          break;
        }

        this.portraitImage = null;
        // The old portrait is released before the next speaker's image is loaded.
        this.portraitImage = this.screen.loadImage(this.segmentTable[(this.storyIndex << 1) + 1]);
      }
      break;
    default:
      break;
    }

  }

  public void handleMagicKey(int keyCode) {
    switch(keyCode) {
    case -7:
      this.setState(5);
      break;
    case -6:
    case Canvas.KEY_NUM5:
      // A spell is refused with no feedback when mp is below its cost; otherwise mp is paid and
      // the use count rises before the spell starts.
      if(this.player.mp < this.player.skillCosts[this.selectedIndex]) {
        return;
      }

      this.player.mp -= this.player.skillCosts[this.selectedIndex];
      this.player.skillUses[this.selectedIndex]++;
      // Cases 0 to 2 fall through into case 3, so every spell enters state 10, and only the first
      // three load a projectile image (ids 28 to 30).
      switch(this.selectedIndex) {
      case 0:
      case 1:
      case 2:
        // the first three skills also load their projectile image
        this.effectImage = this.screen.loadImage(28 + this.selectedIndex);
      case 3:
        this.setState(10);
      default:
        break;
      }
      break;
    case -4:
    case Canvas.KEY_NUM6:
      // Horizontal and vertical keys both cycle through the four spells.
      this.selectedIndex = GameScreen.nextIndex(this.selectedIndex, 4, true);
      break;
    case -3:
    case Canvas.KEY_NUM4:
      this.selectedIndex = GameScreen.previousIndex(this.selectedIndex, 4, true);
      break;
    case -2:
    case Canvas.KEY_NUM8:
      this.selectedIndex = GameScreen.nextIndex(this.selectedIndex, 4, true);
      break;
    case -1:
    case Canvas.KEY_NUM2:
      this.selectedIndex = GameScreen.previousIndex(this.selectedIndex, 4, true);
      break;
    default:
      break;
    }

  }

  /**
   * Encounter ids 0 to 2 open the inn, item shop and equipment shop dialogs (modes 0, 3, 5); ids 3
   * and 4 move the player to fixed positions on maps 1 and 0.
   */
  public void chooseDestination() {
    switch(this.player.encounterId) {
    case 0:
      this.menuMode = 0;
      this.setState(19);
      break;
    case 1:
      this.menuMode = 3;
      this.setState(19);
      break;
    case 2:
      this.menuMode = 5;
      this.setState(19);
      break;
    case 3:
      this.player.setPosition(1, 56, 56);
      break;
    case 4:
      this.player.setPosition(0, 12, 12);
    }

  }

  /**
   * Call once per frame. frameCounter is raised before the state checks, so the first call after
   * setState sees 1.
   */
  public void update() {
    ++this.frameCounter;
    switch(this.state) {
    case 7:
      // From frame 4 the hero lunges and attack runs each frame, but damage is applied only on the
      // first of these calls.
      if(this.frameCounter > 3) {
        this.attackAnim = 1;
        this.attack();
      }

      // At frame 11 the turn ends: a defeated enemy leads to the reward screen, otherwise the
      // enemy's turn (state 8) begins with damageShown reset.
      if(this.frameCounter > 10) {
        if(this.enemyHp <= 0) {
          this.setState(11);
          break;
        }

        this.setState(8);
      }
      break;
    case 8:
      if(this.frameCounter > 3) {
        this.enemyAttackAnim = 1;
        this.attack();
      }

      if(this.frameCounter > 10) {
        // The enemy's turn ends back at the command menu unless attack already switched to the
        // defeat state 9.
        this.setState(5);
      }
      break;
    case 10:
      if(this.frameCounter > 3) {
        this.attackAnim = 1;
      }

      // Frames 5 to 10 move the projectile 10 pixels right and down per frame, six steps in all,
      // matching the frames in which paint draws it.
      if(this.frameCounter > 4 && this.frameCounter < 11) {
        this.effectX += 10;
        this.effectY += 10;
      } else if(this.frameCounter >= 11 && this.frameCounter < 17) {
        if(this.frameCounter == 11) {
          this.flashSize = 2;
        }

        // The spell's effect lands at frame 13, while the flash grows from 2 to 4 to 8 and then 48
        // pixels.
        if(this.frameCounter == 13) {
          this.flashSize = 4;
          this.attack();
        }

        if(this.frameCounter == 15) {
          this.flashSize = 8;
        }

        if(this.frameCounter == 16) {
          this.flashSize = 48;
        }
      } else if(this.frameCounter >= 17) {
        if(this.enemyHp <= 0) {
          this.setState(11);
          break;
        }

        this.setState(8);
      }
      break;
    case 11:
      if(this.frameCounter > 10) {
        // After 10 frames of showing rewards, a level-up leads to its own screen; otherwise the
        // map comes back.
        if(this.player.levelUp()) {
          this.setState(12);
          break;
        }

        this.setState(0);
        this.player.finishAction();
      }
      break;
    case 12:
      if(this.frameCounter > 20) {
        this.setState(0);
        this.player.finishAction();
      }
      break;
    case 14:
      if(this.frameCounter > 16) {
        this.setState(5);
      }

      // The battle intro keeps the owning screen's secondary menu ticking during its 16 frames.
      this.screen.menuSecondary.tick();
      break;
    case 20:
      if(this.frameCounter > 16) {
        // loadStory switches the state to 4, so this branch runs only once; the spawn, action and
        // encounter fields are then cleared.
        this.loadStory(0);
        this.player.currentSpawn = -1;
        this.player.actionType = 0;
        this.player.encounterId = 0;
      }
      break;
    default:
      break;
    }

  }

  public void drawPlayer(Graphics graphics) {
    // The sprite is drawn 3 pixels left and 16 up from the player's screen point, in map-view
    // coordinates.
    int x = this.player.screenX() - 3 - this.screen.map.offsetX;
    int y = this.player.screenY() - 16 - this.screen.map.offsetY;
    int frame = this.player.tickCounter;
    byte height = 22;
    byte width = 22;
    // map the animation tick to a sprite column
    switch(frame) {
    case 0:
    case 2:
      frame = 0;
      break;
    case 3:
      frame = 2;
      break;
    default:
      break;
    }

    // Directions 1 and 3 reuse the other direction's sheet through drawClippedDirect, with columns
    // counted from the right (2 - frame).
    switch(this.player.moveDirection) {
    case 0:
      GameScreen.drawClipped(graphics, this.screen.heroUpImage, x, y, width * frame, 0, width, height);
      break;
    case 1:
      GameScreen.drawClippedDirect(graphics, this.screen.heroDownImage, x, y, width * (2 - frame), 0, width, height);
      break;
    case 2:
      GameScreen.drawClipped(graphics, this.screen.heroDownImage, x, y, width * frame, 0, width, height);
      break;
    case 3:
      GameScreen.drawClippedDirect(graphics, this.screen.heroUpImage, x, y, width * (2 - frame), 0, width, height);
      break;
    default:
      break;
    }
  }

  public void updateCamera() {
    int playerX = this.player.screenX();
    int playerY = this.player.screenY();
    // Centres the 128-pixel view on the player, clamping at 0 on the low side; beyond the computed
    // upper bound an offset of 490 is used.
    this.screen.map.offsetX = playerX - 64;
    this.screen.map.offsetY = playerY - 64;
    if(this.screen.map.offsetX < 0) {
      this.screen.map.offsetX = 0;
    }

    if(this.screen.map.offsetX > MapLayer.mapWidth * 32 - 22) {
      this.screen.map.offsetX = 490;
    }

    if(this.screen.map.offsetY < 0) {
      this.screen.map.offsetY = 0;
    }

    if(this.screen.map.offsetY > MapLayer.mapHeight * 16 - 22) {
      this.screen.map.offsetY = 490;
    }

  }

  public void drawShop(Graphics graphics) {
    this.screen.drawFrame(graphics, 0, 0, 128, 128, 0);
    int top = 4;
    int barWidth = 112;
    graphics.setColor(13395301);
    int row;
    if(this.state == 16) {
      // The highlight bar is 112 wide and centred with (128 - 112) >> 1 = 8; each row is 15 pixels
      // tall from y 4.
      graphics.fillRect(128 - barWidth >> 1, top + this.cursorRow * 15, barWidth, 15);
      graphics.setColor(16777215);

      for(row = 0; row < 7; ++row) {
        // Item names are fixed-width, four characters each, so row n starts at character 4n.
        graphics.drawSubstring(this.player.itemNames, row * 4, 4, 32, top + row * 15, 17);
        graphics.drawString(this.player.itemPrices[row] + " \u91d1\u5e01", 96, top + row * 15, 17);
      }

      this.drawSelectionBox(graphics);
    }

    if(this.state == 15) {
      // Row 0 holds the page title, so list row n is drawn at slot n + 1 and the highlight is
      // offset by one.
      graphics.fillRect(128 - barWidth >> 1, top + (this.cursorRow + 1) * 15, barWidth, 15);
      graphics.setColor(16777215);
      // Page titles are two characters each, taken from weaponNames at 2 * weaponPage.
      graphics.drawString(this.weaponNames.substring(2 * this.weaponPage, 2 * this.weaponPage + 2) + "(4,6\u5207\u6362)", 64, top, 17);

      for(row = 0; row < 6; ++row) {
        if(row <= this.player.killCount / 10) {
          int itemIndex = this.weaponPage * 6 + row;
          // Equipment names are padded to five characters, so item i starts at character 5i in
          // this 24-name string.
          graphics.drawSubstring("\u6728\u68cd   \u94c1\u68d2   \u94a2\u94f2   \u7cbe\u94a2\u5251  \u8bc5\u5492\u4e4b\u5251 \u5f57\u661f\u4e4b\u5251 \u6728\u6756   \u6843\u6728\u6756  \u94f6\u6756   \u661f\u4e4b\u6756  \u51b0\u4e4b\u9b44  \u6076\u9b54\u4e4b\u5fc3 \u76ae\u94e0   \u94c1\u94e0   \u8f7b\u94e0   \u786c\u76ae\u94e0  \u9ab7\u9ac5\u6218\u7532 \u70c8\u7130\u4e4b\u9b42 \u94dc\u6212\u6307  \u94f6\u6212\u6307  \u7389\u6307\u73af  \u8d24\u8005\u6307\u73af \u795e\u7f5a\u4e4b\u6212 \u5929\u4f7f\u4e4b\u6cea ", itemIndex * 5, 5, 32, top + (row + 1) * 15, 17);
          graphics.drawString(this.player.equipBonus[itemIndex] * 2 + " \u91d1\u5e01", 96, top + (row + 1) * 15, 17);
        }
      }
    }

    this.screen.drawLeftText(graphics, "\u4ed8\u94b1", 16777215);
    this.screen.drawRightText(graphics, "\u79bb\u5f00", 16777215);
  }

  public void drawSelectionBox(Graphics graphics) {
    // The effect box below the cursor row appears for owned items, and always in the shop; effect
    // texts are six characters per row.
    if(this.player.itemCounts[this.cursorRow] != 0 || this.state == 16) {
      graphics.setColor(0);
      graphics.fillRect(32, 4 + this.cursorRow * 15 + 13, 78, 26);
      graphics.setColor(16777215);
      graphics.drawRect(32, 4 + this.cursorRow * 15 + 13, 78, 26);
      graphics.setColor(16776960);
      graphics.drawSubstring(this.itemEffects, this.cursorRow * 6, 6, 71, 4 + this.cursorRow * 15 + 13 + 6, 17);
    }
  }

  public void drawInventory(Graphics graphics) {
    this.screen.drawFrame(graphics, 0, 0, 128, 128, 0);
    int top = 4;
    int barWidth = 112;
    graphics.setColor(13395301);
    graphics.fillRect(128 - barWidth >> 1, top + this.cursorRow * 15, barWidth, 15);
    graphics.setColor(16777215);
    boolean empty = true;

    for(int row = 0; row < 7; ++row) {
      // An item is listed only when at least one is held, and row 6 is hidden during battle (state
      // 17).
      if(this.player.itemCounts[row] > 0 && (this.state != 17 || row != 6)) {
        empty = false;
        graphics.drawSubstring(this.player.itemNames, row * 4, 4, 32, top + row * 15, 17);
        graphics.drawString("\u6570\u91cf " + this.player.itemCounts[row], 96, top + row * 15, 17);
      }
    }

    if(empty) {
      // The empty-list message takes the place of the selection box, which would otherwise
      // describe an item not held.
      graphics.drawString("\u65e0\u4efb\u4f55\u53ef\u7528\u7269\u54c1", 64, top, 17);
    } else {
      this.drawSelectionBox(graphics);
    }

    this.screen.drawLeftText(graphics, "\u4f7f\u7528", 16777215);
    this.screen.drawRightText(graphics, "\u8fd4\u56de", 16777215);
  }

  /**
   * Wipes eight 16-pixel rows away from left to right, each row starting one frame after the one
   * above; row r has gone once frameCounter - r reaches 8, so by frame 15 nothing is covered.
   * Example at frame 3: row 0 keeps x 48 to 128, row 2 keeps x 16 to 128, rows 3 to 7 stay full.
   */
  private void drawFade(Graphics graphics) {
    // The battle intro (state 14) wipes in a colour; every other fade is black.
    if(this.state == 14) {
      graphics.setColor(1595640);
    } else {
      graphics.setColor(0);
    }

    for(int row = 0; row < 8; ++row) {
      if(this.frameCounter - row < 8) {
        int left;
        if(row >= this.frameCounter) {
          left = 0;
        } else {
          left = (this.frameCounter - row) * 16;
        }

        graphics.fillRect(left, row * 16, 128 - left, 16);
      }
    }

  }

  public void drawDialog(Graphics graphics) {
    int height = 47;
    int width = 128;
    int top = 128 - height;
    this.screen.drawFrame(graphics, 128 - width >> 1, top, width, height, 0);
    graphics.setColor(16777215);
    // Anchor 36 is BOTTOM|LEFT, so the portrait stands on top of the dialog frame.
    graphics.drawImage(this.portraitImage, 0, top, 36);
    switch(this.menuMode) {
    case 0:
      graphics.drawString("\u9700\u8981\u4f4f\u5bbf\u4e48\uff1f", 64, top + 4, 17);
      graphics.drawString("\u4e00\u665a\u4e0a\u5341\u4e2a\u91d1\u5e01\u3002", 64, top + 4 + 13, 17);
      this.screen.drawLeftText(graphics, "\u786e\u5b9a", 16777215);
      this.screen.drawRightText(graphics, "\u53d6\u6d88", 16777215);
      break;
    case 1:
      graphics.drawString("\u8def\u4e0a\u4e5f\u8981\u5c0f\u5fc3\uff0c", 64, top + 4, 17);
      graphics.drawString("\u522b\u518d\u53d7\u4f24\u4e86\u3002", 64, top + 4 + 13, 17);
      this.screen.drawRightText(graphics, "\u79bb\u5f00", 16777215);
      break;
    case 2:
      graphics.drawString("\u4e0d\u597d\u610f\u601d,", 64, top + 4, 17);
      graphics.drawString("\u4f60\u7684\u94b1\u4e0d\u591f\u3002", 64, top + 4 + 13, 17);
      this.screen.drawRightText(graphics, "\u79bb\u5f00", 16777215);
      break;
    case 3:
      graphics.drawString("\u5927\u54e5\u54e5,", 64, top + 4, 17);
      graphics.drawString("\u60f3\u8981\u4ec0\u4e48\u4e1c\u897f?", 64, top + 4 + 13, 17);
      this.screen.drawLeftText(graphics, "\u8d2d\u4e70", 16777215);
      this.screen.drawRightText(graphics, "\u79bb\u5f00", 16777215);
      break;
    case 4:
      graphics.drawString("\u4e00\u5b9a\u8981\u505a\u597d\u51c6\u5907,", 64, top + 4, 17);
      graphics.drawString("\u624d\u53ef\u4ee5\u4e0a\u8def\u54e6!", 64, top + 4 + 13, 17);
      this.screen.drawRightText(graphics, "\u79bb\u5f00", 16777215);
      break;
    case 5:
      graphics.drawString("\u5e74\u8f7b\u4eba,", 64, top + 4, 17);
      graphics.drawString("\u8981\u4e70\u88c5\u5907\u4e48?", 64, top + 4 + 13, 17);
      this.screen.drawLeftText(graphics, "\u8d2d\u4e70", 16777215);
      this.screen.drawRightText(graphics, "\u79bb\u5f00", 16777215);
      break;
    case 6:
      graphics.drawString("\u4e00\u8eab\u7cbe\u826f\u7684\u88c5\u5907,", 64, top + 4, 17);
      graphics.drawString("\u80fd\u8ba9\u61e6\u592b\u53d8\u6210\u52c7\u8005!", 64, top + 4 + 13, 17);
      this.screen.drawRightText(graphics, "\u79bb\u5f00", 16777215);
      break;
    case 7:
      graphics.drawString("\u4e1c\u897f\u653e\u8fdb\u4f60\u7684\u80cc\u5305\u4e86", 64, top + 4, 17);
      graphics.drawString("\u8fd8\u8981\u4ec0\u4e48\u5417?", 64, top + 4 + 13, 17);
      this.screen.drawLeftText(graphics, "\u7ee7\u7eed", 16777215);
      this.screen.drawRightText(graphics, "\u79bb\u5f00", 16777215);
      break;
    case 8:
      graphics.drawString("\u5927\u54e5\u54e5\uff0c\u4f60\u7684\u94b1\u4e0d\u591f\u3002", 64, top + 4, 17);
      graphics.drawString("\u8981\u70b9\u522b\u7684\u4e48?", 64, top + 4 + 13, 17);
      this.screen.drawLeftText(graphics, "\u8d2d\u4e70", 16777215);
      this.screen.drawRightText(graphics, "\u79bb\u5f00", 16777215);
      break;
    case 9:
      graphics.drawString("\u8fd9\u4e2a\u6bd4\u4e0d\u4e0a\u4f60\u8eab\u4e0a\u7684,", 64, top + 4, 17);
      graphics.drawString("\u6211\u53ef\u4e0d\u662f\u5f00\u9ed1\u5e97\u7684\u3002", 64, top + 4 + 13, 17);
      this.screen.drawLeftText(graphics, "\u7ee7\u7eed", 16777215);
      this.screen.drawRightText(graphics, "\u79bb\u5f00", 16777215);
      break;
    case 10:
      graphics.drawString("\u4f60\u7684\u94b1\u4e0d\u591f,", 64, top + 4, 17);
      graphics.drawString("\u8001\u4eba\u4e5f\u662f\u6709\u5c0a\u4e25\u7684!", 64, top + 4 + 13, 17);
      this.screen.drawLeftText(graphics, "\u8d2d\u4e70", 16777215);
      this.screen.drawRightText(graphics, "\u79bb\u5f00", 16777215);
      break;
    case 11:
      graphics.drawString("\u65b0\u88c5\u5907\u5df2\u7ecf\u66ff\u6362\u4e86,", 64, top + 4, 17);
      graphics.drawString("\u65e7\u88c5\u5907", 64, top + 4 + 13, 17);
      this.screen.drawLeftText(graphics, "\u7ee7\u7eed", 16777215);
      this.screen.drawRightText(graphics, "\u79bb\u5f00", 16777215);
      break;
    case 12:
      graphics.drawString("\u5927\u54e5\u54e5\uff0c\uff1f", 64, top + 4, 17);
      graphics.drawString("\u771f\u7684\u8981\u8d70\u4e86\u4e48\uff1f", 64, top + 4 + 13, 17);
      this.screen.drawLeftText(graphics, "\u79bb\u5f00", 16777215);
      this.screen.drawRightText(graphics, "\u8fd4\u56de", 16777215);
      break;
    case 13:
      graphics.drawString("\u771f\u7684\u8981\u628a\u7ecf\u5386\u8bb0\u5f55\u5728", 64, top + 4, 17);
      graphics.drawString("\u65c5\u884c\u4e4b\u4e66\u4e0a\u4e48\uff1f", 64, top + 4 + 13, 17);
      this.screen.drawLeftText(graphics, "\u786e\u5b9a", 16777215);
      this.screen.drawRightText(graphics, "\u53d6\u6d88", 16777215);
    }

  }

  public void drawEffect(Graphics graphics) {
    // The healing spell (index 3) has no projectile image and draws nothing here; the others draw
    // three copies around the moving point.
    if(this.selectedIndex != 3) {
      graphics.drawImage(this.effectImage, this.effectX, this.effectY, 3);
      graphics.drawImage(this.effectImage, this.effectX - 12, this.effectY + 6, 3);
      graphics.drawImage(this.effectImage, this.effectX + 12, this.effectY + 4, 3);
    }

  }

  public void enterBattle(int monster) {
    SoundPlayer.stopIfPlaying();
    // The monster image is chosen by encounterId (ids from 23), while the stats come from the
    // monster argument.
    this.monsterImage = this.screen.loadImage(this.player.encounterId + 23);
    this.screen.spellIconsImage = this.screen.loadImage(31);
    this.screen.commandIconsImage = this.screen.loadImage(32);
    this.screen.groundImage = this.screen.loadImage(33);
    this.screen.barImage = this.screen.loadImage(34);
    // Every stat except magic grows by killCount / 3; with 7 kills, a monster with hp 30 fights
    // with 32.
    int bonus = this.player.killCount / 3;
    this.enemyMaxHp = this.player.monsterHp[monster] + bonus;
    this.enemyHp = this.enemyMaxHp;
    this.enemyAttack = this.player.monsterAttack[monster] + bonus;
    this.enemyDefense = this.player.monsterDefense[monster] + bonus;
    this.enemySpeed = this.player.monsterSpeed[monster] + bonus;
    this.enemyMagic = this.player.monsterMagic[monster];
    // The battle starts with the intro wipe, and update moves on to the command menu after 16
    // frames.
    this.setState(14);
  }

  /**
   * Works out and applies one exchange for the current state, doing nothing once damageShown is
   * set. Every result is at least 1 before the skill bonus is added.
   */
  private void attack() {
    if(this.damageShown == 0) {
      if(this.state == 7) {
        if(this.player.attack > this.enemyDefense) {
          this.damageShown = this.player.attack - this.enemyDefense;
        } else {
          this.damageShown = 1;
        }

        this.enemyHp -= this.damageShown;
      } else {
        if(this.state == 8) {
          // Encounters 2 and 4 pit enemySpeed against the player's magic instead of attack against
          // defense.
          if(this.player.encounterId != 2 && this.player.encounterId != 4) {
            if(this.enemyAttack > this.player.defense) {
              this.damageShown = this.enemyAttack - this.player.defense;
            } else {
              this.damageShown = 1;
            }
          } else if(this.enemySpeed > this.player.magic) {
            this.damageShown = this.enemySpeed - this.player.magic;
          } else {
            this.damageShown = 1;
          }

          this.player.hp -= this.damageShown;
          // Reaching 0 hp or less stops the music and shows the defeat screen in the same frame.
          if(this.player.hp <= 0) {
            SoundPlayer.stopIfPlaying();
            this.setState(9);
          }
        } else if(this.state == 10) {
          switch(this.selectedIndex) {
          case 0:
            // Skill 0 doubles attack against defense and adds a quarter of its use count. Example:
            // attack 10, defense 8 and 9 uses give 12 + 2 = 14 damage.
            if(this.player.attack * 2 > this.enemyDefense) {
              this.damageShown = this.player.attack * 2 - this.enemyDefense;
            } else {
              this.damageShown = 1;
            }

            this.damageShown += this.player.skillUses[this.selectedIndex] >> 2;
            this.enemyHp -= this.damageShown;
            break;
          case 1:
            // Skills 1 and 2 use the player's speed, single and doubled, against the enemy's
            // magic.
            if(this.player.speed > this.enemyMagic) {
              this.damageShown = this.player.speed - this.enemyMagic;
            } else {
              this.damageShown = 1;
            }

            this.damageShown += this.player.skillUses[this.selectedIndex] >> 2;
            this.enemyHp -= this.damageShown;
            break;
          case 2:
            if(this.player.speed * 2 > this.enemyMagic) {
              this.damageShown = this.player.speed * 2 - this.enemyMagic;
            } else {
              this.damageShown = 1;
            }

            this.damageShown += this.player.skillUses[this.selectedIndex] >> 2;
            this.enemyHp -= this.damageShown;
            break;
          case 3:
            // healing skill
            this.damageShown = 20;
            this.damageShown += this.player.skillUses[this.selectedIndex] >> 2;
            this.player.hp += this.damageShown;
            // Healing is clamped so hp never rises above maxHp.
            if(this.player.hp > this.player.maxHp) {
              this.player.hp = this.player.maxHp;
            }
          }
        }

      }
    }
  }

  public void drawStatusBars(Graphics graphics) {
    byte top = 93;
    // Anchor 20 is TOP|LEFT; the same bar frame is drawn for the hero's side and the enemy's side.
    graphics.drawImage(this.screen.barImage, 0, top, 20);
    graphics.drawImage(this.screen.barImage, 64, top, 20);
    this.drawBar(graphics, 16, top + 8, 40, this.player.maxHp, this.player.hp, 16777215, 16711680);
    this.drawBar(graphics, 16, top + 17, 40, this.player.maxMp, this.player.mp, 16777215, 255);
    this.drawBar(graphics, 80, top + 8, 40, this.enemyMaxHp, this.enemyHp, 16777215, 16711680);
    // The enemy's second bar is given a value of 0 and so draws a zero-width line.
    this.drawBar(graphics, 80, top + 17, 40, this.enemyMaxHp, 0, 16777215, 255);
  }

  /**
   * Scales the filled length to value / max of width, drawing a one-pixel line in each colour one
   * below the other. Example: hp 30 of 120 over 40 pixels gives 10. Nothing is drawn when max is
   * not positive or value is negative.
   */
  public void drawBar(Graphics graphics, int x, int y, int width, int max, int value, int topColor, int bottomColor) {
    if(max > 0) {
      if(value >= 0) {
        width = value * width / max;
        graphics.setColor(topColor);
        graphics.drawLine(x, y, x + width - 1, y);
        graphics.setColor(bottomColor);
        graphics.drawLine(x, y + 1, x + width - 1, y + 1);
      }
    }
  }

  public void loadStory(int chapter) {
    this.setState(4);
    // Reaching chapter 3 unlocks the magic command for battles.
    if(chapter == 3) {
      this.player.magicUnlocked = true;
    }

    DataInputStream stream = null;

    try {
      // chapter entries are six bytes each, followed by two bytes per story segment and the text
      stream = new DataInputStream("".getClass().getResourceAsStream("/t"));
      // Header: chapter count, then the total number of segments.
      int chapterCount = stream.readUnsignedByte();
      int totalSegments = stream.readUnsignedShort();
      // Skips earlier chapter entries; each entry holds the first segment, the segment count, and
      // the text's start and length.
      stream.skip(chapter * 6);
      int firstSegment = stream.readUnsignedByte();
      this.segmentCount = stream.readByte();
      int textStart = stream.readUnsignedShort();
      int textLength = stream.readUnsignedShort();
      // The remaining skips step past later chapters and segments, so textStart is measured from
      // the start of the text area.
      stream.skip((chapterCount - chapter - 1) * 6);
      this.segmentTable = new byte[this.segmentCount * 2];
      stream.skip(firstSegment * 2);
      stream.readFully(this.segmentTable);
      stream.skip((totalSegments - firstSegment - this.segmentCount) * 2);
      this.storyText = "";
      stream.skip((long)textStart);
      byte[] textBytes = new byte[textLength];
      stream.readFully(textBytes);
      // The chapter's text is decoded as UTF-8 and then indexed by characters, not bytes.
      this.storyText = new String(textBytes, 0, textLength, "UTF-8");
      this.portraitImage = null;
      // storyIndex was reset by setState(4), so this loads the first speaker's portrait.
      this.portraitImage = this.screen.loadImage(this.segmentTable[(this.storyIndex << 1) + 1]);
    } catch (Exception e) {
    }

    // The stream is closed whether reading succeeded or threw.
    GameScreen.closeStream(stream);
  }

  private void drawTextBox(Graphics graphics) {
    int left = 4;
    int top = 86;
    graphics.drawImage(this.portraitImage, left, top - 6, 36);
    graphics.setColor(11250603);
    graphics.drawRect(left, top, 128 - left - 1 - 1, 42);
    this.screen.drawFrame(graphics, 0, top, 128, 42, 0);
    int labelX = 1;
    int labelY = top - 7;
    graphics.setColor(13395541);
    graphics.fillRect(labelX + 1, labelY + 1, 58, 14);
    graphics.setColor(11158596);
    graphics.drawRoundRect(labelX, labelY, 59, 15, 2, 2);
    graphics.setColor(16777215);
    // speaker names are four characters each
    graphics.drawSubstring("\u7f57\u5170  \u7231\u7433  \u4f0a\u8fea\u4e1d \u827e\u4f2f\u7279 ??? \u4ea1\u7075\u6cd5\u5e08\u8f9b\u5fb7\u62c9 ", this.segmentTable[(this.storyIndex << 1) + 1] * 4, 4, labelX + 3, labelY + 2, 20);
    graphics.setColor(16777215);
    byte segmentLength = this.segmentTable[this.storyIndex << 1];
    this.charsDrawn = 0;
    int firstLine = 9;
    // Each of the two lines shows up to nine characters, limited by what is left of the segment;
    // charsDrawn adds both lines for handleStoryKey.
    if(segmentLength - this.lineOffset < 9) {
      firstLine = segmentLength - this.lineOffset;
    }

    this.charsDrawn += firstLine;
    graphics.drawSubstring(this.storyText, this.textOffset, firstLine, left + 2, top + 10, 20);
    int secondStart = this.textOffset + firstLine;
    int consumed = this.lineOffset + firstLine;
    int secondLine = 9;
    if(segmentLength - consumed < 9) {
      secondLine = segmentLength - consumed;
    }

    // When the first line finishes the segment, the second line is skipped.
    if(secondLine > 0) {
      this.charsDrawn += secondLine;
      graphics.drawSubstring(this.storyText, secondStart, secondLine, left + 2, top + 10 + 14, 20);
    }

  }

  private void drawBattleIcons(Graphics graphics) {
    byte width = 16;
    byte height = 16;

    for(int icon = 0; icon < 4; ++icon) {
      if(this.state == 5) {
        if(this.player.magicUnlocked || icon != 1) {
          GameScreen.drawClipped(graphics, this.screen.commandIconsImage, this.iconX[icon], this.iconY[icon], width * icon, 0, width, height);
          // The selected icon is drawn a second time, 2 pixels higher on odd frames, so it bobs;
          // the magic icon is hidden until magic is unlocked.
          if(icon == this.cursorRow) {
            GameScreen.drawClipped(graphics, this.screen.commandIconsImage, this.iconX[icon], this.iconY[icon] - 2 * (this.frameCounter & 1), width * icon, 0, width, height);
          }
        }
      } else if(this.state == 6) {
        GameScreen.drawClipped(graphics, this.screen.spellIconsImage, this.iconX[icon], this.iconY[icon], width * icon, 0, width, height);
        if(icon == this.selectedIndex) {
          GameScreen.drawClipped(graphics, this.screen.spellIconsImage, this.iconX[icon], this.iconY[icon] - 2 * (this.frameCounter & 1), width * icon, 0, width, height);
        }
      }
    }

  }

  public void drawBattleHud(Graphics graphics) {
    byte enemyWidth = this.player.monsterWidth[this.player.encounterId];
    byte enemyHeight = this.player.monsterHeight[this.player.encounterId];
    this.directGraphics = DirectUtils.getDirectGraphics(graphics);
    int top = 68;
    int left = 4;
    int mirrorOffset = 60;
    int groundHeight = 28;
    graphics.drawImage(this.screen.groundImage, left, top, 20);
    // right half of the ground is the left half mirrored
    this.directGraphics.drawImage(this.screen.groundImage, left + mirrorOffset, top, 20, 8192);
    // The enemy's right edge sits 14 pixels from the screen edge and moves 20 pixels left while
    // enemyAttackAnim is 1.
    int enemyX = 128 - left - 10 - enemyWidth - this.enemyAttackAnim * 20;
    // The hero stands on the ground's mid line, steps 20 pixels right and uses sprite column 1
    // while attacking.
    GameScreen.drawClipped(graphics, this.screen.heroBattleImage, left + 16 + this.attackAnim * 20, top + (groundHeight >> 1) - 22, this.attackAnim * 22, 0, 22, 22);
    GameScreen.drawClipped(graphics, this.monsterImage, enemyX, top + (groundHeight >> 1) - enemyHeight, enemyWidth * this.enemyAttackAnim, 0, enemyWidth, enemyHeight);
    this.drawStatusBars(graphics);
    int arcX = 128 - left - 10 - (enemyWidth >> 1) - (this.flashSize >> 1);
    int arcY = top + (groundHeight >> 1) - (enemyHeight >> 1) - (this.flashSize >> 1);
    // During a spell, a circle of diameter flashSize is drawn centred on the enemy, or on the hero
    // for healing, in a colour set by the spell.
    if(this.state == 10) {
      switch(this.selectedIndex) {
      case 0:
        graphics.setColor(13879540);
        break;
      case 1:
        graphics.setColor(16707331);
        break;
      case 2:
        graphics.setColor(16695811);
        break;
      case 3:
        arcX = left + 16 + 11 - (this.flashSize >> 1);
        arcY = top + (groundHeight >> 1) - 11 - (this.flashSize >> 1);
        graphics.setColor(16777215);
      }

      if(this.flashSize == 48) {
        // Stroke style 1 is Graphics.DOTTED, used for the last, 48-pixel ring; style 0 (SOLID) is
        // restored afterwards.
        graphics.setStrokeStyle(1);
      }

      graphics.drawArc(arcX, arcY, this.flashSize, this.flashSize, 0, 360);
      graphics.setStrokeStyle(0);
    }

    if(this.damageShown != 0) {
      // The damage number is placed above the enemy after hero attacks and spells, and above the
      // hero after enemy attacks.
      if(this.state != 7 && this.state != 10) {
        if(this.state == 8) {
          left += 22;
          top = top + (groundHeight >> 1) - 10 - 22;
        }
      } else {
        left = enemyX + 10;
        top = top + (groundHeight >> 1) - 10 - enemyHeight;
      }

      graphics.setColor(16711680);
      if(this.state == 10 && this.selectedIndex == 3) {
        graphics.setColor(16777215);
        // Healing is shown in white at a fixed spot above the hero.
        left = 26;
        top = 68 - (groundHeight >> 1) - 10 - 22;
      }

      graphics.drawString("-" + this.damageShown, left, top, 20);
      graphics.setColor(0);
      // The number is drawn a second time in black one pixel down and right of the first.
      graphics.drawString("-" + this.damageShown, left + 1, top + 1, 20);
    }
  }

  private void drawLevelUp(Graphics graphics) {
    byte height = 64;
    int top = 128 - height;
    byte width = 96;
    // The panel is 96 by 64, centred horizontally at x 16 and resting on the bottom edge.
    int left = 128 - width >> 1;
    this.screen.drawFrame(graphics, left, top, width, height, 0);
    graphics.setColor(16777215);
    if(this.state == 11) {
      graphics.drawString("\u83b7\u5f97\u7ecf\u9a8c\u503c  " + this.player.expReward, 64, top + 14, 17);
      graphics.drawString("\u83b7\u5f97\u91d1\u94b1  " + this.player.goldReward, 64, top + 34, 17);
    } else if(this.state == 12) {
      graphics.drawImage(this.portraitImage, 64, top, 33);
      top += 6;
      // The old level is taken as the current level minus levelUps.
      graphics.drawString("\u7b49\u7ea7   " + (this.player.level - this.player.levelUps) + "-->" + this.player.level, 64, top + 2, 17);
      top += 14;
      // Each early return holds back the next stat line, so one more line shows every two frames
      // from frame 8 to frame 18, before update leaves at frame 21.
      if(this.frameCounter < 8) {
        return;
      }

      graphics.drawString("\u751f\u547d +" + this.player.hpBonus, left + 4, top, 20);
      if(this.frameCounter < 10) {
        return;
      }

      graphics.drawString("\u9b54\u6cd5 +" + this.player.mpBonus, 68, top, 20);
      top += 14;
      if(this.frameCounter < 12) {
        return;
      }

      graphics.drawString("\u653b\u51fb +" + this.player.attackBonus, left + 4, top, 20);
      if(this.frameCounter < 14) {
        return;
      }

      graphics.drawString("\u9632\u5fa1 +" + this.player.defenseBonus, 68, top, 20);
      top += 14;
      if(this.frameCounter < 16) {
        return;
      }

      graphics.drawString("\u9b54\u529b +" + this.player.speedBonus, left + 4, top, 20);
      if(this.frameCounter < 18) {
        return;
      }

      graphics.drawString("\u7cbe\u795e +" + this.player.magicBonus, 68, top, 20);
    }

  }
}
