/*
 * Runs a table-driven stage machine for the game. Per-stage bit masks choose which items a stage
 * offers, and rows read through Main.getData give each stage's actions, sound, time limit and
 * kind, as well as each item's action, requirement and transition, and each branch's outcomes.
 * runAction, checkCondition and paintStage turn numeric ids into calls on numbered methods of the
 * Main object. setup must run first: it stores that object, fills the masks and enters stage 91.
 * After that, key input and item activation lead through requirement, action and transition into
 * changeStage (leave, enter, collect items, schedule deadline), while updateStage and paintStage
 * are called each frame. All state is static and shared by every method here.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

// Drives the game's stages: which items each stage offers, what they do and how a stage is painted.
final class GameFlow {

    /**
     * Bit set of the items offered by every stage.
     */
    private static long[] levelMasks = new long[125];

    /**
     * Selected entry of the option list, for every stage.
     */
    private static int[] selections = new int[125];

    /**
     * The object every game call goes through. Only setup assigns it, so any method that reaches
     * it before setup has run fails on a null reference.
     */
    private static Main game;

    /**
     * Clock used to time the stages.
     */
    private static final Timeline timeline = new Timeline(null);

    /**
     * Identifier of the current stage.
     */
    private static int stage = 0;

    /**
     * Items of the current stage kept in fixed slots, by item kind; -1 when empty.
     */
    private static int[] menuSlots = new int[4];

    /**
     * Items of the current stage that form the option list.
     */
    private static int[] listItems = new int[16];

    /**
     * Number of entries in listItems.
     */
    private static int listCount;

    /**
     * Time at which the current stage was entered.
     */
    private static int stageStartTick;

    /**
     * Time after which item 38 of the stage is activated.
     */
    private static int deadline = Integer.MAX_VALUE;

    /**
     * True when the stage has to be painted again.
     */
    private static boolean dirty;

    /**
     * Requests a forced repaint.
     */
    private static boolean forceRedraw;

    /**
     * True while a forced repaint is in progress.
     */
    private static boolean redrawing;

    /**
     * Effect updated each frame in stages of kind 1.
     */
    private static Effect activeEffect;

    /**
     * Number of scroll positions in stages of kind 2.
     */
    private static int scrollRange;

    /**
     * Current scroll position in stages of kind 2.
     */
    private static int scrollPos;

    /*
     * stage callbacks only run once, even if the stage menu is reloaded.
     */
    private static boolean enterActionDone;
    /**
     * Set once the enter sound of the current visit has played. updateStage checks it and
     * enterStage clears it, together with enterActionDone.
     */
    private static boolean enterSoundDone;

    /**
     * The current stage has been painted at least once.
     */
    private static boolean started;

    /**
     * Set while the stage is changing, so that reloadStage does nothing meanwhile.
     */
    private static boolean transitioning = false;

    /**
     * The current time.
     * @return the current time of the game, in ticks.
     */
    static final int currentTime() {
        // Every tick value in this class comes from here, including stageStartTick and the
        // deadline comparison in updateStage.
        return timeline.getTime() ;
    }

    /**
     * The time passed since the current stage was entered.
     * @return the number of ticks.
     */
    static final int elapsed() {
        // Example: a stage entered at tick 200 and read at tick 260 gives 60. stageStartTick is
        // set only in scheduleDeadline, so the count restarts on each changeStage but not on
        // reloadStage.
        return currentTime() - stageStartTick ;
    }

    /**
     * Returns the current stage.
     */
    static final int getStage() {
        // This value is the row index used for table 0, levelMasks, selections and the stage
        // column of table 3.
        return stage ;
    }

    static final Timeline getTimeline() {
        // Hands out the shared clock, so anything done to it elsewhere also moves currentTime,
        // elapsed and the stage deadline check.
        return timeline ;
    }

    /**
     * Returns the text of the item in the given slot, or null if the slot is empty.
     */
    static final String getSlotText(int slot) {
        // The slot is an item kind from table 1. addItem sends kind 2 to the option list, so slot
        // 2 is only ever set to -1 by clearSlots and always yields null here.
        int index = menuSlots[slot];
        if (index == -1) {
            return null;
        }
        // The stored value is an item id, the same number that serves as a bit position in
        // levelMasks.
        return game.getText(index);
    }

    /**
     * Activates the item in the given fixed slot of the current stage, if the slot holds one.
     */
    static final void activateSlot(int slot) {
        // Slots hold -1 after clearSlots until collectStageBits fills them, so an empty slot is
        // silently ignored.
        int index = menuSlots[slot];
        if (index == -1) {
            return;
        }
        // Going through activateItem means slot items get the same readiness check, requirement
        // test, action and transition as list items.
        activateItem(index);
    }

    /**
     * Returns the number of entries in the option list.
     */
    static final int getListCount() {
        // Counts only entries added since the last clearSlots. getListText and activateSelection
        // depend on indexes below this value.
        return listCount;
    }

    static final int getSelection() {
        // Selections are stored per stage and are not cleared on a stage change, so returning to a
        // stage brings back its last choice, clamped by collectStageBits.
        return selections[stage];
    }

    static final void setSelection(int selection) {
        // No range check is made here. A value at or above listCount is pulled back only by the
        // next collectStageBits, when the stage is entered or reloaded.
        selections[stage] = selection;
        // A plain, non-forced repaint is enough for a selection change.
        requestRedraw(false);
    }

    /**
     * The text of the given entry of the option list.
     */
    static final String getListText(int index) {
        // The index must be below listCount, or an entry from an earlier list is read.
        return game.getText(listItems[index]);
    }

    /**
     * Marks the current stage to be painted again, forced if requested.
     */
    static final void requestRedraw(boolean force) {
        dirty = true;
        // The force request is sticky: once set it stays until paintStage consumes it, so a later
        // non-forced request cannot cancel it.
        forceRedraw = forceRedraw || force;
    }

    static final boolean needsRedraw() {
        // A nonzero value in column 3 of the stage's row makes needsRedraw true on every call,
        // whether or not anything marked the stage dirty.
        boolean hasRedraw = Main.getData(0, stage, 3) != 0;
        return dirty || hasRedraw || game.isRedrawForced();
    }

    /**
     * True during a forced repaint or when the game forces painting.
     */
    static final boolean canPaint() {
        // redrawing is true only between the start and the end of a paintStage call that picked up
        // a forced request.
        return redrawing || game.isRedrawForced() ;
    }

    /**
     * Updates the timeline.
     */
    static final void updateTimeline() {
        // This method and stepTimeline are the outside hooks that drive the clock.
        // scheduleDeadline also steps it on each stage entry.
        timeline.update();
    }

    /**
     * Lets the timeline run again.
     */
    static final void resumeTimeline() {
        // Resume and pause are ignored until the game reports ready, the same gate used for
        // painting and item activation.
        if (!game.isReady()) {
            return;
        }
        timeline.resume();
    }

    /**
     * Stops the timeline.
     */
    static final void pauseTimeline() {
        if (!game.isReady()) {
            return;
        }
        // Stopping the timeline also holds back the stage deadline, because updateStage compares
        // against the clock's time.
        timeline.pause();
    }

    /**
     * The default stage is entered.
     */
    private static final void enterDefaultStage() {
        // setup starts the game here. levelMasks[91] is 0, so this stage offers no items through
        // its mask.
        changeStage(91);
    }

    /**
     * Leaves the current stage and enters the given one.
     */
    private static final void changeStage(int newStage) {
        // The old stage is remembered so the repaint can be forced only on a real change of stage.
        int prevStage = stage;
        // Raised before leaveStage so that any reloadStage call triggered by the leave or enter
        // actions is ignored until both steps finish.
        transitioning = true;
        // Runs while stage still holds the old value, so the leave steps read the old stage's row.
        leaveStage();
        stage = newStage;
        // The new id must be set before enterStage, because every lookup inside it uses the
        // current stage.
        enterStage();
        transitioning = false;
        // The game is notified only after transitioning is cleared, so a reloadStage made from
        // this callback takes effect.
        game.onStageChanged();
        // Example: changeStage(91) while already on stage 91 still runs the leave and enter steps
        // but requests only a plain repaint.
        requestRedraw(prevStage != newStage);
    }

    /**
     * Activates the stage's default item, if it has one.
     * Returns true if it has been handled.
     */
    private static final boolean activateDefaultItem() {
        // Column 4 of the stage row holds an item id, or -1 when there is none. Item 0 counts as a
        // real default.
        int item = Main.getData(0, stage, 4);
        if (item != -1) {
            // activateItem may return early (game not ready, requirement failed), yet the key
            // still counts as handled below.
            activateItem(item);
            // Called after every activation attempt, whether or not the item's action or
            // transition actually ran.
            game.onDefaultItemActivated();
            return true;
        }
        return false;
    }

    static final boolean handleKey(int key) {
        // FIRE goes to the stage's default item first. The per-stage actions below apply only to
        // stages without one.
        if (key == Canvas.FIRE && activateDefaultItem()) {
            return true;
        }
        // Each case maps a key to an action id for stages without a default item. Keys or stages
        // not listed fall through to return false.
        switch (stage) {
            case 2:
                switch (key) {
                    case Canvas.FIRE:
                        // Stage 2 and most of the listed stages run action 44 on FIRE. The others
                        // use 45, 46, 70 or 71.
                        runAction(44);
                        return true;
                }
                break;
            case 3:
                switch (key) {
                    case Canvas.FIRE:
                        runAction(46);
                        return true;
                }
                break;
            case 15:
                switch (key) {
                    case Canvas.FIRE:
                        runAction(70);
                        return true;
                }
                break;
            case 19:
                switch (key) {
                    case Canvas.FIRE:
                        runAction(71);
                        return true;
                }
                break;
            case 21:
                switch (key) {
                    case Canvas.FIRE:
                        runAction(46);
                        return true;
                }
                break;
            case 23:
                switch (key) {
                    case Canvas.FIRE:
                        runAction(44);
                        return true;
                }
                break;
            case 24:
                switch (key) {
                    case Canvas.FIRE:
                        runAction(44);
                        return true;
                }
                break;
            case 27:
                switch (key) {
                    case Canvas.FIRE:
                        runAction(44);
                        return true;
                }
                break;
            case 28:
                switch (key) {
                    case Canvas.FIRE:
                        runAction(44);
                        return true;
                }
                break;
            case 31:
                switch (key) {
                    case Canvas.FIRE:
                        runAction(44);
                        return true;
                }
                break;
            case 41:
                switch (key) {
                    case Canvas.FIRE:
                        runAction(44);
                        return true;
                }
                break;
            case 44:
                switch (key) {
                    case Canvas.FIRE:
                        runAction(44);
                        return true;
                }
                break;
            case 48:
                switch (key) {
                    case Canvas.FIRE:
                        runAction(44);
                        return true;
                }
                break;
            case 51:
                switch (key) {
                    case Canvas.FIRE:
                        runAction(44);
                        return true;
                }
                break;
            case 54:
                switch (key) {
                    case Canvas.FIRE:
                        runAction(44);
                        return true;
                }
                break;
            case 56:
                switch (key) {
                    case Canvas.FIRE:
                        runAction(44);
                        return true;
                }
                break;
            case 58:
                switch (key) {
                    case Canvas.FIRE:
                        runAction(44);
                        return true;
                }
                break;
            case 63:
                switch (key) {
                    case Canvas.FIRE:
                        runAction(71);
                        return true;
                }
                break;
            case 65:
                switch (key) {
                    case Canvas.FIRE:
                        runAction(46);
                        return true;
                }
                break;
            case 66:
                switch (key) {
                    case Canvas.FIRE:
                        runAction(44);
                        return true;
                }
                break;
            case 68:
                switch (key) {
                    case Canvas.FIRE:
                        runAction(71);
                        return true;
                }
                break;
            case 70:
                switch (key) {
                    case Canvas.FIRE:
                        runAction(46);
                        return true;
                }
                break;
            // In this stage, UP and DOWN both run action 61, and FIRE is not handled.
            case 71:
                switch (key) {
                    case Canvas.UP:
                        runAction(61);
                        return true;
                    case Canvas.DOWN:
                        runAction(61);
                        return true;
                }
                break;
            case 72:
                switch (key) {
                    case Canvas.FIRE:
                        runAction(45);
                        return true;
                }
                break;
            case 75:
                switch (key) {
                    case Canvas.FIRE:
                        runAction(44);
                        return true;
                }
                break;
            case 77:
                switch (key) {
                    case Canvas.FIRE:
                        runAction(44);
                        return true;
                }
                break;
            case 79:
                switch (key) {
                    case Canvas.FIRE:
                        runAction(44);
                        return true;
                }
                break;
            case 81:
                switch (key) {
                    case Canvas.FIRE:
                        runAction(44);
                        return true;
                }
                break;
            case 82:
                switch (key) {
                    case Canvas.FIRE:
                        runAction(44);
                        return true;
                }
                break;
            case 83:
                switch (key) {
                    case Canvas.FIRE:
                        runAction(44);
                        return true;
                }
                break;
            case 86:
                switch (key) {
                    case Canvas.FIRE:
                        runAction(46);
                        return true;
                }
                break;
            case 87:
                switch (key) {
                    case Canvas.FIRE:
                        runAction(44);
                        return true;
                }
                break;
            case 88:
                switch (key) {
                    case Canvas.FIRE:
                        runAction(44);
                        return true;
                }
                break;
            case 89:
                switch (key) {
                    case Canvas.FIRE:
                        runAction(44);
                        return true;
                }
                break;
            case 94:
                switch (key) {
                    case Canvas.FIRE:
                        runAction(44);
                        return true;
                }
                break;
            case 95:
                switch (key) {
                    case Canvas.FIRE:
                        runAction(44);
                        return true;
                }
                break;
            case 99:
                switch (key) {
                    case Canvas.FIRE:
                        runAction(44);
                        return true;
                }
                break;
            case 104:
                switch (key) {
                    case Canvas.FIRE:
                        runAction(46);
                        return true;
                }
                break;
            case 108:
                switch (key) {
                    case Canvas.FIRE:
                        runAction(44);
                        return true;
                }
                break;
            case 112:
                switch (key) {
                    case Canvas.FIRE:
                        runAction(46);
                        return true;
                }
                break;
            case 113:
                switch (key) {
                    case Canvas.FIRE:
                        runAction(46);
                        return true;
                }
                break;
            case 115:
                switch (key) {
                    case Canvas.FIRE:
                        runAction(44);
                        return true;
                }
                break;
            case 120:
                switch (key) {
                    case Canvas.FIRE:
                        runAction(44);
                        return true;
                }
                break;
            case 122:
                switch (key) {
                    case Canvas.FIRE:
                        runAction(44);
                        return true;
                }
                break;
            case 124:
                switch (key) {
                    case Canvas.FIRE:
                        runAction(46);
                        return true;
                }
                break;
        }
        // A false result tells the caller the key was not used by the stage flow.
        return false;
    }

    /**
     * Activates the given item of the current stage: its action, then its transition.
     */
    static final void activateItem(int item) {
        // Before the game is ready, activation does nothing at all, including the scroll step.
        if (!game.isReady()) {
            return;
        }
        // Only stages of kind 2 have a positive scrollRange. The scroll step happens before the
        // requirement test, so the position can move even if the item is then rejected.
        if (scrollRange > 0) {
            int prevScroll = scrollPos;
            scrollPos = game.scroll(scrollPos, scrollRange, true);
            if (scrollPos != prevScroll) {
                requestRedraw(false);
                // The game is told about the new position only when it actually changed.
                game.setScrollPos(scrollPos);
            }
        }
        // Captured before the action runs, so a stage change made by the action can be detected
        // afterward.
        int prevStage = stage;
        int requirement = getItemRequirement(item);
        // A requirement of 0 means none. A failing requirement stops both the action and the
        // transition.
        if (requirement != 0 && !checkCondition(requirement)) {
            return;
        }
        int action = getItemAction(item);
        // An action of 0 means none. runAction would also ignore it, because no case matches 0.
        if (action != 0) {
            runAction(action);
        }
        // When the action has already changed stage, the transition is skipped. Looking it up now
        // would use the new stage's rows in table 3.
        if (prevStage == stage) {
            handleTransition(getItemTransition(item));
        }
    }

    /**
     * Runs the game action with the given id.
     */
    private static final void runAction(int action) {
        // Ids 1 to 76 map to the game's numbered actions. 0 and any other id match no case and do
        // nothing, so table cells holding 0 mean no action.
        switch (action) {
            case 0x01:
                game.action1();
                break;
            case 0x02:
                game.action2();
                break;
            case 0x03:
                game.action3();
                break;
            case 0x04:
                game.action4();
                break;
            case 0x05:
                game.action5();
                break;
            case 0x06:
                game.action6();
                break;
            case 0x07:
                game.action7();
                break;
            case 0x08:
                game.action8();
                break;
            case 0x09:
                game.action9();
                break;
            case 0x0A:
                game.action10();
                break;
            case 0x0B:
                game.action11();
                break;
            case 0x0C:
                game.action12();
                break;
            case 0x0D:
                game.action13();
                break;
            case 0x0E:
                game.action14();
                break;
            case 0x0F:
                game.action15();
                break;
            case 0x10:
                game.action16();
                break;
            case 0x11:
                game.action17();
                break;
            case 0x12:
                game.action18();
                break;
            case 0x13:
                game.action19();
                break;
            case 0x14:
                game.action20();
                break;
            case 0x15:
                game.action21();
                break;
            case 0x16:
                game.action22();
                break;
            case 0x17:
                game.action23();
                break;
            case 0x18:
                game.action24();
                break;
            case 0x19:
                game.action25();
                break;
            case 0x1A:
                game.action26();
                break;
            case 0x1B:
                game.action27();
                break;
            case 0x1C:
                game.action28();
                break;
            case 0x1D:
                game.action29();
                break;
            case 0x1E:
                game.action30();
                break;
            case 0x1F:
                game.action31();
                break;
            case 0x20:
                game.action32();
                break;
            case 0x21:
                game.action33();
                break;
            case 0x22:
                game.action34();
                break;
            case 0x23:
                game.action35();
                break;
            case 0x24:
                game.action36();
                break;
            case 0x25:
                game.action37();
                break;
            case 0x26:
                game.action38();
                break;
            case 0x27:
                game.action39();
                break;
            case 0x28:
                game.action40();
                break;
            case 0x29:
                game.action41();
                break;
            case 0x2A:
                game.action42();
                break;
            case 0x2B:
                game.action43();
                break;
            case 0x2C:
                game.action44();
                break;
            case 0x2D:
                game.action45();
                break;
            case 0x2E:
                game.action46();
                break;
            case 0x2F:
                game.action47();
                break;
            case 0x30:
                game.action48();
                break;
            case 0x31:
                game.action49();
                break;
            case 0x32:
                game.action50();
                break;
            case 0x33:
                game.action51();
                break;
            case 0x34:
                game.action52();
                break;
            case 0x35:
                game.action53();
                break;
            case 0x36:
                game.action54();
                break;
            case 0x37:
                game.action55();
                break;
            case 0x38:
                game.action56();
                break;
            case 0x39:
                game.action57();
                break;
            case 0x3A:
                game.action58();
                break;
            case 0x3B:
                game.action59();
                break;
            case 0x3C:
                game.action60();
                break;
            case 0x3D:
                game.action61();
                break;
            case 0x3E:
                game.action62();
                break;
            case 0x3F:
                game.action63();
                break;
            case 0x40:
                game.action64();
                break;
            case 0x41:
                game.action65();
                break;
            case 0x42:
                game.action66();
                break;
            case 0x43:
                game.action67();
                break;
            case 0x44:
                game.action68();
                break;
            case 0x45:
                game.action69();
                break;
            case 0x46:
                game.action70();
                break;
            case 0x47:
                game.action71();
                break;
            case 0x48:
                game.action72();
                break;
            case 0x49:
                game.action73();
                break;
            case 0x4A:
                game.action74();
                break;
            case 0x4B:
                game.action75();
                break;
            case 0x4C:
                game.action76();
                break;
        }
    }

    /**
     * Passes the game the sound id matching the given stage code.
     */
    private static final void playEnterSound(int code) {
        // Codes 1 to 6 are mapped to sound ids. For example, code 3 plays sound 1. Code 0 and any
        // other code play nothing.
        switch (code) {
            case 1:
                game.playSound(5);
                break;
            case 2:
                game.playSound(4);
                break;
            case 3:
                game.playSound(1);
                break;
            case 4:
                game.playSound(2);
                break;
            case 5:
                game.playSound(0);
                break;
            case 6:
                game.playSound(3);
                break;
        }
    }

    /**
     * Activates the selected entry of the option list.
     */
    static final void activateSelection() {
        // Like activateItem, this does nothing until the game is ready.
        if (!game.isReady()) {
            return;
        }
        // The selection read here is the one stored for the current stage.
        int selection = selections[stage];
        // Needs at least one list entry and a selection below listCount. If the selected item
        // has transition -2 itself, this never ends.
        activateItem(listItems[selection]);
    }

    /**
     * Handles the transition given by an item: nothing, reactivation, reset, branch or stage change.
     */
    private static final void handleTransition(int transition) {
        // A transition of 0 means the item only runs its action. -3 ends here as well.
        if (transition == 0) {
            return;
        }
        if (transition == -3) {
            return;
        }
        if (transition == -2) {
            // -2 re-activates whatever list entry is currently selected for this stage.
            activateSelection();
        } else if (transition == -1) {
            // -1 returns the flow to stage 0.
            resetToStart();
        } else if (transition >= 125) {
            // Values of 125 and up name branch rows in table 2. For example, 125 is row 0 and 130
            // is row 5.
            handleBranch(transition);
        } else {
            // The remaining values are stage ids passed to the full leave and enter sequence.
            changeStage(transition);
        }
    }

    /**
     * Return to the first stage.
     */
    private static final void resetToStart() {
        // Assigning the stage directly skips changeStage: no leave action, enterStage or deadline
        // reset runs, and activeEffect and the scroll fields keep their values. The game learns of
        // it through onReset.
        stage = 0;
        clearSlots();
        game.onReset();
    }

    /**
     * A branch starts in one direction or another.
     */
    private static final void handleBranch(int transition) {
        // Example: transition 127 selects branch row 2.
        int branch = transition - 125;
        // Column 0 holds the branch's condition. A 0 or unknown id tests false, so the branch
        // takes its not-met columns.
        boolean met = checkCondition(Main.getData(2, branch, 0));
        // Column 3 is the action when the condition holds and column 4 when it does not. A 0 there
        // runs nothing.
        runAction(Main.getData(2, branch, met ? 3 : 4));
        // Columns 1 and 2 hold the follow-up transitions. They pass back through handleTransition,
        // so a branch can lead to another branch, a stage change, a reset or nothing.
        handleTransition(Main.getData(2, branch, met ? 1 : 2));
    }

    /**
     * Tells whether the given condition holds; negative ids negate it.
     */
    private static final boolean checkCondition(int condition) {
        // Ids -1 to -28 negate conditions 1 to 28. 0 and ids outside that range return false, so
        // callers check for 0 first and treat it as no requirement.
        switch (condition) {
            case -0x1C:
                return !game.condition28();
            case -0x1B:
                return !game.condition27();
            case -0x1A:
                return !game.condition26();
            case -0x19:
                return !game.condition25();
            case -0x18:
                return !game.condition24();
            case -0x17:
                return !game.condition23();
            case -0x16:
                return !game.condition22();
            case -0x15:
                return !game.condition21();
            case -0x14:
                return !game.condition20();
            case -0x13:
                return !game.condition19();
            case -0x12:
                return !game.condition18();
            case -0x11:
                return !game.condition17();
            case -0x10:
                return !game.condition16();
            case -0x0F:
                return !game.condition15();
            case -0x0E:
                return !game.condition14();
            case -0x0D:
                return !game.condition13();
            case -0x0C:
                return !game.condition12();
            case -0x0B:
                return !game.condition11();
            case -0x0A:
                return !game.condition10();
            case -0x09:
                return !game.condition9();
            case -0x08:
                return !game.condition8();
            case -0x07:
                return !game.condition7();
            case -0x06:
                return !game.condition6();
            case -0x05:
                return !game.condition5();
            case -0x04:
                return !game.condition4();
            case -0x03:
                return !game.condition3();
            case -0x02:
                return !game.condition2();
            case -0x01:
                return !game.condition1();
            case 1:
                return game.condition1();
            case 2:
                return game.condition2();
            case 3:
                return game.condition3();
            case 4:
                return game.condition4();
            case 5:
                return game.condition5();
            case 6:
                return game.condition6();
            case 7:
                return game.condition7();
            case 8:
                return game.condition8();
            case 9:
                return game.condition9();
            case 10:
                return game.condition10();
            case 11:
                return game.condition11();
            case 12:
                return game.condition12();
            case 13:
                return game.condition13();
            case 14:
                return game.condition14();
            case 15:
                return game.condition15();
            case 16:
                return game.condition16();
            case 17:
                return game.condition17();
            case 18:
                return game.condition18();
            case 19:
                return game.condition19();
            case 20:
                return game.condition20();
            case 21:
                return game.condition21();
            case 22:
                return game.condition22();
            case 23:
                return game.condition23();
            case 24:
                return game.condition24();
            case 25:
                return game.condition25();
            case 26:
                return game.condition26();
            case 27:
                return game.condition27();
            case 28:
                return game.condition28();
            default:
                return false;
        }
    }

    /**
     * Paints the current stage if it needs it.
     * @param graphics Raw Graphics.
     */
    static final void paintStage(Graphics graphics) {
        // No painting happens before the game is ready, even if the stage is dirty.
        if (!game.isReady()) {
            return;
        }
        // Skips the frame unless the stage was marked dirty, its row asks for constant repaint, or
        // the game forces painting.
        if (!needsRedraw()) {
            return;
        }
        // Cleared before drawing, so a requestRedraw made during drawing survives for the next
        // frame.
        dirty = false;
        // The pending force request moves into redrawing, which makes canPaint true for the length
        // of this paint.
        redrawing = forceRedraw;
        forceRedraw = false;
        // beginPaint and endPaint bracket the stage's drawing in every case, including stages with
        // no draw method.
        game.beginPaint(graphics);
        // Stages 1 to 124 each have a draw method. Stage 0 matches no case, so only the begin and
        // end calls run.
        switch (stage) {
            case 0x01:
                game.drawStage1();
                break;
            case 0x02:
                game.drawStage2();
                break;
            case 0x03:
                game.drawStage3();
                break;
            case 0x04:
                game.drawStage4();
                break;
            case 0x05:
                game.drawStage5();
                break;
            case 0x06:
                game.drawStage6();
                break;
            case 0x07:
                game.drawStage7();
                break;
            case 0x08:
                game.drawStage8();
                break;
            case 0x09:
                game.drawStage9();
                break;
            case 0x0A:
                game.drawStage10();
                break;
            case 0x0B:
                game.drawStage11();
                break;
            case 0x0C:
                game.drawStage12();
                break;
            case 0x0D:
                game.drawStage13();
                break;
            case 0x0E:
                game.drawStage14();
                break;
            case 0x0F:
                game.drawStage15();
                break;
            case 0x10:
                game.drawStage16();
                break;
            case 0x11:
                game.drawStage17();
                break;
            case 0x12:
                game.drawStage18();
                break;
            case 0x13:
                game.drawStage19();
                break;
            case 0x14:
                game.drawStage20();
                break;
            case 0x15:
                game.drawStage21();
                break;
            case 0x16:
                game.drawStage22();
                break;
            case 0x17:
                game.drawStage23();
                break;
            case 0x18:
                game.drawStage24();
                break;
            case 0x19:
                game.drawStage25();
                break;
            case 0x1A:
                game.drawStage26();
                break;
            case 0x1B:
                game.drawStage27();
                break;
            case 0x1C:
                game.drawStage28();
                break;
            case 0x1D:
                game.drawStage29();
                break;
            case 0x1E:
                game.drawStage30();
                break;
            case 0x1F:
                game.drawStage31();
                break;
            case 0x20:
                game.drawStage32();
                break;
            case 0x21:
                game.drawStage33();
                break;
            case 0x22:
                game.drawStage34();
                break;
            case 0x23:
                game.drawStage35();
                break;
            case 0x24:
                game.drawStage36();
                break;
            case 0x25:
                game.drawStage37();
                break;
            case 0x26:
                game.drawStage38();
                break;
            case 0x27:
                game.drawStage39();
                break;
            case 0x28:
                game.drawStage40();
                break;
            case 0x29:
                game.drawStage41();
                break;
            case 0x2A:
                game.drawStage42();
                break;
            case 0x2B:
                game.drawStage43();
                break;
            case 0x2C:
                game.drawStage44();
                break;
            case 0x2D:
                game.drawStage45();
                break;
            case 0x2E:
                game.drawStage46();
                break;
            case 0x2F:
                game.drawStage47();
                break;
            case 0x30:
                game.drawStage48();
                break;
            case 0x31:
                game.drawStage49();
                break;
            case 0x32:
                game.drawStage50();
                break;
            case 0x33:
                game.drawStage51();
                break;
            case 0x34:
                game.drawStage52();
                break;
            case 0x35:
                game.drawStage53();
                break;
            case 0x36:
                game.drawStage54();
                break;
            case 0x37:
                game.drawStage55();
                break;
            case 0x38:
                game.drawStage56();
                break;
            case 0x39:
                game.drawStage57();
                break;
            case 0x3A:
                game.drawStage58();
                break;
            case 0x3B:
                game.drawStage59();
                break;
            case 0x3C:
                game.drawStage60();
                break;
            case 0x3D:
                game.drawStage61();
                break;
            case 0x3E:
                game.drawStage62();
                break;
            case 0x3F:
                game.drawStage63();
                break;
            case 0x40:
                game.drawStage64();
                break;
            case 0x41:
                game.drawStage65();
                break;
            case 0x42:
                game.drawStage66();
                break;
            case 0x43:
                game.drawStage67();
                break;
            case 0x44:
                game.drawStage68();
                break;
            case 0x45:
                game.drawStage69();
                break;
            case 0x46:
                game.drawStage70();
                break;
            case 0x47:
                game.drawStage71();
                break;
            case 0x48:
                game.drawStage72();
                break;
            case 0x49:
                game.drawStage73();
                break;
            case 0x4A:
                game.drawStage74();
                break;
            case 0x4B:
                game.drawStage75();
                break;
            case 0x4C:
                game.drawStage76();
                break;
            case 0x4D:
                game.drawStage77();
                break;
            case 0x4E:
                game.drawStage78();
                break;
            case 0x4F:
                game.drawStage79();
                break;
            case 0x50:
                game.drawStage80();
                break;
            case 0x51:
                game.drawStage81();
                break;
            case 0x52:
                game.drawStage82();
                break;
            case 0x53:
                game.drawStage83();
                break;
            case 0x54:
                game.drawStage84();
                break;
            case 0x55:
                game.drawStage85();
                break;
            case 0x56:
                game.drawStage86();
                break;
            case 0x57:
                game.drawStage87();
                break;
            case 0x58:
                game.drawStage88();
                break;
            case 0x59:
                game.drawStage89();
                break;
            case 0x5A:
                game.drawStage90();
                break;
            case 0x5B:
                game.drawStage91();
                break;
            case 0x5C:
                game.drawStage92();
                break;
            case 0x5D:
                game.drawStage93();
                break;
            case 0x5E:
                game.drawStage94();
                break;
            case 0x5F:
                game.drawStage95();
                break;
            case 0x60:
                game.drawStage96();
                break;
            case 0x61:
                game.drawStage97();
                break;
            case 0x62:
                game.drawStage98();
                break;
            case 0x63:
                game.drawStage99();
                break;
            case 0x64:
                game.drawStage100();
                break;
            case 0x65:
                game.drawStage101();
                break;
            case 0x66:
                game.drawStage102();
                break;
            case 0x67:
                game.drawStage103();
                break;
            case 0x68:
                game.drawStage104();
                break;
            case 0x69:
                game.drawStage105();
                break;
            case 0x6A:
                game.drawStage106();
                break;
            case 0x6B:
                game.drawStage107();
                break;
            case 0x6C:
                game.drawStage108();
                break;
            case 0x6D:
                game.drawStage109();
                break;
            case 0x6E:
                game.drawStage110();
                break;
            case 0x6F:
                game.drawStage111();
                break;
            case 0x70:
                game.drawStage112();
                break;
            case 0x71:
                game.drawStage113();
                break;
            case 0x72:
                game.drawStage114();
                break;
            case 0x73:
                game.drawStage115();
                break;
            case 0x74:
                game.drawStage116();
                break;
            case 0x75:
                game.drawStage117();
                break;
            case 0x76:
                game.drawStage118();
                break;
            case 0x77:
                game.drawStage119();
                break;
            case 0x78:
                game.drawStage120();
                break;
            case 0x79:
                game.drawStage121();
                break;
            case 0x7A:
                game.drawStage122();
                break;
            case 0x7B:
                game.drawStage123();
                break;
            case 0x7C:
                game.drawStage124();
                break;
        }
        game.endPaint();
        // Resetting here keeps canPaint from staying true after the forced paint ends.
        redrawing = false;
        // Marks the first finished paint of this visit. updateStage holds the enter action and
        // enter sound until this is true.
        started = true;
    }

    /**
     * Steps the timeline.
     */
    static final void stepTimeline() {
        timeline.step();
    }

    /**
     * Updates the state of the game engine when running this method.
     */
    static final void updateStage() {
        // Strictly greater: with a start of 1000 and a limit of 50 the deadline is 1050, and item
        // 38 fires on the first update at tick 1051 or later. The rest of that update is skipped.
        // The deadline stays set until scheduleDeadline runs again, which happens only in
        // enterStage.
        if (currentTime() > deadline) {
            activateItem(38);
            return;
        }
        // Column 7 of the stage row is the per-frame action, run on every update. A 0 there does
        // nothing.
        runAction(Main.getData(0, stage, 7));
        // Column 0 holds the enter action. leaveStage also reads it, to run it if the stage is
        // left before it ever fired.
        int enterAction = Main.getData(0, stage, 0);
        // The enter action waits until the stage has been painted once. After that it runs a
        // single time per visit, because enterStage clears enterActionDone.
        if (started && !enterActionDone && enterAction != 0) {
            enterActionDone = true;
            runAction(enterAction);
        }
        // Column 1 holds the enter sound code, which uses the same wait for the first paint and
        // the same once-per-visit flag pattern as the enter action.
        int enterSound = Main.getData(0, stage, 1);
        if (started && !enterSoundDone && enterSound != 0) {
            enterSoundDone = true;
            playEnterSound(enterSound);
        }
        // Only kind-1 stages create an effect. leaveStage drops it, so it never outlives its
        // stage.
        if (activeEffect != null) {
            activeEffect.update();
        }
    }

    /**
     * Force the current stage to be recreated.
     */
    static final void reloadStage() {
        // Calls made during a changeStage are ignored. Otherwise the list and slots are rebuilt
        // under the current conditions, without rerunning enter or leave actions or moving the
        // deadline.
        if (!transitioning) {
            clearSlots();
            collectStageBits();
            // The game is notified as if the stage had changed, so it can pick up the rebuilt
            // slots and list.
            game.onStageChanged();
            // Forced, as for a real stage change, because the offered items may differ.
            requestRedraw(true);
        }
    }

    /**
     * Enters the current stage.
     */
    private static final void enterStage() {
        // Resetting these lets the enter action, the enter sound and the first-paint mark apply to
        // this visit.
        enterActionDone = false;
        enterSoundDone = false;
        started = false;
        // Column 6 is the entry action. It runs before items are collected, so any condition it
        // alters is already in effect when requirements are tested.
        runAction(Main.getData(0, stage, 6));
        // Column 5 gives the stage kind: 1 creates a per-frame effect, 2 enables scrolling, and
        // anything else sets up neither.
        int kind = Main.getData(0, stage, 5);
        if (kind == 1) {
            activeEffect = game.createEffect();
        } else if (kind == 2) {
            // The range and position come from the game each time the stage is entered.
            scrollRange = game.getScrollRange();
            scrollPos = game.getScrollPos();
            // Clamps the position to the last valid one. For example, a range of 5 and a position
            // of 7 give 4, and the game is told the corrected value.
            if (scrollPos >= scrollRange) {
                scrollPos = scrollRange - 1;
                game.setScrollPos(scrollPos);
            }
        }
        // The slots were already emptied by leaveStage, so collection starts from an empty list.
        collectStageBits();
        // Runs last, so the stage clock starts after the entry action and item collection.
        scheduleDeadline();
    }

    /**
     * Leaves the current stage.
     */
    private static final void leaveStage() {
        // If the stage is left before its first paint, its enter action has not run yet. Running
        // it here means each visit made through changeStage runs it once.
        int enterAction = Main.getData(0, stage, 0);
        if (!enterActionDone && enterAction != 0) {
            runAction(enterAction);
            enterActionDone = true;
        }
        // Column 8 is the leave action. It runs after the pending enter action, so the two always
        // happen in that order.
        runAction(Main.getData(0, stage, 8));
        // Effect, scroll state and slots are per visit. Clearing them here keeps a kind-2 stage's
        // scrolling from applying in the next stage.
        activeEffect = null;
        scrollRange = 0;
        scrollPos = 0;
        clearSlots();
    }

    /**
     * Row of the item table for the given item in the current stage, or -1.
     */
    private static final int findItemRow(int item) {
        // A linear scan over table 3, where the first row matching both stage and item wins. Each
        // of the three getters below scans separately, so activateItem makes three scans.
        int count = Main.getRowCount(3);
        for (int i = 0; i < count; i++) {
            // Column 0 is the stage and column 1 the item, so the same item id can carry different
            // data in different stages.
            if (Main.getData(3, i, 0) == stage && Main.getData(3, i, 1) == item) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The transition of the given item in the current stage, or 0.
     */
    private static final int getItemTransition(int item) {
        int found = findItemRow(item);
        if (found == -1) {
            // With no row, the item has no transition and only its action, if any, applies.
            return 0;
        }
        // Column 2 holds the transition, interpreted by handleTransition.
        return Main.getData(3, found, 2);
    }

    /**
     * The action run by the given item in the current stage, or 0.
     */
    private static final int getItemAction(int item) {
        int found = findItemRow(item);
        if (found == -1) {
            // No row means no action. runAction would also ignore 0.
            return 0;
        }
        // Column 3 holds the action id passed to runAction.
        return Main.getData(3, found, 3);
    }

    /**
     * The condition required by the given item in the current stage, or 0.
     */
    private static final int getItemRequirement(int item) {
        int found = findItemRow(item);
        if (found == -1) {
            // No row means no requirement, so the item is always offered and always activates.
            return 0;
        }
        // Column 4 holds a condition id for checkCondition, which may be negative to negate it.
        return Main.getData(3, found, 4);
    }

    static void setup(Main game, GameScreen screen) {
        // Must be stored first, because enterDefaultStage at the end goes through the game object.
        GameFlow.game = game;
        // Slots must be empty before the first collection, because addItem only appends and
        // overwrites.
        clearSlots();
        // Entries 1 to 124 are filled from here on. levelMasks[0] keeps its default of 0, so stage
        // 0 offers no items.
        levelMasks[1] = 3758227465L;
        levelMasks[2] = 147488L;
        levelMasks[3] = 147648L;
        levelMasks[4] = 131104L;
        levelMasks[5] = 131072L;
        levelMasks[6] = 131074L;
        levelMasks[7] = 3276803L;
        levelMasks[8] = 163842L;
        levelMasks[9] = 131074L;
        levelMasks[10] = 163842L;
        levelMasks[11] = 131074L;
        levelMasks[12] = 131072L;
        levelMasks[13] = 131077L;
        levelMasks[14] = 131104L;
        levelMasks[15] = 147474L;
        levelMasks[16] = 131072L;
        levelMasks[17] = 131072L;
        levelMasks[18] = 395264L;
        levelMasks[19] = 151552L;
        levelMasks[20] = 200704L;
        levelMasks[21] = 147648L;
        levelMasks[22] = 131072L;
        levelMasks[23] = 147488L;
        levelMasks[24] = 147488L;
        levelMasks[25] = 131104L;
        levelMasks[26] = 131072L;
        levelMasks[27] = 147488L;
        levelMasks[28] = 147488L;
        levelMasks[29] = 131104L;
        levelMasks[30] = 131072L;
        levelMasks[31] = 147488L;
        levelMasks[32] = 131104L;
        levelMasks[33] = 131104L;
        levelMasks[34] = 131072L;
        levelMasks[35] = 131072L;
        levelMasks[36] = 0L;
        levelMasks[37] = 131104L;
        levelMasks[38] = 0L;
        levelMasks[39] = 131104L;
        levelMasks[40] = 131072L;
        levelMasks[41] = 147488L;
        levelMasks[42] = 131104L;
        levelMasks[43] = 131072L;
        levelMasks[44] = 147488L;
        levelMasks[45] = 131104L;
        levelMasks[46] = 131072L;
        levelMasks[47] = 131072L;
        levelMasks[48] = 147488L;
        levelMasks[49] = 131104L;
        levelMasks[50] = 131072L;
        levelMasks[51] = 147488L;
        levelMasks[52] = 131104L;
        levelMasks[53] = 131072L;
        levelMasks[54] = 147488L;
        levelMasks[55] = 131072L;
        levelMasks[56] = 147488L;
        levelMasks[57] = 131072L;
        levelMasks[58] = 147488L;
        levelMasks[59] = 131072L;
        levelMasks[60] = 131104L;
        levelMasks[61] = 131072L;
        levelMasks[62] = 395264L;
        levelMasks[63] = 151552L;
        levelMasks[64] = 200704L;
        levelMasks[65] = 147648L;
        levelMasks[66] = 147488L;
        levelMasks[67] = 395264L;
        levelMasks[68] = 151552L;
        levelMasks[69] = 200704L;
        levelMasks[70] = 147648L;
        levelMasks[71] = 131336L;
        levelMasks[72] = 147714L;
        levelMasks[73] = 131104L;
        levelMasks[74] = 17180000265L;
        levelMasks[75] = 147488L;
        levelMasks[76] = 131075L;
        levelMasks[77] = 147488L;
        levelMasks[78] = 131075L;
        levelMasks[79] = 147488L;
        levelMasks[80] = 131075L;
        levelMasks[81] = 147488L;
        levelMasks[82] = 147490L;
        levelMasks[83] = 147488L;
        levelMasks[84] = 132098L;
        levelMasks[85] = 140290L;
        levelMasks[86] = 147648L;
        levelMasks[87] = 147488L;
        levelMasks[88] = 147488L;
        levelMasks[89] = 147488L;
        levelMasks[90] = 131104L;
        levelMasks[91] = 0L;
        levelMasks[92] = 131081L;
        levelMasks[93] = 131072L;
        levelMasks[94] = 147488L;
        levelMasks[95] = 147488L;
        levelMasks[96] = 131073L;
        levelMasks[97] = 131104L;
        levelMasks[98] = 131104L;
        levelMasks[99] = 147488L;
        levelMasks[100] = 131104L;
        levelMasks[101] = 103079346185L;
        levelMasks[102] = 131072L;
        levelMasks[103] = 131104L;
        levelMasks[104] = 147648L;
        levelMasks[105] = 131104L;
        levelMasks[106] = 131072L;
        levelMasks[107] = 131072L;
        levelMasks[108] = 147488L;
        levelMasks[109] = 131104L;
        levelMasks[110] = 131072L;
        levelMasks[111] = 137972285441L;
        levelMasks[112] = 147648L;
        levelMasks[113] = 147648L;
        levelMasks[114] = 139298L;
        levelMasks[115] = 147488L;
        levelMasks[116] = 131072L;
        levelMasks[117] = 131072L;
        levelMasks[118] = 131104L;
        levelMasks[119] = 131072L;
        levelMasks[120] = 147490L;
        levelMasks[121] = 131072L;
        levelMasks[122] = 147490L;
        levelMasks[123] = 131072L;
        levelMasks[124] = 147648L;
        // Entering stage 91 first runs leaveStage while stage is still 0, so row 0 of table 0
        // supplies that leave step.
        enterDefaultStage();
    }

    /**
     * Adds every item of the current stage whose condition holds, and keeps the selection in range.
     */
    private static final void collectStageBits() {
        // The bit position doubles as the item id tested at each step.
        int bit = 0;
        // The loop shifts right until no set bits remain, so it stops after the highest set bit.
        // Example: mask 5 (binary 101) offers items 0 and 2 and skips item 1.
        for (long mask = levelMasks[stage]; mask != 0; mask >>= 1) {
            if ((mask % 2L) != 0) {
                // Items whose requirement fails are left out entirely. reloadStage is how a stage
                // picks up conditions that change later.
                int requirement = getItemRequirement(bit);
                if (requirement == 0 || checkCondition(requirement)) {
                    // Items are added from the lowest id upward, which fixes the list order and
                    // decides which item keeps a shared slot.
                    addItem(bit);
                }
            }
            bit++;
        }
        int selection = selections[stage];
        // Example: selection 3 with 2 entries becomes 1. A selection of 0 is left alone, even when
        // the list is empty.
        if (selection > 0 && selection > listCount - 1) {
            selections[stage] = listCount - 1;
        }
    }

    /**
     * Puts the item in the option list or in the fixed slot of its kind.
     */
    static final void addItem(int item) {
        // Column 0 of the item's row in table 1 gives its kind.
        int kind = Main.getData(1, item, 0);
        if (kind == 2) {
            // Holds at most 16 list items between two clearSlots calls. Entries past listCount
            // are leftovers from earlier lists.
            listItems[listCount++] = item;
        } else {
            // Kinds other than 2 index the four slots directly. A later item of the same kind
            // overwrites an earlier one, so during collection the highest item id wins.
            menuSlots[kind] = item;
        }
    }

    /**
     * Restarts the stage clock and sets the deadline of the current stage.
     */
    private static final void scheduleDeadline() {
        // The clock is stepped before it is read, so stageStartTick reflects that step.
        timeline.step();
        // This sets the base for elapsed and for the stage deadline.
        stageStartTick = currentTime();
        // The time limit applies only when item 38 of this stage has no requirement, or one that
        // holds now. With no row for item 38 the requirement is 0, so the limit alone decides.
        int requirement = getItemRequirement(38);
        if (requirement == 0 || checkCondition(requirement)) {
            // Column 2 is the limit in ticks, where 0 or less means none. Example: a start of 400
            // and a limit of 100 give a deadline of 500.
            int limit = Main.getData(0, stage, 2);
            if (limit > 0) {
                deadline = stageStartTick + limit;
            } else {
                // Integer.MAX_VALUE can never be exceeded by currentTime, so the deadline check in
                // updateStage never fires.
                deadline = Integer.MAX_VALUE;
            }
        } else {
            deadline = Integer.MAX_VALUE;
        }
    }

    /**
     * Empties the option list and the fixed slots.
     */
    private static final void clearSlots() {
        // Only the count is reset. Old list entries remain but lie beyond listCount.
        listCount = 0;
        // Every fixed slot is reset to -1, so getSlotText and activateSlot treat them all as empty
        // until the next collection.
        for (int i = 0; i < menuSlots.length; i++) {
            menuSlots[i] = -1;
        }
    }

}
