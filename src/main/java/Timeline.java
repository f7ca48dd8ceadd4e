// A clock in ticks of one millisecond that follows the system clock or another timeline, and can be
// stopped and run again.
final class Timeline {

    /**
     * Timeline followed, or null for the system clock.
     */
    private final Timeline source;

    /**
     * Current time, in ticks.
     */
    private int time;

    /**
     * Time of the source at the last step.
     */
    private int last;

    /**
     * False while the timeline is stopped and does not keep the source's time.
     */
    private boolean running = true;

    Timeline(Timeline source) {
        this.source = source;
        last = sourceTime();
    }

    /**
     * Time of the source, in ticks.
     */
    private final int sourceTime() {
        // Only differences are used, so the system clock may wrap around an int.
        return source == null ? (int) System.currentTimeMillis() : source.getTime();
    }

    final int getTime() {
        return time;
    }

    /**
     * Brings the time up to date with the source; the time passed while stopped does not count.
     */
    final void step() {
        int now = sourceTime();
        if (running) {
            time += now - last;
        }
        last = now;
    }

    /**
     * The once-a-frame call.
     */
    final void update() {
        step();
    }

    /**
     * Stops the timeline keeping its time.
     */
    final void pause() {
        step();
        running = false;
    }

    /**
     * Lets the timeline run again from the source's present time.
     */
    final void resume() {
        step();
        running = true;
    }
}
