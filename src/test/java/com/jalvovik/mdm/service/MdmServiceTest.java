/*
 * Tests the three SOAP services (check task, save event log, get resources) against an in-process
 * loopback HTTP server. The server records each request body and Content-Type and answers with
 * whatever reply and replyStatus hold at that moment. Each test sets reply, calls a service, then
 * checks both the parsed response and the XML the server received. The received XML is parsed back
 * through bodyChild, child and firstElement. startServer creates a new server and resets the
 * static MdmService URL before every test, so a test that points the URL elsewhere does not affect
 * the next one.
 */
package com.jalvovik.mdm.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.jalvovik.mdm.service.vo.CheckTask;
import com.jalvovik.mdm.service.vo.GetMdmResources;
import com.jalvovik.mdm.service.vo.GetMdmResourcesResponse;
import com.jalvovik.mdm.service.vo.MdmCheckTaskParametersVo;
import com.jalvovik.mdm.service.vo.MdmCheckTaskResponse;
import com.jalvovik.mdm.service.vo.MdmEventLogRecordVo;
import com.jalvovik.mdm.service.vo.MdmGetResourcesParametersVo;
import com.jalvovik.mdm.service.vo.MdmGetResourcesResultsVo;
import com.jalvovik.mdm.service.vo.MdmResponse;
import com.jalvovik.mdm.service.vo.MdmSaveEventLogParametersVo;
import com.jalvovik.mdm.service.vo.MdmWsCheckTaskRequest;
import com.jalvovik.mdm.service.vo.MdmWsGetMdmResourcesRequest;
import com.jalvovik.mdm.service.vo.MdmWsSaveEventLogRequest;
import com.jalvovik.mdm.service.vo.SaveEventLog;
import com.jalvovik.mdm.service.vo.SaveEventLogResponse;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.ksoap2.SoapFault;
import org.robolectric.RobolectricTestRunner;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The services against a loopback HTTP server that records the request and answers a canned SOAP
 * reply: what the server receives, and how status, messages and errors reach the caller.
 */
@RunWith(RobolectricTestRunner.class)
public class MdmServiceTest {

    /**
     * The namespace the request root element must carry; envelope() also declares it on the reply
     * wrapper.
     */
    private static final String NS = "wsclient.mdm.jalvovik.com";

    private HttpServer server;
    /**
     * The HTTP status the handler sends; startServer sets 200, and a test may change it between
     * calls.
     */
    private int replyStatus;
    /**
     * The body the handler sends; the handler calls getBytes on it, so a test must set it before
     * any call reaches the server.
     */
    private String reply;
    /**
     * Overwritten by each request, decoded as UTF-8, and read by the test after the service call
     * returns.
     */
    private String received;
    private String receivedContentType;

    @Before
    public void startServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/mdm", exchange -> {
            // The whole request is read before any response is written, so the body is captured
            // even for fault replies.
            received = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
            receivedContentType = exchange.getRequestHeaders().getFirst("Content-Type");
            byte[] body = reply.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/xml;charset=utf-8");
            // The length comes from the encoded bytes, and the status may be 500 with a body, as
            // the fault test needs.
            exchange.sendResponseHeaders(replyStatus, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // The services read this static URL, so setting it here sends every call to this server.
        // The ?wsdl query does not stop the /mdm context from matching, because contexts match on
        // the path.
        MdmService.setWsdlUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/mdm?wsdl");
        replyStatus = 200;
    }

    @After
    public void stopServer() {
        // A delay of 0 stops the server without waiting for open exchanges.
        server.stop(0);
    }

    @Test
    public void checkTaskSendsCredentialsAndParametersAndReadsTheResults() throws Exception {
        reply = envelope("checkTask", "<status><code>0</code><description>ok</description></status>"
                + "<messages>queued</messages><messages>done</messages>"
                + "<checkTaskResults><taskStatus>5</taskStatus><percentageComplete>100</percentageComplete></checkTaskResults>");

        MdmCheckTaskResponse response = new MdmCheckTaskService().checkTask(checkTask("T-42"));

        // The reply's code 0 must read back as MdmResponse.SUCCESS, and the repeated messages
        // elements must come back as a list in reply order.
        assertEquals(MdmResponse.SUCCESS, response.getStatus().getCode());
        assertEquals(Arrays.asList("queued", "done"), response.getMessages());
        // Numeric elements come back as their text, "5" and "100", not as numbers.
        assertEquals("5", response.getCheckTaskResults().getTaskStatus());
        assertEquals("100", response.getCheckTaskResults().getPercentageComplete());

        assertTrue(receivedContentType.startsWith("text/xml"));
        Element root = bodyChild(received);
        // The root element is qualified with NS, while arg0 below must be unqualified.
        assertEquals(NS, root.getNamespaceURI());
        assertEquals("checkTask", root.getLocalName());
        Element arg0 = child(root, "arg0");
        assertNull(arg0.getNamespaceURI());
        assertEquals("clerk", child(arg0, "userName").getTextContent());
        assertEquals("token-1", child(arg0, "sessionId").getTextContent());
        assertEquals("T-42", child(child(arg0, "parameters"), "taskId").getTextContent());
    }

    @Test
    public void saveEventLogSendsRecordsInOrderWithNullsMarked() throws Exception {
        // The reply has only a status, so messages must come back as an empty list.
        reply = envelope("saveEventLog", "<status><code>0</code></status>");
        MdmWsSaveEventLogRequest request = new MdmWsSaveEventLogRequest();
        request.setUserName("driver");
        request.setSessionId("token-2");
        MdmSaveEventLogParametersVo parameters = new MdmSaveEventLogParametersVo();
        parameters.setEventLogRecords(Arrays.asList(event("1", "PKG1"), event("17", null)));
        request.setParameters(parameters);

        SaveEventLogResponse response = new MdmSaveEventLogService().saveEventLog(new SaveEventLog(request));

        assertEquals(MdmResponse.SUCCESS, response.getStatus().getCode());
        assertTrue(response.getMessages().isEmpty());
        Element params = child(child(bodyChild(received), "arg0"), "parameters");
        // getElementsByTagName returns descendants in document order, so item(0) and item(1) show
        // that records are sent in list order.
        Element first = (Element) params.getElementsByTagName("eventLogRecord").item(0);
        Element second = (Element) params.getElementsByTagName("eventLogRecord").item(1);
        assertEquals("1", child(first, "eventType").getTextContent());
        // The long event time is written as its decimal millisecond value.
        assertEquals("1700000000000", child(first, "eventTime").getTextContent());
        assertEquals("PKG1", child(first, "trackingNumber").getTextContent());
        assertEquals("17", child(second, "eventType").getTextContent());
        // A null tracking number is still sent, as an element marked with the schema-instance null
        // attribute set to "true".
        assertEquals("true", child(second, "trackingNumber")
                .getAttributeNS("http://www.w3.org/2001/XMLSchema-instance", "null"));
    }

    @Test
    public void sessionExpiryAndApplicationErrorsReachTheCaller() throws Exception {
        // A bitmap of 24 must include DELIVER_PRIVILEGE according to hasPrivilege.
        reply = envelope("getMdmResources", "<status><code>0</code></status>"
                + "<getResourcesResults><userPrivilegesBitmap>24</userPrivilegesBitmap>"
                + "<handheldCode>ANDROIDDEVICE</handheldCode></getResourcesResults>");
        MdmGetResourcesResultsVo results = getMdmResources().getMdmGetResourcesResultsVo();
        assertTrue(results.hasPrivilege(MdmGetResourcesResultsVo.DELIVER_PRIVILEGE));
        assertEquals("ANDROIDDEVICE", results.getHandheldCode());

        // Both session-expiry codes must reach the caller unchanged, with their description and an
        // empty message list.
        for (String code : new String[] {MdmResponse.CREDENTIAL_ERROR, MdmResponse.ACCESS_TOKEN_INVALID_ERROR}) {
            reply = envelope("getMdmResources",
                    "<status><code>" + code + "</code><description>Session expired</description></status>");
            GetMdmResourcesResponse response = getMdmResources();
            assertEquals(code, response.getStatus().getCode());
            assertEquals("Session expired", response.getStatus().getDescription());
            assertEquals(Collections.emptyList(), response.getMessages());
        }

        // The test expects code 105 to equal MdmResponse.APPLICATION_ERROR, and the empty messages
        // element to be dropped from the list.
        reply = envelope("getMdmResources", "<status><code>105</code></status>"
                + "<messages>Route is locked</messages><messages/><messages>Call dispatch</messages>");
        GetMdmResourcesResponse response = getMdmResources();
        assertEquals(MdmResponse.APPLICATION_ERROR, response.getStatus().getCode());
        assertEquals(Arrays.asList("Route is locked", "Call dispatch"), response.getMessages());
    }

    @Test
    public void faultsAndIoErrorsGiveNullOrAnException() throws Exception {
        // With a 500 Fault, checkTask returns null, while getMdmResources throws a SoapFault whose
        // message is the faultstring.
        replyStatus = 500;
        reply = "<S:Envelope xmlns:S=\"http://schemas.xmlsoap.org/soap/envelope/\"><S:Body><S:Fault>"
                + "<faultcode>S:Server</faultcode><faultstring>database down</faultstring></S:Fault></S:Body></S:Envelope>";
        assertNull(new MdmCheckTaskService().checkTask(checkTask("T-1")));
        try {
            getMdmResources();
            fail("a SOAP Fault must reach the caller");
        } catch (SoapFault e) {
            assertEquals("database down", e.getMessage());
        }

        replyStatus = 200;
        // A reply that is not XML makes saveEventLog return null, even for an empty request.
        reply = "not xml";
        assertNull(new MdmSaveEventLogService().saveEventLog(new SaveEventLog(new MdmWsSaveEventLogRequest())));

        // Binding and then closing a socket gives a port with nothing listening, so the next call
        // fails to connect.
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        closed.close();
        MdmService.setWsdlUrl("http://127.0.0.1:" + closed.getLocalPort() + "/mdm");
        assertNull(new MdmCheckTaskService().checkTask(checkTask("T-1")));
        // A null URL also makes checkTask return null instead of throwing.
        MdmService.setWsdlUrl(null);
        assertNull(new MdmCheckTaskService().checkTask(checkTask("T-1")));
    }

    /**
     * Every checkTask request is sent as user clerk with session token-1; the server-side
     * assertions in the first test rely on these values.
     */
    private static CheckTask checkTask(String taskId) {
        MdmWsCheckTaskRequest request = new MdmWsCheckTaskRequest();
        request.setUserName("clerk");
        request.setSessionId("token-1");
        MdmCheckTaskParametersVo parameters = new MdmCheckTaskParametersVo();
        parameters.setTaskId(taskId);
        request.setParameters(parameters);
        return new CheckTask(request);
    }

    private static GetMdmResourcesResponse getMdmResources() throws Exception {
        MdmWsGetMdmResourcesRequest request = new MdmWsGetMdmResourcesRequest();
        request.setUserName("clerk");
        request.setSessionId("token-1");
        MdmGetResourcesParametersVo parameters = new MdmGetResourcesParametersVo();
        parameters.setHandheldCode("ANDROIDDEVICE");
        request.setParameters(parameters);
        return new MdmGetMdmResourcesService().getMdmResources(new GetMdmResources(request));
    }

    private static MdmEventLogRecordVo event(String type, String trackingNumber) {
        MdmEventLogRecordVo record = new MdmEventLogRecordVo();
        record.setEventType(type);
        record.setEventTime(1700000000000L);
        record.setTrackingNumber(trackingNumber);
        return record;
    }

    /**
     * For example, envelope("checkTask", "<status/>") wraps the result in an unqualified return
     * element inside ns2:checkTaskResponse, with ns2 bound to NS, inside S:Body.
     */
    private static String envelope(String operation, String result) {
        return "<S:Envelope xmlns:S=\"http://schemas.xmlsoap.org/soap/envelope/\"><S:Body>"
                + "<ns2:" + operation + "Response xmlns:ns2=\"" + NS + "\"><return>" + result + "</return>"
                + "</ns2:" + operation + "Response></S:Body></S:Envelope>";
    }

    /** The first element inside the SOAP Body of the given envelope. */
    private static Element bodyChild(String xml) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // Without namespace awareness, getLocalName and getNamespaceURI give null, and every
        // child() lookup would fail.
        factory.setNamespaceAware(true);
        Element envelope = factory.newDocumentBuilder()
                .parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
        assertEquals("Envelope", envelope.getLocalName());
        // The Body is found by local name, so the prefix the client chose does not matter.
        return firstElement(child(envelope, "Body"));
    }

    private static Element child(Element parent, String localName) {
        // Only direct children are searched, the first match wins, and the namespace is ignored.
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && localName.equals(n.getLocalName())) {
                return (Element) n;
            }
        }
        // Throwing AssertionError makes a missing element fail the test, with both element names
        // in the message.
        throw new AssertionError("no <" + localName + "> in <" + parent.getLocalName() + ">");
    }

    private static Element firstElement(Element parent) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                return (Element) n;
            }
        }
        throw new AssertionError("empty <" + parent.getLocalName() + ">");
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        // read returns -1 at end of stream, which ends the loop; a read of 0 bytes just repeats.
        for (int n = in.read(buffer); n >= 0; n = in.read(buffer)) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toByteArray();
    }
}
