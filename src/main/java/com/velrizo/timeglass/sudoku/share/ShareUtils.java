/*
 * Starts Android share flows for a plain link or for a rendered board image and records their
 * outcomes in analytics. intentLinkShare and intentBoardShare both end in intentShare. It builds
 * an ACTION_SEND intent, opens a chooser with startActivityForResult and a request code, and
 * reports any failure as an analytics event with a false return instead of an exception.
 * intentBoardShare first renders and saves the board through ShareImageUtils. onActivityResult
 * matches results back by request code, and only results the host activity passes to it get
 * tracked.
 */
package com.velrizo.timeglass.sudoku.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.velrizo.timeglass.sudoku.BoardActivity;
import com.velrizo.timeglass.sudoku.R;
import com.velrizo.timeglass.sudoku.analytics.Event;
import com.velrizo.timeglass.sudoku.analytics.GoogleAnalyticsUtils;
import com.velrizo.timeglass.sudoku.utils.AppStoreUtils;
import com.velrizo.timeglass.sudoku.utils.Logger;

public class ShareUtils {
    // Request codes
    private static final int FB_LINK_SHARE_REQ_CODE = 37010;
    /**
     * Link and board codes differ in their last digit; onActivityResult tells the flows apart only
     * by these values, so they must stay distinct.
     */
    private static final int FB_BOARD_SHARE_REQ_CODE = 37011;
    private static final int TWITTER_LINK_SHARE_REQ_CODE = 37030;
    private static final int TWITTER_BOARD_SHARE_REQ_CODE = 37031;
    private static final int PLUS_LINK_SHARE_REQ_CODE = 37020;
    private static final int PLUS_BOARD_SHARE_REQ_CODE = 37021;
    private static final int GENERAL_LINK_SHARE_REQ_CODE = 37040;
    private static final int GENERAL_BOARD_SHARE_REQ_CODE = 37041;
    private static final String MIME_TEXT_PLAIN = "text/plain";
    private static final String MIME_IMAGE_PNG = "image/png";

    public static boolean intentLinkShare(Activity context) {
        // A null URI selects the text-only branch in intentShare.
        return intentShare(context, getShareLinkText(context), null);
    }

    /**
     * The image is rendered and written before intentShare. A failure there is reported like one
     * in intentShare and gives false, not thrown to the caller.
     */
    public static boolean intentBoardShare(BoardActivity context) {
        Uri imageUri;
        try {
            imageUri = getBoardImageUri(context);
        } catch (Throwable e) {
            GoogleAnalyticsUtils.trackBug("Exception sharing via intent", e);
            GoogleAnalyticsUtils.trackEvent(Event.GENERAL_BOARD_SHARE_ERROR, e.getMessage());
            return false;
        }
        return intentShare(context, getShareBoardText(context), imageUri);
    }

    private static boolean intentShare(Activity context, String shareText, Uri toShare) {
        try {
            // The market URL goes on its own line after the plain text and is the target of the
            // HTML link: text T and URL U give "T\nU" and <a href="U">T</a>.
            String downloadUrl = AppStoreUtils.getAppMarketHttpUrl(context);
            int eventId;
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.share_header));
            shareIntent.putExtra(Intent.EXTRA_TITLE, context.getString(R.string.share_header));
            shareIntent.putExtra(Intent.EXTRA_TEXT, shareText + "\n" + downloadUrl);
            shareIntent.putExtra(Intent.EXTRA_HTML_TEXT, String.format("<a href=\"%s\">%s</a>", downloadUrl, shareText));
            // With a URI the MIME type becomes image/png and the image is attached as
            // EXTRA_STREAM; the text extras stay, so a receiver may use both.
            if (toShare != null) {
                shareIntent.setType(MIME_IMAGE_PNG);
                shareIntent.putExtra(Intent.EXTRA_STREAM, toShare);
                // eventId holds the request code that onActivityResult later switches on.
                eventId = GENERAL_BOARD_SHARE_REQ_CODE;
                // This event is tracked as the chooser is about to open, before the user has
                // picked or finished anything.
                GoogleAnalyticsUtils.trackEvent(Event.GENERAL_BOARD_SHARE);
            } else {
                shareIntent.setType(MIME_TEXT_PLAIN);
                eventId = GENERAL_LINK_SHARE_REQ_CODE;
                GoogleAnalyticsUtils.trackEvent(Event.GENERAL_LINK_SHARE);
            }
            // Anything thrown while building or starting the chooser falls to the catch below.
            context.startActivityForResult(Intent.createChooser(shareIntent, context.getString(R.string.share_via_text)), eventId);
            return true;
        } catch (Throwable e) {
            GoogleAnalyticsUtils.trackBug("Exception sharing via intent", e);
            // Whether a URI was given decides which error event is sent, matching the branch
            // above.
            if (toShare != null) {
                GoogleAnalyticsUtils.trackEvent(Event.GENERAL_BOARD_SHARE_ERROR, e.getMessage());
            } else {
                GoogleAnalyticsUtils.trackEvent(Event.GENERAL_LINK_SHARE_ERROR, e.getMessage());
            }
            return false;
        }
    }

    private static Uri getBoardImageUri(BoardActivity context) {
        // The image caption is shareBoardText (app name plus short market URL), not the
        // getShareBoardText used as intent text; the application context serves the resource and
        // provider lookups.
        return ShareImageUtils.getLocalImageSharedUri(context.getBoardView(), shareBoardText(context), context.getApplicationContext());
    }

    private static String getShareLinkText(Context context) {
        return context.getString(R.string.share_link_text, context.getString(R.string.app_name));
    }

    private static String getShareBoardText(BoardActivity context) {
        return context.getString(R.string.share_board_text, context.getString(R.string.app_name));
    }

    private static String shareBoardText(Context context) {
        return context.getString(R.string.app_name) + "\n" +
               AppStoreUtils.getAppShortMarketUrl(context);
    }

    /**
     * Logs every result, then handles only this class's request codes; any other code is logged
     * and ignored.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.log("Received share result for %d: %d/%s", requestCode, resultCode, data);

        switch (requestCode) {
            // Facebook and general codes only ever track an error, for any result other than
            // RESULT_OK, including RESULT_CANCELED.
            case FB_LINK_SHARE_REQ_CODE:
                if (resultCode != Activity.RESULT_OK) {
                    GoogleAnalyticsUtils.trackEvent(Event.FB_LINK_SHARE_ERROR, shareErrorMessage(resultCode, data));
                }
                break;
            case FB_BOARD_SHARE_REQ_CODE:
                if (resultCode != Activity.RESULT_OK) {
                    GoogleAnalyticsUtils.trackEvent(Event.FB_BOARD_SHARE_ERROR, shareErrorMessage(resultCode, data));
                }
                break;
            case TWITTER_LINK_SHARE_REQ_CODE:
                handleShareActivityResponse(resultCode, data, Event.TWITTER_LINK_SHARE_FINISHED, Event.TWITTER_LINK_SHARE_CANCEL, Event.TWITTER_LINK_SHARE_ERROR);
                break;
            case TWITTER_BOARD_SHARE_REQ_CODE:
                handleShareActivityResponse(resultCode, data, Event.TWITTER_BOARD_SHARE_FINISHED, Event.TWITTER_BOARD_SHARE_CANCEL, Event.TWITTER_BOARD_SHARE_ERROR);
                break;
            case PLUS_LINK_SHARE_REQ_CODE:
                handleShareActivityResponse(resultCode, data, Event.PLUS_LINK_SHARE_FINISHED, Event.PLUS_LINK_SHARE_CANCEL, Event.PLUS_LINK_SHARE_ERROR);
                break;
            case PLUS_BOARD_SHARE_REQ_CODE:
                handleShareActivityResponse(resultCode, data, Event.PLUS_BOARD_SHARE_FINISHED, Event.PLUS_BOARD_SHARE_CANCEL, Event.PLUS_BOARD_SHARE_ERROR);
                break;
            case GENERAL_LINK_SHARE_REQ_CODE:
                if (resultCode != Activity.RESULT_OK) {
                    GoogleAnalyticsUtils.trackEvent(Event.GENERAL_LINK_SHARE_ERROR, shareErrorMessage(resultCode, data));
                }
                break;
            case GENERAL_BOARD_SHARE_REQ_CODE:
                if (resultCode != Activity.RESULT_OK) {
                    GoogleAnalyticsUtils.trackEvent(Event.GENERAL_BOARD_SHARE_ERROR, shareErrorMessage(resultCode, data));
                }
                break;
            default:
                Logger.log("Code not for us... %d, %d", requestCode, resultCode);
        }
    }

    /**
     * Three independent checks: RESULT_OK (-1) tracks success, RESULT_CANCELED (0) tracks cancel,
     * and any positive code such as RESULT_FIRST_USER (1) tracks error with code and data; other
     * negative codes track nothing.
     */
    private static void handleShareActivityResponse(int resultCode, Intent data, Event success, Event cancel, Event error) {
        if (resultCode == Activity.RESULT_OK) {
            GoogleAnalyticsUtils.trackEvent(success);
        }
        if (resultCode == Activity.RESULT_CANCELED) {
            GoogleAnalyticsUtils.trackEvent(cancel);
        }
        if (resultCode > 0) {
            GoogleAnalyticsUtils.trackEvent(error, shareErrorMessage(resultCode, data));
        }
    }

    private static String shareErrorMessage(int resultCode, Intent data) {
        // data is appended through string concatenation, so a null intent reads "data: null".
        return "result code: " + resultCode + ", data: " + data;
    }

}
