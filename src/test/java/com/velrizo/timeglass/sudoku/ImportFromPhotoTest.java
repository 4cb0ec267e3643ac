/*
 * Tests importing a sudoku from a picture. The board's Import menu offers camera or gallery, the
 * chosen image goes to ImportCropActivity, and the crop result returns to the board. Recognition
 * there runs on a worker thread and ends in a dialog: a preview to confirm, or a too-few-digits
 * prompt that offers cropping again. Robolectric only records started activities, so the helpers
 * peek or take each recorded intent, start the crop screen from it, and feed its result back with
 * receiveResult. Test images come from sudoku_photo.png, copied or cut into the cache directory.
 */
package com.velrizo.timeglass.sudoku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import com.velrizo.timeglass.sudoku.game.model.Difficulty;
import com.velrizo.timeglass.sudoku.game.model.FieldState;
import com.velrizo.timeglass.sudoku.game.model.GameBoard;
import com.velrizo.timeglass.sudoku.game.model.GameField;
import com.velrizo.timeglass.sudoku.ocr.BoardCropView;
import com.velrizo.timeglass.sudoku.ocr.ImportCropActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class ImportFromPhotoTest extends ScreenTestSupport {

    /** The grid in sudoku_photo.png (440 px square, the 288 px grid in its middle). */
    private static final String PREVIEW =
            "5 3 · | · 7 · | · · 2\n"
            + "6 · · | 1 · 5 | · · ·\n"
            + "· 9 8 | · · · | · 6 ·\n"
            + "------+-------+------\n"
            + "8 · · | · 6 · | · · 3\n"
            + "4 · · | 8 · 3 | · · 1\n"
            + "7 · · | · 2 · | · · 6\n"
            + "------+-------+------\n"
            + "· 6 · | · · · | 2 8 ·\n"
            + "· · · | 4 1 9 | · · 5\n"
            + "1 · · | · 8 · | · 7 9\n";

    @Test
    public void aPickedPictureIsCroppedAndItsDigitsRecognised() throws Exception {
        BoardActivity board = openBoard();
        GameBoard before = board.getBoard();
        // A null bitmap copies the test photo unchanged.
        Uri photo = writeCache("photo.png", null);

        // Cancel on the crop screen: nothing changes.
        Intent pick = chooseSource(board, 1).intent;
        // Item 1, the gallery, starts a pick of any image type.
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals("image/*", pick.getType());
        ImportCropActivity crop = pickAndCrop(board, photo);
        // Cancel finishes the crop screen. When its result comes back, the board starts nothing,
        // shows no confirmation and no toast, and keeps its game.
        crop.findViewById(R.id.crop_cancel_button).performClick();
        assertTrue(crop.isFinishing());
        handBack(board, crop);
        assertNull(shadowOf(board).getNextStartedActivityForResult());
        assertNull(board.getFragmentManager().findFragmentByTag("importConfirm"));
        assertEquals(0, ShadowToast.shownToastCount());
        assertSame(before, board.getBoard());

        // Rotate: a 2:1 picture is cropped as a standing one.
        Bitmap wide = Bitmap.createBitmap(decode(photo), 0, 0, 440, 220);
        // A 440 by 220 cut of the photo, twice as wide as it is tall.
        chooseSource(board, 1);
        crop = pickAndCrop(board, writeCache("wide.png", wide));
        // After rotating, the confirmed crop must be taller than it is wide.
        crop.findViewById(R.id.crop_rotate_button).performClick();
        crop.findViewById(R.id.crop_confirm_button).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        Bitmap cropped = decode(Uri.parse(shadowOf(crop).getResultIntent()
                .getStringExtra(ImportCropActivity.EXTRA_CROPPED_URI)));
        assertTrue(cropped.getWidth() + "x" + cropped.getHeight(),
                cropped.getHeight() > cropped.getWidth());

        // Confirm: the cropped grid is read cell by cell.
        chooseSource(board, 1);
        // The full photo, confirmed uncropped, is read into the preview text that the confirmation
        // dialog shows.
        crop = pickAndCrop(board, photo);
        crop.findViewById(R.id.crop_confirm_button).performClick();
        handBack(board, crop);
        AlertDialog confirm = awaitDialog(board, "importConfirm");
        assertEquals(PREVIEW, previewText(confirm));
    }

    @Test
    public void theCropSquareFitsAPictureGivenAfterLayoutAndStaysInsideTheView() {
        BoardCropView view = new BoardCropView(RuntimeEnvironment.getApplication());
        view.layout(0, 0, 300, 600);
        // The picture fills the view exactly, so view and picture pixels are the same.
        view.setImageBitmap(Bitmap.createBitmap(300, 600, Bitmap.Config.ARGB_8888));
        // Seventy percent of the shorter 300 px side is 210. Centred, the square spans x 45 to 255
        // and y 195 to 405, so (255, 405) is its bottom right corner.
        Bitmap cropped = view.getCroppedBitmap();
        assertEquals("70% of the shorter side", "210x210",
                cropped.getWidth() + "x" + cropped.getHeight());

        // The bottom right corner, (255, 405), dragged far down: the square stops at the view's
        // width.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 255, 405, 0));
        // Dragging that corner to y 599 would need a larger square than the view is wide, so the
        // crop grows only to 300 by 300.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 255, 599, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 255, 599, 0));
        cropped = view.getCroppedBitmap();
        assertEquals("300x300", cropped.getWidth() + "x" + cropped.getHeight());
    }

    @Test
    public void aCameraPhotoGoesToTheCropScreenUnlessNoCameraAppOrNoPermission() throws Exception {
        BoardActivity board = openBoard();
        // With permission granted, the first attempt can fail only for lack of a camera app.
        // Nothing is started and an error toast appears.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);

        assertNull(chooseSource(board, 0));
        assertEquals(board.getString(R.string.import_error), toastText());

        // Registering an activity for the capture intent lets it resolve, so the board starts it.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "org.example.camera";
        camera.activityInfo.name = "org.example.camera.Capture";
        shadowOf(board.getPackageManager())
                .addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        Intent capture = chooseSource(board, 0).intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The camera app writes the photo through the uri it was given.
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Writes the photo to the uri that the capture intent carries, the way a camera app would.
        try (OutputStream out = board.getContentResolver().openOutputStream(output);
             InputStream in = getClass().getResourceAsStream("sudoku_photo.png")) {
            in.transferTo(out);
        }
        // The camera result carries no data. The crop screen gets the output uri as its image, and
        // it does not finish, so the photo loaded.
        shadowOf(board).receiveResult(shadowOf(board).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, null);
        idle();
        ImportCropActivity crop = openCrop(board);
        assertEquals(output.toString(), imageOf(crop));
        assertFalse("the photo could not be loaded", crop.isFinishing());

        // With permission denied, choosing the camera asks for it. Reporting the denial back shows
        // the permission toast.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        chooseSource(board, 0);
        PermissionsRequest request = shadowOf(board).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);
        board.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        idle();
        assertEquals(board.getString(R.string.import_camera_permission_denied), toastText());
    }

    @Test
    public void tooFewDigitsOrAWrongGridAreCroppedAgainAndOkImportsAFreeBoard() throws Exception {
        BoardActivity board = openBoard();
        Uri photo = writeCache("photo.png", null);

        // The first two rows of the grid: 7 digits.
        Uri twoRows = writeCache("rows.png", Bitmap.createBitmap(decode(photo), 0, 66, 440, 75));
        // Rows 66 to 140 of the photo hold the first two grid rows. Recognition finds 7 digits
        // there, and the dialog message quotes that count.
        chooseSource(board, 1);
        ImportCropActivity crop = pickAndCrop(board, twoRows);
        crop.findViewById(R.id.crop_confirm_button).performClick();
        handBack(board, crop);
        AlertDialog tooFew = awaitDialog(board, "importTooFew");
        assertEquals(board.getString(R.string.import_too_few_digits, 7),
                ((TextView) tooFew.findViewById(android.R.id.message)).getText().toString());
        // The positive answer reopens cropping on the same image. That screen is never answered,
        // so its start is drained below.
        tooFew.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(twoRows.toString(), imageOf(openCrop(board)));
        shadowOf(board).getNextStartedActivityForResult(); // that crop screen is left unanswered

        chooseSource(board, 1);
        crop = pickAndCrop(board, photo);
        crop.findViewById(R.id.crop_confirm_button).performClick();
        handBack(board, crop);
        // The neutral button on the preview reopens cropping on the original photo. Confirming it
        // again and pressing positive imports the grid.
        awaitDialog(board, "importConfirm").getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        idle();
        crop = openCrop(board);
        assertEquals(photo.toString(), imageOf(crop));
        crop.findViewById(R.id.crop_confirm_button).performClick();
        handBack(board, crop);
        awaitDialog(board, "importConfirm").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        assertEquals(board.getString(R.string.import_success), toastText());
        // The board screen is recreated around the imported game.
        assertTrue(board.isDestroyed());
        GameBoard game = null;
        for (Activity screen : ActivityLifecycleMonitorRegistry.getInstance()
                .getActivitiesInStage(Stage.RESUMED)) {
            if (screen instanceof BoardActivity) {
                game = ((BoardActivity) screen).getBoard();
            }
        }
        // The import is a free game and starts unlocked.
        assertEquals(Difficulty.EMPTY, game.getDifficulty());
        assertFalse(game.isLocked());
        // Stripping everything except 1 to 9 and the dot leaves 81 characters in row-major order.
        // The cell at x 2, y 1 is character 11.
        String digits = PREVIEW.replaceAll("[^1-9·]", "");
        for (GameField field : game.getAllFields()) {
            char expected = digits.charAt(field.getPosition().y * 9 + field.getPosition().x);
            assertEquals(field.getPosition().toString(),
                    expected == '·' ? null : String.valueOf(expected),
                    field.hasValue() ? field.getValue().get() : null);
            // a misread digit can be corrected until the board is locked
            assertEquals(field.hasValue() ? FieldState.MAIN_NUMBER : FieldState.HELP_NUMBERS, field.getState());
        }
        // Locking turns every filled cell, and only those, into a locked one.
        game.switchLock();
        assertTrue(game.getAllFields().stream().allMatch(f -> f.hasValue() == (f.getState() == FieldState.LOCKED)));
    }

    // ---- helpers ----

    private BoardActivity openBoard() {
        tutorialSeen();
        MainMenuActivity menu = start(MainMenuActivity.class);
        menu.findViewById(R.id.main_menu_button_easy_game).performClick();
        BoardActivity board = startNext(menu, BoardActivity.class);
        // Forgets the board's own start, so only the starts asked for by the board are left.
        while (shadowOf(board).getNextStartedActivityForResult() != null) {
        }
        return board;
    }

    /** Menu "Import", then item 0 (camera) or 1 (gallery); returns what the board started. */
    private IntentForResult chooseSource(BoardActivity board, int item) {
        // Opens the import menu, then picks the item in the importSource dialog.
        shadowOf(board).clickMenuItem(R.id.menu_import);
        idle();
        shadowOf(dialog(board, "importSource")).clickOnItem(item);
        idle();
        // Peeks without taking, so the intent stays queued for pickAndCrop or openCrop. It is null
        // when nothing was started.
        return shadowOf(board).peekNextStartedActivityForResult();
    }

    /** Answers the gallery pick with a picture and opens the crop screen the board asks for. */
    private ImportCropActivity pickAndCrop(BoardActivity board, Uri picture) {
        // Takes the pick request and answers it with the picture's uri as the result data.
        IntentForResult pick = shadowOf(board).getNextStartedActivityForResult();
        shadowOf(board).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(picture));
        idle();
        return openCrop(board);
    }

    private ImportCropActivity openCrop(BoardActivity board) {
        // Peeks without taking, because handBack later takes this same start to deliver the crop
        // screen's result.
        IntentForResult next = shadowOf(board).peekNextStartedActivityForResult();
        assertEquals(ImportCropActivity.class.getName(), next.intent.getComponent().getClassName());
        return start(ImportCropActivity.class, next.intent);
    }

    private static String imageOf(ImportCropActivity crop) {
        return crop.getIntent().getStringExtra(ImportCropActivity.EXTRA_IMAGE_URI);
    }

    /** Hands the crop screen's result to the board, as the system would. */
    private void handBack(BoardActivity board, ImportCropActivity crop) {
        // Takes the crop screen's start and delivers that screen's result code and intent to the
        // board.
        IntentForResult started = shadowOf(board).getNextStartedActivityForResult();
        shadowOf(board).receiveResult(started.intent, shadowOf(crop).getResultCode(),
                shadowOf(crop).getResultIntent());
        idle();
    }

    /** Text recognition runs on a worker thread and answers on the main looper. */
    private static AlertDialog awaitDialog(Activity activity, String tag)
            throws InterruptedException {
        // Allows 30 wall-clock seconds, polling every 50 ms and idling each time so results posted
        // to the main looper run.
        long end = System.currentTimeMillis() + 30_000;
        while (System.currentTimeMillis() < end) {
            idle();
            if (activity.getFragmentManager().findFragmentByTag(tag) != null) {
                return dialog(activity, tag);
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no dialog " + tag);
    }

    private static String previewText(AlertDialog dialog) {
        // Walks the custom view's layout down to the text: the first child of the first child of
        // the scroll container.
        ViewGroup custom = (ViewGroup) dialog.findViewById(android.R.id.custom);
        ViewGroup scroll = (ViewGroup) custom.getChildAt(0);
        return ((TextView) ((ViewGroup) scroll.getChildAt(0)).getChildAt(0)).getText().toString();
    }

    private static String toastText() {
        // Returns the first TextView found in the latest toast's view.
        return findText((ViewGroup) ShadowToast.getLatestToast().getView());
    }

    private static String findText(ViewGroup group) {
        // Searches depth first and returns null when no TextView is found.
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i) instanceof TextView) {
                return ((TextView) group.getChildAt(i)).getText().toString();
            } else if (group.getChildAt(i) instanceof ViewGroup) {
                String text = findText((ViewGroup) group.getChildAt(i));
                if (text != null) {
                    return text;
                }
            }
        }
        return null;
    }

    /** Writes the test photo, or the bitmap given, into the app's cache dir. */
    private static Uri writeCache(String name, Bitmap bitmap) throws Exception {
        // Files go into the app's cache directory under the given name, replacing any earlier
        // copy.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        if (bitmap == null) {
            try (InputStream in =
                         ImportFromPhotoTest.class.getResourceAsStream("sudoku_photo.png")) {
                Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        } else {
            try (OutputStream out = new FileOutputStream(file)) {
                // PNG is lossless, so the written pixels match the bitmap and later cuts decode
                // the same.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        return Uri.fromFile(file);
    }

    private static Bitmap decode(Uri uri) throws Exception {
        // The stream is closed after decoding. BitmapFactory returns null for data it cannot
        // decode.
        try (InputStream in = RuntimeEnvironment.getApplication().getContentResolver()
                .openInputStream(uri)) {
            return BitmapFactory.decodeStream(in);
        }
    }
}
