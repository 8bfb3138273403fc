/*
 * Base for profile-screen tests. Before each test it stores token t1 and the privacy agreement as
 * a finished login would leave them. Subclasses set activity, and view() looks up ids in the
 * fragment currently shown in R.id.content. Photos are picked by writing a small temp file and
 * passing it to Album's result callback, which starts the upload; pick then reads the upload's
 * type field. idle waits for the latest dialog to close.
 */
package com.torvera.truck.mobile.biz.auth;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.torvera.truck.mobile.ApiTestCase;
import com.torvera.truck.mobile.R;
import com.torvera.truck.mobile.net.base.BaseNet;
import com.torvera.truck.mobile.util.SPUtil;
import com.torvera.truck.mobile.widget.DriverInfoItemView;
import com.yanzhenjie.album.AlbumFile;
import com.yanzhenjie.album.app.album.AlbumActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;

import org.junit.Before;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A logged-in user on a profile screen: photos picked through Album's result, rows typed in. */
abstract class ProfileTestCase extends ApiTestCase {

    /**
     * Set by each subclass before any helper is used.
     */
    protected AppCompatActivity activity;

    @Before
    public void logIn() {
        SPUtil.save("token", "t1");
        BaseNet.setTOKEN("t1");
        SPUtil.save("is_agree_service", true);
    }

    protected View view(int id) {
        Fragment top = activity.getSupportFragmentManager().findFragmentById(R.id.content);
        // Only the fragment currently shown in R.id.content is searched, so ids on the activity
        // itself or on fragments beneath it are not found.
        return top.getView().findViewById(id);
    }

    protected void type(int rowId, String value) {
        ((DriverInfoItemView) view(rowId)).getValueTv().setText(value);
    }

    /** Taps the photo, picks a file in the album and waits for the upload's answer. */
    protected String pick(int imageId) throws Exception {
        choose(imageId);
        String body = next("/api/v1/user/upload/image").getBody().readUtf8();
        idle();
        // Pulls the digits that follow the multipart part named "type"; for example a part whose
        // body is 2 gives "2". If nothing matches, the whole body comes back.
        return body.replaceAll("(?s).*?name=\"type\".*?\r\n\r\n(\\d+).*", "$1");
    }

    /** Taps the photo and picks a file in the album, which starts its upload. */
    protected void choose(int imageId) throws IOException {
        view(imageId).performClick();
        // A three-byte temp file is enough for the picker result and the upload to have a real
        // path.
        File file = File.createTempFile("photo", ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{1, 2, 3});
        }
        AlbumFile albumFile = new AlbumFile();
        albumFile.setPath(file.getPath());
        ArrayList<AlbumFile> result = new ArrayList<>();
        result.add(albumFile);
        // Calls Album's static result callback directly with one file, as the album screen does on
        // selection.
        AlbumActivity.sResult.onAction(result);
    }

    /** Waits until the progress dialog of the last request is gone. */
    protected static void idle() {
        // Expects some dialog to have been shown; passes once the latest one is hidden.
        await(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    protected static String uploaded(String md5, String ext) {
        // Upload answer with the given md5; ext is raw JSON spliced in as is.
        return "{\"code\":0,\"md5\":\"" + md5 + "\",\"error\":\"\",\"ext\":" + ext + "}";
    }

    protected static void tapDialogButton(int which) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Handles both the support and the framework AlertDialog.
        View button = dialog instanceof android.support.v7.app.AlertDialog
                ? ((android.support.v7.app.AlertDialog) dialog).getButton(which)
                : ((android.app.AlertDialog) dialog).getButton(which);
        button.performClick();
        // Runs pending main-looper tasks without moving the clock forward.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    protected static void awaitToast(String text) {
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    protected static String form(String body) throws IOException {
        // Decodes URL escapes so bodies with Chinese text compare as plain strings.
        return URLDecoder.decode(body, "UTF-8");
    }

    protected static final int POSITIVE = DialogInterface.BUTTON_POSITIVE;
    protected static final int NEUTRAL = DialogInterface.BUTTON_NEUTRAL;
    protected static final int NEGATIVE = DialogInterface.BUTTON_NEGATIVE;
}
