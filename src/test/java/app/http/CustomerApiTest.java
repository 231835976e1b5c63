/*
 * Runs CustomerApi against a MockWebServer from Backend and records each CustomerListener callback
 * as its method name plus its arguments, through a dynamic proxy. Each test answers one request at
 * a time and compares the callback and, where it matters, the recorded request: path, form fields
 * or multipart part. Result codes -3, -4 and -5 stand for no server, an empty body and an
 * unreadable body, the same codes ErrorCodeUtil maps to toasts.
 */
package app.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dj.djmclient.ui.choose.bean.NewCuntomerRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import customer.CustomerListener;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import testutil.Backend;

@RunWith(RobolectricTestRunner.class)
public class CustomerApiTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private final List<String> calls = new ArrayList<>();
    private MockWebServer server;
    private CustomerApi api;

    @Before
    public void setUp() throws Exception {
        server = Backend.start();
        // The proxy handles every listener method alike; a method with no arguments would be
        // recorded as its name followed by null.
        api = new CustomerApi((CustomerListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{CustomerListener.class}, (p, m, a) -> calls.add(m.getName() + Arrays.toString(a))));
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private static NewCuntomerRequest ann() {
        NewCuntomerRequest r = new NewCuntomerRequest();
        r.setClientname("Ann");
        r.setPhone("555");
        return r;
    }

    /** Answers the next request with body (null: the server is down), returns the callback made. */
    private String answer(String body, Runnable call) throws Exception {
        // Passing null shuts the server down, so the call meets a refused connection rather than
        // an answer.
        if (body == null) server.shutdown(); else server.enqueue(new MockResponse().setBody(body));
        call.run();
        Backend.drain();
        // Each answer removes its own entry, so the list is empty before every call and index 0 is
        // that call's callback. If no callback arrives, this throws.
        return calls.remove(0);
    }

    @Test
    public void addCustomerPostsFormAndReportsIdOrRefusal() throws Exception {
        assertEquals("onAddCustomerResult[true, -1, 42]",
                answer("{\"success\":true,\"data\":\"42\"}", () -> api.addCustomer("op7", ann())));
        RecordedRequest req = server.takeRequest();
        assertEquals("/Facility/addCustomer", req.getPath());
        // The form fields are sorted before the compare, so the test does not depend on the order
        // they were sent in.
        String[] form = req.getBody().readUtf8().split("&");
        Arrays.sort(form);
        // Fields the request left unset are still sent: birthday as 0, and gender and headerimg
        // empty.
        assertEquals("[birthday=0, gender=, headerimg=, name=Ann, opid=op7, phone=555]", Arrays.toString(form));
        assertEquals("onAddCustomerFailed[name taken]",
                answer("{\"success\":false,\"messages\":\"name taken\"}", () -> api.addCustomer("op7", ann())));
    }

    @Test
    public void updateCustomerAddsIdAndReportsThroughUpdateCallbacks() throws Exception {
        assertEquals("onUpdateCustomerResult[true, -1, 42]",
                answer("{\"success\":true,\"data\":\"42\"}", () -> api.updateCustomer("op7", "42", ann())));
        String body = server.takeRequest().getBody().readUtf8();
        // Only the two extra fields are checked here; the rest of the form is covered by the add
        // test.
        assertTrue(body, body.contains("customerId=42") && body.contains("opid=op7"));
        assertEquals("onUpdateCustomerFailed[no]",
                answer("{\"success\":false,\"messages\":\"no\"}", () -> api.updateCustomer("op7", "42", ann())));
    }

    @Test
    public void uploadPhotoSendsMultipartAndGivesUrl() throws Exception {
        File photo = tmp.newFile("face.jpg");
        Files.write(photo.toPath(), "JPEGDATA".getBytes());
        assertEquals("onUploadImageResult[true, -1, http://img/1.jpg]",
                answer("{\"success\":true,\"data\":\"http://img/1.jpg\"}", () -> api.uploadPhoto(photo)));
        RecordedRequest req = server.takeRequest();
        assertEquals("/Facility/uploadPoto", req.getPath());
        assertTrue(req.getHeader("Content-Type").startsWith("multipart/form-data"));
        String body = req.getBody().readUtf8();
        assertTrue(body, body.contains("name=\"file\"; filename=\"face.jpg\"") && body.contains("JPEGDATA"));
        // A reply with success true and messages but no data still ends in onUploadImageFailed.
        assertEquals("onUploadImageFailed[bad]",
                answer("{\"success\":true,\"messages\":\"bad\"}", () -> api.uploadPhoto(photo)));
    }

    @Test
    public void emptyAndUnreadableAnswersAndNetworkErrorsGiveCodes() throws Exception {
        // An empty file is enough, since only the reply is under test.
        File photo = tmp.newFile();
        assertEquals("onAddCustomerResult[false, -4, null]", answer("", () -> api.addCustomer("op", ann())));
        assertEquals("onAddCustomerResult[false, -5, null]", answer("<html>", () -> api.addCustomer("op", ann())));
        assertEquals("onUpdateCustomerResult[false, -4, null]", answer("", () -> api.updateCustomer("op", "1", ann())));
        assertEquals("onUpdateCustomerResult[false, -5, null]", answer("<html>", () -> api.updateCustomer("op", "1", ann())));
        assertEquals("onUploadImageResult[false, -4, null]", answer("", () -> api.uploadPhoto(photo)));
        assertEquals("onUploadImageResult[false, -5, null]", answer("<html>", () -> api.uploadPhoto(photo)));
        // A shut-down server cannot serve queued bodies, so the three network cases come last.
        assertEquals("onAddCustomerResult[false, -3, null]", answer(null, () -> api.addCustomer("op", ann())));
        assertEquals("onUpdateCustomerResult[false, -3, null]", answer(null, () -> api.updateCustomer("op", "1", ann())));
        assertEquals("onUploadImageResult[false, -3, null]", answer(null, () -> api.uploadPhoto(photo)));
    }
}
