/*
 * Base for main-screen tests against MockWebServer. Before each test it stores the agreement flag,
 * grants coarse location, dismisses the role dialog and queues the car-type and address answers.
 * Screens opened through open() are recorded so that closeScreens can tear them down newest first.
 * Its JSON builders, tap, settle and window search helpers drive the UI. sent() matches recorded
 * requests by path and keeps the ones it skips in a backlog for later calls.
 */
package com.torvera.truck.mobile.biz;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torvera.truck.mobile.ApiTestCase;
import com.torvera.truck.mobile.R;
import com.torvera.truck.mobile.net.base.BaseNet;
import com.torvera.truck.mobile.util.SPUtil;
import com.torvera.truck.mobile.widget.RoleDialogManager;

import java.net.URLDecoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** The main screen as the launcher opens it, and the screens it leads to, against MockWebServer. */
@Config(qualifiers = "w360dp-h800dp")
public abstract class MainScreenCase extends ApiTestCase {
    /**
     * Path of the find-car list that startMain answers before opening the screen.
     */
    protected static final String LIST = "/api/v2/list/car/source";
    /**
     * Every controller created by open(), in order; closeScreens walks it backwards.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();
    /**
     * Requests pulled from the server while sent() looked for a different path; later sent() calls
     * search these first so none is lost.
     */
    private final List<RecordedRequest> backlog = new ArrayList<>();

    @Before
    public void agreedBefore() {
        SPUtil.save("is_agree_service", true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        RoleDialogManager.newInstance().dismissDialog();
        // Two car types: "01" with two subtypes, and "02" with none.
        answer("/api/v2/list/car/types", "{\"code\":0,\"data\":[{\"code\":\"01\",\"name\":\"货运车\",\"subs\":["
                + "{\"code\":\"01\",\"name\":\"全部货运类\"},{\"code\":\"0101\",\"name\":\"自卸车\"}]},{\"code\":\"02\",\"name\":\"工程车\"}]}");
        answer("/api/v2/list/addrs", "{\"code\":0,\"data\":[{\"code\":\"88\",\"name\":\"江北省\",\"subs\":["
                + "{\"code\":\"88\",\"name\":\"全省\"},{\"code\":\"8801\",\"name\":\"澜州市\"}]}]}");
    }

    @After
    public void closeScreens() {
        // Newest screens are destroyed first, and a RuntimeException from a controller whose
        // activity already finished is ignored.
        for (int i = opened.size() - 1; i >= 0; i--) {
            try {
                opened.get(i).pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already finished
            }
        }
    }

    /**
     * Car source JSON: id feeds both carmodel "车"+id and mobile "1390000000"+id, so id 1 gives
     * "车1" and "13900000001". Every car shows carnum 2 and lies in "8801".
     */
    protected static String car(int id, String code, boolean closed, boolean mine) {
        return "{\"id\":" + id + ",\"cartype\":{\"code\":\"" + code + "\",\"name\":\"型" + code + "\"},\"carload\":\"30\","
                + "\"cardate\":\"2019年05月20日\",\"carmodel\":\"车" + id + "\",\"carnum\":2,\"addrs\":[{\"code\":\"8801\","
                + "\"name\":\"澜州市\"}],\"contact\":\"王\",\"mobile\":\"1390000000" + id + "\",\"timetxt\":\"刚刚\",\"count\":3,"
                + "\"closed\":" + closed + ",\"ismine\":" + mine + "}";
    }

    /**
     * List answer wrapping the given cars; with no arguments the items array is empty.
     */
    protected static String items(String... items) {
        return "{\"code\":0,\"data\":{\"items\":[" + String.join(",", items) + "]}}";
    }

    /** A stored login as the login screens leave it, type 1 shipper or 2 driver. */
    protected void login(int type) {
        SPUtil.save("token", "tk");
        SPUtil.save("type", type);
        BaseNet.setTOKEN("tk");
        answer("/api/v2/user/info", "{\"code\":0,\"data\":{\"mobile\":\"13900000001\",\"type\":" + type + "}}");
    }

    /** The launcher as Android opens it, once the find-car list shows these car sources. */
    protected MainActivity startMain(String... cars) {
        // Queued before the screen opens so that its first list request gets these cars.
        answer(LIST, items(cars));
        MainActivity main = open(MainActivity.class, new Intent(Intent.ACTION_MAIN));
        RecyclerView list = main.findViewById(R.id.recycler_view);
        // Waits for the adapter to hold exactly as many items as cars were given, including 0.
        await(() -> list.getAdapter().getItemCount() == cars.length);
        settle();
        return main;
    }

    protected <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup() runs the activity through create, start and resume before the controller is
        // recorded for teardown.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        opened.add(controller);
        settle();
        return controller.get();
    }

    /** The screen that from started last, checked to be of type. */
    protected static Intent started(Activity from, Class<? extends Activity> type) {
        // Consumes the next started intent; a missing intent or one for another class fails with a
        // message naming both.
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + type.getSimpleName() + ", started " + intent);
        }
        return intent;
    }

    /** Opens the screen that from started last, as Android would. */
    protected <T extends Activity> T follow(Activity from, Class<T> type) {
        return open(type, started(from, type));
    }

    protected static void settle() {
        // Runs main-looper tasks that fall due in the next 500 ms of the looper's clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** Taps the view, then lets the screen settle. */
    protected static void tap(View view) {
        view.performClick();
        settle();
    }

    protected static void tap(Dialog dialog, int which) {
        // Covers both the framework and the support AlertDialog, whose getButton methods are
        // separate.
        if (dialog instanceof android.app.AlertDialog) {
            ((android.app.AlertDialog) dialog).getButton(which).performClick();
        } else {
            ((android.support.v7.app.AlertDialog) dialog).getButton(which).performClick();
        }
        settle();
    }

    protected static Dialog dialog() {
        // Only a dialog still showing counts, so both "never shown" and "already dismissed" give
        // null.
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    protected static View fragmentView(FragmentActivity activity, Class<? extends Fragment> type) {
        // Returns the view of the first fragment of that type; the view is null if the fragment
        // has none yet.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f.getView();
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The shown views of every window (screens, dialogs, popups) whose text is text. */
    protected static List<TextView> shown(Activity activity, String text) {
        List<TextView> out = new ArrayList<>();
        // The window manager shadow lists the root view of each window added, so dialogs and
        // popups are searched as well as the screen.
        for (View root : ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews()) {
            collect(root, text, out);
        }
        return out;
    }

    private static void collect(View view, String text, List<TextView> out) {
        // A hidden view prunes its whole subtree, so children of a GONE parent never match.
        if (!view.isShown()) {
            return;
        }
        // Whole-text equality only; a substring does not match.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            out.add((TextView) view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), text, out);
            }
        }
    }

    protected static TextView text(Activity activity, String text) {
        List<TextView> views = shown(activity, text);
        if (views.isEmpty()) {
            throw new AssertionError("not shown: " + text);
        }
        // When several views match, the one found first in window and child order is returned.
        return views.get(0);
    }

    /** The list row that shows view. */
    protected static View row(View view) {
        // Walks up until the parent is a RecyclerView, so the view must lie inside a list row.
        while (!(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    protected static String text(View root, int id) {
        // The view with this id must be a TextView.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The first request to path not looked at yet, whatever came before it. */
    protected RecordedRequest sent(String path) throws InterruptedException {
        for (RecordedRequest r : backlog) {
            // The query string is cut off, so "/x?a=1" matches the path "/x".
            if (r.getPath().split("\\?")[0].equals(path)) {
                // Returning right after the removal ends the loop, so the list is not iterated
                // again after it changes.
                backlog.remove(r);
                return r;
            }
        }
        // Takes further requests from next() until one matches, backlogging the rest in arrival
        // order.
        while (true) {
            RecordedRequest r = next();
            if (r.getPath().split("\\?")[0].equals(path)) {
                return r;
            }
            backlog.add(r);
        }
    }

    /** The request's form body, decoded. */
    protected static String form(RecordedRequest request) throws Exception {
        // For example, a body of "pushid=dev-1" decodes to itself, while percent-escaped
        // characters such as Chinese text come back readable.
        return URLDecoder.decode(request.getBody().readUtf8(), "UTF-8");
    }
}
