/*
 * Exercises LocalSlotsGame through its asynchronous public API. The game answers each request from
 * its worker thread, and every listener callback and answer goes into mEvents, which next() drains
 * in order with a five-second limit. A test must call start() before making requests, and tearDown
 * stops the game after each test. LOADER hands out empty graphics so that no images are needed;
 * LocalSlotsGameImplTest reuses it.
 */
package md.ts14ic.slotsgame.game.local;

import org.junit.After;
import org.junit.Test;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import md.ts14ic.slotsgame.game.SlotsGame;
import md.ts14ic.slotsgame.game.SpinResults;
import md.ts14ic.slotsgame.game.graphic.FailedToLoadSlotException;
import md.ts14ic.slotsgame.game.graphic.SlotGraphic;
import md.ts14ic.slotsgame.game.graphic.SlotGraphicLoader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/**
 * The module's default game: its worker thread, start balance, ranges and the stake of a spin.
 */
public class LocalSlotsGameTest {

    static final SlotGraphicLoader LOADER = new SlotGraphicLoader() {
        @Override
        public SlotGraphic getSlot(String id) {
            return new SlotGraphic() {
            };
        }
    };

    private final BlockingQueue<Object> mEvents = new LinkedBlockingQueue<>();
    private LocalSlotsGame mGame;

    private final SlotsGame.Listener mListener = new SlotsGame.Listener() {
        @Override
        public void onSpinStart() {
            mEvents.add("start");
        }

        @Override
        public void onSpinEnd(int spinsLeft, int bet, int lines, SpinResults results) {
            // A spin end is queued as two entries, the text and then the results object, so next()
            // must be called twice for each one.
            mEvents.add("end " + spinsLeft + " " + bet + " " + lines);
            mEvents.add(results);
        }

        @Override
        public void onSpinDenied() {
            mEvents.add("denied");
        }

        @Override
        public void onLastSpin() {
            mEvents.add("last");
        }

        @Override
        public void onNewBalance(int currentBalance) {
            mEvents.add("balance " + currentBalance);
        }

        @Override
        public void onDrySpin(SlotGraphic[][] slots) {
            mEvents.add(slots);
        }
    };

    /**
     * Blocks for up to five seconds waiting for the worker thread's next event and fails if none
     * comes, so an answer that is never sent shows up as a failure rather than a hang.
     */
    private Object next() throws InterruptedException {
        Object event = mEvents.poll(5, TimeUnit.SECONDS);
        assertNotNull("no answer from the game thread", event);
        return event;
    }

    @After
    public void tearDown() {
        mGame.stop();
    }

    @Test
    public void answersOnItsThreadAndTakesTheStakeBeforeTheSpin() throws Exception {
        mGame = new LocalSlotsGame(100000, LOADER, mListener);
        mGame.start();
        mGame.getGraphics(graphics -> mEvents.add(graphics.size()));
        mGame.getGameInfo(info -> mEvents.add(info.minPaylines + "-" + info.maxPaylines + " "
                + info.minBet + "-" + info.maxBet + "/" + info.betStep + " " + info.combolines.size()));
        mGame.getBalance(balance -> mEvents.add(balance));
        // Answers arrive in request order: 10 graphics; ranges of 1–20 lines and 25–300 bets in
        // steps of 25 with 20 combolines; then the starting balance.
        assertEquals(10, next());
        assertEquals("1-20 25-300/25 20", next());
        assertEquals(100000, next());

        mGame.drySpin();
        assertEquals(3, ((SlotGraphic[][]) next()).length);

        mGame.autoSpin(2, 25, 20);
        // Two auto-spins at 25 on 20 lines stake 500 per spin, and the new balance of 99500 is
        // reported before the spin starts; the end event then reports one spin left.
        assertEquals("balance 99500", next());
        assertEquals("start", next());
        assertEquals("end 1 25 20", next());
        SpinResults results = (SpinResults) next();
        // The result's balance is the balance after the stake plus the payout, and the grid has
        // five wheels per row, with its third row filled to the last cell.
        assertEquals(99500 + results.totalPayout, results.newBalance);
        assertEquals(5, results.slots[2].length);
        assertNotNull(results.slots[2][4]);

        // Asking for zero spins only reports the last spin.
        mGame.autoSpin(0, 25, 20);
        assertEquals("last", next());
    }

    @Test
    public void deniesASpinTheBalanceCannotCover() throws Exception {
        // 499 is one point short of 20 × 25 = 500, so the spin is denied, the run ends and the
        // balance stays unchanged.
        mGame = new LocalSlotsGame(499, LOADER, mListener);
        mGame.start();
        mGame.getGraphics(graphics -> { });
        mGame.autoSpin(3, 25, 20);
        assertEquals("denied", next());
        assertEquals("last", next());
        mGame.getBalance(balance -> mEvents.add(balance));
        assertEquals(499, next());
    }

    @Test
    public void startsAgainAfterAStop() throws Exception {
        mGame = new LocalSlotsGame(100000, LOADER, mListener);
        mGame.start();
        // The answering thread is captured so the test can wait for it to end after stop();
        // start() must then bring up a thread that answers again.
        mGame.getBalance(balance -> mEvents.add(Thread.currentThread()));
        Thread worker = (Thread) next();
        mGame.stop();
        worker.join(5000);

        mGame.start();
        mGame.getBalance(balance -> mEvents.add(balance));
        assertEquals(100000, next());
    }

    @Test
    public void aSlotWhoseGraphicFailsToLoadIsLeftOutOfTheGrids() throws Exception {
        // A loader that fails for slot 3 leaves nine graphics, and twenty dry spins then check
        // that no grid cell is ever null, so the failed slot is never placed.
        mGame = new LocalSlotsGame(100000, id -> {
            if (id.equals("3")) {
                throw new FailedToLoadSlotException(id);
            }
            return LOADER.getSlot(id);
        }, mListener);
        mGame.start();
        mGame.getGraphics(graphics -> mEvents.add(graphics.size()));
        assertEquals(9, next());
        for (int i = 0; i < 20; i++) {
            mGame.drySpin();
            for (SlotGraphic[] row : (SlotGraphic[][]) next()) {
                for (SlotGraphic slot : row) {
                    assertNotNull(slot);
                }
            }
        }
    }
}
