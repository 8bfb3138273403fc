/*
 * Checks that deleting a saved car in CartListActivity waits for the server. The list answer gives
 * two cars, and the remove path answers first with a refusal, then with success. Each pass taps
 * delete on the second row, confirms and waits for the progress dialog to close before counting
 * rows.
 */
package com.torvera.truck.mobile.biz.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.torvera.truck.mobile.ApiTestCase;
import com.torvera.truck.mobile.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class CartListActivityTest extends ApiTestCase {

    @Test
    public void deleteRemovesTheRowOnlyAfterTheServerAgrees() throws Exception {
        answer("/api/v2/user/list/car/info", "{\"code\":0,\"data\":{\"items\":[{\"id\":7,\"number\":\"京A12345\"},{\"id\":8,\"number\":\"鄂B54321\"}]}}");
        answer("/api/v2/user/remove/car/info", "{\"code\":1,\"msg\":\"busy\"}");
        answer("/api/v2/user/remove/car/info", "{\"code\":0}");
        CartListActivity activity = Robolectric.buildActivity(CartListActivity.class).setup().get();
        await(() -> activity.adapter.getItemCount() == 2);
        // Measure and layout make the RecyclerView create child views that can be clicked.
        activity.recyclerView.measure(0, 0);
        activity.recyclerView.layout(0, 0, 480, 800);

        // The first answer refuses, the second agrees: only then is the row gone.
        for (int left = 2; left >= 1; left--) {
            activity.recyclerView.getChildAt(1).findViewById(R.id.delete_img).performClick();
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Idling lets the click's work show the progress dialog, so the next line captures it
            // rather than the confirm dialog.
            shadowOf(Looper.getMainLooper()).idle();
            Dialog bar = ShadowDialog.getLatestDialog();
            // Both passes delete car 8, because a refused delete keeps the row in place.
            assertEquals("id=8", next("/api/v2/user/remove/car/info").getBody().readUtf8());
            await(() -> !bar.isShowing());
            assertEquals(left, activity.list.size());
        }
        // A fresh layout rebinds the children to the remaining single car before row 0 is read.
        activity.recyclerView.layout(0, 0, 480, 800);
        assertEquals("京A12345", ((TextView) activity.recyclerView.getChildAt(0).findViewById(R.id.textview)).getText().toString());
        assertFalse(activity.isFinishing());
    }
}
