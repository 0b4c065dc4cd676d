/*
 * Stand-in for the vendor's upload socket server (upload.example:5188), which can't be had here. The
 * test JVM's jdk.net.hosts.file points upload.example at this machine. It takes each packet apart the
 * way the app's PacketBuilder builds it (2000 random bytes, L random bytes, L as 4 ASCII digits, N
 * random bytes, then the N bytes of UTF-8 JSON), keeps the packet's records and answers one line
 * {"resultCode":"0"}; a packet it cannot take apart gets {"resultCode":"1"}.
 */
package stubs;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

public class UploadServer {
    private static final int HEAD = 2000;
    private static final int LENGTH_DIGITS = 4;

    private final List<JsonObject> records = new CopyOnWriteArrayList<>();
    private ServerSocket server;

    /** Listens on the port; each connection is served on its own thread. */
    public void start(int port) throws IOException {
        server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress("127.0.0.1", port));
        Thread acceptor = new Thread(() -> {
            try {
                while (true) {
                    Socket client = server.accept();
                    new Thread(() -> serve(client)).start();
                }
            } catch (IOException closed) {
                // stop() closed the server socket
            }
        }, "UploadServer");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public void stop() throws IOException {
        server.close();
    }

    /** The records of every packet taken apart so far, in arrival order. */
    public List<JsonObject> getRecords() {
        return records;
    }

    /**
     * The sender does not close its side and sends no end marker: it waits for the answer line. So
     * the packet is complete once the bytes read so far come apart; a packet that does not come
     * apart by the time the sender closes or falls silent for 2 s is refused.
     */
    private void serve(Socket client) {
        try (Socket socket = client) {
            socket.setSoTimeout(2000);
            InputStream in = socket.getInputStream();
            ByteArrayOutputStream received = new ByteArrayOutputStream();
            byte[] chunk = new byte[8192];
            JsonObject packet = null;
            try {
                for (int n; packet == null && (n = in.read(chunk)) > 0; ) {
                    received.write(chunk, 0, n);
                    packet = takeApart(received.toByteArray());
                }
            } catch (SocketTimeoutException silent) {
                // no more bytes are coming
            }
            if (packet != null) {
                for (JsonElement record : packet.getAsJsonArray("listDataRefrigerant")) {
                    records.add(record.getAsJsonObject());
                }
            }
            String answer = "{\"resultCode\":\"" + (packet != null ? "0" : "1") + "\"}\n";
            socket.getOutputStream().write(answer.getBytes(StandardCharsets.UTF_8));
            socket.getOutputStream().flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Tries each L that fits the total length (total = 2004 + L + 2N) and whose 4 digits stand at
     * 2000 + L; the packet is the last N bytes when they parse as the upload JSON. Null otherwise.
     */
    public static JsonObject takeApart(byte[] packet) {
        for (int l = 0; l <= 9999 && HEAD + l + LENGTH_DIGITS <= packet.length; l++) {
            int rest = packet.length - HEAD - l - LENGTH_DIGITS;
            if (rest % 2 != 0 || !new String(packet, HEAD + l, LENGTH_DIGITS, StandardCharsets.US_ASCII)
                    .equals(String.format(Locale.US, "%04d", l))) {
                continue;
            }
            try {
                JsonElement parsed = JsonParser.parseString(
                        new String(packet, packet.length - rest / 2, rest / 2, StandardCharsets.UTF_8));
                JsonObject json = parsed.isJsonObject() ? parsed.getAsJsonObject() : new JsonObject();
                if (json.has("loginName") && json.has("orgCode") && json.has("listDataRefrigerant")
                        && json.get("listDataRefrigerant").isJsonArray()) {
                    return json;
                }
            } catch (JsonParseException notThePacket) {
                // another L, or not all of the packet yet
            }
        }
        return null;
    }
}
