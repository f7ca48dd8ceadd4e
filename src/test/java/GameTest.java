import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashSet;
import java.util.Set;
import java.util.function.BooleanSupplier;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.spi.MixerProvider;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;

// Starts the game in MicroEmulator's headless mode once, and plays it through GameScreen's key
// events. Every test starts over from stage 91, as a -1 transition does.
public final class GameTest {

    private static Main game;
    private static GameScreen screen;

    /** Graphics that keeps the strings drawn and ignores the rest. */
    private static final class Recorder extends Graphics {
        final StringBuffer texts = new StringBuffer();

        public void setColor(int rgb) {
        }

        public void fillRect(int x, int y, int width, int height) {
        }

        public void drawRect(int x, int y, int width, int height) {
        }

        public void drawString(String text, int x, int y, int anchor) {
            texts.append(text).append('\n');
        }
    }

    /**
     * The sound device of the tests, in place of the machine's: it takes the lines that
     * MicroEmulator opens to play the game's tones, and keeps the stage of the last one.
     */
    public static final class Speaker extends MixerProvider implements InvocationHandler {
        private static final Mixer.Info INFO = new Mixer.Info("Speaker", "", "", "") {
        };
        static int stage = -1;

        public Mixer.Info[] getMixerInfo() {
            return new Mixer.Info[] {INFO};
        }

        public Mixer getMixer(Mixer.Info info) {
            return (Mixer) proxy(Mixer.class);
        }

        private Object proxy(Class<?> type) {
            return Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {type}, this);
        }

        public Object invoke(Object proxy, Method method, Object[] args) {
            switch (method.getName()) {
                case "getLine":
                    stage = GameFlow.getStage();
                    return proxy(SourceDataLine.class);
                case "isLineSupported":
                    return true;
                case "getMaxLines":
                    return AudioSystem.NOT_SPECIFIED;
                case "write":
                    return args[2];
                default:
                    return null;
            }
        }
    }

    @BeforeClass
    public static void start() throws InterruptedException {
        System.setProperty(SourceDataLine.class.getName(), Speaker.class.getName());
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "Main"});
        game = (Main) MIDletBridge.getCurrentMIDlet();
        DisplayAccess display = MIDletBridge.getMIDletAccess(game).getDisplayAccess();
        waitFor(() -> display.getCurrent() != null);
        screen = (GameScreen) display.getCurrent();
    }

    @Before
    public void startOver() {
        synchronized (game) {
            game.onReset();
        }
    }

    private static void waitFor(BooleanSupplier state) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            synchronized (game) {
                if (state.getAsBoolean()) {
                    return;
                }
            }
            assertTrue("the state was not reached", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }

    /** Waits for the menu, stage 1, and selects its first entry. */
    private static void toMenu() throws InterruptedException {
        waitFor(() -> GameFlow.getStage() == 1);
        press(Canvas.UP, 2);
    }

    private static void press(int key) {
        screen.keyPressed(key);
        screen.keyReleased(key);
    }

    private static void press(int gameAction, int times) {
        for (int i = 0; i < times; i++) {
            press(screen.getKeyCode(gameAction));
        }
    }

    /** From the menu: Switch, whose FIRE turns the switch on, then Done, back to the menu. */
    private static void turnTheSwitchOn() {
        press(Canvas.FIRE, 1);
        press(Canvas.FIRE, 1);
        press(-7);
    }

    private static String paint() {
        Recorder recorder = new Recorder();
        synchronized (game) {
            GameFlow.requestRedraw(true);
            screen.paint(recorder);
        }
        return recorder.texts.toString();
    }

    /** Width of the effect's bar on the host's display, at mid-height of the 132 x 176 stage. */
    private static int bar() {
        int[] row = new int[132];
        DeviceFactory.getDevice().getDeviceDisplay().getDisplayImage().getRGB(row, 0, 132, 0, 89, 132, 1);
        int width = 0;
        while (width < row.length && (row[width] & 0xFFFFFF) == 0xFFFFFF) {
            width++;
        }
        return width;
    }

    @Test
    public void stage91IsPaintedAndAnimatedByItsEffect() throws InterruptedException {
        assertEquals(91, GameFlow.getStage());
        // Besides the screen before and the paint on entering the stage, at least one more width
        // comes from a frame of the effect.
        Set<Integer> widths = new HashSet<>();
        waitFor(() -> {
            int width = bar();
            if (width > 0) {
                widths.add(width);
            }
            return widths.size() == 3;
        });
        assertEquals(91, GameFlow.getStage());
    }

    @Test
    public void afterItsTimeLimitStage91LeadsToTheMenu() throws InterruptedException {
        long start = System.currentTimeMillis();
        int fire = screen.getKeyCode(Canvas.FIRE);
        screen.keyPressed(fire);
        // Each stage plays its enter sound once it is shown.
        waitFor(() -> Speaker.stage == 91);
        waitFor(() -> GameFlow.getStage() == 1);
        waitFor(() -> Speaker.stage == 1);
        assertTrue(System.currentTimeMillis() - start >= 2000);
        // A key held while the stage changed does not act on the new one.
        screen.keyReleased(fire);
        assertEquals(1, GameFlow.getStage());
        assertEquals("Switch\nCounter\nScroll\nDoor\nSelect\nRestart\n", paint());
    }

    @Test
    public void timeSpentHiddenDoesNotCount() throws InterruptedException {
        screen.hideNotify();
        long shown = System.currentTimeMillis() + 2500;
        while (System.currentTimeMillis() < shown) {
            Thread.sleep(50);
        }
        assertEquals(91, GameFlow.getStage());
        screen.showNotify();
        toMenu();
    }

    @Test
    public void arrowsMoveTheSelectionWithinTheListAndFireChoosesIt() throws InterruptedException {
        toMenu();
        press(Canvas.DOWN, 3);
        assertEquals(2, GameFlow.getSelection());
        press(Canvas.UP, 1);
        assertEquals(1, GameFlow.getSelection());
        press(Canvas.FIRE, 1);
        assertEquals(71, GameFlow.getStage());
        // Stage 71 takes UP and DOWN for action 61, which shows its Select item.
        assertNull(GameFlow.getSlotText(3));
        press(Canvas.UP, 1);
        assertEquals("Select", GameFlow.getSlotText(3));
        press(Canvas.FIRE, 1);
        assertEquals(1, GameFlow.getStage());
        assertEquals(1, GameFlow.getSelection());
    }

    @Test
    public void anActionShowsAnItemWithItsConditionAndHidesOneWithTheNegatedCondition()
            throws InterruptedException {
        toMenu();
        press(Canvas.FIRE, 1);
        assertEquals(2, GameFlow.getStage());
        assertEquals("Back", GameFlow.getSlotText(0));
        assertNull(GameFlow.getSlotText(1));
        press(Canvas.FIRE, 1);
        assertNull(GameFlow.getSlotText(0));
        assertEquals("Done", GameFlow.getSlotText(1));
    }

    @Test
    public void theBranchFollowsItsConditionAndStage92RunsItsStageActions()
            throws InterruptedException {
        toMenu();
        press(-6);
        assertEquals(6, GameFlow.getStage());
        // Stage 6's default item takes FIRE.
        press(Canvas.FIRE, 1);
        assertEquals(1, GameFlow.getStage());
        turnTheSwitchOn();
        press(-6);
        assertEquals(92, GameFlow.getStage());
        // The before action ran as the stage was entered; the enter and update actions follow.
        assertEquals("Select", GameFlow.getSlotText(3));
        waitFor(() -> "Door".equals(GameFlow.getSlotText(0)));
        waitFor(() -> "Restart".equals(GameFlow.getSlotText(1)));
        // Its leave action turns the switch off again.
        press(Canvas.FIRE, 1);
        press(-6);
        assertEquals(6, GameFlow.getStage());
    }

    @Test
    public void restartStartsOverWithTheVariablesCleared() throws InterruptedException {
        toMenu();
        turnTheSwitchOn();
        press(-7);
        assertEquals(91, GameFlow.getStage());
        toMenu();
        press(-6);
        assertEquals(6, GameFlow.getStage());
    }

    @Test
    public void eachActivationStepsTheScrollUntilItsEndAndASmallerRangePullsItBack()
            throws InterruptedException {
        toMenu();
        press(Canvas.DOWN, 2);
        press(Canvas.FIRE, 1);
        assertEquals(8, GameFlow.getStage());
        for (int pos = game.getScrollPos() + 1; pos <= 3; pos++) {
            press(Canvas.FIRE, 1);
            assertEquals(pos, game.getScrollPos());
        }
        press(Canvas.FIRE, 1);
        assertEquals(3, game.getScrollPos());
        press(-6);
        assertEquals(10, GameFlow.getStage());
        assertEquals(1, game.getScrollPos());
    }
}
