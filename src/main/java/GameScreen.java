/*
 * Acts as a full-screen game canvas that hands painting, visibility changes and key presses and
 * releases to the Main object given at construction, so the canvas itself keeps no game state.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

final class GameScreen extends GameCanvas {

    private final Main game;

    GameScreen(Main game) {
        super(false); // false = key events still reach keyPressed/keyReleased
        this.game = game;
        setFullScreenMode(true);
    }

    public final void paint(Graphics g) {
        // The size passed is fixed, not read from getWidth or getHeight.
        game.render(g, 132, 176);
    }

    protected final void showNotify() {
        game.onShown();
    }

    protected final void hideNotify() {
        game.onHidden();
    }

    protected final void keyPressed(int keyCode) {
        game.onKeyPressed(keyCode);
    }

    protected final void keyReleased(int keyCode) {
        game.onKeyReleased(keyCode);
    }

    public final void requestRedraw() {
        // The redraw is only queued, and it later reaches render through paint.
        repaint();
    }
}
