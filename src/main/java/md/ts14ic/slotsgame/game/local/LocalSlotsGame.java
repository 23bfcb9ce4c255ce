/*
 * Runs the game logic on its own worker thread: each public call except setMinimumSpinTime wraps
 * its arguments in an event and queues it, and run() takes events off the queue in order and calls
 * the matching LocalSlotsGameImpl method. Listener and consumer callbacks therefore run on the
 * worker thread, and requests queued before start() wait until the worker runs. An ExitEvent ends
 * the loop; start() can then launch a fresh thread over the same queue and game state.
 */
package md.ts14ic.slotsgame.game.local;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import md.ts14ic.slotsgame.game.SlotsGame;
import md.ts14ic.slotsgame.game.graphic.SlotGraphic;
import md.ts14ic.slotsgame.game.graphic.SlotGraphicLoader;
import md.ts14ic.slotsgame.utils.functional.Consumer;

/**
 * Host of slots game.
 * Hosts interaction with slots game.
 */
public class LocalSlotsGame implements Runnable, SlotsGame {

    private LocalSlotsGameImpl mGame;
    private Thread mThread;
    /**
     * Unbounded and thread-safe, so any thread can add events while the worker drains it.
     */
    private BlockingQueue<Event> mEvents = new LinkedBlockingQueue<>();

    /**
     * Creates the thread without starting it; nothing is processed until start().
     */
    public LocalSlotsGame(int initialScore, SlotGraphicLoader slotGraphicLoader, Listener listener) {
        mGame = new LocalSlotsGameImpl(initialScore, slotGraphicLoader, listener);
        mThread = new Thread(this);
    }

    @Override
    public void setMinimumSpinTime(int ms) {
        // Unlike the other calls this is not queued: the value is set at once on the caller's
        // thread.
        mGame.setMinimumSpinTime(ms);
    }

    @Override
    public void start() {
        // Thread.start() throws IllegalThreadStateException on a thread that was started before,
        // so this skips the call while the worker runs, and a worker ended by stop is replaced.
        if (mThread.getState() == Thread.State.TERMINATED) {
            mThread = new Thread(this);
        }
        if (!mThread.isAlive()) {
            mThread.start();
        }
    }

    @Override
    public void stop() {
        // Events queued ahead of this still run in order; anything queued after it waits for the
        // next start.
        mEvents.add(new ExitEvent());
    }

    @Override
    public void getGameInfo(Consumer<Info> infoGetter) {
        mEvents.add(new GetGameInfoEvent(infoGetter));
    }

    @Override
    public void drySpin() {
        mEvents.add(new DrySpinEvent());
    }

    @Override
    public void getBalance(Consumer<Integer> scoreGetter) {
        mEvents.add(new GetScoreEvent(scoreGetter));
    }

    @Override
    public void autoSpin(int autoSpinTimes, int bet, int lines) {
        mEvents.add(new SpinEvent(autoSpinTimes, bet, lines));
    }

    @Override
    public void getGraphics(Consumer<List<SlotGraphic>> graphicsConsumer) {
        mEvents.add(new GetGraphicsEvent(graphicsConsumer));
    }

    /**
     * Process external messages.
     */
    @SuppressWarnings("InfiniteLoopStatement")
    @Override
    public void run() {
        while (true) {
            // poll returns null at once when the queue is empty, so the loop keeps re-checking
            // instead of waiting for an event.
            Event event = mEvents.poll();

            if (event != null) {

                // Breaking here ends run(), letting the thread terminate so start() can replace
                // it.
                if (event instanceof ExitEvent) {
                    break;
                }

                // A SpinEvent runs one paid spin; autoSpin may sleep, delaying every event queued
                // behind it.
                if (event instanceof SpinEvent) {
                    SpinEvent spinEvent = (SpinEvent) event;
                    mGame.autoSpin(spinEvent.spinsCount, spinEvent.bet, spinEvent.lines);
                }

                if (event instanceof DrySpinEvent) {
                    mGame.drySpin();
                }

                if (event instanceof GetScoreEvent) {
                    GetScoreEvent getScoreEvent = (GetScoreEvent) event;
                    mGame.getBalance(getScoreEvent.scoreGetter);
                }

                if (event instanceof GetGameInfoEvent) {
                    GetGameInfoEvent getGameInfoEvent = (GetGameInfoEvent) event;
                    // Game info requests are answered by prepareGame, which builds a new Info each
                    // time.
                    mGame.prepareGame(getGameInfoEvent.infoGetter);
                }

                if (event instanceof GetGraphicsEvent) {
                    GetGraphicsEvent getGraphicsEvent = (GetGraphicsEvent) event;
                    mGame.getGraphics(getGraphicsEvent.graphicsConsumer);
                }
            }

        }
    }

    /**
     * Internal event message.
     */
    interface Event {

    }

    /**
     * Each event class only carries the arguments of the call that queued it, for the worker to
     * read later.
     */
    private static class GetScoreEvent implements Event {

        Consumer<Integer> scoreGetter;

        GetScoreEvent(Consumer<Integer> scoreGetter) {
            this.scoreGetter = scoreGetter;
        }
    }

    private static class SpinEvent implements Event {
        int spinsCount;
        int bet;
        int lines;

        SpinEvent(int spinsCount, int bet, int lines) {
            this.spinsCount = spinsCount;
            this.bet = bet;
            this.lines = lines;
        }
    }

    private static class GetGameInfoEvent implements Event {

        Consumer<Info> infoGetter;

        GetGameInfoEvent(Consumer<Info> infoGetter) {
            this.infoGetter = infoGetter;
        }
    }

    private static class GetGraphicsEvent implements Event {
        Consumer<List<SlotGraphic>> graphicsConsumer;

        GetGraphicsEvent(Consumer<List<SlotGraphic>> graphicsConsumer) {
            this.graphicsConsumer = graphicsConsumer;
        }
    }

    private static class DrySpinEvent implements Event {

    }

    private static class ExitEvent implements Event {
    }
}
