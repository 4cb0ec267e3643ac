/*
 * Runs a sudoku game screen: onCreate takes the current GameBoard from GameState, binds it to a
 * BoardView and nine digit buttons, and sends each input (digits, undo/redo, delete, mode
 * switches, menu assists) to the board. After a move, endMove refreshes digit counters, undo/redo
 * state and conflict marks, and checks for completion. A once-per-second Handler loop updates the
 * timer in the action bar subtitle and saves progress every ten seconds. Progress is also saved
 * every tenth move and on pause. Once the board is solved, the result is recorded and controls are
 * disabled. Importing a puzzle goes camera or gallery, then crop, then down-sampled decoding and
 * recognition, then replaces the game in GameState and recreates the activity.
 */
package com.velrizo.timeglass.sudoku;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NavUtils;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.squareup.otto.Subscribe;
import com.velrizo.timeglass.sudoku.ads.AdFactory;
import com.velrizo.timeglass.sudoku.ads.AdWrapper;
import com.velrizo.timeglass.sudoku.analytics.Event;
import com.velrizo.timeglass.sudoku.analytics.GoogleAnalyticsUtils;
import com.velrizo.timeglass.sudoku.dialogs.Dialogs;
import com.velrizo.timeglass.sudoku.game.BoardViewOnTouchListener;
import com.velrizo.timeglass.sudoku.game.GameState;
import com.velrizo.timeglass.sudoku.game.model.Difficulty;
import com.velrizo.timeglass.sudoku.game.model.GameBoard;
import com.velrizo.timeglass.sudoku.game.model.GameField;
import com.velrizo.timeglass.sudoku.game.model.GameResult;
import com.velrizo.timeglass.sudoku.game.model.MainMove;
import com.velrizo.timeglass.sudoku.game.model.Move;
import com.velrizo.timeglass.sudoku.game.model.NumbersType;
import com.velrizo.timeglass.sudoku.game.solution.Solution;
import com.velrizo.timeglass.sudoku.gameservices.AchievementsHelper;
import com.velrizo.timeglass.sudoku.ocr.ImportCropActivity;
import com.velrizo.timeglass.sudoku.ocr.SudokuImageImporter;
import com.velrizo.timeglass.sudoku.settings.Settings;
import com.velrizo.timeglass.sudoku.share.ShareUtils;
import com.velrizo.timeglass.sudoku.tutorial.MaterialTutorial;
import com.velrizo.timeglass.sudoku.utils.AppUtils;
import com.velrizo.timeglass.sudoku.utils.Logger;
import com.velrizo.timeglass.sudoku.utils.Optional;
import com.velrizo.timeglass.sudoku.utils.ScreenUtils;
import com.velrizo.timeglass.sudoku.utils.StopWatch;
import com.velrizo.timeglass.sudoku.utils.eventbus.MessageEvent;
import com.velrizo.timeglass.sudoku.utils.toasts.ToastType;
import com.velrizo.timeglass.sudoku.utils.toasts.ToastUtils;
import com.velrizo.timeglass.sudoku.view.BoardView;
import com.velrizo.timeglass.sudoku.view.ValueButtonView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import static com.velrizo.timeglass.sudoku.game.Constants.BOARD_SIZE;

public class BoardActivity extends BaseGameActivity implements View.OnClickListener {

    /**
     * Set by markNeedRecreate and read in onResume, which clears it and calls recreate(). Because
     * it is static, a flag raised while this screen is in the background still applies when it
     * returns.
     */
    private static boolean needRecreate = false;

    private static final int MILLIS_UNTIL_SAVE = 10000; // 10 seconds interval of saving progress
    private static final int MOVES_UNTIL_SAVE = 10; // 10 moves interval of saving progress

    private static final boolean ACTIVATE_MODE_BUTTONS = false;

    /**
     * These codes route results in onActivityResult and onRequestPermissionsResult. Each activity
     * result also goes to gameHelper and ShareUtils before this routing.
     */
    private static final int IMPORT_CAMERA_REQUEST_CODE = 38001;
    private static final int IMPORT_GALLERY_REQUEST_CODE = 38002;
    private static final int CAMERA_PERMISSION_REQUEST_CODE = 38003;
    private static final int IMPORT_CROP_REQUEST_CODE = 38004;

    /**
     * Target file the camera app writes to. It is kept in onSaveInstanceState because the activity
     * can be rebuilt while the camera app is in front, and handleImportResult needs the URI
     * afterwards.
     */
    private Uri cameraPhotoUri;
    /**
     * The uncropped image of the last import, kept so retryCrop can open the crop screen again
     * without a new photo or pick.
     */
    private Uri lastImportSourceUri;

    /**
     * A no-argument Handler binds to the Looper of the thread that builds the activity, so the
     * timer runnable runs on the UI thread and may touch views.
     */
    private Handler stopWatchHandler = new Handler();

    private BoardView boardView;

    private Menu menu;

    private ImageButton undoButton, redoButton, deleteButton, bookmarkButton;
    private ImageButton switchInputModeButton;
    private ImageButton switchNumbersTypeButton;

    private Collection<AdWrapper> adViews = null;

    private GameBoard board;

    private boolean showConflicts = true;
    private boolean timerEnabled = true;

    private MaterialTutorial tutorial;
    /**
     * Keyed by the digit strings "1" to "9", which connectButton fills in onCreate. Counter and
     * highlight updates look buttons up here by value.
     */
    private Map<String, ValueButtonView> valueButtons = new HashMap<>(15);

    /**
     * Time of the last recordProgress call. The timer runnable saves again once MILLIS_UNTIL_SAVE
     * has passed since then.
     */
    private long lastStoreTime = System.currentTimeMillis();
    /**
     * True once the window has focus and false after onPause. The runnable reposts itself only
     * while this is true, so pausing ends the loop at the next tick.
     */
    private boolean running = false;

    /**
     * Each tick redraws the subtitle, saves if due, and reposts itself one second later. The loop
     * stops once the board is solved or running is false, and restarts only via
     * scheduleStopWatchUpdate. For example, after a save at 0 ms, the tick at 10000 ms is the
     * first to meet the 10-second check and saves again.
     */
    private Runnable updateStopWatchRunnable = new Runnable() {
        @Override
        public void run() {
            if (!board.isSolved() && running) {
                updateStopWatchView();
                if (System.currentTimeMillis() >= lastStoreTime + MILLIS_UNTIL_SAVE) {
                    recordProgress();
                }

                stopWatchHandler.postDelayed(this, 1000L);
            }
        }
    };

    /**
     * Queues a single tick after one second. Further ticks come from the runnable reposting
     * itself.
     */
    private void scheduleStopWatchUpdate() {
        stopWatchHandler.postDelayed(updateStopWatchRunnable, 1000L);
    }

    @Override
    protected void onStart() {
        super.onStart();
        GoogleAnalyticsUtils.trackStartActivity(this);
        Settings.updateBoardActivitySettings(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        GoogleAnalyticsUtils.trackStopActivity(this);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Regaining focus, for example after a dialog closes, marks the game running and restarts
        // the watch and tick loop through resumeStopWatch.
        if (hasFocus) {
            running = true;
            resumeStopWatch();
            updateStopWatchView();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A pending recreate replaces this instance, so resuming ads and showing the tutorial are
        // left to the new instance.
        if (needRecreate) {
            needRecreate = false;
            recreate();
        } else {
            updateAdViewsState(AdWrapper::onResume);
            if (tutorial != null)
                tutorial.show();
        }
    }

    /**
     * The watch resumes only on an unsolved board whose tutorial exists and has fired. While the
     * tutorial is still showing, time stays paused until resumeStopWatchOnTutorialEnd.
     */
    private void resumeStopWatch() {
        if (!board.isSolved()) {
            if (tutorial != null && tutorial.hasFired()) {
                getStopWatch().resume();
                scheduleStopWatchUpdate();
            }
        }
    }

    @Override
    protected void onPause() {
        // The watch is paused before recordProgress, so the saved state carries the paused time.
        // Clearing running afterwards stops the tick loop at its next run.
        updateAdViewsState(AdWrapper::onPause);
        super.onPause();
        pauseStopWatch();
        recordProgress();
        running = false;
    }

    @Override
    public void onDestroy() {
        updateAdViewsState(AdWrapper::onDestroy);
        super.onDestroy();
    }

    // helper method to execute adViews callbacks
    private void updateAdViewsState(Consumer<? super AdWrapper> update) {
        if (adViews != null && !adViews.isEmpty())
            adViews.forEach(update);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Uri values are stored as strings and parsed back in onCreate.
        if (cameraPhotoUri != null) {
            outState.putString("cameraPhotoUri", cameraPhotoUri.toString());
        }
        if (lastImportSourceUri != null) {
            outState.putString("lastImportSourceUri", lastImportSourceUri.toString());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The URIs are restored before the resume check below, so they are present even if this
        // instance then finishes.
        if (savedInstanceState != null) {
            String cameraUriStr = savedInstanceState.getString("cameraPhotoUri");
            if (cameraUriStr != null) {
                cameraPhotoUri = Uri.parse(cameraUriStr);
            }
            String sourceUriStr = savedInstanceState.getString("lastImportSourceUri");
            if (sourceUriStr != null) {
                lastImportSourceUri = Uri.parse(sourceUriStr);
            }
        }

        // With no game to resume, the activity closes before a layout or board is set.
        if (!GameState.canResumeGame()) {
            finish();
            return;
        }

        // The mirrored layout is used only in landscape with left-hand mode on. In portrait, the
        // standard layout is always used.
        if (Settings.getLeftHandMode(this) && ScreenUtils.isLandscape(this)) {
            setContentView(R.layout.activity_board_left);
        } else {
            setContentView(R.layout.activity_board);
        }

        // This relies on the check above leaving a current game in GameState. The same board
        // object is shared with the view and the touch listener below.
        board = GameState.getCurrentGame().get();

        boardView = findViewById(R.id.game_board_view);
        boardView.setBoard(board);
        boardView.setOnTouchListener(new BoardViewOnTouchListener(this, board, boardView));

        undoButton = findViewById(R.id.board_button_undo);
        redoButton = findViewById(R.id.board_button_redo);
        deleteButton = findViewById(R.id.board_button_delete);
        bookmarkButton = findViewById(R.id.board_button_bookmark);
        switchInputModeButton = findViewById(R.id.board_button_switch_input_mode);
        switchNumbersTypeButton = findViewById(R.id.board_button_switch_numbers_type);

        connectButton(findViewById(R.id.board_button_1), "1");
        connectButton(findViewById(R.id.board_button_2), "2");
        connectButton(findViewById(R.id.board_button_3), "3");
        connectButton(findViewById(R.id.board_button_4), "4");
        connectButton(findViewById(R.id.board_button_5), "5");
        connectButton(findViewById(R.id.board_button_6), "6");
        connectButton(findViewById(R.id.board_button_7), "7");
        connectButton(findViewById(R.id.board_button_8), "8");
        connectButton(findViewById(R.id.board_button_9), "9");

        if (getSupportActionBar() != null) {
            String title = getString(board.getDifficulty().getNameResId());
            // The level index is zero-based, so in debug builds index 4 appears in the title as 5.
            if (AppUtils.isDebug()) {
                title += " " + (board.getLevelIndex() + 1);
            }
            getSupportActionBar().setTitle(title);
        }

        updateUndoRedoButtons();

        // The icons and delete highlight are read from the board, so after recreate() they match
        // the modes the board kept.
        switchNumbersTypeButton.setImageResource(board.isInputMainNumbers() ? R.drawable.number_mode_main : R.drawable.number_mode_help);
        switchInputModeButton.setImageResource(board.isDigitFirst() ? R.drawable.first_mode_number : R.drawable.first_mode_cell);
        deleteButton.setActivated(board.isSelectedDelete());

        updateValueConflicts();
        updateStopWatchView();
        // A solved board gets its controls disabled at once. Otherwise, pending ticks are removed
        // before one is queued, so only a single tick loop runs.
        if (board.isSolved()) {
            shutdownAllOnCompleted();
        } else {
            stopWatchHandler.removeCallbacks(updateStopWatchRunnable);
            scheduleStopWatchUpdate();
        }

        adViews = AdFactory.loadAds(this);
        tutorial = new MaterialTutorial(this);

        // refresh menu items for the current game type
        invalidateOptionsMenu();
    }

    /**
     * Called from onPause. It pauses only the board's stopwatch and leaves the tick loop to stop
     * on its own when running turns false.
     */
    public void pauseStopWatch() {
        getStopWatch().pause();
    }

    /**
     * Resumes the watch only. It does not queue a tick, so the subtitle advances once a tick loop
     * is running.
     */
    public void resumeStopWatchOnTutorialEnd() {
        getStopWatch().resume();
    }

    /**
     * Disables every input and menu entry, freezes the watch and draws the final time. The menu
     * may not exist yet, so onPrepareOptionsMenu applies disableMenuOnCompleted again for solved
     * boards.
     */
    private void shutdownAllOnCompleted() {
        for (ValueButtonView button : valueButtons.values()) {
            button.setEnabled(false);
        }

        undoButton.setEnabled(false);
        redoButton.setEnabled(false);
        deleteButton.setEnabled(false);
        bookmarkButton.setEnabled(false);
        switchNumbersTypeButton.setEnabled(false);
        switchInputModeButton.setEnabled(false);
        boardView.setEnabled(false);
        disableMenuOnCompleted();
        getStopWatch().pause();
        updateStopWatchView();
    }

    /**
     * realDifficulty true hides only the lock item. Otherwise, validate, reveal, solve and reset
     * are hidden, and the lock icon and title are set from the board's state.
     */
    private void setupMenuForCustomGame(boolean realDifficulty) {
        if (menu != null) {
            if (realDifficulty) {
                menu.findItem(R.id.menu_lock).setVisible(false);
            } else {
                menu.findItem(R.id.menu_validate).setVisible(false);
                menu.findItem(R.id.menu_reveal_one).setVisible(false);
                menu.findItem(R.id.menu_solve).setVisible(false);
                menu.findItem(R.id.menu_reset).setVisible(false);
                updateLockIcon();
            }
        }
    }

    /**
     * The assists stay visible but disabled, while import and lock are hidden entirely.
     */
    private void disableMenuOnCompleted() {
        if (menu != null) {
            menu.findItem(R.id.menu_validate).setEnabled(false);
            menu.findItem(R.id.menu_fill_candidates).setEnabled(false);
            menu.findItem(R.id.menu_reveal_one).setEnabled(false);
            menu.findItem(R.id.menu_reset).setEnabled(false);
            menu.findItem(R.id.menu_solve).setEnabled(false);
            menu.findItem(R.id.menu_import).setVisible(false);
            menu.findItem(R.id.menu_lock).setVisible(false);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.board_menu, menu);
        // Kept for later updates to lock, visibility and enabled state. Until this runs, menu is
        // null, which the helpers check.
        this.menu = menu;
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // board is still null if the menu is prepared before onCreate assigns it, or after
        // onCreate finished early.
        if (board != null) {
            setupMenuForCustomGame(getDifficulty().isRealDifficulty());
            setupMenuForVersion();
            if (board.isSolved()) {
                disableMenuOnCompleted();
            }
        } else {
            Logger.log("board == null: onPrepareOptionsMenu() called before onCreate()");
        }

        return true;
    }

    /**
     * Uses the menu field, which onCreateOptionsMenu sets before any prepare call.
     */
    private void setupMenuForVersion() {
        if (AppUtils.isPromoOnly(this)) {
            menu.findItem(R.id.menu_share).setVisible(false);
        }
    }

    @Override
    public void onBackPressed() {
        // Leaving a solved game turns off resuming, so it is not reopened. Navigation goes to the
        // parent activity rather than the default back behaviour.
        if (board.isSolved()) {
            GameState.disableResumeLevel();
        }
        NavUtils.navigateUpFromSameTask(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.menu_import:
                importCustomGame();
                return true;
            case R.id.menu_instructions:
                Dialogs.showInstructions(this);
                return true;
            case R.id.menu_share:
                Dialogs.showShareThisSudokuDialog(this);
                return true;
            case R.id.menu_tutorial:
                // Clears the tutorial's shown state, then replaces the field with a new tutorial
                // that is shown at once.
                MaterialTutorial.reset(this);
                tutorial = new MaterialTutorial(this)
                        .show();
                return true;
            case R.id.menu_settings:
                Settings.showSettings(this);
                return true;
            case R.id.menu_fill_candidates:
                Dialogs.showFillCandidatesDialog(this);
                return true;
            case R.id.menu_new_game:
                Dialogs.showStartNewGame(this);
                return true;
            case R.id.menu_reveal_one:
                Dialogs.showRevealOneDialog(this);
                return true;
            case R.id.menu_validate:
                Dialogs.showValidateDialog(this);
                return true;
            case R.id.menu_reset:
                Dialogs.showResetBoardDialog(this);
                return true;
            case R.id.menu_solve:
                Dialogs.showSolveDialog(this);
                return true;
            case R.id.menu_lock:
                Dialogs.showLockUnlockDialog(this, board.isLocked());
                return true;
            case android.R.id.home:
                // The home arrow goes through onBackPressed, so the solved-game handling applies
                // there too.
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onSetNightMode(boolean nightMode) {
        boardView.setNightMode(nightMode);
        applyNightMode();
    }

    /**
     * Swaps the screen background and the shape drawn behind each button for the night or day
     * variant.
     */
    private void applyNightMode() {
        if (isNightMode()) {
            findViewById(R.id.board_activity_background)
                    .setBackgroundResource(R.drawable.background_night_mode);
            applyBackground(findViewById(R.id.buttons_panel),
                    R.drawable.shape_board_button_night_mode);
        } else {
            findViewById(R.id.board_activity_background)
                    .setBackgroundResource(R.drawable.background);
            applyBackground(findViewById(R.id.buttons_panel),
                    R.drawable.shape_board_button);
        }
    }

    /**
     * Walks nested LinearLayouts depth first and gives each ValueButtonView or ImageButton the
     * background. Children inside other container types are not visited.
     */
    private void applyBackground(LinearLayout layout, int resId) {
        for (int i = 0; i < layout.getChildCount(); i++) {
            View subView = layout.getChildAt(i);
            if (subView instanceof ValueButtonView || subView instanceof ImageButton) {
                subView.setBackgroundResource(resId);
            }

            if (subView instanceof LinearLayout) {
                applyBackground((LinearLayout) subView, resId);
            }
        }
    }

    /**
     * The board is filled from its solution and conflict marks are cleared. Controls are then shut
     * down directly rather than through endMove, so no GameResult is recorded on this path.
     */
    public void showSolution() {
        board.showSolution();
        boardView.setConflicts(Collections.emptySet());
        boardView.invalidate();
        shutdownAllOnCompleted();

        AchievementsHelper.onSolutionShown(gameHelper);

        ToastUtils.enqueueMessage(R.string.toast_show_solution, ToastType.HINT_SUCCESS);
        GoogleAnalyticsUtils.trackEvent(Event.SHOW_SOLUTION_ASSIST);
    }

    /**
     * Saves right away but does not go through endMove, so digit counters and undo/redo buttons
     * are not refreshed here.
     */
    public void autoFillCandidates() {
        board.autoFillCandidates();
        boardView.invalidate();
        recordProgress();

        ToastUtils.enqueueMessage(R.string.toast_auto_filled_candidates, ToastType.HINT_SUCCESS);
        GoogleAnalyticsUtils.trackEvent(Event.AUTO_FILL_CANDIDATES_ASSIST);
    }

    /**
     * On success, the revealed value goes to endMove as the new value with no old value. That
     * digit's counter is updated and completion is checked, so revealing the last empty cell
     * finishes the level.
     */
    public void revealOneNumber() {
        Optional<GameField> revealed = board.revealOneNumber();
        if (revealed.isEmpty()) {
            ToastUtils.enqueueMessage(R.string.toast_revealed_one_number_failed, ToastType.HINT_FAILED);
        } else {
            endMove(revealed.get().getValue(), Optional.empty());
            ToastUtils.enqueueMessage(R.string.toast_revealed_one_number_success, ToastType.HINT_SUCCESS);
        }

        boardView.invalidate();
        recordProgress();

        GoogleAnalyticsUtils.trackEvent(Event.REVEAL_ONE_NUMBER_ASSIST);
    }

    /**
     * Conflict marks are replaced only when validation finds errors. A correct result leaves the
     * current marks and just shows a toast.
     */
    public void validateSolution() {
        Set<Point> conflicts = board.validateSolution();
        if (conflicts.isEmpty()) {
            ToastUtils.enqueueMessage(R.string.toast_solution_correct, ToastType.HINT_SUCCESS);
        } else {
            boardView.setConflicts(conflicts);
            boardView.invalidate();
            ToastUtils.enqueueMessage(R.string.toast_solution_incorrect, ToastType.HINT_FAILED);
        }
        recordProgress();

        GoogleAnalyticsUtils.trackEvent(Event.VALIDATE_SOLUTION_ASSIST);
    }

    /**
     * The subtitle wording depends on isGenuineSolution, with the time filled into the string.
     * With the timer off, the subtitle is removed, but the watch keeps counting.
     */
    private void updateStopWatchView() {
        if (getSupportActionBar() != null) {
            if (timerEnabled) {
                int resId = board.isGenuineSolution() ? R.string.header_subtitle_genuine : R.string.header_subtitle_not_genuine;
                getSupportActionBar().setSubtitle(getString(resId, getStopWatch().getTimeString()));
            } else {
                getSupportActionBar().setSubtitle(null);
            }
        }
    }

    /**
     * Each view must be a ValueButtonView, or the cast throws. The counter and highlight start
     * from the board's current state.
     */
    private void connectButton(View view, String value) {
        ValueButtonView button = (ValueButtonView) view;
        button.setOnClickListener(this);
        button.setValue(value);
        button.setCounter(board.getValuesCount(value));
        button.setActivated(board.isSelectedValue(value));
        valueButtons.put(value, button);
    }

    /**
     * Any pending toast is cancelled first. Only value buttons are handled; other views just log.
     */
    @Override
    public void onClick(View view) {
        ToastUtils.cancelLastToast();
        if (view instanceof ValueButtonView) {
            ValueButtonView button = (ValueButtonView) view;
            onValueButtonPressed(button.getValue());
        } else {
            Logger.log("Other button...");
        }
    }

    private void importCustomGame() {
        Dialogs.showImportSourceDialog(this);
    }

    /**
     * Without the camera permission, the request is made and onRequestPermissionsResult opens the
     * camera only if it is granted.
     */
    public void launchCameraImport() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CAMERA},
                    CAMERA_PERMISSION_REQUEST_CODE);
        } else {
            openCamera();
        }
    }

    /**
     * With no app to handle the capture intent, an error toast is shown. Otherwise, a cache file
     * named by the current time gets a FileProvider URI passed as EXTRA_OUTPUT, so the camera app
     * writes the full image there. The authority must match a provider the app declares. Any
     * failure while setting this up only logs and shows a toast.
     */
    private void openCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (intent.resolveActivity(getPackageManager()) == null) {
            ToastUtils.enqueueMessage(R.string.import_error, ToastType.HINT_FAILED);
            return;
        }
        try {
            File photoFile = new File(getCacheDir(), "sudoku_import_" + System.currentTimeMillis() + ".jpg");
            cameraPhotoUri = FileProvider.getUriForFile(this,
                    getApplicationContext().getPackageName() + ".com.velrizo.timeglass.sudoku.sharedfileprovider",
                    photoFile);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraPhotoUri);
            startActivityForResult(intent, IMPORT_CAMERA_REQUEST_CODE);
        } catch (Exception e) {
            Logger.log("Camera launch failed: %s", e.getMessage());
            ToastUtils.enqueueMessage(R.string.import_error, ToastType.HINT_FAILED);
        }
    }

    /**
     * Asks a picker for any image type. The chosen image's URI comes back through
     * onActivityResult.
     */
    public void launchGalleryImport() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intent, IMPORT_GALLERY_REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == CAMERA_PERMISSION_REQUEST_CODE) {
            // An empty grantResults array counts as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openCamera();
            } else {
                ToastUtils.enqueueMessage(R.string.import_camera_permission_denied, ToastType.HINT_FAILED);
            }
        }
    }

    /**
     * A cancelled capture or pick ends silently. The camera path uses the URI set in openCamera,
     * and the gallery path uses the URI returned in data. Either way, the source is remembered for
     * retryCrop before the crop screen opens.
     */
    private void handleImportResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != RESULT_OK) {
            return;
        }
        Uri sourceUri = null;
        if (requestCode == IMPORT_CAMERA_REQUEST_CODE && cameraPhotoUri != null) {
            sourceUri = cameraPhotoUri;
        } else if (requestCode == IMPORT_GALLERY_REQUEST_CODE && data != null && data.getData() != null) {
            sourceUri = data.getData();
        }
        if (sourceUri == null) {
            ToastUtils.enqueueMessage(R.string.import_error, ToastType.HINT_FAILED);
            return;
        }
        // Launch crop screen before OCR
        lastImportSourceUri = sourceUri;
        Intent cropIntent = ImportCropActivity.createIntent(this, sourceUri);
        startActivityForResult(cropIntent, IMPORT_CROP_REQUEST_CODE);
    }

    /**
     * A cancelled crop ends silently. A missing URI extra or an image that fails to decode,
     * whether it throws or returns null, shows the import error instead of starting recognition.
     */
    private void handleCropResult(int resultCode, Intent data) {
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        String croppedUriStr = data.getStringExtra(ImportCropActivity.EXTRA_CROPPED_URI);
        if (croppedUriStr == null) {
            ToastUtils.enqueueMessage(R.string.import_error, ToastType.HINT_FAILED);
            return;
        }
        Uri croppedUri = Uri.parse(croppedUriStr);
        Bitmap bitmap = null;
        try {
            bitmap = decodeSampledBitmap(croppedUri);
        } catch (Exception e) {
            Logger.log("Failed to load cropped image: %s", e.getMessage());
        }
        if (bitmap == null) {
            ToastUtils.enqueueMessage(R.string.import_error, ToastType.HINT_FAILED);
            return;
        }
        processImportImage(bitmap);
    }

    /**
     * The first pass reads only the dimensions. The sample size then doubles until both edges fit
     * within MAX_IMPORT_EDGE. For example, 4000x3000 goes 1, 2 (2000 is still too big), then 4,
     * which gives about 1000x750. The stream is opened a second time because the first pass has
     * used it up.
     */
    private Bitmap decodeSampledBitmap(Uri uri) throws IOException {
        final int MAX_IMPORT_EDGE = 1500;
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        try (InputStream is = getContentResolver().openInputStream(uri)) {
            BitmapFactory.decodeStream(is, null, opts);
        }
        int w = opts.outWidth;
        int h = opts.outHeight;
        int sampleSize = 1;
        while (w / sampleSize > MAX_IMPORT_EDGE || h / sampleSize > MAX_IMPORT_EDGE) {
            sampleSize *= 2;
        }
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = sampleSize;
        try (InputStream is = getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(is, null, opts);
        }
    }

    /**
     * A modal progress dialog that cannot be cancelled covers recognition, and both callbacks
     * dismiss it. Results with fewer than MIN_DIGITS digits open the too-few-digits dialog;
     * otherwise the confirmation dialog receives the recognized grid.
     */
    private void processImportImage(Bitmap bitmap) {
        final ProgressDialog progress = new ProgressDialog(this);
        progress.setMessage(getString(R.string.import_processing));
        progress.setCancelable(false);
        progress.show();

        SudokuImageImporter.recognizeBoard(bitmap, new SudokuImageImporter.ImportCallback() {
            @Override
            public void onSuccess(final int[][] cells, final int recognizedCount) {
                progress.dismiss();
                if (recognizedCount < SudokuImageImporter.MIN_DIGITS) {
                    Dialogs.showImportTooFewDigitsDialog(BoardActivity.this, recognizedCount);
                } else {
                    BoardActivity.this.showImportConfirmation(cells);
                }
            }

            @Override
            public void onError(String message) {
                progress.dismiss();
                ToastUtils.enqueueMessage(R.string.import_error, ToastType.HINT_FAILED);
            }
        });
    }

    private void showImportConfirmation(int[][] cells) {
        Dialogs.showImportConfirmDialog(this, cells);
    }

    /**
     * Reopens cropping on the last source image, or shows the import error if no import has set
     * one.
     */
    public void retryCrop() {
        if (lastImportSourceUri == null) {
            ToastUtils.enqueueMessage(R.string.import_error, ToastType.HINT_FAILED);
            return;
        }
        Intent cropIntent = ImportCropActivity.createIntent(this, lastImportSourceUri);
        startActivityForResult(cropIntent, IMPORT_CROP_REQUEST_CODE);
    }

    /**
     * Expects a 9x9 array. Any value outside 1..9, such as 0 for a blank, becomes an empty field.
     * The board gets an empty Solution, Difficulty.EMPTY and level index -1, and is left unlocked
     * with each digit an entry the player can change until the board is locked.
     * recreate() then rebuilds the screen around the game that GameState now holds.
     */
    public void applyImportedBoard(int[][] cells) {
        GameField[][] gameFields = new GameField[BOARD_SIZE][BOARD_SIZE];
        for (int row = 0; row < BOARD_SIZE; row++) {
            for (int col = 0; col < BOARD_SIZE; col++) {
                int val = cells[row][col];
                if (val >= 1 && val <= 9) {
                    gameFields[row][col] = new GameField(row, col, String.valueOf(cells[row][col]));
                    gameFields[row][col].unlock();
                } else {
                    gameFields[row][col] = new GameField(row, col);
                }
            }
        }
        Solution solution = new Solution();
        GameBoard newBoard = new GameBoard(gameFields, solution, Difficulty.EMPTY, -1);
        newBoard.setLocked(false);
        // The imported board is stored in GameState before recreate(), because the new instance's
        // onCreate reads its board from GameState.
        GameState.importGame(newBoard, getGameHelper());
        GameState.resumeGame(Difficulty.EMPTY);
        ToastUtils.enqueueMessage(R.string.import_success, ToastType.HINT_SUCCESS);
        recreate();
    }

    /**
     * The board toggles its lock, but the icon, undo/redo buttons and redraw are refreshed only
     * once the options menu exists.
     */
    public void switchLock() {
        board.switchLock();

        if (menu != null) {
            updateLockIcon();
            updateUndoRedoButtons();
            boardView.invalidate();
        }
    }

    /**
     * The icon shows the current state, while the title names the opposite action: a locked board
     * offers "unlock".
     */
    private void updateLockIcon() {
        if (menu != null) {
            int iconId = board.isLocked() ? R.drawable.ic_menu_custom_locked : R.drawable.ic_menu_custom_unlocked;
            menu.findItem(R.id.menu_lock).setIcon(iconId);

            int titleId = board.isLocked() ? R.string.menu_unlock : R.string.menu_lock;
            menu.findItem(R.id.menu_lock).setTitle(titleId);
        }
    }

    /**
     * For a main-number move, undo puts the old value back, so endMove gets the old value as new
     * and the new value as old. Undoing "5" written over "3" passes ("3", "5"), and both digit
     * counters are recounted. Help moves change no counters and pass empty values.
     */
    public void doActionUndo(View view) {
        ToastUtils.cancelLastToast();
        Optional<Move> undone = board.undoMove();
        if (undone.isDefined()) {
            if (undone.get().getNumbersType() == NumbersType.MAIN_NUMBERS) {
                MainMove move = (MainMove) undone.get();
                endMove(move.getOldValue(), move.getNewValue());
            } else {
                endMove(Optional.empty(), Optional.empty());
            }

            AchievementsHelper.onUndo(gameHelper);
        }
    }

    /**
     * Redo reapplies the move, so its new value is passed first and its old value second, the
     * reverse of undo.
     */
    public void doActionRedo(View view) {
        ToastUtils.cancelLastToast();
        Optional<Move> redone = board.redoMove();
        if (redone.isDefined()) {
            if (redone.get().getNumbersType() == NumbersType.MAIN_NUMBERS) {
                MainMove move = (MainMove) redone.get();
                endMove(move.getNewValue(), move.getOldValue());
            } else {
                endMove(Optional.empty(), Optional.empty());
            }
        }
    }

    /**
     * The board returns true when main-number input is now active. This picks both the toast and
     * the button icon.
     */
    public void doActionSwitchNumbersType(View view) {
        boolean mainNumbersMode = board.switchNumbersType();

        if (mainNumbersMode)
            ToastUtils.enqueueMessage(R.string.toast_main_values_mode, ToastType.MAIN_VALUES_MODE);
        else
            ToastUtils.enqueueMessage(R.string.toast_help_values_mode, ToastType.HELP_VALUES_MODE);

        switchNumbersTypeButton.setImageResource(mainNumbersMode ? R.drawable.number_mode_main : R.drawable.number_mode_help);
    }

    /**
     * The selected digit is read before switching so its button can still be found. On entering
     * cell-first mode, the digit and delete highlights are cleared, since they apply only to
     * digit-first input.
     */
    public void doActionSwitchInputMode(View view) {
        Optional<String> oldSelectedValue = board.getSelectedValue();

        boolean cellFirst = board.switchInputMode();

        if (cellFirst) {
            setValueButtonActivated(oldSelectedValue, false);
            deleteButton.setActivated(false);
        }

        if (cellFirst)
            ToastUtils.enqueueMessage(R.string.toast_cell_first_mode, ToastType.CELL_FIRST);
        else
            ToastUtils.enqueueMessage(R.string.toast_digit_first_mode, ToastType.NUMBER_FIRST);

        switchInputModeButton.setImageResource(cellFirst ? R.drawable.first_mode_cell : R.drawable.first_mode_number);

        boardView.invalidate();
    }

    /**
     * In cell-first mode, the focused cell loses its main value if it has one; otherwise its help
     * values are cleared. In digit-first mode, the button toggles delete as the active tool and
     * turns off any highlighted digit.
     */
    public void doActionDelete(View view) {
        ToastUtils.cancelLastToast();
        if (board.isCellFirst()) {
            if (board.getFocus().hasValue()) {
                changeFieldValue(Optional.empty());
            } else {
                changeHelpValue(Optional.empty());
            }
        } else {
            if (board.isSelectedDelete()) {
                board.setSelectedNone();
                view.setActivated(false);
            } else {
                setValueButtonActivated(board.getSelectedValue(), false);
                board.setSelectedDelete();
                view.setActivated(true);
            }
            boardView.invalidate();
        }
    }

    /**
     * The board's input mode decides whether the digit is applied to the focused cell or becomes
     * the selected tool.
     */
    private void onValueButtonPressed(String value) {
        Optional<String> newValue = Optional.of(value);
        if (board.isCellFirst())
            valuePressedCellFirst(newValue);
        else
            valuePressedDigitFirst(newValue);
    }

    /**
     * Pressing the selected digit again deselects it. Pressing another digit moves the highlight
     * to it and turns off the delete tool.
     */
    private void valuePressedDigitFirst(Optional<String> newValue) {
        // selected same value => unpress
        if (board.getSelectedValue().equals(newValue)) {
            setValueButtonActivated(board.getSelectedValue(), false);
            board.setSelectedNone();
        } else {
            setValueButtonActivated(board.getSelectedValue(), false);
            board.setSelectedValue(newValue.get());
            deleteButton.setActivated(false);
            setValueButtonActivated(newValue, true);
        }
        boardView.invalidate();
    }

    /**
     * Depending on the number type, the digit is written as the main value or changed among the
     * help values.
     */
    private void valuePressedCellFirst(Optional<String> newValue) {
        if (board.isInputMainNumbers())
            changeFieldValue(newValue);
        else
            changeHelpValue(newValue);
    }

    /**
     * The result takes the stopwatch time, the completion time, the move count and the genuine
     * flag. It is stored on the board and in GameState before controls are disabled and dialogs
     * appear.
     */
    private void onLevelCompleted() {
        GameResult result = new GameResult(
                board.getDifficulty(),
                getStopWatch().getTime(),
                System.currentTimeMillis(),
                board.getUsedMoves(),
                board.isGenuineSolution()
        );
        board.setGameResult(result);
        GameState.onLevelCompleted(result, getGameHelper());
        shutdownAllOnCompleted();

        showLevelResultsDialog(result);

        AchievementsHelper.onSudokuSolved(gameHelper, result);

        GoogleAnalyticsUtils.trackEvent(Event.ORIENTATION, ScreenUtils.isLandscape(this) ? "Landscape" : "Portrait");
    }

    /**
     * Each follow-up dialog has its own condition, so the results, rate, log-in and store dialogs
     * can open one after another. The log-in prompt is marked as shown before it appears.
     */
    private void showLevelResultsDialog(GameResult result) {
        Dialogs.showLevelResultsDialog(this, result);

        if (GameState.showRateMeDialog(this)) {
            Logger.log("Showing rate me dialog");
            GoogleAnalyticsUtils.trackEvent(Event.RATE_ASKED);
            Dialogs.showRateMeDialog(this);
        }

        if (GameState.canShowLogInPrompt(this)) {
            Logger.log("Showing log in prompt dialog");
            GoogleAnalyticsUtils.trackEvent(Event.LOG_IN_ASKED);
            GameState.setLogInPromptShown();
            Dialogs.showLogInPromptDialog(this);
        }

        if (AppUtils.isPromoOnly(this)) {
            Dialogs.showAppStoreQrCodeDialog(this);
        }
    }

    /**
     * Help moves change no main values, so endMove gets empty values and no digit counters are
     * recounted.
     */
    private void changeHelpValue(Optional<String> newValue) {
        board.makeHelpMove(newValue);
        endMove(Optional.empty(), Optional.empty());
    }

    /**
     * The old value is captured before the move. A move the board reports as unchanged skips
     * endMove, so it is neither counted for saving nor checked for completion.
     */
    private void changeFieldValue(Optional<String> newValue) {
        Optional<String> oldValue = board.getFocus().getValue();
        boolean changed = board.makeMainMove(newValue);
        if (!changed)
            return;

        endMove(newValue, oldValue);
    }

    private void updateMoveButtons(Optional<String> newValue, Optional<String> oldValue) {
        updateValueButtonCounter(newValue);
        updateValueButtonCounter(oldValue);
        updateUndoRedoButtons();
    }

    private void updateUndoRedoButtons() {
        undoButton.setEnabled(board.canUndo());
        redoButton.setEnabled(board.canRedo());
    }

    /**
     * Empty values are skipped. A defined value must be one of the nine digit keys.
     */
    private void updateValueButtonCounter(Optional<String> value) {
        if (value.isDefined()) {
            String s = value.get();
            ValueButtonView button = valueButtons.get(s);
            button.setCounter(board.getValuesCount(s));
        }
    }

    private void setValueButtonActivated(Optional<String> value, boolean activated) {
        if (value.isDefined()) {
            valueButtons.get(value.get()).setActivated(activated);
        }
    }

    /**
     * The stopwatch belongs to the board, so elapsed time is saved and restored along with the
     * game.
     */
    private StopWatch getStopWatch() {
        return board.getStopWatch();
    }

    /**
     * Progress is saved whenever the move count is a multiple of MOVES_UNTIL_SAVE, such as 10 or
     * 20, including 0. Counters and conflicts are refreshed before the completion check, so the
     * final view is current when the results dialog opens.
     */
    public void endMove(Optional<String> newValue, Optional<String> oldValue) {
        if (board.getUsedMoves() % MOVES_UNTIL_SAVE == 0) {
            recordProgress();
        }

        updateMoveButtons(newValue, oldValue);
        updateValueConflicts();

        if (board.isSolved()) {
            onLevelCompleted();
        }
    }

    /**
     * Resetting lastStoreTime means the timer's ten-second save interval counts from any save, not
     * only from timed ones.
     */
    private void recordProgress() {
        lastStoreTime = System.currentTimeMillis();
        GameState.recordProgress(board);
    }

    /**
     * Conflicts are always computed and logged, but marked on the board only while showConflicts
     * is on.
     */
    private void updateValueConflicts() {
        Set<Point> conflicts = board.findConflicts();
        Logger.log("%d conflicts: %s", conflicts.size(), conflicts);

        if (showConflicts)
            boardView.setConflicts(conflicts);
        else
            boardView.setConflicts(Collections.emptySet());

        boardView.invalidate();
    }

    public Difficulty getDifficulty() {
        return board.getDifficulty();
    }

    public GameBoard getBoard() {
        return board;
    }

    /**
     * Redraws conflict marks at once, so turning the option off clears them immediately.
     */
    public void setShowConflicts(boolean showConflicts) {
        this.showConflicts = showConflicts;
        updateValueConflicts();
    }

    public void setHighlightFields(boolean highlightFields) {
        boardView.setHighlightFields(highlightFields);
        boardView.invalidate();
    }

    public void setHighlightNumbers(boolean highlightNumbers) {
        boardView.setHighlightNumbers(highlightNumbers);
        boardView.invalidate();
    }

    /**
     * The subtitle is not redrawn here. It changes at the next updateStopWatchView call.
     */
    public void setTimerEnabled(boolean timerEnabled) {
        this.timerEnabled = timerEnabled;
    }

    /**
     * This only raises the flag; the rebuild happens the next time a BoardActivity resumes.
     */
    public static void markNeedRecreate() {
        BoardActivity.needRecreate = true;
    }

    public void doActionBookmark(View view) {
        Dialogs.showBookmarkDialog(this);
    }

    /**
     * A bookmark can change many cells, so all nine counters are recounted. The refresh and save
     * run even when no bookmark was loaded; only the toast depends on success.
     */
    public void loadBookmark() {
        if (board.loadBookmark()) {
            ToastUtils.enqueueMessage(R.string.toast_bookmark_loaded, ToastType.BOOKMARK);
        }

        for (ValueButtonView button : valueButtons.values()) {
            button.setCounter(board.getValuesCount(button.getValue()));
        }
        updateUndoRedoButtons();
        updateValueConflicts();
        recordProgress();
    }

    public void saveBookmark() {
        board.saveBookmark();
        ToastUtils.enqueueMessage(R.string.toast_bookmark_saved, ToastType.BOOKMARK);
        recordProgress();
    }

    public boolean hasBookmark() {
        return board.hasBookmark();
    }

    /**
     * A language change is handled the same way as other settings that need a full rebuild of the
     * screen.
     */
    public static void markLanguageUpdated() {
        markNeedRecreate();
    }

    @Override
    public void onSignInSucceeded() {
        super.onSignInSucceeded();

        AchievementsHelper.onUserSignedIn(gameHelper);
    }

    public BoardView getBoardView() {
        return boardView;
    }

    /**
     * Every result goes to gameHelper and ShareUtils first. Only the import and crop codes then
     * reach the import handlers.
     */
    @Override
    protected void onActivityResult(int request, int response, Intent data) {
        super.onActivityResult(request, response, data);

        gameHelper.onActivityResult(request, response, data);
        ShareUtils.onActivityResult(request, response, data);
        if (request == IMPORT_CAMERA_REQUEST_CODE || request == IMPORT_GALLERY_REQUEST_CODE) {
            handleImportResult(request, response, data);
        } else if (request == IMPORT_CROP_REQUEST_CODE) {
            handleCropResult(response, data);
        }
    }

    /**
     * Left-hand mode picks the layout in onCreate, so a change takes effect only through
     * recreate().
     */
    public static void markLeftHandModeChanged() {
        markNeedRecreate();
    }

    /**
     * Annotated as an Otto subscriber method. Each MessageEvent it receives is shown as a toast on
     * this activity.
     */
    @Override
    @Subscribe
    public void onEventReceived(MessageEvent event) {
        ToastUtils.showMessage(BoardActivity.this, event);
    }
}
