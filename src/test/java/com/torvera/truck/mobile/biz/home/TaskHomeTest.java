/*
 * Drives the two home tabs and the driver's order list through Robolectric with canned server
 * answers, then checks both what each screen shows and the form fields it sent. A login picks the
 * driver or the shipper role, and answers queued for one path are used in order, so a first load
 * and a later refresh can get different bodies. show hosts a fragment in a bare BaseActivity. rows
 * waits for the list to settle, and tapFirst clicks its first row and returns the intent that
 * started. The shipper test registers itself on the default EventBus for part of its run to catch
 * a UserEvent.
 */
package com.torvera.truck.mobile.biz.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.TextView;

import com.torvera.truck.mobile.R;
import com.torvera.truck.mobile.bean.Order;
import com.torvera.truck.mobile.bean.Task;
import com.torvera.truck.mobile.biz.order.DOrderDetailActivity;
import com.torvera.truck.mobile.biz.order.MyOrderActivity;
import com.torvera.truck.mobile.biz.task.DTaskDetailActivity;
import com.torvera.truck.mobile.biz.task.PublishTaskAct;
import com.torvera.truck.mobile.biz.task.TaskDetailActivity;
import com.torvera.truck.mobile.biz.task.TaskTestCase;
import com.torvera.truck.mobile.ui.BaseActivity;
import com.torvera.truck.mobile.util.event.TaskEvent;
import com.torvera.truck.mobile.util.event.UserEvent;

import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class TaskHomeTest extends TaskTestCase {

    /**
     * Set by onUser only while this test is registered on the bus; the shipper test expects the
     * home's first load to have filled it.
     */
    private UserEvent userEvent;

    @Subscribe
    public void onUser(UserEvent event) {
        userEvent = event;
    }

    /** The fragment, shown in a screen of the app. */
    private static BaseActivity show(Fragment fragment) {
        // commitNow adds the fragment synchronously, so its view exists as soon as show returns
        // and callers can look up views at once.
        BaseActivity host = Robolectric.buildActivity(BaseActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return host;
    }

    private static RecyclerView rows(Fragment fragment, int count) {
        RecyclerView list = fragment.getView().findViewById(R.id.recycler_view);
        // Waits until the adapter holds exactly count items and, unless count is 0, row 0 has a
        // bound holder, because tapFirst clicks that holder's view; with count 0 only the size
        // matters, which is how an emptied list is awaited.
        await(() -> list.getAdapter().getItemCount() == count && (count == 0 || list.findViewHolderForAdapterPosition(0) != null));
        return list;
    }

    /**
     * Returns the next activity the host started after the click, or null if the click started
     * none.
     */
    private static Intent tapFirst(RecyclerView list, BaseActivity host) {
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        return shadowOf(host).getNextStartedActivity();
    }

    @Test
    public void driverHomeListsOpenTasksAndTheBannerOfHisOrders() throws Exception {
        // The two list answers feed the first load and the pull to refresh below, and the two
        // count answers do the same, so after the refresh the list is empty and the signup count
        // is 0.
        login(2, 1);
        answer("/api/v1/user/list/request", envelope("{\"items\":[" + String.format(TASK, "") + "]}"));
        answer("/api/v1/user/list/request", envelope("{\"items\":[]}"));
        answer("/api/v1/user/driver/orders/count", envelope("{\"running\":0,\"signup\":2}"));
        answer("/api/v1/user/driver/orders/count", envelope("{\"running\":0,\"signup\":0}"));
        DriverFragment fragment = new DriverFragment();
        BaseActivity host = show(fragment);
        View banner = fragment.getView().findViewById(R.id.driver_order_count_layout);
        TextView bannerText = fragment.getView().findViewById(R.id.driver_order_count_tv);
        await(() -> banner.getVisibility() == View.VISIBLE);
        assertEquals("已报名 2 个需求", bannerText.getText().toString());
        // The driver home asks for state 2 of everyone's tasks, while the shipper home below asks
        // for state 0 of only its own tasks.
        Map<String, String> sent = form(next("/api/v1/user/list/request"));
        assertEquals("2", sent.get("state"));
        assertEquals("false", sent.get("only_me"));

        Intent started = tapFirst(rows(fragment, 1), host);
        assertEquals(DTaskDetailActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(7, ((Task) started.getParcelableExtra("task")).getReq_id());
        banner.performClick();
        assertEquals(MyOrderActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());

        ((com.scwang.smartrefresh.layout.SmartRefreshLayout) fragment.getView().findViewById(R.id.refresh_layout)).autoRefresh();
        // Waiting for zero rows makes sure the refreshed answer arrived before the banner is
        // checked against the second count answer.
        rows(fragment, 0);
        await(() -> banner.getVisibility() == View.GONE);
    }

    @Test
    public void shipperHomeListsHisTasksTheIdleDriversAndPublishesOnlyOnceAudited() throws Exception {
        login(1, 0);
        answer("/api/v1/user/list/request", envelope("{\"items\":[" + String.format(TASK, "") + "]}"));
        answer("/api/v1/user/get/idle", envelope("{\"driver_idle\":5}"));
        answer("/api/v1/user/get/idle", envelope("{\"driver_idle\":4}"));
        // Registered before the fragment starts, so a user event posted during its first load
        // reaches onUser.
        EventBus.getDefault().register(this);
        EnployerHomeFragment fragment = new EnployerHomeFragment();
        BaseActivity host = show(fragment);
        TextView idle = fragment.getView().findViewById(R.id.textView9);
        // The idle line stays empty until the idle answer arrives, so any text means it has been
        // filled.
        await(() -> idle.length() > 0);
        assertEquals("当前有 5 位闲置车主在等待接单", idle.getText().toString());
        Spanned spanned = (Spanned) idle.getText();
        // Only the count is enlarged: the first RelativeSizeSpan must cover exactly the digit 5
        // within the sentence.
        RelativeSizeSpan span = spanned.getSpans(0, spanned.length(), RelativeSizeSpan.class)[0];
        assertEquals("5", spanned.subSequence(spanned.getSpanStart(span), spanned.getSpanEnd(span)).toString());
        assertTrue(userEvent != null);
        // Unregistering here means the TaskEvent posted later cannot reach onUser.
        EventBus.getDefault().unregister(this);
        Map<String, String> sent = form(next("/api/v1/user/list/request"));
        assertEquals("0", sent.get("state"));
        assertEquals("true", sent.get("only_me"));

        Intent started = tapFirst(rows(fragment, 1), host);
        assertEquals(TaskDetailActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(7, ((Task) started.getParcelableExtra("task")).getReq_id());

        // With the audit state from login(1, 0) the publish button only shows the review dialog
        // and starts nothing.
        fragment.getView().findViewById(R.id.button).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("您的资料正在审核中，请耐心等待", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertNull(shadowOf(host).getNextStartedActivity());
        // Logging in again with state 3 lets the same button open PublishTaskAct.
        login(1, 3);
        fragment.getView().findViewById(R.id.button).performClick();
        assertEquals(PublishTaskAct.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());

        // A published task reloads the home.
        EventBus.getDefault().post(new TaskEvent());
        // The text 4 can only come from the second queued idle answer, so it shows that a second
        // load happened.
        await(() -> idle.getText().toString().contains("4"));
    }

    @Test
    public void aShipperWhoLeavesBeforeHisListArrivesIsLeftAlone() throws Exception {
        login(1, 0);
        EnployerHomeFragment fragment = new EnployerHomeFragment();
        // The first action shows the fragment, the second removes it, and the list body is the
        // answer involved; the returned throwables must be an empty list.
        List<Throwable> thrown = answeredAfterLeaving(() -> show(fragment),
                () -> fragment.getFragmentManager().beginTransaction().remove(fragment).commitNow(),
                envelope("{\"items\":[" + String.format(TASK, "") + "]}"));
        assertEquals("[]", thrown.toString());
    }

    @Test
    public void myOrdersListsTheDriversOrdersOfEveryTask() {
        login(2, 1);
        // Two orders come back and the one with id 12 comes first, so tapping row 0 must hand
        // order 12 to DOrderDetailActivity as the order extra.
        answer("/api/v1/user/list/orders/0/23", envelope("{\"items\":[{\"id\":12,\"state\":3,\"name\":\"李老板\","
                + "\"picture\":{\"surl\":\"\"},\"logs\":[]},{\"id\":11,\"state\":1,\"name\":\"张老板\",\"picture\":{\"surl\":\"\"},\"logs\":[]}]}"));
        BaseActivity activity = Robolectric.buildActivity(MyOrderActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        await(() -> list.getAdapter().getItemCount() == 2 && list.findViewHolderForAdapterPosition(0) != null);
        Intent started = tapFirst(list, activity);
        assertEquals(DOrderDetailActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(12, ((Order) started.getParcelableExtra("order")).getId());
    }
}
