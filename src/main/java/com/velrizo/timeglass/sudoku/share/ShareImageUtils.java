/*
 * Renders a shareable PNG of a view and hands it out as a content URI. getLocalImageSharedUri
 * drives the chain. takeScreenShot copies the view's drawing cache, and prepareShareView composes
 * a 480 by 600 picture: a dark 120-pixel header with the launcher icon and a caption, above the
 * board scaled to 480 square. writeBitmapToFile stores it as a PNG in a subfolder of the public
 * Pictures directory, and FileProvider turns that file into a URI under the app's authority.
 * getLocalImageSharedBitmap stops before the file step. Failures surface as IllegalStateException
 * rather than checked exceptions.
 */
package com.velrizo.timeglass.sudoku.share;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.View;

import androidx.core.content.FileProvider;

import com.velrizo.timeglass.sudoku.utils.Logger;
import com.velrizo.timeglass.sudoku.utils.ResourcesUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

import org.apache.commons.lang.RandomStringUtils;

/**
 * Generates and caches shared images.
 */
class ShareImageUtils {

    private static final int SHARE_IMAGE_SIZE = 480;
    private static final int SHARE_HEADER_HEIGHT = 120;
    /**
     * Total height is the 480-pixel board plus the 120-pixel header, giving 600.
     */
    private static final int SHARE_IMAGE_HEIGHT = SHARE_IMAGE_SIZE + SHARE_HEADER_HEIGHT;
    private static final int SHARE_BACKGROUND_COLOR = Color.parseColor("#222222");

    /**
     * Images go to Pictures/cache/sudoku_tgw on shared storage, and
     * createExternalStoragePrivateFile creates the folder when needed.
     */
    private static final File SHARED_IMAGE_DIR = new File(Environment.getExternalStoragePublicDirectory(
            Environment.DIRECTORY_PICTURES), "cache/sudoku_tgw");
    /**
     * The %s takes two random lowercase letters, for example sudoku_board_qk.png.
     */
    private static final String SHARED_IMAGE_NAME = "sudoku_board_%s.png";
    private static final String FILE_PROVIDER_SUFFIX = ".com.velrizo.timeglass.sudoku.sharedfileprovider";

    static Uri getLocalImageSharedUri(View toDraw, String shareText, Context context) {
        Bitmap bitmap = getLocalImageSharedBitmap(toDraw, shareText, context);
        File toShare = writeBitmapToFile(bitmap);
        return FileProvider.getUriForFile(context, getFileProviderAuthority(context), toShare);
    }

    static Bitmap getLocalImageSharedBitmap(View toDraw, String shareText, Context context) {
        return prepareShareView(takeScreenShot(toDraw), shareText, context);
    }

    private static Bitmap prepareShareView(Bitmap boardBitmap, String shareText, Context context) {
        // Everything below is drawn onto this 480 by 600 ARGB_8888 bitmap.
        Bitmap result = Bitmap.createBitmap(SHARE_IMAGE_SIZE, SHARE_IMAGE_HEIGHT, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas();
        canvas.setBitmap(result);
        canvas.drawColor(SHARE_BACKGROUND_COLOR);
        Bitmap iconBitmap = getIconBitmap(context);

        // The 108-pixel icon placed at (4, 6) ends at x 112 and y 114, so it sits inside the
        // header and left of the text, which starts at x 120.
        canvas.drawBitmap(iconBitmap, 4.0f, 6.0f, new Paint());

        TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG | Paint.LINEAR_TEXT_FLAG
                | Paint.DEV_KERN_TEXT_FLAG);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(20.0f);
        textPaint.setTextAlign(Paint.Align.LEFT);

        // Wraps the caption to 480 − 120 = 360 pixels wide, with 3 extra pixels between lines and
        // no font padding.
        StaticLayout textLayout =
                new StaticLayout(shareText, textPaint, canvas.getWidth() - SHARE_HEADER_HEIGHT, Layout.Alignment.ALIGN_NORMAL, 1.0f, 3.0f, false);
        canvas.save();
        // Centres the text block vertically in the header with integer division: a 50-pixel-tall
        // layout starts at y = (120 − 50) / 2 = 35, while a layout taller than 120 gets a negative
        // offset and starts above the image top. save and restore keep this translation from
        // shifting the board drawn next.
        canvas.translate(SHARE_HEADER_HEIGHT, (SHARE_HEADER_HEIGHT - textLayout.getHeight()) / 2);
        textLayout.draw(canvas);
        canvas.restore();

        // The board is stretched to 480 by 480 whatever its aspect ratio and drawn at y 120, just
        // below the header.
        Bitmap scaledBoardBitmap = Bitmap.createScaledBitmap(boardBitmap, SHARE_IMAGE_SIZE, SHARE_IMAGE_SIZE, true);
        canvas.drawBitmap(scaledBoardBitmap, 0.0f, SHARE_HEADER_HEIGHT, new Paint());
        return result;
    }

    private static Bitmap takeScreenShot(View v) {
        // The drawing cache is switched on only long enough to copy it; Bitmap.createBitmap makes
        // the copy because switching the cache off discards the cached bitmap.
        v.setDrawingCacheEnabled(true);
        Bitmap bitmap = Bitmap.createBitmap(v.getDrawingCache());
        v.setDrawingCacheEnabled(false);
        return bitmap;
    }

    private static Bitmap getIconBitmap(Context context) {
        Resources res = context.getResources();
        // The launcher icon id is looked up by name among mipmap resources, and try-with-resources
        // closes the stream on return.
        try (InputStream is = res.openRawResource(ResourcesUtils.getResourceByName(context, "ic_launcher", "mipmap"))) {
            BitmapDrawable bd = new BitmapDrawable(res, is);
            // Scaled to 108 square so that, with its 6-pixel top offset, it fits the 120-pixel
            // header.
            return Bitmap.createScaledBitmap(bd.getBitmap(), 108, 108, true);
        } catch (IOException e) {
            // Only an IOException, such as one raised while closing the stream, is rewrapped as
            // unchecked.
            throw new IllegalStateException(e);
        }
    }


    /**
     * An IOException is logged and thrown on, so no missing or partial file is shared.
     */
    private static File writeBitmapToFile(Bitmap bitmap) {
        File file = createExternalStoragePrivateFile();
        try {
            OutputStream os = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
            os.close();
        } catch (IOException e) {
            Logger.log("ExternalStorage error writing " + file, e);
            throw new IllegalStateException(e);
        }
        return file;
    }

    private static File createExternalStoragePrivateFile() {
        File file = SHARED_IMAGE_DIR;

        // Creates the folder tree if it is missing and does nothing if it already exists.
        file.mkdirs();
        // Two random letters lowercased with Locale.US give one of 26 × 26 = 676 names, so at most
        // 676 images can build up in the folder.
        String uniqueImageName = String.format(SHARED_IMAGE_NAME, RandomStringUtils.randomAlphabetic(2).toLowerCase(Locale.US));
        file = new File(file, uniqueImageName);
        // Any earlier image with the drawn name is removed before the new one is written under it.
        file.delete();
        return file;
    }

    private static String getFileProviderAuthority(Context context) {
        String packageName = context.getApplicationContext().getPackageName();
        // FileProvider.getUriForFile needs a provider declared with exactly this authority; for
        // package x.y it is x.y.com.velrizo.timeglass.sudoku.sharedfileprovider.
        return packageName + FILE_PROVIDER_SUFFIX;
    }
}
