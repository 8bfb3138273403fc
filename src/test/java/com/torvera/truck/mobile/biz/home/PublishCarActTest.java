/*
 * Tests publishing a car source end to end against the mock server from ApiTestCase. open taps a
 * tile of the chooser and builds the publish screen from the intent the chooser started. fillForm
 * fills every field through the real pickers, and album answers the album screen with cache files.
 * A publish uploads each media file as multipart to UPLOAD, posts the form to SUBMIT, and raises a
 * CarEvent that this instance receives while registered between setUp and tearDown. Replies are
 * set with answer in the order the requests will be made, and next reads back each request made to
 * a path.
 */
package com.torvera.truck.mobile.biz.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.torvera.truck.mobile.ApiTestCase;
import com.torvera.truck.mobile.R;
import com.torvera.truck.mobile.util.event.CarEvent;
import com.yanzhenjie.album.Album;
import com.yanzhenjie.album.AlbumFile;
import com.yanzhenjie.album.app.album.AlbumActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

import okhttp3.mockwebserver.RecordedRequest;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

/** Publishing a car source: the chooser, the form and its pickers, the uploads and the submit. */
public class PublishCarActTest extends ApiTestCase {

    static final String UPLOAD = "/api/v2/user/upload/image";
    static final String SUBMIT = "/api/v2/user/submit/car/source";

    /**
     * JUnit builds a new instance for each test, so this starts at null and a non-null value after
     * submit shows an event was posted.
     */
    CarEvent carEvent;

    @Subscribe
    public void onCar(CarEvent event) {
        carEvent = event;
    }

    @Before
    public void setUp() {
        // Both tables are loaded before each test because the type and area pickers read them from
        // the local database.
        new CarTypeListActTest().fillTable();
        AddrActTest.fillTable();
        // Without registration onCar never runs; tearDown unregisters so later instances do not
        // pile up as subscribers.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    /** The publish screen as the chooser opens it for the tile tapped. */
    static PublishCarAct open(int tile) {
        PublishAlertAct alert = Robolectric.buildActivity(PublishAlertAct.class).setup().get();
        alert.findViewById(tile).performClick();
        // Tapping a tile finishes the chooser, and the intent it started, with whatever extras the
        // tile set, builds the publish screen.
        assertTrue(alert.isFinishing());
        return Robolectric.buildActivity(PublishCarAct.class, shadowOf(alert).getNextStartedActivity()).setup().visible().get();
    }

    /** Opens what from started for a result, lets use act on it, and hands its result back. */
    static <T extends Activity> void pick(Activity from, Class<T> cls, Consumer<T> use) {
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(cls.getName(), started.intent.getComponent().getClassName());
        T act = Robolectric.buildActivity(cls, started.intent).setup().visible().get();
        use.accept(act);
        // receiveResult matches the started intent to its request code and delivers the picker's
        // result code and data to the form, so use must leave a result set.
        shadowOf(from).receiveResult(started.intent, shadowOf(act).getResultCode(), shadowOf(act).getResultIntent());
    }

    static void fill(Activity act, int id, String text) {
        ((TextView) act.findViewById(id)).setText(text);
    }

    static String text(Activity act, int id) {
        return ((TextView) act.findViewById(id)).getText().toString();
    }

    /**
     * Takes the first level-one type and its first child. Which type that is depends on the root
     * the tile chose: 020101 after cartype_1_layout and 010101 after cartype_2_layout, as the
     * tests assert.
     */
    static void chooseType(PublishCarAct act) {
        act.findViewById(R.id.car_model_tve).performClick();
        pick(act, CarTypeListAct.class, t -> {
            CarTypeListActTest.tap(t, R.id.one_rv, 0);
            CarTypeListActTest.tap(t, R.id.two_rv, 0);
        });
    }

    /** Taps the field, turns the wheel to row and taps OK. */
    static void wheel(Activity act, int id, int row) {
        act.findViewById(id).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A negative row leaves the wheel at its initial value, which the first test relies on for
        // the default date.
        if (row >= 0) {
            find(dialog.getWindow().getDecorView(), NumberPicker.class).setValue(row);
        }
        find(dialog.getWindow().getDecorView(), "确定").performClick();
        assertFalse(dialog.isShowing());
    }

    /**
     * rows index the area picker's list: 0 and 2 give 澜州市,白溪市, sent as codes 880100,880300.
     */
    static void chooseAreas(PublishCarAct act, int... rows) {
        act.findViewById(R.id.area_tv).performClick();
        pick(act, AddrAct.class, a -> {
            for (int row : rows) {
                AddrActTest.tap(a, row);
            }
            a.getRightTv().performClick();
        });
    }

    /** Every field but the media, as a user fills them in. */
    static void fillForm(PublishCarAct act, int type) {
        fill(act, R.id.dirver_name_tv, "王师傅");
        fill(act, R.id.driver_phone_tv, "13800000001");
        fill(act, R.id.car_name_tv, "三一 SY75");
        chooseType(act);
        // Type 1 fills the load field for the cartype_2_layout form. Any other type turns the
        // buy-time wheel, left at its default, for the cartype_1_layout form, where the load row
        // is GONE.
        if (type == 1) {
            fill(act, R.id.weight_tv, "20");
        } else {
            wheel(act, R.id.buy_time_layout, -1);
        }
        // Row 2 of the count wheel reads 3辆, so the submit sends carnum=3.
        wheel(act, R.id.count_tv, 2);
        chooseAreas(act, 0, 2);
        fill(act, R.id.desc_tv, "随叫随到");
    }

    /**
     * The content is written so uploads can be matched by their bytes; mediaType 1 is used for
     * photos and 2 for the video.
     */
    static AlbumFile file(String name, int mediaType, String content) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(content.getBytes("UTF-8"));
        }
        AlbumFile albumFile = new AlbumFile();
        albumFile.setPath(f.getPath());
        albumFile.setThumbPath(f.getPath());
        albumFile.setMediaType(mediaType);
        return albumFile;
    }

    /** Taps a grid tile, which opens the album, and answers it with these files. */
    static Intent album(PublishCarAct act, AlbumFile... files) {
        RecyclerView grid = act.findViewById(R.id.img_rv);
        // With fewer than nine files the grid holds one extra tile, so two photos make three
        // items; child 0 is tapped while the grid is still empty.
        shadowOf(Looper.getMainLooper()).idle();
        grid.getChildAt(0).performClick();
        Intent started = shadowOf(act).getNextStartedActivity();
        // The started activity must be declared in the manifest with the album library's theme,
        // read through the package manager.
        ActivityInfo declared = act.getPackageManager().resolveActivity(started, 0).activityInfo;
        assertEquals(com.yanzhenjie.album.R.style.Album_Theme_Activity, declared.getThemeResource());
        ArrayList<AlbumFile> list = new ArrayList<>();
        for (AlbumFile f : files) {
            list.add(f);
        }
        // Calling the album's static result callback hands these files to the form as if they had
        // been chosen there; the idle then lets the grid refresh.
        AlbumActivity.sResult.onAction(list);
        shadowOf(Looper.getMainLooper()).idle();
        return started;
    }

    static Map<String, String> form(RecordedRequest request) throws Exception {
        Map<String, String> form = new HashMap<>();
        // Each pair is split at its first =, and its value is URL-decoded as UTF-8; a repeated key
        // keeps its last value.
        for (String pair : request.getBody().readUtf8().split("&")) {
            String[] kv = pair.split("=", 2);
            form.put(kv[0], URLDecoder.decode(kv[1], "UTF-8"));
        }
        return form;
    }

    /** A multipart upload's type and the file it carried. */
    static String upload(RecordedRequest request) {
        // clone reads a copy of the okio buffer, leaving the body readable again, as the video
        // test does. Splitting on CRLF and -- separates the multipart parts.
        String[] parts = request.getBody().clone().readUtf8().split("\r\n--");
        return value(parts, "name=\"type\"") + " " + value(parts, "name=\"image\"");
    }

    /**
     * Returns the text after the blank line of the first part whose headers contain name. For a
     * part ending in two CRLFs then 16, it gives 16; null if no part matches.
     */
    private static String value(String[] parts, String name) {
        for (String part : parts) {
            if (part.contains(name)) {
                return part.substring(part.indexOf("\r\n\r\n") + 4);
            }
        }
        return null;
    }

    /**
     * Depth-first search that returns the first view of the class, the root itself included, or
     * null.
     */
    static <V extends View> V find(View view, Class<V> cls) {
        if (cls.isInstance(view)) {
            return cls.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                V found = find(((ViewGroup) view).getChildAt(i), cls);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static View find(View view, String text) {
        ArrayList<View> found = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches views whose text contains text, ignoring case; get(0)
        // throws if none matched.
        view.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return found.get(0);
    }

    @Test
    public void anEngineeringTruckWithPhotosIsUploadedThenSubmittedWithEveryField() throws Exception {
        PublishAlertAct closed = Robolectric.buildActivity(PublishAlertAct.class).setup().get();
        // The chooser's close button finishes it.
        closed.findViewById(R.id.close_img).performClick();
        assertTrue(closed.isFinishing());

        PublishCarAct act = open(R.id.cartype_1_layout);
        assertEquals(View.GONE, act.findViewById(R.id.weight_layout).getVisibility());
        fillForm(act, 2);
        assertEquals("小型挖掘机", text(act, R.id.car_model_tve));
        assertEquals("3辆", text(act, R.id.count_tv));
        // The form's default date is today moved to the year set here, formatted as the screen
        // shows it.
        Calendar opened = Calendar.getInstance();
        opened.set(Calendar.YEAR, 2018);
        String date = new SimpleDateFormat("yyyy年MM月dd日").format(opened.getTime());
        assertEquals(date, text(act, R.id.bug_time_tv));
        assertEquals("澜州市,白溪市", text(act, R.id.area_tv));
        album(act, file("a.jpg", 1, "photo-a"), file("b.jpg", 1, "photo-b"));
        assertEquals(3, ((RecyclerView) act.findViewById(R.id.img_rv)).getAdapter().getItemCount());

        // Each upload reply carries an md5. The submit's images JSON lists them in upload order
        // with type 16 and names numbered from 1.
        answer(UPLOAD, "{\"code\":0,\"md5\":\"m1\"}");
        answer(UPLOAD, "{\"code\":0,\"md5\":\"m2\"}");
        answer(SUBMIT, "{\"code\":0}");
        act.findViewById(R.id.publish_btn).performClick();
        await(act::isFinishing);
        assertEquals("16 photo-a", upload(next(UPLOAD)));
        assertEquals("16 photo-b", upload(next(UPLOAD)));
        // Each expected field is removed as it is checked, so an empty map proves nothing else was
        // sent; the three requests are two uploads and the submit.
        Map<String, String> sent = form(next(SUBMIT));
        assertEquals("王师傅", sent.remove("contact"));
        assertEquals("13800000001", sent.remove("mobile"));
        assertEquals("三一 SY75", sent.remove("carmodel"));
        assertEquals("020101", sent.remove("cartype"));
        assertEquals("3", sent.remove("carnum"));
        assertEquals(date, sent.remove("cardate"));
        assertEquals("880100,880300", sent.remove("addrs"));
        assertEquals("随叫随到", sent.remove("desc"));
        assertEquals("[{\"type\":16,\"md5\":\"m1\",\"name\":\"图片1\"},{\"type\":16,\"md5\":\"m2\",\"name\":\"图片2\"}]",
                sent.remove("images"));
        assertTrue(sent.toString(), sent.isEmpty());
        assertEquals(3, server.getRequestCount());
        assertTrue(carEvent != null);
    }

    @Test
    public void eachMissingFieldIsNamedInTurnAndNothingIsSent() {
        PublishCarAct act = open(R.id.cartype_2_layout);
        assertEquals(View.GONE, act.findViewById(R.id.buy_time_layout).getVisibility());
        // Each tap names the first field still missing, then the fill at the same index supplies
        // it, so the next tap names the next field. The seventh message, for areas, has no fill
        // after it.
        String[] named = {"请输入司机姓名", "请输入联系电话", "请输入名称型号", "请选择车辆类型", "请输入载重", "请选择数量", "请选择服务区域"};
        Runnable[] fills = {
                () -> fill(act, R.id.dirver_name_tv, "王师傅"),
                () -> fill(act, R.id.driver_phone_tv, "13800000001"),
                () -> fill(act, R.id.car_name_tv, "东风"),
                () -> chooseType(act),
                () -> fill(act, R.id.weight_tv, "20"),
                () -> wheel(act, R.id.count_tv, 0),
        };
        for (int i = 0; i < named.length; i++) {
            act.findViewById(R.id.publish_btn).performClick();
            assertEquals(named[i], ShadowToast.getTextOfLatestToast());
            if (i < fills.length) {
                fills[i].run();
            }
        }
        // Idling runs any posted work before checking that no request went out.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, server.getRequestCount());
        assertFalse(act.isFinishing());
    }

    @Test
    public void aDumpTruckWithoutMediaSendsItsLoadStraightAway() throws Exception {
        PublishCarAct act = open(R.id.cartype_2_layout);
        fillForm(act, 1);
        answer(SUBMIT, "{\"code\":0}");
        act.findViewById(R.id.publish_btn).performClick();
        await(act::isFinishing);
        Map<String, String> sent = form(next(SUBMIT));
        assertEquals("010101", sent.get("cartype"));
        assertEquals("20", sent.get("carload"));
        // The cartype_2_layout form hides the date row, so cardate is absent; with no media the
        // submit is the only request.
        assertFalse(sent.containsKey("cardate"));
        assertFalse(sent.containsKey("images"));
        assertEquals(1, server.getRequestCount());
    }

    @Test
    public void aTenthFileIsRefusedAndADeletedOneMakesRoomAgain() throws Exception {
        PublishCarAct act = open(R.id.cartype_2_layout);
        AlbumFile[] nine = new AlbumFile[9];
        for (int i = 0; i < 9; i++) {
            nine[i] = file(i + ".jpg", 1, "p" + i);
        }
        // Nine files reach the album's limit, which the intent passes as nine: the add tile goes,
        // the grid holds nine items, and its height is three rows.
        Intent started = album(act, nine);
        assertEquals(9, started.getIntExtra(Album.KEY_INPUT_LIMIT_COUNT, 0));
        RecyclerView grid = act.findViewById(R.id.img_rv);
        assertEquals(9, grid.getAdapter().getItemCount());
        int rowHeight = act.getResources().getDimensionPixelSize(R.dimen.publish_item_img_h);
        assertEquals(3 * rowHeight, grid.getLayoutParams().height);

        // Deleting the fifth file brings the add tile back at the end, so the count stays nine and
        // that last tile shows no delete button.
        grid.getChildAt(4).findViewById(R.id.del_img).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(9, grid.getAdapter().getItemCount());
        assertEquals(View.GONE, grid.getChildAt(8).findViewById(R.id.del_img).getVisibility());
    }

    @Test
    public void aFailedUploadOrSubmitStopsAndATryAgainSendsOnlyWhatIsMissing() throws Exception {
        PublishCarAct act = open(R.id.cartype_2_layout);
        fillForm(act, 1);
        album(act, file("a.jpg", 1, "photo-a"));
        // Replies in order: the first upload fails, the retry's upload succeeds, the first submit
        // fails with code 3, and the second submit succeeds.
        answer(UPLOAD, "{\"code\":5,\"error\":\"too big\"}");
        answer(UPLOAD, "{\"code\":0,\"md5\":\"m1\"}");
        answer(SUBMIT, "{\"code\":3}");
        answer(SUBMIT, "{\"code\":0}");

        act.findViewById(R.id.publish_btn).performClick();
        // A failed upload toasts its code and error and stops before the submit.
        await(() -> "5 , too big".equals(ShadowToast.getTextOfLatestToast()));
        act.findViewById(R.id.publish_btn).performClick();
        // The second tap uploads again and submits; the submit fails, the latest dialog closes and
        // the screen stays open.
        await(() -> server.getRequestCount() == 3 && !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(act.isFinishing());
        // The third tap sends only the submit, since the photo's md5 is already held, making four
        // requests in all.
        act.findViewById(R.id.publish_btn).performClick();
        await(act::isFinishing);
        assertEquals(4, server.getRequestCount());
        // The failed submit is read first so the successful one's images can be checked.
        next(SUBMIT);
        assertEquals("[{\"type\":16,\"md5\":\"m1\",\"name\":\"图片1\"}]", form(next(SUBMIT)).get("images"));
    }

    @Test
    public void aVideoWaitsForStorageThenGoesThroughTheProcessorAsType50() throws Exception {
        PublishCarAct act = open(R.id.cartype_2_layout);
        fillForm(act, 1);
        AlbumFile video = file("v.mp4", 2, "video-bytes");
        // Width, height and bitrate for the video path are given to the retriever shadow, so the
        // video step can read them.
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "1920");
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "1080");
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_BITRATE, "30000000");
        album(act, video);
        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

        // With a video, publish first requests storage permission; the denial below toasts, closes
        // the dialog and sends nothing.
        act.findViewById(R.id.publish_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        act.onRequestPermissionsResult(shadowOf(act).getLastRequestedPermission().requestCode, storage,
                new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("请允许相关权限，以便提供更好的服务", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, server.getRequestCount());

        // Once granted, the upload carries type 50 and the file's bytes, and the body holds no
        // v.mp4 name; the submit names the entry 视频1.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(storage);
        answer(UPLOAD, "{\"code\":0,\"md5\":\"v1\"}");
        answer(SUBMIT, "{\"code\":0}");
        act.findViewById(R.id.publish_btn).performClick();
        await(act::isFinishing);
        RecordedRequest upload = next(UPLOAD);
        assertEquals("50 video-bytes", upload(upload));
        assertFalse(upload.getBody().readUtf8().contains("v.mp4"));
        assertEquals("[{\"type\":50,\"md5\":\"v1\",\"name\":\"视频1\"}]", form(next(SUBMIT)).get("images"));
    }
}
