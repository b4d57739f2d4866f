package server;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.zip.DeflaterOutputStream;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * STAND-IN for the messenger server, which cannot be had. Not part of the program.
 * <p>
 * Listens on loopback at the port of {@code Settings.serverUrl} (or the first argument). Every
 * frame the client sends ({@code int total} + 128-byte RSA blocks) is printed as its length and
 * block count; it cannot be decrypted, there is no private key here. Packets for the client are
 * read one per line from the script files given after the port, then from standard input:
 * <pre>
 *   COOKIE FIELDS      e.g.  66 [u:Title][i:0]...   fields in the client's [t:value] notation
 *                      (u UTF, i int, l long, s short, b byte, as ServerConnection.encodeFields),
 *                      plus [f:path] the file's raw bytes and [F:path] int length + raw bytes
 *   wait               waits for the client's next frame
 *   # ...              comment; a line ending in \ continues on the next line
 * </pre>
 * Each packet goes out as PacketReader reads it: short cookie, int size, zlib-compressed fields
 * (size 0 and nothing else when there are no fields).
 * Run: java -cp target/classes server.ServerStandIn [port [script...]]
 */
public final class ServerStandIn {
    private static final Object lock = new Object();
    private static Socket client;
    private static int frames, seen;

    public static void main(String[] args) throws Exception {
        String url = unnamed.Settings.serverUrl;
        int port = Integer.parseInt(args.length > 0 ? args[0] : url.substring(url.lastIndexOf(':') + 1));
        ServerSocket server = new ServerSocket(port, 5, InetAddress.getLoopbackAddress());
        System.out.println("stand-in server listening on 127.0.0.1:" + port);
        Thread acceptor = new Thread(() -> {
            while (true) {
                try {
                    Socket s = server.accept();
                    System.out.println("client connected from " + s.getRemoteSocketAddress());
                    synchronized (lock) {
                        client = s;
                        lock.notifyAll();
                    }
                    new Thread(() -> readFrames(s)).start();
                } catch (IOException e) {
                    System.out.println("accept failed: " + e);
                    return;
                }
            }
        });
        acceptor.setDaemon(true);
        acceptor.start();
        int script = 1;
        BufferedReader in = open(args, script);
        String line;
        while (true) {
            if ((line = in.readLine()) == null) {
                if (script++ >= args.length)
                    break;
                in = open(args, script);
                continue;
            }
            while (line.endsWith("\\")) {
                String next = in.readLine();
                line = line.substring(0, line.length() - 1) + (next == null ? "" : next.trim());
            }
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#"))
                continue;
            try {
                if (line.equals("wait"))
                    waitFrame();
                else
                    send(line);
            } catch (Exception e) {
                System.out.println("! " + line + ": " + e);
            }
        }
        System.exit(0);
    }

    /** The script file args[i], or standard input after the last one. */
    private static BufferedReader open(String[] args, int i) throws IOException {
        return new BufferedReader(i < args.length ? new FileReader(args[i], UTF_8) : new InputStreamReader(System.in, UTF_8));
    }

    /** Prints each client frame: int total, then total bytes of 128-byte RSA blocks. */
    private static void readFrames(Socket s) {
        try (DataInputStream in = new DataInputStream(s.getInputStream())) {
            while (true) {
                int total = in.readInt();
                in.readFully(new byte[total]);
                System.out.println("<< client frame: " + (4 + total) + " bytes, int " + total + " + "
                        + total / 128 + " RSA block(s) of 128" + (total % 128 != 0 ? " (+" + total % 128 + ")" : ""));
                synchronized (lock) {
                    frames++;
                    lock.notifyAll();
                }
            }
        } catch (IOException e) {
            System.out.println("client gone: " + e);
        }
        synchronized (lock) {
            if (client == s)
                client = null;
        }
    }

    private static void waitFrame() throws InterruptedException {
        synchronized (lock) {
            while (frames <= seen)
                lock.wait();
            seen++;
        }
    }

    /** "cookie fields": fields encoded, compressed, framed as short cookie, int size, payload. */
    private static void send(String line) throws Exception {
        int sp = line.indexOf(' ');
        short cookie = Short.parseShort(sp < 0 ? line : line.substring(0, sp));
        byte[] body = encodeFields(sp < 0 ? "" : line.substring(sp + 1).trim());
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        // an empty payload goes out as size 0, which the client does not decompress
        if (body.length > 0)
            try (DeflaterOutputStream z = new DeflaterOutputStream(zipped)) {
                z.write(body);
            }
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(frame);
        out.writeShort(cookie);
        out.writeInt(zipped.size());
        zipped.writeTo(out);
        synchronized (lock) {
            while (client == null)
                lock.wait();
            try {
                client.getOutputStream().write(frame.toByteArray());
            } catch (IOException e) {
                client = null;
                throw e;
            }
        }
        System.out.println(">> cookie " + cookie + ": " + body.length + " bytes of fields, " + zipped.size() + " compressed");
    }

    /** The client's [t:value] notation, as ServerConnection.encodeFields reads it, plus f and F. */
    private static byte[] encodeFields(String s) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        for (int i; s.length() > 0; s = s.substring(i + 1)) {
            if ((i = s.indexOf("]")) < 0)
                break;
            if (i > 2) {
                String t = s.substring(1, 2), v = s.substring(3, i);
                if (t.equals("u")) out.writeUTF(v);
                else if (t.equals("i")) out.writeInt(Integer.parseInt(v));
                else if (t.equals("l")) out.writeLong(Long.parseLong(v));
                else if (t.equals("s")) out.writeShort(Short.parseShort(v));
                else if (t.equals("b")) out.writeByte(Byte.parseByte(v));
                else if (t.equals("f") || t.equals("F")) {
                    byte[] file = Files.readAllBytes(Paths.get(v));
                    if (t.equals("F"))
                        out.writeInt(file.length);
                    out.write(file);
                }
            }
        }
        return bytes.toByteArray();
    }
}
