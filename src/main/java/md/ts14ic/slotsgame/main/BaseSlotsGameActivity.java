/*
 * Hosts a five-wheel slots game on screen and drives it through a SlotsGame whose listener
 * callbacks animate the wheels, play sounds, flash winning paylines and update the balance and
 * last win. At start-up a loading dialog stays up while sounds, wheel graphics and game rules
 * load. When it is dismissed, a dry spin fills the wheels and enables the spin-related buttons. A
 * spin disables those buttons, the game answers with onSpinEnd, and the wheels stop one after
 * another on delayed posts. The results are then shown and the remaining autospins are handed back
 * to the game. The lines and bet-per-line values only exist once the rules arrive, and their
 * product is kept in the total bet view.
 */
package md.ts14ic.slotsgame.main;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import md.ts14ic.slotsgame.R;
import md.ts14ic.slotsgame.dialogs.BarrierLoadingDialog;
import md.ts14ic.slotsgame.dialogs.Dialogs;
import md.ts14ic.slotsgame.dialogs.NumberPromptDialog;
import md.ts14ic.slotsgame.dialogs.ScatterBonusDialog;
import md.ts14ic.slotsgame.game.LinearCombo;
import md.ts14ic.slotsgame.game.ScatterCombo;
import md.ts14ic.slotsgame.game.SlotsGame;
import md.ts14ic.slotsgame.game.SpinResults;
import md.ts14ic.slotsgame.game.graphic.SlotGraphic;
import md.ts14ic.slotsgame.game.local.LocalSlotsGame;
import md.ts14ic.slotsgame.game.local.SlotAndroidLocalLoader;
import md.ts14ic.slotsgame.info.GameInfoActivity;
import md.ts14ic.slotsgame.observers.ClampedTextViewInteger;
import md.ts14ic.slotsgame.observers.ObservedValue;
import md.ts14ic.slotsgame.observers.TextViewInteger;
import md.ts14ic.slotsgame.sound.AbstractSoundPlayer;
import md.ts14ic.slotsgame.utils.Dismissable;
import md.ts14ic.slotsgame.utils.functional.Consumer;
import md.ts14ic.slotsgame.views.LineDrawingLayout;
import md.ts14ic.slotsgame.views.MarkerView;
import md.ts14ic.slotsgame.views.WheelView;

/**
 * Base class for all slots visualization and game hosting. Uses {@link LocalSlotsGame} as
 * default logic.
 *
 * The game has 3 main areas of views:
 * - Wheels - {@link WheelView}
 * - Controls - buttons
 * - Descriptive text views {@link TextViewInteger}
 *
 * Wheels
 * -- View
 * {@link MarkerView} for left and right sides of wheels
 * {@link WheelView}
 *
 * Descriptive views
 * -- Input
 * {@link ClampedTextViewInteger} input values, clamp them and also display text.
 * {@link NumberPromptDialog} associated dialog for above views, let user change them.
 * -- Output
 * {@link TextViewInteger} simple output only text views
 *
 * To provide game functionality, following classes are used:
 * {@link LocalSlotsGame} game logic.
 * {@link SlotAndroidLocalLoader} - loader of game resources.
 * {@link SlotsGame.Info} basic rules and results meant for display
 * {@link SlotsGame.Listener} callback methods meant to handle UI changes for which
 * game decided e.g. a denied spin.
 *
 * For payline flashing:
 * {@link PaylineFlasher} - class responsible for payline work.
 *
 * For sound:
 * {@link AmbientSoundPlayer}
 * {@link SonicSoundPlayer}
 *
 * Other
 * {@link BarrierLoadingDialog} dialog that is displayed while resources are loading
 * {@link Dismissable}
 */
public class BaseSlotsGameActivity extends AppCompatActivity {
    /**
     * Wheels in column order, wheel_1 first. Column indices from spin results and bit positions
     * from scatter masks index straight into this list.
     */
    List<WheelView> mWheelViews = new ArrayList<>();
    MarkerView mLeftMarkerView;
    MarkerView mRightMarkerView;
    LineDrawingLayout mLineDrawingLayout;
    private ViewClickListener mViewClickListener;
    private TextViewInteger mBalance;
    private ClampedTextViewInteger mLines;
    private NumberPromptDialog mLinesDialog;
    private ClampedTextViewInteger mBet;
    private NumberPromptDialog mBetPerLineDialog;
    private TextViewInteger mTotalBet;
    private ClampedTextViewInteger mAutoSpins;
    /**
     * Highest bet per line from the game rules. It stays 0 until the rules arrive, and the max bet
     * button copies it into the bet.
     */
    private int mMaxBet = 0;
    private TextViewInteger mLastWin;
    private BarrierLoadingDialog mLoadingDialog;
    private SlotsGame mSlotsGame;
    /**
     * Handler on the thread that created the activity. It runs the end-of-spin runnables, and
     * onDestroy clears any that are still queued.
     */
    private Handler mSlotsGameHandler;
    private AmbientSoundPlayer mAmbientSoundPlayer;
    private SonicSoundPlayer mSonicSoundPlayer;
    private PaylineFlasher mPaylineFlasher;
    private ScatterBonusDialog mScatterBonusDialog;
    private SlotsGame.Info mGameInfo;
    /**
     * Buttons switched off while a spin runs and back on by a dry spin, a denied spin or the last
     * spin of an autospin session. The info button is not among them.
     */
    private List<Control> mControlsDisabledBySpin = new ArrayList<>();
    /**
     * Dialogs closed together in onDestroy: the loading dialog from the start, then the lines and
     * bet prompts once the rules arrive.
     */
    private List<Dismissable> mDismissables = new ArrayList<>();

    WheelView getFirstWheel() {
        return mWheelViews.get(0);
    }

    WheelView getLastWheel() {
        return mWheelViews.get(mWheelViews.size() - 1);
    }

    /**
     * Call order matters here. The loading dialog must exist before prepareSounds shows it, and
     * the click listener before the button setups attach it. The total bet view must exist before
     * the rules callback in prepareGame recomputes it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_slots_game);

        prepareLoadingDialog();
        createAndStartGame();
        prepareSounds();
        preparePaylineFlasher();
        prepareWheelViews();
        prepareMarkerViews();
        prepareLineDrawingLayout();
        mViewClickListener = new ViewClickListener();

        prepareBetPerLineViews();
        prepareTotalBetViews();
        prepareAutoSpinViews();
        prepareMaxBetViews();
        prepareLastWinViews();

        // Runs last because it shows the loading dialog and its callbacks use the views and game
        // built above.
        prepareGame();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Ambient sounds follow the activity's visibility: they are paused in onPause and resumed
        // here.
        mAmbientSoundPlayer.resumeAllSounds();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mAmbientSoundPlayer.pauseAllSounds();
    }

    private void prepareLoadingDialog() {
        mLoadingDialog = new BarrierLoadingDialog(this);
        mLoadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                // If user canceled loading dialog, cancel the whole activity
                finish();
            }
        });

        // Touches outside do not cancel, so during loading only an explicit cancel ends the
        // activity.
        mLoadingDialog.setCanceledOnTouchOutside(false);

        // When loading dialog dismisses start a dry spin
        mLoadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // The dry spin's onDrySpin callback puts the first slots on the wheels and enables
                // the buttons, so the controls stay off until loading is over.
                mSlotsGame.drySpin();
            }
        });

        // Registered so that onDestroy closes the loading dialog through dismissAll if it is still
        // open.
        mDismissables.add(new Dismissable() {
            @Override
            public void dismiss() {
                mLoadingDialog.dismissAll();
            }
        });
    }

    private void prepareGame() {
        final TextView linesText = (TextView) findViewById(R.id.text_lines);
        final View linesButton = findViewById(R.id.button_lines);
        final View infoButton = findViewById(R.id.button_info);

        // The lines button is wired now but stays disabled. The dialog it opens is only built when
        // the rules arrive.
        prepareLinesViews(linesButton, mViewClickListener);
        prepareInfoViews(mViewClickListener);
        prepareBalanceViews();
        disableButtons();

        // Across start-up the loading dialog is shown three times, twice here and once in
        // prepareSounds. These match the three dismiss calls in the sound, graphics and rules
        // callbacks.
        mLoadingDialog.show();

        // Ask Game instance to load resources. After the dialog has shown.
        mLoadingDialog.show();
        // Every wheel receives the same graphics list.
        mSlotsGame.getGraphics(new Consumer<List<SlotGraphic>>() {
            @Override
            public void accept(List<SlotGraphic> slotGraphics) {
                for (WheelView wheelView : mWheelViews) {
                    wheelView.setGraphics(slotGraphics);
                }

                mLoadingDialog.dismiss();
            }
        });

        // This is used to populate controls with their ranges.
        // But we can't do that until we know the game rules.
        mSlotsGame.getGameInfo(new Consumer<SlotsGame.Info>() {
            @Override
            public void accept(final SlotsGame.Info info) {
                // Rule handling is moved to the UI thread because it touches text views, builds
                // dialogs and enables the info button.
                BaseSlotsGameActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setRules();
                        setLineNumberViews();

                        mLoadingDialog.dismiss();
                    }

                    private void setRules() {
                        mGameInfo = info;
                        // The info button opens GameInfoActivity with mGameInfo, so it is enabled
                        // only once the rules are stored.
                        infoButton.setEnabled(true);
                    }

                    private void setLineNumberViews() {
                        mMaxBet = info.maxBet;
                        // Lines first
                        mLines = new ClampedTextViewInteger(linesText, info.minPaylines, info.maxPaylines);
                        // Lines start at the maximum and the bet at the minimum. For example,
                        // rules allowing 1 to 20 lines and bets of 1 to 50 start at 20 lines with
                        // a bet of 1 each.
                        mLines.set(info.maxPaylines);
                        mLinesDialog = new NumberPromptDialog.Builder(BaseSlotsGameActivity.this, new NumberPromptDialog.Listener() {
                            @Override
                            public void onNumberSelected(int number) {
                                mLines.set(number);
                            }
                        }).min(info.minPaylines).max(info.maxPaylines).build();

                        mDismissables.add(new DismissableDialog(mLinesDialog));

                        final TextView betText = (TextView) findViewById(R.id.text_line_bet);
                        // The same for bet view
                        mBet = new ClampedTextViewInteger(betText, info.minBet, info.maxBet);
                        mBet.set(info.minBet);

                        mBetPerLineDialog = new NumberPromptDialog.Builder(BaseSlotsGameActivity.this, new NumberPromptDialog.Listener() {
                            @Override
                            public void onNumberSelected(int number) {
                                mBet.set(number);
                            }
                        }).min(info.minBet)
                                .max(info.maxBet)
                                .step(info.betStep).build();

                        mDismissables.add(new DismissableDialog(mBetPerLineDialog));

                        // One observer on both lines and bet recomputes the total bet whenever
                        // either is set. The direct call below fills it once for the starting
                        // values.
                        ObservedValue.Observer<Integer> observer = new ObservedValue.Observer<Integer>() {
                            @Override
                            public void onValueSet(ObservedValue<Integer> self, Integer value) {
                                resetTotalBet();
                            }
                        };

                        mBet.addObserver(observer);
                        mLines.addObserver(observer);
                        resetTotalBet();
                    }
                });
            }
        });
    }

    /**
     * With 20 lines and a bet of 5 per line, the total bet shows 100. This needs mLines and mBet,
     * which exist only after the rules callback.
     */
    private void resetTotalBet() {
        mTotalBet.set(mLines.get() * mBet.get());
    }

    // The views meant to display and possibly manipulate Balance
    private void prepareBalanceViews() {
        final TextView scoreText = (TextView) findViewById(R.id.text_balance);
        mBalance = new TextViewInteger(scoreText);

        // Ask for current balance
        mSlotsGame.getBalance(new Consumer<Integer>() {
            @Override
            public void accept(Integer score) {
                mBalance.set(score);
            }
        });
    }

    // Other controls that will be used after game rules have been received
    private void prepareLinesViews(View linesButton, ViewClickListener viewClickListener) {
        linesButton.setEnabled(false);
        linesButton.setOnClickListener(viewClickListener);
        addDisablableControl(linesButton);
    }

    private void prepareInfoViews(ViewClickListener viewClickListener) {
        View infoButton = findViewById(R.id.button_info);
        infoButton.setEnabled(false);
        infoButton.setOnClickListener(viewClickListener);
    }

    /**
     * Posted to the UI thread so it can be called from any thread, including game listener
     * callbacks.
     */
    private void disableButtons() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (Control control : mControlsDisabledBySpin) {
                    control.disable();
                }
            }
        });
    }

    private void prepareBetPerLineViews() {
        View betPerLineButton = findViewById(R.id.button_bet_per_line);
        betPerLineButton.setOnClickListener(mViewClickListener);
        addDisablableControl(betPerLineButton);
    }

    /**
     * Wraps the view so that spin start and end can toggle it through the Control interface.
     */
    private void addDisablableControl(View view) {
        mControlsDisabledBySpin.add(new ViewControl(view));
    }

    private void prepareTotalBetViews() {
        final TextView totalBetText = (TextView) findViewById(R.id.text_total_bet);
        mTotalBet = new TextViewInteger(totalBetText);
    }

    private void prepareAutoSpinViews() {
        View autoSpinsUpButton = findViewById(R.id.button_autospins_up);
        autoSpinsUpButton.setOnClickListener(mViewClickListener);
        addDisablableControl(autoSpinsUpButton);

        View autoSpinsDownButton = findViewById(R.id.button_autospins_down);
        autoSpinsDownButton.setOnClickListener(mViewClickListener);
        addDisablableControl(autoSpinsDownButton);

        TextView autoSpinsText = (TextView) findViewById(R.id.text_autospins);
        // The autospin count is kept between 0 and 20. A count of 0 still gives a single spin, see
        // autoSpin.
        mAutoSpins = new ClampedTextViewInteger(autoSpinsText, 0, 20);
        mAutoSpins.set(0);

        View spinButton = findViewById(R.id.button_spin);
        spinButton.setOnClickListener(mViewClickListener);
        addDisablableControl(spinButton);
    }

    private void prepareMaxBetViews() {
        View maxBetButton = findViewById(R.id.button_bet_max);
        maxBetButton.setOnClickListener(mViewClickListener);
        addDisablableControl(maxBetButton);
    }

    private void prepareLastWinViews() {
        TextView lastWinText = ((TextView) findViewById(R.id.text_last_win));
        mLastWin = new TextViewInteger(lastWinText);
    }

    private void prepareSounds() {
        mSonicSoundPlayer = new SonicSoundPlayer(this);
        mAmbientSoundPlayer = new AmbientSoundPlayer(this);
        // Show dialog to deactivate controls and display waiting for a moment
        mLoadingDialog.show();
        mSonicSoundPlayer.loadAllSounds();
        mAmbientSoundPlayer.loadAllSounds();

        // Only the ambient player's completion is awaited. It releases one loading-dialog show and
        // starts playSlotsWalla.
        mAmbientSoundPlayer.setOnLoadAllCompleteListener(new AbstractSoundPlayer.OnLoadAllCompleteListener() {
            @Override
            public void onLoadComplete() {
                mLoadingDialog.dismiss();
                mAmbientSoundPlayer.playSlotsWalla();
            }
        });
    }

    private void preparePaylineFlasher() {
        // The flasher runs on its own thread, started here and stopped in onDestroy.
        mPaylineFlasher = new PaylineFlasher(this);
        mPaylineFlasher.setTimePerLineDisplay(Times.TIME_PER_LINE_DISPLAY);
        new Thread(mPaylineFlasher).start();
    }

    private void prepareWheelViews() {
        // One listener is shared by all five wheels, so each wheel's start and stop triggers these
        // sounds.
        WheelView.StateListener wheelListener = new WheelView.StateListener() {
            @Override
            public void onSpinning() {
                // On receive spin call start play wheel moving sound
                mAmbientSoundPlayer.stopSlotsSuccessSound();
                mAmbientSoundPlayer.playWheelRotatingSound();
            }

            @Override
            public void onStopping() {
                // On receive stop call, stop playing rotating sound and play wheel stopping sound
                mAmbientSoundPlayer.stopWheelRotatingSound();
                mSonicSoundPlayer.playWheelStoppingSound();
            }

            // Nothing to do when the wheel becomes idle
            @Override
            public void onIdle() {

            }
        };

        // Views are looked up by the names wheel_1 to wheel_5 through getIdentifier, which keeps
        // list index equal to column index.
        for (int i = 0; i < 5; i++) {
            String id = "wheel_" + (i + 1);
            int viewId = getResources().getIdentifier(id, "id", getPackageName());

            WheelView view = (WheelView) findViewById(viewId);
            view.setListener(wheelListener);
            mWheelViews.add(view);
        }
    }

    private void prepareMarkerViews() {
        mLeftMarkerView = (MarkerView) findViewById(R.id.marker_left);
        // Each marker pairs a payline id with a color. The left side holds ids 1 to 5, 10, 11, 16,
        // 17 and 20, and the right side holds the other ten of 1 to 20, so no id appears on both
        // sides.
        List<MarkerView.Marker> markerList = Arrays.asList(
                new MarkerView.Marker(4, ContextCompat.getColor(this, R.color.pink)),
                new MarkerView.Marker(2, ContextCompat.getColor(this, R.color.violet_dark)),
                new MarkerView.Marker(20, ContextCompat.getColor(this, R.color.green_dark)),
                new MarkerView.Marker(16, ContextCompat.getColor(this, R.color.cyan)),
                new MarkerView.Marker(10, ContextCompat.getColor(this, R.color.orange)),
                new MarkerView.Marker(1, ContextCompat.getColor(this, R.color.yellow)),
                new MarkerView.Marker(11, ContextCompat.getColor(this, R.color.cyan_dark)),
                new MarkerView.Marker(17, ContextCompat.getColor(this, R.color.green)),
                new MarkerView.Marker(3, ContextCompat.getColor(this, R.color.violet)),
                new MarkerView.Marker(5, ContextCompat.getColor(this, R.color.blue_light))
        );
        mLeftMarkerView.setMarkers(markerList);

        mRightMarkerView = (MarkerView) findViewById(R.id.markers_right);
        List<MarkerView.Marker> markersRight = Arrays.asList(
                new MarkerView.Marker(14, ContextCompat.getColor(this, R.color.violet_light)),
                new MarkerView.Marker(12, ContextCompat.getColor(this, R.color.brown_light)),
                new MarkerView.Marker(9, ContextCompat.getColor(this, R.color.red)),
                new MarkerView.Marker(18, ContextCompat.getColor(this, R.color.cyan_dark)),
                new MarkerView.Marker(6, ContextCompat.getColor(this, R.color.brown)),
                new MarkerView.Marker(7, ContextCompat.getColor(this, R.color.lime)),
                new MarkerView.Marker(19, ContextCompat.getColor(this, R.color.blue)),
                new MarkerView.Marker(8, ContextCompat.getColor(this, R.color.pink_light)),
                new MarkerView.Marker(13, ContextCompat.getColor(this, R.color.green_grayish)),
                new MarkerView.Marker(15, ContextCompat.getColor(this, R.color.red_dark))
        );
        mRightMarkerView.setMarkers(markersRight);

    }

    private void prepareLineDrawingLayout() {
        mLineDrawingLayout = (LineDrawingLayout) findViewById(R.id.line_drawing);
        mLineDrawingLayout.setAlphaTransitionDuration(1000);
    }

    /**
     * The delayed spin callbacks, sounds, game logic, the flasher thread and dialogs are released
     * before super.onDestroy.
     */
    @Override
    protected void onDestroy() {
        // Clears the queued end-of-spin runnables, including the one that would start the next
        // autospin.
        mSlotsGameHandler.removeCallbacksAndMessages(null);
        mSonicSoundPlayer.onDestroy();
        mAmbientSoundPlayer.onDestroy();
        mSlotsGame.stop();
        mPaylineFlasher.stop();
        dismissAllDialogs();
        super.onDestroy();
    }

    private void dismissAllDialogs() {
        // The win dialog is tracked apart from mDismissables because a new one is built on every
        // winning spin.
        Dialogs.dismissIfNotNull(mScatterBonusDialog);

        for (Dismissable dismissable : mDismissables) {
            dismissable.dismiss();
        }
    }

    private void createAndStartGame() {
        // Handler of local main thread
        mSlotsGameHandler = new Handler();
        // Game events reach the screen through this listener. The dry spin, the denied spin and
        // the last spin each re-enable the controls.
        SlotsGame.Listener listener = new SlotsGame.Listener() {
            // Initial slots, shown without a delay
            @Override
            public void onDrySpin(SlotGraphic[][] slots) {
                // Just set returned slots
                setSlotsNoDelay(slots);
                // And enable basic buttons
                enableButtons();
            }

            // The wheel views start spinning because of the request
            @Override
            public void onSpinStart() {
                // First we should remove all payline markers
                mLeftMarkerView.unmarkAllMarkers();
                mRightMarkerView.unmarkAllMarkers();

                // Stop scatter wiggling left from the previous spin
                stopWiggling();

                // Use activity helper function to start all wheel views spinning
                startWheelAnimation();

                // Clears the previous spin's combos from the flasher.
                mPaylineFlasher.clearCombos();

                // Close the previous total win dialog
                Dialogs.dismissIfNotNull(mScatterBonusDialog);
            }

            private void stopWiggling() {
                for (WheelView wheelView : mWheelViews) {
                    wheelView.stopWiggling();
                }
            }

            // Spin was denied, just reenable buttons.
            @Override
            public void onSpinDenied() {
                // Enable buttons
                enableButtons();
            }

            // User's spin has ended, there are linear and scatter combos
            @Override
            public void onSpinEnd(final int spinsLeft, final int bet, final int lines, final SpinResults results) {
                // Get currently remaining autospins, will pass to next spin
                mAutoSpins.set(spinsLeft);

                // Stop the wheels one by one, then show the results and continue the autospin
                setSlotsDelayed(results.slots, Times.WHEEL_TO_WHEEL_DELAY, new Runnable() {
                    @Override
                    public void run() {
                        // Display total win when wheels are stopped
                        mLastWin.set(results.totalPayout);

                        // Flash the winning combos
                        flashPaylineCombos(results.linearCombos);
                        flashScatterCombos(results.scatterCombos);

                        // The success sound and win dialog only appear for a positive payout. The
                        // last win view is set even when the payout is 0.
                        if (results.totalPayout > 0) {
                            // Play sound to celebrate the success
                            mAmbientSoundPlayer.playSlotsSuccessSound();

                            // Show total win
                            mScatterBonusDialog = new ScatterBonusDialog.Builder(BaseSlotsGameActivity.this).gold(results.totalPayout).build();
                            mScatterBonusDialog.show();
                        }

                        // The balance from the results is applied only after the wheels have
                        // stopped, so it does not change while they still spin.
                        mBalance.set(results.newBalance);
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        // Hands the remaining count back to the game with the same bet and lines,
                        // one wheel delay after the results are shown.
                        mSlotsGame.autoSpin(spinsLeft, bet, lines);
                    }
                });
            }

            // This was a last spin for an autospin session, restore controls
            @Override
            public void onLastSpin() {
                enableButtons();
            }

            // Balance was updated, set the new score
            @Override
            public void onNewBalance(int newScore) {
                mBalance.set(newScore);
            }
        };

        mSlotsGame = createGame(listener);
        mSlotsGame.setMinimumSpinTime(Times.MIN_SPIN_TIME);
        mSlotsGame.start();
    }

    private void enableButtons() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (Control control : mControlsDisabledBySpin) {
                    control.enable();
                }
            }
        });
    }

    private void startWheelAnimation() {
        for (WheelView view : mWheelViews) {
            view.spinRandomly();
        }
    }

    /**
     * Column j of slots goes to wheel j, taking rows 0, 1 and 2 as its three visible slots. The
     * column count comes from slots[0].length, so every row needs that many entries and at most
     * five columns fit the wheel list.
     */
    private void setSlotsNoDelay(final SlotGraphic[][] slots) {
        for (int j = 0; j < slots[0].length; j++) {
            final int column = j;
            final WheelView view = mWheelViews.get(column);

            // Posting through the view puts each update on the UI thread without delay.
            view.post(new Runnable() {
                @Override
                public void run() {
                    view.spinToPreset(
                            Arrays.asList(
                                    slots[0][column],
                                    slots[1][column],
                                    slots[2][column]
                            )
                    );
                }
            });
        }
    }

    /**
     * Wheel j stops at j times wheelDelay. With five wheels and 450 ms, the wheels stop at 0, 450,
     * 900, 1350 and 1800 ms, onLastWheel runs at 2250 ms and afterLastWheel at 2700 ms.
     */
    private void setSlotsDelayed(final SlotGraphic[][] slots, final int wheelDelay, final Runnable onLastWheel, final Runnable afterLastWheel) {
        for (int j = 0; j < slots[0].length; j++) {
            final int column = j;
            final WheelView view = mWheelViews.get(column);

            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    view.spinToPreset(
                            Arrays.asList(
                                    slots[0][column],
                                    slots[1][column],
                                    slots[2][column]
                            )
                    );
                }
            }, j * wheelDelay);
        }

        // These two go through mSlotsGameHandler so that onDestroy can cancel them.
        mSlotsGameHandler.postDelayed(onLastWheel, mWheelViews.size() * wheelDelay);
        mSlotsGameHandler.postDelayed(afterLastWheel, (mWheelViews.size() + 1) * wheelDelay);
    }

    private void flashPaylineCombos(List<LinearCombo> combos) {
        // Display Line Markers On Sides
        flashPaylineMarkers(combos);

        // Use Full Line Drawer
        mPaylineFlasher.flashCombos(combos);

    }

    private void flashPaylineMarkers(List<LinearCombo> combos) {
        List<Integer> toMark = new ArrayList<>();
        for (LinearCombo combo : combos) {
            // The marker ids are the payline ids of the winning combos. The same list goes to both
            // sides, whose marker sets split ids 1 to 20 between them.
            toMark.add(combo.mComboLine.id());
        }

        mLeftMarkerView.markMarkers(toMark);
        mRightMarkerView.markMarkers(toMark);
    }

    private void flashScatterCombos(List<ScatterCombo> combos) {
        for (ScatterCombo combo : combos) {
            // One bit mask per wheel, where index i is wheel i.
            int[] wheelMasks = combo.wheelMasks;

            for (int i = 0; i < wheelMasks.length; i++) {
                WheelView view = mWheelViews.get(i);

                // Each set bit of the mask is a slot position on this wheel
                int mask = wheelMasks[i];
                // Bit j set means slot position j wiggles. For example, mask 5 (binary 101)
                // wiggles positions 0 and 2. The loop shifts right until no set bits remain.
                for (int j = 0; mask > 0; mask >>= 1, j++) {
                    if ((mask & 1) != 0) {
                        view.startWiggling(j);
                    }
                }
            }
        }
    }

    // Override this in derived classes to provide another game
    protected SlotsGame createGame(SlotsGame.Listener slotsGameListener) {
        // Subclasses override this to swap the game. The default is a LocalSlotsGame with a loader
        // bound to this activity and the given listener.
        return new LocalSlotsGame(100000, new SlotAndroidLocalLoader(this), slotsGameListener);
    }

    private void autoSpin() {
        mSonicSoundPlayer.playLeverPulledSound();
        disableButtons();
        // Taking the maximum with 1 means a count of 0 still spins once. For example, 0 autospins
        // with a bet of 2 and 20 lines asks the game for 1 spin at 2 per line on 20 lines.
        mSlotsGame.autoSpin(Math.max(mAutoSpins.get(), 1), mBet.get(), mLines.get());
    }

    /**
     * WHEEL_TO_WHEEL_DELAY goes to postDelayed, so it is 450 ms between wheel stops and before
     * each post-spin step.
     */
    private static class Times {
        private static final int WHEEL_TO_WHEEL_DELAY = 450;
        private static final int MIN_SPIN_TIME = 1000;
        private static final int TIME_PER_LINE_DISPLAY = 2000;
    }

    private class ViewClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {

            // Dispatch is by view id, so one listener serves every button.
            int id = view.getId();

            if (id == R.id.button_lines) {
                mLinesDialog.show();

            } else if (id == R.id.button_bet_per_line) {
                mBetPerLineDialog.show();

            } else if (id == R.id.button_bet_max) {
                // Uses mMaxBet from the rules. Setting mBet fires the observer, which updates the
                // total bet.
                mBet.set(mMaxBet);

            } else if (id == R.id.button_spin) {
                autoSpin();

            } else if (id == R.id.button_autospins_up) {
                // Up and down change the count by one inside the 0 to 20 range of mAutoSpins.
                mAutoSpins.add(1);

            } else if (id == R.id.button_autospins_down) {
                mAutoSpins.substract(1);

            } else if (id == R.id.button_info) {
                Intent intent = new Intent(BaseSlotsGameActivity.this, GameInfoActivity.class);
                // Passes the stored rules. The info button is enabled only after mGameInfo has
                // been set.
                intent.putExtra(GameInfoActivity.BUNDLE_EXTRA, mGameInfo);
                startActivity(intent);
            }
        }
    }
}
