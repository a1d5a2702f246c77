/*
 * Runs each action type inside a task loaded from a workspace and checks its effect in the test
 * folder or on local servers. This covers TCP through an Ethernet device, serial and mail output
 * files, HTTP requests to a local HttpServer, and message-pump lines for MQTT, SNMP and alerts. It
 * also covers analog module output blocks and the file, registry, variable, task and console
 * actions. The load taking a device and tasks, and run, come from TaskRunTest's static import;
 * {{n}} in action parameters expands from the scope.
 */
package com.lanlarex.tasker.tasks;

import com.dallelor.system.JANOS;
import com.sun.net.httpserver.HttpServer;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static com.lanlarex.tasker.TestWorkspace.*;
import static com.lanlarex.tasker.tasks.TaskRunTest.*;
import static org.junit.jupiter.api.Assertions.*;

/** The network, analog and other actions, each run in a task loaded from a workspace. */
class ActionsTest {
    @TempDir File dir;
    /**
     * Each test gets a fresh Scope in which n is 3, so every {{n}} template expands to 3.
     */
    Scope scope = new Scope();

    @BeforeEach void device() {
        System.setProperty("janos.dir", dir.getPath());
        scope.setVariable("n", 3);
    }

    @Test void tcpSendReceiveAndCloseThroughAnEthernetDevice() throws Throwable {
        // A backlog of 1 covers the single connection the Ethernet device opens.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            server.setSoTimeout(5000);
            // The quadruple backslashes become \\r\\n in the JSON text, that is, backslash escapes
            // that the action turns into CR LF, as the 7-byte read below shows.
            load(dir, "tcp", "{'Name':'lamp','GUID':'tkEth','Type':'EthernetDevice','Params':{'IpAddress':'127.0.0.1','Port':" + server.getLocalPort() + "}}",
                    task("tkTcpSend", action("Network", "TcpSend", "'DeviceGUID':'tkEth','Data':'PWR {{n}}\\\\r\\\\n'")),
                    task("tkTcpRecv", seq(action("Network", "TcpRecv", "'DeviceGUID':'tkEth'"), action("Network", "TcpClose", "'DeviceGUID':'tkEth'"))),
                    task("tkTcpNone", action("Network", "TcpSend", "'DeviceGUID':'tkMissing','Data':'x'")));
            // The send runs before accept; its connection waits in the server's backlog.
            assertEquals(TaskResult.SUCCESS, run("tkTcpSend", scope));
            try (Socket peer = server.accept()) {
                peer.setSoTimeout(5000);
                assertEquals("PWR 3\r\n", new String(peer.getInputStream().readNBytes(7)));
                peer.getOutputStream().write("OK".getBytes());
                // Lets "OK" arrive before TcpRecv reads, so the whole reply is in the buffer.
                Thread.sleep(200);
                assertEquals(TaskResult.SUCCESS, run("tkTcpRecv", scope));
                // The received bytes land in the scope under the device name followed by _buffer.
                assertEquals("OK", new String((byte[]) scope.getVariable("lamp_buffer")));
                assertEquals(-1, peer.getInputStream().read()); // closed by TcpClose
            }
            // an unknown device is reported, the task goes on
            assertEquals(TaskResult.SUCCESS, run("tkTcpNone", scope));
            // The missing device is reported as a type 2010 line in pump.out, while the task still
            // returns SUCCESS.
            assertEquals(1, count(dir, "pump.out", "2010", "No device found for tkMissing"));
        }
    }

    @Test void serialSendAndMailBySettingsAndByProfile() throws Throwable {
        // The profile's fields are registry keys under this prefix, one per field.
        String profile = "AppData/Tasker/EmailProfiles/ops/";
        append(dir, "registry", profile + "ToRecipient=ops@example.com;boss@example.com\n" + profile + "Subject=Alarm {{n}}\n"
                + profile + "Body=Relay {{n}} closed\n");
        load(dir, "messages", "", task("tkMessages", seq(
                        action("Network", "SerialSend", "'Data':'N={{n}}\\\\x41\\\\r\\\\n'"),
                        action("Network", "EmailSend", "'ToRecipient':'me@example.com','Subject':'Hi {{n}}','Body':'Text'"),
                        action("Network", "EmailProfileSend", "'ProfileName':'ops'"))),
                task("tkNoProfile", action("Network", "EmailProfileSend", "'ProfileName':'nobody'")));
        assertEquals(TaskResult.SUCCESS, run("tkMessages", scope));
        // The \x41 escape becomes A, so the output is N=3, A, then CR LF.
        assertEquals("N=3A\r\n", read(dir, "serial.out"));
        // Each mail sent becomes one file in the mail folder; the order of the two files is not
        // fixed, so their texts are joined before checking.
        String[] mails = new File(dir, "mail").list();
        assertEquals(2, mails.length);
        String all = read(dir, "mail/" + mails[0]) + read(dir, "mail/" + mails[1]);
        assertTrue(all.contains("to: me@example.com") && all.contains("subject: Hi 3"), all);
        // The profile's semicolon-separated recipients appear comma-separated in the written mail.
        assertTrue(all.contains("to: ops@example.com, boss@example.com") && all.contains("subject: Alarm 3")
                && all.contains("Relay 3 closed"), all);
        // An unknown profile fails the task, and a file count still at 2 shows that no mail was
        // written.
        assertThrows(Exception.class, () -> run("tkNoProfile", scope));
        assertEquals(2, new File(dir, "mail").list().length);
    }

    @Test void httpRequestsAndMessagePumpPosts() throws Throwable {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Synchronized because the server's handler thread adds entries while the test thread
        // reads them.
        List<String> requests = Collections.synchronizedList(new ArrayList<>());
        server.createContext("/", exchange -> {
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + new String(exchange.getRequestBody().readAllBytes()));
            // A length of 2 matches the "ok" body; closing the exchange ends the response.
            exchange.sendResponseHeaders(200, 2);
            exchange.getResponseBody().write("ok".getBytes());
            exchange.close();
        });
        server.start();
        try {
            // The server was bound to port 0, so the real port is read back here.
            String url = "http://127.0.0.1:" + server.getAddress().getPort();
            load(dir, "posts", "{'Name':'agent','GUID':'tkSnmp','Type':'SNMPDevice','Params':{'IpAddress':'127.0.0.1','Port':162,'CommunityName':'public'}}",
                    task("tkPosts", seq(
                            action("Network", "HTTPGet", "'Url':'" + url + "/get?v={{n}}'"),
                            action("Network", "HTTPPost", "'Url':'" + url + "/post','Data':'n={{n}}'"),
                            action("Network", "MQTTPublish", "'Topic':'unit/n','Payload':'{{n}}'"),
                            action("Network", "SNMPTrap", "'DeviceGUID':'tkSnmp','OID':'1.3.6.1.4.1.1','Message':'trap {{n}}'"),
                            action("Network", "SNMPSet", "'DeviceGUID':'tkSnmp','OID':'1.3.6.1.4.1.2','Message':'set {{n}}','Type':'string'"),
                            action("Other", "UserAlert", "'Message':'Alert {{n}}'"))));
            assertEquals(TaskResult.SUCCESS, run("tkPosts", scope));
            // The GET has an empty body, which leaves a trailing space after its URI.
            assertEquals(List.of("GET /get?v=3 ", "POST /post n=3"), requests);
            // Each message-pump action leaves exactly one pump.out line that starts with its type
            // number and holds its expanded text.
            assertEquals(1, count(dir, "pump.out", "1600 ", "unit/n"));
            assertEquals(1, count(dir, "pump.out", "3001 ", "trap 3"));
            assertEquals(1, count(dir, "pump.out", "3002 ", "set 3"));
            assertEquals(1, count(dir, "pump.out", "2010 ", "user.alert", "Alert 3"));
        } finally {
            server.stop(0);
        }
    }

    @Test void analogActionsWriteTheModuleBlocks() throws Throwable {
        // Places a TypeFD and a TypeFE module at order 1 each, and gives the FD module's analog
        // output 1 a range of 0 to 10.
        append(dir, "registry", "Externals/DeviceOrder/TypeFD_1=00000000000A01FD\nExternals/DeviceOrder/TypeFE_1=00000000000A01FE\n"
                + "Externals/00000000000A01FD/Aout1/Min=0\nExternals/00000000000A01FD/Aout1/Max=10\n");
        new File(dir, "externals").mkdir();
        // The FE module's current block is written in advance, so the test can see that the output
        // not set keeps its value.
        append(dir, "externals/00000000000A01FE", "000000000000000000001234"); // outputs 0 and 0x1234
        load(dir, "analog", "", task("tkAnalog", seq(
                action("Analog", "Set10vPercent", "'Channel':2,'Percent':'25'"),
                action("Analog", "Fade10vVoltage", "'Channel':1,'Voltage':'5','Duration':1"), // channel 1's 0..10 V range
                action("Analog", "Set420maAmps", "'Channel':1,'Amps':'12'"))));
        assertEquals(TaskResult.SUCCESS, run("tkAnalog", scope));
        assertEquals("7FFF3FFF03E80000", read(dir, "externals/00000000000A01FD.out").trim());
        // The FE block's second word is still 1234 from the prefilled block, since only channel 1
        // was set.
        assertEquals("7FF81234", read(dir, "externals/00000000000A01FE.out").trim());
        // a module that cannot be read is not written, so its other output keeps its value
        append(dir, "registry", "Externals/DeviceOrder/TypeFE_2=00000000000B01FE\n");
        append(dir, "externals/00000000000B01FE", "0000");
        load(dir, "unread", "", task("tkUnread", action("Analog", "Set420maPercent", "'Channel':3,'Percent':'50'")));
        assertThrows(Exception.class, () -> run("tkUnread", scope));
        // No .out file exists, so the failed read also stopped the write.
        assertFalse(new File(dir, "externals/00000000000B01FE.out").exists());
    }

    @Test void fileRegistryVariableTaskAndConsoleActions() throws Throwable {
        append(dir, "a.txt", "body");
        // The file actions get absolute paths built from the test folder.
        String p = dir.getPath() + "/";
        load(dir, "other", "", task("tkOther", seq(
                        action("Other", "ExecuteScript", "'Script':'w = 2; x = w * 3; print(x);'"),
                        action("Other", "FileCopy", "'SourceFilename':'" + p + "a.txt','DestinationFilename':'" + p + "b.txt'"),
                        action("Other", "FileMove", "'SourceFilename':'" + p + "a.txt','DestinationFilename':'" + p + "c.txt'"),
                        action("Other", "FilePrepend", "'Filename':'" + p + "c.txt','Text':'head {{x}}\\\\n'"),
                        action("Other", "FileDelete", "'Filename':'" + p + "b.txt'"),
                        action("Other", "RegistryWrite", "'KeyName':'AppData/Test/tkKey','Value':'on'"),
                        action("Other", "ExecuteScript", "'Script':'_debug_ = true;'"),
                        action("Other", "ExecuteTask", "'TaskName':'tkCallee'"),
                        action("Other", "CommandLine", "'Command':'echo tk'"),
                        action("Other", "Reboot", ""),
                        action("Other", "Comment", "'Text':'nothing'"))),
                task("tkCallee", action("Other", "SetVariable", "'Variable':'y','Conditional':'x + 1'")));
        // The actions run in order, so the move finds a.txt left in place by the copy, and the
        // prepend sees x = 6 from the first script.
        assertEquals(TaskResult.SUCCESS, run("tkOther", scope));
        assertFalse(new File(dir, "a.txt").exists() || new File(dir, "b.txt").exists());
        assertEquals("head 6\nbody", read(dir, "c.txt"));
        assertEquals("on", JANOS.getRegistryString("AppData/Test/tkKey", null));
        // tkCallee sets y to x + 1, which is 6 + 1 = 7.
        assertEquals(7, ((Number) scope.getVariable("y")).intValue()); // the called task shares the scope
        assertEquals("echo tk\nreboot -f\n", read(dir, "console")); // recorded, never run
    }
}
