/*
 * Tests BaseNet over the mock server. Codes 1000 and 1002 on a GET or a form POST must reach
 * onError, clear the token in memory and storage, and post a logout UserEvent. Other codes reach
 * onSuccess, and a JSON POST hands even 1000 to onSuccess. A network failure gives onError with a
 * message and no code, and an empty token in memory is read from storage and sent. Result collects
 * whichever callback arrives, and await polls its done.
 */
package com.torvera.truck.mobile.net.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lzy.okgo.model.HttpParams;
import com.torvera.truck.mobile.ApiTestCase;
import com.torvera.truck.mobile.net.DataCallBack;
import com.torvera.truck.mobile.net.Error;
import com.torvera.truck.mobile.net.response.BaseResponse;
import com.torvera.truck.mobile.ui.BaseActivity;
import com.torvera.truck.mobile.util.SPUtil;
import com.torvera.truck.mobile.util.event.UserEvent;

import okhttp3.mockwebserver.RecordedRequest;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

public class BaseNetTest extends ApiTestCase {

    /**
     * done turns true once either callback has run, which is the condition that await polls.
     */
    static class Result extends DataCallBack<BaseResponse> {
        BaseResponse body;
        Error error;

        @Override
        public void onSuccess(BaseResponse response) {
            body = response;
        }

        @Override
        public void onError(Error t) {
            error = t;
        }

        boolean done() {
            return body != null || error != null;
        }
    }

    /**
     * Stays null unless BaseNet posts a UserEvent, which only the session-end cases expect.
     */
    UserEvent userEvent;

    @Subscribe
    public void onUser(UserEvent event) {
        userEvent = event;
    }

    @Before
    public void setUp() {
        Robolectric.buildActivity(BaseActivity.class).setup();
        EventBus.getDefault().register(this);
        // Storage and memory both hold the token, so the logout check can see both cleared.
        SPUtil.save("token", "t1");
        BaseNet.setTOKEN("t1");
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * getCode returns a boxed Integer, hence Integer.valueOf. The message is the server's msg, the
     * token is null in memory and "" in storage, and the posted event is a logout.
     */
    private void assertLoggedOut(Result result) {
        assertNull(result.body);
        assertEquals(Integer.valueOf(1000), result.error.getCode());
        assertEquals("expired", result.error.getMessage());
        assertNull(BaseNet.getTOKEN());
        assertEquals("", SPUtil.getString("token"));
        assertTrue(userEvent.isLogout());
    }

    @Test
    public void sessionEndCodesLogOutOnGetAndFormPost() {
        answer("/a", "{\"code\":1000,\"msg\":\"expired\"}");
        Result get = new Result();
        BaseNet.GET("/a", BaseResponse.class, new HttpParams(), get);
        await(get::done);
        assertLoggedOut(get);

        // A new token and a null event keep the first logout from satisfying the POST checks.
        SPUtil.save("token", "t2");
        BaseNet.setTOKEN("t2");
        userEvent = null;
        answer("/b", "{\"code\":1002,\"msg\":\"expired\"}");
        Result post = new Result();
        BaseNet.POST("/b", BaseResponse.class, new HttpParams(), post);
        await(post::done);
        assertLoggedOut(post);
    }

    @Test
    public void otherCodesReachOnSuccess() throws Exception {
        answer("/a", "{\"code\":7,\"msg\":\"busy\"}");
        HttpParams params = new HttpParams();
        params.put("id", 5);
        Result result = new Result();
        BaseNet.POST("/a", BaseResponse.class, params, result);
        await(result::done);
        assertEquals(7, result.body.getCode());
        assertEquals("t1", BaseNet.getTOKEN());
        assertNull(userEvent);
        // The param goes out url-encoded as the form body.
        assertEquals("id=5", next().getBody().readUtf8());
    }

    @Test
    public void jsonPostHasNoSessionCheck() throws Exception {
        answer("/a", "{\"code\":1000,\"msg\":\"expired\"}");
        Result result = new Result();
        // The String-body overload sends the text as JSON.
        BaseNet.POST("/a", BaseResponse.class, "{\"x\":1}", result);
        await(result::done);
        // Code 1000 reaches onSuccess here and leaves the token as it was.
        assertEquals(1000, result.body.getCode());
        assertEquals("t1", BaseNet.getTOKEN());
        RecordedRequest request = next();
        assertEquals("{\"x\":1}", request.getBody().readUtf8());
        // startsWith allows a charset after the media type.
        assertTrue(request.getHeader("Content-Type").startsWith("application/json"));
    }

    @Test
    public void networkFailureReachesOnErrorWithItsMessage() throws Exception {
        // With the server shut down the request cannot connect.
        server.shutdown();
        Result result = new Result();
        BaseNet.GET("/a", BaseResponse.class, new HttpParams(), result);
        await(result::done);
        assertNull(result.body);
        assertNotNull(result.error.getMessage());
        // A transport failure has no server code, so getCode is null.
        assertNull(result.error.getCode());
    }

    @Test
    public void emptyTokenIsReadFromStorage() throws Exception {
        // An empty token counts as absent: BaseNet reads the stored one, sends it as
        // X-Access-Token and keeps it in memory.
        BaseNet.setTOKEN("");
        SPUtil.save("token", "stored");
        answer("/a", "{\"code\":0}");
        Result result = new Result();
        BaseNet.GET("/a", BaseResponse.class, new HttpParams(), result);
        await(result::done);
        assertEquals("stored", next().getHeader("X-Access-Token"));
        assertEquals("stored", BaseNet.getTOKEN());
    }
}
