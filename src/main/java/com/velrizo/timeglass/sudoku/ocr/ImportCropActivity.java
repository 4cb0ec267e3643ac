/*
 * Lets the user frame and rotate a picture, then returns the framed area as a JPEG in the app
 * cache. A caller starts it with the intent from createIntent. onCreate reads the source URI,
 * decodes it downsampled and upright through loadBitmap and getExifRotation, and gives the bitmap
 * to the crop view. Confirm asks the view for the cropped bitmap, saves it and returns its file
 * URI under EXTRA_CROPPED_URI. Cancel, a missing extra, or a failed decode or save all end with
 * RESULT_CANCELED.
 */
package com.velrizo.timeglass.sudoku.ocr;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.exifinterface.media.ExifInterface;

import com.velrizo.timeglass.sudoku.R;
import com.velrizo.timeglass.sudoku.utils.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Full-page crop and rotate activity for importing Sudoku images.
 */
public class ImportCropActivity extends AppCompatActivity {

    /**
     * Upper bound for each decoded side. loadBitmap doubles the sample size until both sides fit:
     * 4032x3024 at sample 2 is still 2016 wide, so it uses 4 and decodes to 1008x756.
     */
    private static final int MAX_BITMAP_DIM = 2000;

    /** Intent extra key for the source image URI. */
    public static final String EXTRA_IMAGE_URI = "import_crop_image_uri";
    /** Result extra key for the cropped image URI. */
    public static final String EXTRA_CROPPED_URI = "import_crop_cropped_uri";

    private BoardCropView cropView;

    public static Intent createIntent(Context context, Uri imageUri) {
        Intent intent = new Intent(context, ImportCropActivity.class);
        // The URI travels as a string; onCreate parses it back and cancels if it is absent.
        intent.putExtra(EXTRA_IMAGE_URI, imageUri.toString());
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_import_crop);

        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        cropView = findViewById(R.id.crop_view);
        Button cancelButton = findViewById(R.id.crop_cancel_button);
        Button rotateButton = findViewById(R.id.crop_rotate_button);
        Button confirmButton = findViewById(R.id.crop_confirm_button);

        // Without a source URI there is nothing to crop, so the activity ends before inflating any
        // listeners.
        String uriString = getIntent().getStringExtra(EXTRA_IMAGE_URI);
        if (uriString == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }

        Uri imageUri = Uri.parse(uriString);
        // loadBitmap returns null on any decode or stream failure, which is reported to the caller
        // as a cancel.
        Bitmap bitmap = loadBitmap(imageUri);
        if (bitmap == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }

        cropView.setImageBitmap(bitmap);

        cancelButton.setOnClickListener(v -> {
            setResult(RESULT_CANCELED);
            finish();
        });

        // Rotation is kept in the crop view, so getCroppedBitmap later reflects every 90° turn the
        // user applied.
        rotateButton.setOnClickListener(v -> cropView.rotateImage90());

        confirmButton.setOnClickListener(v -> onConfirmCrop());
    }

    private void onConfirmCrop() {
        Bitmap cropped = cropView.getCroppedBitmap();
        if (cropped == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }

        try {
            // The timestamp gives each confirm its own file rather than overwriting a previous
            // result a caller may still be reading.
            File file = new File(getCacheDir(),
                    "sudoku_cropped_" + System.currentTimeMillis() + ".jpg");
            try (FileOutputStream fos = new FileOutputStream(file)) {
                cropped.compress(Bitmap.CompressFormat.JPEG, 90, fos);
            }
            Intent result = new Intent();
            // The result is a file URI into the cache directory, not the content URI the activity
            // was given.
            result.putExtra(EXTRA_CROPPED_URI, Uri.fromFile(file).toString());
            setResult(RESULT_OK, result);
        } catch (IOException e) {
            Logger.log("Failed to save cropped image: %s", e.getMessage());
            setResult(RESULT_CANCELED);
        }
        // Reached after both a successful save and an IOException, so the activity always closes
        // after confirm.
        finish();
    }

    /**
     * Loads a bitmap from the given content URI with efficient inSampleSize decoding
     * and EXIF orientation correction.
     */
    private Bitmap loadBitmap(Uri uri) {
        try {
            // First pass: get dimensions only
            BitmapFactory.Options options = new BitmapFactory.Options();
            // A bounds-only decode fills outWidth and outHeight without allocating pixels, so the
            // sample size can be chosen before the real decode.
            options.inJustDecodeBounds = true;
            try (InputStream is = getContentResolver().openInputStream(uri)) {
                BitmapFactory.decodeStream(is, null, options);
            }

            // Calculate inSampleSize
            int sampleSize = 1;
            // A non-positive reported size never exceeds the limit, so the loop exits at 1 and the
            // second decode decides success.
            while ((options.outWidth / sampleSize) > MAX_BITMAP_DIM
                    || (options.outHeight / sampleSize) > MAX_BITMAP_DIM) {
                sampleSize *= 2;
            }

            // Second pass: decode
            options.inJustDecodeBounds = false;
            options.inSampleSize = sampleSize;
            Bitmap bitmap;
            // The stream is opened again because the first one was consumed by the bounds pass.
            try (InputStream is = getContentResolver().openInputStream(uri)) {
                bitmap = BitmapFactory.decodeStream(is, null, options);
            }
            if (bitmap == null) return null;

            // Apply EXIF rotation
            int rotation = getExifRotation(uri);
            if (rotation != 0) {
                Matrix matrix = new Matrix();
                matrix.postRotate(rotation);
                Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0,
                        bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                // The source is recycled only when a distinct rotated bitmap was produced, so the
                // returned bitmap is never one that was recycled.
                if (rotated != bitmap) {
                    bitmap.recycle();
                }
                return rotated;
            }
            return bitmap;
        } catch (Exception e) {
            Logger.log("Failed to load bitmap for crop: %s", e.getMessage());
            return null;
        }
    }

    /**
     * Reads EXIF orientation from the image URI and returns the rotation in degrees.
     */
    private int getExifRotation(Uri uri) {
        try (InputStream inputStream = getContentResolver().openInputStream(uri)) {
            if (inputStream == null) return 0;
            ExifInterface exif = new ExifInterface(inputStream);
            int orientation = exif.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            // Only the three pure rotations are mapped; mirrored, transposed and unknown
            // orientations fall through to 0, so no flip is applied.
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (Exception e) {
            // A failed EXIF read counts as no rotation, so the image still loads, just possibly
            // sideways.
            Logger.log("Failed to read EXIF orientation: %s", e.getMessage());
            return 0;
        }
    }
}
