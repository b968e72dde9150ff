/*
 * Checks the networking layer against a local MockWebServer. Each test enqueues a canned reply,
 * points a request at the server's address, sends it with NetWork.request, and waits until exactly
 * one success or fail callback has arrived. The recorded request shows the path, headers and body
 * the layer wrote. The two callback lists show whether a reply's code counts as success or fail,
 * and which response type comes back.
 */
package cn.obtafen.wanyuanyun.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import cn.obtafen.wanyuanyun.Wait;
import cn.obtafen.wanyuanyun.network.request.ExampleRequest;
import cn.obtafen.wanyuanyun.network.request.ExampleUploadRequest;
import cn.obtafen.wanyuanyun.network.response.ExampleResponse;
import cn.obtafen.wanyuanyun.network.response.ExampleUploadResponse;

import com.alibaba.fastjson.JSONObject;
import com.lorrovik.alib.base.C;
import com.lorrovik.alib.base.TransparentActivity;
import com.lorrovik.alib.networks.commons.BaseRequest;
import com.lorrovik.alib.networks.commons.BaseResponse;
import com.lorrovik.alib.networks.commons.NetWork;
import com.lorrovik.alib.networks.commons.UploadCompressFilesRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class NetWorkTest {
    /**
     * JUnit creates a new instance for each test, so the server and both lists start fresh every
     * time.
     */
    private final MockWebServer server = new MockWebServer();
    private final List<BaseResponse> successes = new ArrayList<>();
    private final List<BaseResponse> fails = new ArrayList<>();
    private Activity activity;
    private String base;

    @Before
    public void setUp() throws Exception {
        server.start();
        // The base URL has no trailing slash, and each request adds its own path beginning with a
        // slash, such as /example/url.
        base = "http://" + server.getHostName() + ":" + server.getPort();
        // The activity serves only as the context the request is sent from.
        activity = Robolectric.setupActivity(TransparentActivity.class);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private void send(BaseRequest request) {
        // Waits until the two lists together hold one answer. So every send expects both lists to
        // be empty first, which is why tests clear fails before sending again.
        NetWork.request(activity, request, successes::add, fails::add, true);
        Wait.until(() -> successes.size() + fails.size() == 1);
    }

    /**
     * Writes UTF-8 content into the cache dir and replaces any file of the same name.
     */
    private File file(String name, String content) throws Exception {
        File file = new File(activity.getCacheDir(), name);
        Files.write(file.toPath(), content.getBytes("UTF-8"));
        return file;
    }

    @Test
    public void requestCarriesTokenAndParamsAndComesBackTyped() throws Exception {
        // Code "0" is the success case, and its data object comes back on the typed response.
        server.enqueue(new MockResponse().setBody("{\"code\":\"0\",\"msg\":\"ok\",\"data\":{\"latest\":3}}"));
        ExampleRequest request = new ExampleRequest();
        request.setBaseURLString(base);

        send(request);

        RecordedRequest recorded = server.takeRequest();
        assertEquals("/example/url", recorded.getPath());
        // The token header is sent even when it is empty, and param1 goes out form-encoded with an
        // empty value.
        assertEquals("", recorded.getHeader("x-access-token"));
        assertEquals("param1=", recorded.getBody().readUtf8());
        assertTrue(successes.get(0) instanceof ExampleResponse);
        assertEquals(3, ((JSONObject) successes.get(0).getData()).getIntValue("latest"));
    }

    @Test
    public void otherCodesReachFail() {
        // A code other than "0" goes to fail. Here 2000 is expected to arrive as
        // C.network.code_invalid, with the server's message kept.
        server.enqueue(new MockResponse().setBody("{\"code\":\"2000\",\"msg\":\"登录超时\"}"));
        ExampleRequest request = new ExampleRequest();
        request.setBaseURLString(base);

        send(request);

        assertEquals(0, successes.size());
        assertEquals(C.network.code_invalid, fails.get(0).getCode());
        assertEquals("登录超时", fails.get(0).getMsg());
    }

    @Test
    public void unsentOrUnreadableRequestsFailWithHandleError() throws Exception {
        send(new ExampleRequest()); // C.network's base URL is only "http://"
        assertEquals(C.network.code_handle_error, fails.get(0).getCode());

        // A body that is not JSON also fails with code_handle_error, and the fail callback still
        // gets the request's own response type.
        server.enqueue(new MockResponse().setBody("<html>not json</html>"));
        ExampleRequest request = new ExampleRequest();
        request.setBaseURLString(base);
        fails.clear();
        send(request);
        assertEquals(C.network.code_handle_error, fails.get(0).getCode());
        assertTrue(fails.get(0) instanceof ExampleResponse);

        // With the server shut down the connection cannot be made, and the same code is reported.
        server.shutdown();
        fails.clear();
        send(request);
        assertEquals(C.network.code_handle_error, fails.get(0).getCode());
    }

    @Test
    public void uploadSendsMultipartFiles() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"code\":\"0\",\"data\":{\"url\":\"/f/a.txt\"}}"));
        ExampleUploadRequest request = new ExampleUploadRequest(file("report.txt", "hello").getPath());
        request.setBaseURLString(base);
        request.addParam("owner", "7");

        send(request);

        RecordedRequest recorded = server.takeRequest();
        assertEquals("/modules/authFile/uploadFile", recorded.getPath());
        // Unlike the plain request, the upload sends no token header at all.
        assertNull(recorded.getHeader("x-access-token"));
        assertTrue(recorded.getHeader("Content-Type").startsWith("multipart/form-data"));
        String body = recorded.getBody().readUtf8();
        // In a multipart text part the headers end with a blank line, followed by the value 7 and
        // a CRLF before the next boundary.
        assertTrue(body.contains("name=\"owner\"") && body.contains("\r\n\r\n7\r\n"));
        assertTrue(body.contains("name=\"file\"; filename=\"report.txt\""));
        // The file part's content type is taken from the .txt name.
        assertTrue(body.contains("Content-Type: text/plain") && body.contains("hello"));
        ExampleUploadResponse response = (ExampleUploadResponse) successes.get(0);
        assertEquals("/f/a.txt", response.getData().getString("url"));
    }

    @Test
    public void compressedFilesAreUploaded() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"code\":\"0\"}"));
        // compress is overridden to write the four bytes "tiny" into small_<name> under
        // compressPath, so no real image work runs.
        UploadCompressFilesRequest request = new UploadCompressFilesRequest() {
            @Override
            protected File compress(File file) throws java.io.IOException {
                File out = new File(compressPath, "small_" + file.getName());
                Files.write(out.toPath(), "tiny".getBytes("UTF-8"));
                return out;
            }
        };
        request.setBaseURLString(base);
        request.addFile("photo", file("big.jpg", "a large picture"));
        List<UploadCompressFilesRequest> compressed = new ArrayList<>();

        // compress hands the request back through the callback once it is done. The upload is sent
        // only after that, so the body carries the compressed file.
        request.compress(compressed::add);
        Wait.until(() -> compressed.size() == 1);
        send(request);

        String body = server.takeRequest().getBody().readUtf8();
        assertTrue(body.contains("name=\"photo\"; filename=\"small_big.jpg\""));
        // The part keeps image/jpeg, which comes from the .jpg name, and none of the original
        // content is sent.
        assertTrue(body.contains("Content-Type: image/jpeg") && body.contains("tiny"));
        assertTrue(!body.contains("a large picture"));
    }
}
