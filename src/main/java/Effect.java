// The animation of a stage of kind 1: a frame that follows its own timeline on the game clock.
final class Effect {

    /**
     * Length of a frame, in ticks.
     */
    private static final int FRAME_TICKS = 100;

    /**
     * Number of frames before the animation starts over.
     */
    static final int FRAME_COUNT = 16;

    /**
     * Clock of the animation, following the game's.
     */
    private final Timeline timeline = new Timeline(GameFlow.getTimeline());

    /**
     * Current frame, 0 to FRAME_COUNT - 1.
     */
    private int frame;

    /**
     * Steps the animation, and asks for a repaint each time its frame changes.
     */
    final void update() {
        timeline.step();
        int next = timeline.getTime() / FRAME_TICKS % FRAME_COUNT;
        if (next != frame) {
            frame = next;
            GameFlow.requestRedraw(false);
        }
    }

    final int getFrame() {
        return frame;
    }
}
