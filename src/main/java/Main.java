/*
 * Runs the game as a MIDlet whose shared state sits behind the monitor of this object. startApp
 * shows a single GameScreen, calls GameFlow.setup once and starts one thread in run, which every
 * frame, holding the lock, steps the timeline and the stage, then asks the screen to repaint
 * outside it. The synchronized render, key and visibility methods use the same lock, so a frame
 * never interleaves with a paint or a key. The numbered drawStage, action and condition methods
 * forward to drawStage, act and holds. The tables load when the class loads; texts and the eight
 * variables belong to the instance.
 */
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Vector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.midlet.MIDlet;

// The MIDlet: starts the stage engine and runs its game loop, holds the game's tables, texts and
// variables, paints the stages and turns the keys into the engine's calls.
public final class Main extends MIDlet implements Runnable {

    /**
     * Time between two frames of the game loop, in milliseconds: about 20 frames a second.
     */
    private static final int FRAME_MILLIS = 50;

    /**
     * The game's tables by table, row and column, read from tables.txt: every line that starts
     * with # begins the next table, every other line is a row of numbers.
     */
    private static final int[][][] tables = readTables();

    /**
     * Text of every item, one line of texts.txt per item number.
     */
    private final Vector texts = readLines("/texts.txt");

    /**
     * The game's variables, set by the actions of table 4 and tested by the conditions of table 5.
     */
    private final int[] variables = new int[8];

    /**
     * The one Canvas, created in the first startApp and kept afterwards; it maps key codes to game
     * actions, takes repaint requests and gives beginPaint the full size to clear.
     */
    private GameScreen screen;

    /**
     * True once GameFlow.setup has run.
     */
    private boolean ready;

    /**
     * True while the game loop runs.
     */
    private volatile boolean running;

    /**
     * True from the screen being shown again until the whole screen has been painted.
     */
    private boolean redrawForced;

    /**
     * Graphics of the paint in progress, and the size it paints.
     */
    private Graphics graphics;
    /**
     * Set by render before each paint, so drawStage and drawSlot lay out within the size of the
     * paint in progress.
     */
    private int width;
    private int height;

    /**
     * Key pressed and not yet released, or 0.
     */
    private int heldKey;

    /**
     * Effect of the last stage of kind 1 entered.
     */
    private Effect effect;

    /**
     * The one stored scroll position of the stages of kind 2.
     */
    private int scrollPos;

    /**
     * A later call, such as one after a pause, skips setup because screen is already set, and only
     * shows the screen again.
     */
    protected final void startApp() {
        if (screen == null) {
            screen = new GameScreen(this);
            // ready turns true only after setup returns, so isReady reads false while setup runs.
            GameFlow.setup(this, screen);
            ready = true;
        }
        Display.getDisplay(this).setCurrent(screen);
        // Only one loop thread is started while running stays true.
        if (!running) {
            running = true;
            new Thread(this).start();
        }
    }

    protected final void pauseApp() {
    }

    protected final void destroyApp(boolean unconditional) {
        // Nothing else is released: the loop thread sees the volatile flag at its next check,
        // after at most the current frame and sleep.
        running = false;
    }

    /**
     * The game loop. Keys and paints reach GameFlow under the same lock as each frame.
     */
    public final void run() {
        // The sleep follows the frame's work, so a frame takes the work's time plus 50 ms and the
        // rate falls below 20 a second when frames are slow.
        while (running) {
            boolean redraw;
            // Same monitor as render and the key and visibility handlers, so a frame's update
            // never overlaps a paint or a key.
            synchronized (this) {
                GameFlow.updateTimeline();
                GameFlow.updateStage();
                // Read under the lock so the flag matches the stage state just updated.
                redraw = GameFlow.needsRedraw();
            }
            // Outside the lock: the host may paint at once, in this thread.
            if (redraw) {
                screen.requestRedraw();
            }
            try {
                Thread.sleep(FRAME_MILLIS);
            } catch (InterruptedException e) {
                // An interrupt ends the game loop after this iteration, like destroyApp.
                running = false;
            }
        }
    }

    /**
     * No bounds check: a table, row or column out of range throws ArrayIndexOutOfBoundsException,
     * and rows may differ in length because each keeps the numbers of its line. For example
     * getData(0, stage, 5) reads the stage's kind.
     */
    static final int getData(int table, int row, int column) {
        return tables[table][row][column];
    }

    /**
     * Counts only the non-blank lines under the table's # header.
     */
    static final int getRowCount(int table) {
        return tables[table].length;
    }

    /**
     * Index is the zero-based line of texts.txt; empty lines keep their place, so numbering
     * matches the file. Out of range, elementAt throws ArrayIndexOutOfBoundsException.
     */
    final String getText(int index) {
        return (String) texts.elementAt(index);
    }

    final boolean isReady() {
        return ready;
    }

    /**
     * Stays true from onShown until endPaint.
     */
    final boolean isRedrawForced() {
        return redrawForced;
    }

    /**
     * Storing the size before paintStage lets drawStage, called during this paint, use this
     * paint's size.
     */
    final synchronized void render(Graphics g, int width, int height) {
        this.width = width;
        this.height = height;
        GameFlow.paintStage(g);
    }

    /**
     * Keeps the Graphics of the paint, and clears the whole screen when GameFlow allows it.
     */
    final void beginPaint(Graphics g) {
        // Kept so drawStage and drawSlot, which take no Graphics, can draw; it is usable only
        // until endPaint clears it.
        graphics = g;
        if (GameFlow.canPaint()) {
            g.setColor(0x000000);
            // Clears the Canvas's full size rather than the width and height given to render.
            g.fillRect(0, 0, screen.getWidth(), screen.getHeight());
        }
    }

    final void endPaint() {
        // Dropping the Graphics keeps later draws from using one whose paint has ended; clearing
        // redrawForced ends the full repaint that onShown forced.
        graphics = null;
        redrawForced = false;
    }

    /**
     * Paints the current stage: its option list with the selected entry marked, the texts of its
     * fixed slots, and its effect (kind 1) or its scroll position (kind 2).
     */
    private final void drawStage() {
        Graphics g = graphics;
        // Every list row and the bottom slot line are one default-font line high.
        int line = Font.getDefaultFont().getHeight();
        g.setColor(0x000000);
        g.fillRect(0, 0, width, height);
        // Entry i sits at y = i * line: with a 16-pixel font, entry 2 starts at y 32. Entries past
        // the height are drawn off-screen, not scrolled.
        for (int i = 0; i < GameFlow.getListCount(); i++) {
            // The highlight is filled before the text so the white text stays on top of it.
            if (i == GameFlow.getSelection()) {
                g.setColor(0x3060C0);
                g.fillRect(0, i * line, width, line);
            }
            g.setColor(0xFFFFFF);
            g.drawString(GameFlow.getListText(i), 4, i * line, Graphics.TOP | Graphics.LEFT);
        }
        g.setColor(0xFFFFFF);
        // Slots 0, 3 and 1 go at the left, centre and right of the bottom line; slot 2 is not
        // drawn here.
        drawSlot(0, 0, Graphics.LEFT);
        drawSlot(3, width / 2, Graphics.HCENTER);
        drawSlot(1, width, Graphics.RIGHT);
        // Column 5 of the stage's row in table 0 holds its kind.
        int kind = getData(0, GameFlow.getStage(), 5);
        if (kind == 1) {
            // The bar grows by a sixteenth per frame, multiplied before dividing to keep
            // precision: on a 132-pixel width, frame 0 gives 1 * 132 / 16 = 8 pixels and frame 15
            // gives the full 132. effect must have been made by createEffect.
            g.fillRect(0, height / 2, (effect.getFrame() + 1) * width / Effect.FRAME_COUNT, 4);
        } else if (kind == 2) {
            // The track stops one line above the bottom so the scroll bar stays clear of the slot
            // texts.
            int track = height - line;
            // range divides below, so column 9 must be at least 1 for a stage of kind 2.
            int range = getScrollRange();
            g.drawRect(width - 6, 0, 5, track - 1);
            // Thumb y is scrollPos * track / range and its height track / range: with height 176,
            // a 16-pixel line and range 4, track is 160 and position 1 draws a 40-pixel thumb at y
            // 40.
            g.fillRect(width - 6, scrollPos * track / range, 6, track / range);
        }
    }

    /**
     * Paints the text of a fixed slot, if it holds an item, on the bottom line.
     */
    private final void drawSlot(int slot, int x, int anchor) {
        // A null text leaves the slot blank.
        String text = GameFlow.getSlotText(slot);
        if (text != null) {
            // BOTTOM anchored at y = height puts the text's baseline area on the last line; the
            // anchor chooses left, centre or right alignment at x.
            graphics.drawString(text, x, height, Graphics.BOTTOM | anchor);
        }
    }

    /**
     * Each numbered drawStage method paints in the same way through drawStage; stages differ only
     * through GameFlow's state and their row of table 0.
     */
    final void drawStage1() {
        drawStage();
    }

    final void drawStage2() {
        drawStage();
    }

    final void drawStage3() {
        drawStage();
    }

    final void drawStage4() {
        drawStage();
    }

    final void drawStage5() {
        drawStage();
    }

    final void drawStage6() {
        drawStage();
    }

    final void drawStage7() {
        drawStage();
    }

    final void drawStage8() {
        drawStage();
    }

    final void drawStage9() {
        drawStage();
    }

    final void drawStage10() {
        drawStage();
    }

    final void drawStage11() {
        drawStage();
    }

    final void drawStage12() {
        drawStage();
    }

    final void drawStage13() {
        drawStage();
    }

    final void drawStage14() {
        drawStage();
    }

    final void drawStage15() {
        drawStage();
    }

    final void drawStage16() {
        drawStage();
    }

    final void drawStage17() {
        drawStage();
    }

    final void drawStage18() {
        drawStage();
    }

    final void drawStage19() {
        drawStage();
    }

    final void drawStage20() {
        drawStage();
    }

    final void drawStage21() {
        drawStage();
    }

    final void drawStage22() {
        drawStage();
    }

    final void drawStage23() {
        drawStage();
    }

    final void drawStage24() {
        drawStage();
    }

    final void drawStage25() {
        drawStage();
    }

    final void drawStage26() {
        drawStage();
    }

    final void drawStage27() {
        drawStage();
    }

    final void drawStage28() {
        drawStage();
    }

    final void drawStage29() {
        drawStage();
    }

    final void drawStage30() {
        drawStage();
    }

    final void drawStage31() {
        drawStage();
    }

    final void drawStage32() {
        drawStage();
    }

    final void drawStage33() {
        drawStage();
    }

    final void drawStage34() {
        drawStage();
    }

    final void drawStage35() {
        drawStage();
    }

    final void drawStage36() {
        drawStage();
    }

    final void drawStage37() {
        drawStage();
    }

    final void drawStage38() {
        drawStage();
    }

    final void drawStage39() {
        drawStage();
    }

    final void drawStage40() {
        drawStage();
    }

    final void drawStage41() {
        drawStage();
    }

    final void drawStage42() {
        drawStage();
    }

    final void drawStage43() {
        drawStage();
    }

    final void drawStage44() {
        drawStage();
    }

    final void drawStage45() {
        drawStage();
    }

    final void drawStage46() {
        drawStage();
    }

    final void drawStage47() {
        drawStage();
    }

    final void drawStage48() {
        drawStage();
    }

    final void drawStage49() {
        drawStage();
    }

    final void drawStage50() {
        drawStage();
    }

    final void drawStage51() {
        drawStage();
    }

    final void drawStage52() {
        drawStage();
    }

    final void drawStage53() {
        drawStage();
    }

    final void drawStage54() {
        drawStage();
    }

    final void drawStage55() {
        drawStage();
    }

    final void drawStage56() {
        drawStage();
    }

    final void drawStage57() {
        drawStage();
    }

    final void drawStage58() {
        drawStage();
    }

    final void drawStage59() {
        drawStage();
    }

    final void drawStage60() {
        drawStage();
    }

    final void drawStage61() {
        drawStage();
    }

    final void drawStage62() {
        drawStage();
    }

    final void drawStage63() {
        drawStage();
    }

    final void drawStage64() {
        drawStage();
    }

    final void drawStage65() {
        drawStage();
    }

    final void drawStage66() {
        drawStage();
    }

    final void drawStage67() {
        drawStage();
    }

    final void drawStage68() {
        drawStage();
    }

    final void drawStage69() {
        drawStage();
    }

    final void drawStage70() {
        drawStage();
    }

    final void drawStage71() {
        drawStage();
    }

    final void drawStage72() {
        drawStage();
    }

    final void drawStage73() {
        drawStage();
    }

    final void drawStage74() {
        drawStage();
    }

    final void drawStage75() {
        drawStage();
    }

    final void drawStage76() {
        drawStage();
    }

    final void drawStage77() {
        drawStage();
    }

    final void drawStage78() {
        drawStage();
    }

    final void drawStage79() {
        drawStage();
    }

    final void drawStage80() {
        drawStage();
    }

    final void drawStage81() {
        drawStage();
    }

    final void drawStage82() {
        drawStage();
    }

    final void drawStage83() {
        drawStage();
    }

    final void drawStage84() {
        drawStage();
    }

    final void drawStage85() {
        drawStage();
    }

    final void drawStage86() {
        drawStage();
    }

    final void drawStage87() {
        drawStage();
    }

    final void drawStage88() {
        drawStage();
    }

    final void drawStage89() {
        drawStage();
    }

    final void drawStage90() {
        drawStage();
    }

    final void drawStage91() {
        drawStage();
    }

    final void drawStage92() {
        drawStage();
    }

    final void drawStage93() {
        drawStage();
    }

    final void drawStage94() {
        drawStage();
    }

    final void drawStage95() {
        drawStage();
    }

    final void drawStage96() {
        drawStage();
    }

    final void drawStage97() {
        drawStage();
    }

    final void drawStage98() {
        drawStage();
    }

    final void drawStage99() {
        drawStage();
    }

    final void drawStage100() {
        drawStage();
    }

    final void drawStage101() {
        drawStage();
    }

    final void drawStage102() {
        drawStage();
    }

    final void drawStage103() {
        drawStage();
    }

    final void drawStage104() {
        drawStage();
    }

    final void drawStage105() {
        drawStage();
    }

    final void drawStage106() {
        drawStage();
    }

    final void drawStage107() {
        drawStage();
    }

    final void drawStage108() {
        drawStage();
    }

    final void drawStage109() {
        drawStage();
    }

    final void drawStage110() {
        drawStage();
    }

    final void drawStage111() {
        drawStage();
    }

    final void drawStage112() {
        drawStage();
    }

    final void drawStage113() {
        drawStage();
    }

    final void drawStage114() {
        drawStage();
    }

    final void drawStage115() {
        drawStage();
    }

    final void drawStage116() {
        drawStage();
    }

    final void drawStage117() {
        drawStage();
    }

    final void drawStage118() {
        drawStage();
    }

    final void drawStage119() {
        drawStage();
    }

    final void drawStage120() {
        drawStage();
    }

    final void drawStage121() {
        drawStage();
    }

    final void drawStage122() {
        drawStage();
    }

    final void drawStage123() {
        drawStage();
    }

    final void drawStage124() {
        drawStage();
    }

    /**
     * The clock runs again and the whole screen is painted again.
     */
    final synchronized void onShown() {
        // Set under the lock, before the clock resumes, so the next paint sees the forced full
        // repaint.
        redrawForced = true;
        GameFlow.resumeTimeline();
    }

    /**
     * The clock stops, so time spent hidden does not count toward a stage's time limit.
     */
    final synchronized void onHidden() {
        GameFlow.pauseTimeline();
    }

    final synchronized void onKeyPressed(int code) {
        // Only the last key pressed is kept: pressing a second key before releasing the first
        // makes the first's release do nothing.
        heldKey = code;
    }

    /**
     * Acts on the key that was pressed: the soft keys activate slots 0 and 1, other keys go to the
     * stage as their game action, and those it does not take move the selection or activate slot 3.
     */
    final synchronized void onKeyReleased(int code) {
        // Ignores releases with no matching press, including one whose press was cleared by
        // onStageChanged.
        if (code != heldKey) {
            return;
        }
        heldKey = 0;
        // Checked on the raw codes, before getGameAction, so these two codes never reach the
        // stage's handleKey.
        if (code == -6 || code == -7) {
            GameFlow.activateSlot(code == -6 ? 0 : 1);
            return;
        }
        int action = screen.getGameAction(code);
        // The stage sees the action first; a true result means it took the key and the list is
        // left alone.
        if (GameFlow.handleKey(action)) {
            return;
        }
        int selection = GameFlow.getSelection();
        // The selection stays within 0 to count - 1: with 6 entries, DOWN at 5 does nothing; with
        // no entries the bound is -1 and DOWN never moves it. Actions other than UP, DOWN and FIRE
        // do nothing here.
        if (action == Canvas.UP && selection > 0) {
            GameFlow.setSelection(selection - 1);
        } else if (action == Canvas.DOWN && selection < GameFlow.getListCount() - 1) {
            GameFlow.setSelection(selection + 1);
        } else if (action == Canvas.FIRE) {
            GameFlow.activateSlot(3);
        }
    }

    /**
     * A key still held cannot act on the new stage.
     */
    final void onStageChanged() {
        // Not synchronized; clearing heldKey makes the release of a key held across the stage
        // change do nothing.
        heldKey = 0;
    }

    final void onDefaultItemActivated() {
        // Vibrates for 100 ms.
        Display.getDisplay(this).vibrate(100);
    }

    /**
     * The game starts over from stage 91 with its variables cleared.
     */
    final void onReset() {
        // All eight variables are zeroed before setup, so the restarted stage tests its conditions
        // against zeros.
        for (int i = 0; i < variables.length; i++) {
            variables[i] = 0;
        }
        // Same screen as the first setup; the MIDlet's ready flag is not touched.
        GameFlow.setup(this, screen);
    }

    /**
     * Runs an action of table 4: its variable takes its value and, when that changes it, the stage
     * checks its items' conditions again.
     */
    private final void act(int action) {
        // A row of table 4 is [variable, value], variable 0 to 7: for example the row [2, 1] sets
        // variables[2] to 1.
        int variable = getData(4, action, 0);
        int value = getData(4, action, 1);
        // Reloads only on a change, so running the same action twice reloads the stage once.
        if (variables[variable] != value) {
            variables[variable] = value;
            GameFlow.reloadStage();
        }
    }

    /**
     * Tells whether a condition of table 5 holds: its variable has its value.
     */
    private final boolean holds(int condition) {
        // A row of table 5 is [variable, value]: the row [2, 1] holds just after the table 4 row
        // [2, 1] has run.
        return variables[getData(5, condition, 0)] == getData(5, condition, 1);
    }

    /**
     * Each numbered action method runs the table 4 row of the same number; numbering starts at 1,
     * so row 0 is not reached through them.
     */
    final void action1() {
        act(1);
    }

    final void action2() {
        act(2);
    }

    final void action3() {
        act(3);
    }

    final void action4() {
        act(4);
    }

    final void action5() {
        act(5);
    }

    final void action6() {
        act(6);
    }

    final void action7() {
        act(7);
    }

    final void action8() {
        act(8);
    }

    final void action9() {
        act(9);
    }

    final void action10() {
        act(10);
    }

    final void action11() {
        act(11);
    }

    final void action12() {
        act(12);
    }

    final void action13() {
        act(13);
    }

    final void action14() {
        act(14);
    }

    final void action15() {
        act(15);
    }

    final void action16() {
        act(16);
    }

    final void action17() {
        act(17);
    }

    final void action18() {
        act(18);
    }

    final void action19() {
        act(19);
    }

    final void action20() {
        act(20);
    }

    final void action21() {
        act(21);
    }

    final void action22() {
        act(22);
    }

    final void action23() {
        act(23);
    }

    final void action24() {
        act(24);
    }

    final void action25() {
        act(25);
    }

    final void action26() {
        act(26);
    }

    final void action27() {
        act(27);
    }

    final void action28() {
        act(28);
    }

    final void action29() {
        act(29);
    }

    final void action30() {
        act(30);
    }

    final void action31() {
        act(31);
    }

    final void action32() {
        act(32);
    }

    final void action33() {
        act(33);
    }

    final void action34() {
        act(34);
    }

    final void action35() {
        act(35);
    }

    final void action36() {
        act(36);
    }

    final void action37() {
        act(37);
    }

    final void action38() {
        act(38);
    }

    final void action39() {
        act(39);
    }

    final void action40() {
        act(40);
    }

    final void action41() {
        act(41);
    }

    final void action42() {
        act(42);
    }

    final void action43() {
        act(43);
    }

    final void action44() {
        act(44);
    }

    final void action45() {
        act(45);
    }

    final void action46() {
        act(46);
    }

    final void action47() {
        act(47);
    }

    final void action48() {
        act(48);
    }

    final void action49() {
        act(49);
    }

    final void action50() {
        act(50);
    }

    final void action51() {
        act(51);
    }

    final void action52() {
        act(52);
    }

    final void action53() {
        act(53);
    }

    final void action54() {
        act(54);
    }

    final void action55() {
        act(55);
    }

    final void action56() {
        act(56);
    }

    final void action57() {
        act(57);
    }

    final void action58() {
        act(58);
    }

    final void action59() {
        act(59);
    }

    final void action60() {
        act(60);
    }

    final void action61() {
        act(61);
    }

    final void action62() {
        act(62);
    }

    final void action63() {
        act(63);
    }

    final void action64() {
        act(64);
    }

    final void action65() {
        act(65);
    }

    final void action66() {
        act(66);
    }

    final void action67() {
        act(67);
    }

    final void action68() {
        act(68);
    }

    final void action69() {
        act(69);
    }

    final void action70() {
        act(70);
    }

    final void action71() {
        act(71);
    }

    final void action72() {
        act(72);
    }

    final void action73() {
        act(73);
    }

    final void action74() {
        act(74);
    }

    final void action75() {
        act(75);
    }

    final void action76() {
        act(76);
    }

    /**
     * Each numbered condition method tests the table 5 row of the same number, again starting at
     * row 1.
     */
    final boolean condition1() {
        return holds(1);
    }

    final boolean condition2() {
        return holds(2);
    }

    final boolean condition3() {
        return holds(3);
    }

    final boolean condition4() {
        return holds(4);
    }

    final boolean condition5() {
        return holds(5);
    }

    final boolean condition6() {
        return holds(6);
    }

    final boolean condition7() {
        return holds(7);
    }

    final boolean condition8() {
        return holds(8);
    }

    final boolean condition9() {
        return holds(9);
    }

    final boolean condition10() {
        return holds(10);
    }

    final boolean condition11() {
        return holds(11);
    }

    final boolean condition12() {
        return holds(12);
    }

    final boolean condition13() {
        return holds(13);
    }

    final boolean condition14() {
        return holds(14);
    }

    final boolean condition15() {
        return holds(15);
    }

    final boolean condition16() {
        return holds(16);
    }

    final boolean condition17() {
        return holds(17);
    }

    final boolean condition18() {
        return holds(18);
    }

    final boolean condition19() {
        return holds(19);
    }

    final boolean condition20() {
        return holds(20);
    }

    final boolean condition21() {
        return holds(21);
    }

    final boolean condition22() {
        return holds(22);
    }

    final boolean condition23() {
        return holds(23);
    }

    final boolean condition24() {
        return holds(24);
    }

    final boolean condition25() {
        return holds(25);
    }

    final boolean condition26() {
        return holds(26);
    }

    final boolean condition27() {
        return holds(27);
    }

    final boolean condition28() {
        return holds(28);
    }

    final Effect createEffect() {
        // Replaces the kept effect, so drawStage always draws the latest one made.
        effect = new Effect();
        return effect;
    }

    /**
     * Number of scroll positions of the current stage: column 9 of the stage table.
     */
    final int getScrollRange() {
        // Must be at least 1 where drawStage divides by it.
        return getData(0, GameFlow.getStage(), 9);
    }

    final int getScrollPos() {
        // Single value shared by every stage of kind 2.
        return scrollPos;
    }

    final void setScrollPos(int pos) {
        // Stored as given; only scroll keeps a position in range.
        scrollPos = pos;
    }

    /**
     * The position moved one step forward or back, kept within 0 to range - 1.
     */
    final int scroll(int pos, int range, boolean forward) {
        // With range 4, 3 forward stays 3 and 0 back stays 0; a position past a smaller range is
        // pulled in, so 3 forward with range 2 gives 1; range 0 or less gives 0.
        return Math.max(0, Math.min(range - 1, forward ? pos + 1 : pos - 1));
    }

    /**
     * Plays sound 0 to 5 as a tone, a note apart each; a device with no sound plays nothing.
     */
    final void playSound(int id) {
        try {
            // Note 60 is middle C and each id adds two semitones, so id 5 plays note 70, for 150
            // ms at volume 80 of 100.
            Manager.playTone(60 + 2 * id, 150, 80);
        } catch (MediaException e) {
        }
    }

    /**
     * The tables of tables.txt.
     */
    private static final int[][][] readTables() {
        Vector lines = readLines("/tables.txt");
        Vector tables = new Vector();
        // Null until the first # line, so tables.txt must open its first table with a # line
        // before any row.
        Vector rows = null;
        for (int i = 0; i < lines.size(); i++) {
            String line = (String) lines.elementAt(i);
            // A # in first place starts a new table and the rest of that line is ignored; a #
            // further in starts a trailing comment.
            int comment = line.indexOf('#');
            if (comment == 0) {
                rows = new Vector();
                tables.addElement(rows);
                continue;
            }
            // For example "3 5 # door" becomes "3 5".
            line = (comment > 0 ? line.substring(0, comment) : line).trim();
            // Blank lines and lines holding only a comment add no row.
            if (line.length() > 0) {
                rows.addElement(readRow(line));
            }
        }
        int[][][] result = new int[tables.size()][][];
        for (int t = 0; t < result.length; t++) {
            rows = (Vector) tables.elementAt(t);
            result[t] = new int[rows.size()][];
            // copyInto puts the row arrays themselves into the table's int[][].
            rows.copyInto(result[t]);
        }
        return result;
    }

    /**
     * The numbers of a row, separated by spaces.
     */
    private static final int[] readRow(String line) {
        // Splits on single spaces and skips the empty pieces between runs of them: "1  2" gives
        // "1", then an empty piece that is skipped, then "2". Tabs do not separate, and a piece
        // that is not a number makes parseInt throw NumberFormatException.
        Vector values = new Vector();
        int start = 0;
        while (start < line.length()) {
            int end = line.indexOf(' ', start);
            if (end < 0) {
                end = line.length();
            }
            if (end > start) {
                values.addElement(line.substring(start, end));
            }
            start = end + 1;
        }
        int[] row = new int[values.size()];
        for (int i = 0; i < row.length; i++) {
            row[i] = Integer.parseInt((String) values.elementAt(i));
        }
        return row;
    }

    /**
     * The lines of a UTF-8 text resource.
     */
    private static final Vector readLines(String name) {
        Vector lines = new Vector();
        StringBuffer line = new StringBuffer();
        try {
            Reader reader = new InputStreamReader(Main.class.getResourceAsStream(name), "UTF-8");
            // Reads char by char: each \n ends a line, empty lines are kept as "", and \r is
            // dropped so CRLF files read the same.
            for (int c = reader.read(); c != -1; c = reader.read()) {
                if (c == '\n') {
                    lines.addElement(line.toString());
                    line.setLength(0);
                } else if (c != '\r') {
                    line.append((char) c);
                }
            }
            reader.close();
        } catch (IOException e) {
            // Rethrown unchecked; for tables.txt this happens in the static initializer, so the
            // class fails to initialize.
            throw new RuntimeException(e.toString());
        }
        // Keeps a last line with no \n, while a file ending in \n adds no empty line at its end.
        if (line.length() > 0) {
            lines.addElement(line.toString());
        }
        return lines;
    }
}
