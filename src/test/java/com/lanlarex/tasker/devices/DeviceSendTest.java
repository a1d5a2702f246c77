/*
 * Checks the bytes that projector and sound processor sends put on the wire. Three devices point
 * at one local ServerSocket. Each task is executed through TaskCollection.GLOBAL, and the server
 * accepts the connection the send opens and reads a fixed number of bytes from it. The workspace
 * is stopped in finally.
 */
package com.lanlarex.tasker.devices;

import com.lanlarex.tasker.tasks.TaskCollection;
import com.lanlarex.tasker.workspaces.WorkspaceFile;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import static com.lanlarex.tasker.TestWorkspace.*;
import static org.junit.jupiter.api.Assertions.*;

class DeviceSendTest {
    @TempDir File tmp;

    /**
     * Builds a device profile; extra is spliced in after the empty CommType, so when given it must
     * begin with a comma.
     */
    static String dev(String guid, String type, String model, int port, String extra) {
        return String.format("{\"Name\":\"%s\",\"GUID\":\"%s\",\"Type\":\"%s\",\"Params\":{\"Model\":\"%s\",\"IpAddress\":\"127.0.0.1\",\"Port\":%d,\"CommType\":\"\"%s}}",
                guid, guid, type, model, port, extra);
    }

    /**
     * The task runs before accept; the pending connection waits in the server socket's backlog.
     * The 5 s timeouts make a missing send fail rather than hang.
     */
    static byte[] received(ServerSocket server, String taskName, int length) throws Throwable {
        TaskCollection.GLOBAL.getByTaskName(taskName).execute("test");
        try (Socket socket = server.accept()) {
            socket.setSoTimeout(5000);
            return socket.getInputStream().readNBytes(length);
        }
    }

    @Test void projectorAndSoundProcessorSendTheirFramesToTheDevice() throws Throwable {
        // An empty registry is enough here; device also starts the shared I/O monitors on first
        // use.
        device(tmp, "");
        // All three devices share this one listener, so each received call must read exactly its
        // own frame's length.
        try (ServerSocket server = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"))) {
            server.setSoTimeout(5000);
            int port = server.getLocalPort();
            WorkspaceFile workspaceFile = load(tmp, "devices", "'DeviceList':["
                    + dev("barco1", "ProjectorDevice", "BarcoSeries1", port, "") + ","
                    + dev("barco2", "ProjectorDevice", "BarcoSeries2", port, ",\"Address\":200") + ","
                    + dev("cp750", "SoundProcessorDevice", "DolbyCP750", port, "") + "],'TaskList':["
                    + task("P1", action("Network", "ProjectorSend", "'DeviceGUID':'barco1','DeviceAction':'0B0A'")) + ","
                    + task("P2", action("Network", "ProjectorSend", "'DeviceGUID':'barco2','DeviceAction':'80C8'")) + ","
                    + task("C1", action("Network", "SoundProcessorSend", "'DeviceGUID':'cp750','DeviceAction':'sys.fader 45'")) + "]", false);
            try {
                // address 0 by default; checksum 0 + 0x0B + 0x0A
                assertArrayEquals(new byte[] {(byte) 0xFE, 0, 0x0B, 0x0A, 0x15, (byte) 0xFF}, received(server, "P1", 6));
                // checksum (200 + 0x80 + 0xC8) mod 256 = 0x10
                assertArrayEquals(new byte[] {(byte) 0xFE, (byte) 200, (byte) 0x80, (byte) 0xC8, 0x10, (byte) 0xFF}, received(server, "P2", 6));
                // The sound processor frame is the command text followed by CR LF: 12 + 2 = 14
                // bytes.
                assertEquals("sys.fader 45\r\n", new String(received(server, "C1", 14)));
            } finally {
                workspaceFile.stop();
            }
        }
    }
}
