/*
 * Exercises the running program's ServerConnection and PacketReader against a loopback
 * ServerSocket. setUp points Settings.serverUrl at a free local port and fixes the uin and
 * password, and tearDown closes every accepted socket, waits for the client to disconnect and
 * restores the URL. The helpers plain and rsa rebuild the exact frame the client must send: a
 * plain header plus body, then zero-padded 100-byte blocks each encrypted into 128 bytes. The send
 * helper builds server frames whose payload is zlib-compressed, the form the client inflates
 * before dispatch.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.DeflaterOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The running program's ServerConnection and PacketReader against a loopback server socket. */
public class ConnectionTest {
    /**
     * N and E are the modulus and exponent that rsa applies with modPow to rebuild the client's
     * encrypted blocks.
     */
    private static final BigInteger N = new BigInteger(
            "82733d301400f6021d0e9bfcab33e85da74ba4d498d05dd20c770178b759b63f1bcadeab2af6a67352cabe8b42ac53df8b8d30eb2a4bae42d49cbcfe931371dee550ffd47c69fe62d536eb4b4ce53e4842028cdf0d4ec451adecf35ced83b59b74c0f1af3b573dad5eb2b738748a7787d8ea1100dc42ba05561b94512571dd37",
            16), E = BigInteger.valueOf(0x11);
    private String url;
    private ServerSocket server;
    private final List<Socket> accepted = new ArrayList<>();

    @Before
    public void setUp() throws IOException {
        AppHarness.start();
        url = Settings.serverUrl;
        // Port 0 asks for any free port and binds only to loopback. The 20 s timeout makes accept
        // fail instead of hanging when the client never connects.
        server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        server.setSoTimeout(20000);
        Settings.serverUrl = "socket://127.0.0.1:" + server.getLocalPort();
        // Both values go into every plain header, so the expected frames depend on them.
        Settings.uin = 4242;
        Settings.password = "secret";
    }

    @After
    public void tearDown() throws IOException {
        for (Socket socket : accepted)
            socket.close();
        server.close();
        // Waiting for the disconnect lets the next test start without a live connection.
        AppHarness.waitFor(() -> !ServerConnection.connected);
        Settings.serverUrl = url;
    }

    private Socket accept() throws IOException {
        Socket socket = server.accept();
        accepted.add(socket);
        return socket;
    }

    /** A queued packet connects and leaves RSA-encrypted; a server page is shown. */
    @Test
    public void packetLeavesAsRsaBlocksAndServerPageIsShown() throws Exception {
        Packet packet = new Packet((short) 104);
        packet.writeString("x".repeat(120));
        // Sending with no connection makes the client connect first, so accept can come after
        // send.
        ServerConnection.send(packet);
        Socket socket = accept();
        // 4 + 8 + 2 + 4 + 122 = 140 plain bytes, zero-padded to 200: two 128-byte blocks
        assertArrayEquals(rsa(plain((short) 104, packet.toByteArray())), AppHarness.readFrame(socket));
        AppHarness.waitFor(() -> ServerConnection.connected);
        // The server answers with cookie 66. The test relies only on a page titled ConnTest with
        // one item appearing.
        send(socket, 66, ServerConnection.encodeFields("[u:ConnTest][i:16121343][b:1][b:0][i:0]"
                + "[s:1][b:2][b:0][i:0][u:hello][b:0][b:0][s:0][s:0]"));
        AppHarness.waitFor(() -> MenuView.currentPage != null && "ConnTest".equals(MenuView.currentPage.title));
        assertEquals(1, MenuView.currentPage.items.size());
    }

    /**
     * A frame of exactly 200 plain bytes is not padded; a negative size makes the reader reconnect
     * by itself; after the server closes, the next packet opens a new connection.
     */
    @Test
    public void badOrClosedServerStreamMakesTheClientConnectAgain() throws Exception {
        Packet packet = new Packet((short) 104);
        // The plain frame is 4 + 8 + 2 + 4 + 182 = 200 bytes, already a multiple of 100, so it
        // needs no padding and gives two blocks.
        packet.writeString("y".repeat(180));
        byte[] expected = rsa(plain((short) 104, packet.toByteArray()));
        assertEquals(4 + 2 * 128, expected.length);
        ServerConnection.send(packet);
        Socket first = accept();
        assertArrayEquals(expected, AppHarness.readFrame(first));
        DataOutputStream out = new DataOutputStream(first.getOutputStream());
        // A size of -1 after cookie 66 is invalid. The second accept shows that the reader dropped
        // the stream and reconnected on its own.
        out.writeShort(66);
        out.writeInt(-1);
        out.flush();
        Socket second = accept();
        AppHarness.waitFor(() -> ServerConnection.connected);
        // After the server closes, connected turns false. The next send must then open a third
        // connection that carries the same frame.
        second.close();
        AppHarness.waitFor(() -> !ServerConnection.connected);
        ServerConnection.send(packet);
        assertArrayEquals(expected, AppHarness.readFrame(accept()));
    }

    /** int UIN, UTF password, short command, int length, body. */
    private static byte[] plain(short command, byte[] body) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(Settings.uin);
        out.writeUTF(Settings.password);
        out.writeShort(command);
        out.writeInt(body.length);
        out.write(body);
        return bytes.toByteArray();
    }

    /** Plain RSA of each zero-padded 100-byte block as a 128-byte block, after the int total. */
    private static byte[] rsa(byte[] plain) throws IOException {
        // Rounds the length up to a multiple of 100 and fills the tail with zeros, e.g. 140
        // becomes 200 and 200 stays 200.
        byte[] padded = Arrays.copyOf(plain, (plain.length + 99) / 100 * 100);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // The total counts cipher bytes: 200 plain bytes give 2 blocks, which is 256.
        out.writeInt(padded.length / 100 * 128);
        for (int i = 0; i < padded.length; i += 100) {
            // The signum 1 reads the block as unsigned. toByteArray may return fewer than 128
            // bytes, or 129 with a sign byte.
            byte[] c = new BigInteger(1, Arrays.copyOfRange(padded, i, i + 100)).modPow(E, N).toByteArray();
            byte[] block = new byte[128];
            int n = Math.min(c.length, 128);
            // Copies at most the last 128 bytes, right-aligned, so a short result is zero-padded
            // on the left and a sign byte is dropped.
            System.arraycopy(c, c.length - n, block, 128 - n, n);
            out.write(block);
        }
        return bytes.toByteArray();
    }


    /** short cookie, int size, zlib-compressed payload, as the server sends it. */
    private static void send(Socket socket, int cookie, byte[] payload) throws IOException {
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        // Closing the deflater finishes the zlib stream, so the full compressed size is known
        // before the header is written.
        try (DeflaterOutputStream z = new DeflaterOutputStream(zipped)) {
            z.write(payload);
        }
        DataOutputStream out = new DataOutputStream(socket.getOutputStream());
        out.writeShort(cookie);
        out.writeInt(zipped.size());
        zipped.writeTo(out);
        out.flush();
    }

    /** A packet that adds the local address and whose write fails goes out again on the new connection with the address once. */
    @Test
    public void resentPacketCarriesTheLocalAddressOnce() throws Exception {
        ServerConnection.send(new Packet((short) 104));
        AppHarness.readFrame(accept());
        AppHarness.waitFor(() -> ServerConnection.connected);
        java.lang.reflect.Field out = ServerConnection.class.getDeclaredField("out");
        out.setAccessible(true);
        // Replaces the private static output with a stream whose every write throws. The next send
        // therefore fails on the old connection and has to be sent again on a new one.
        out.set(null, new DataOutputStream(new java.io.OutputStream() {
            public void write(int b) throws IOException {
                throw new IOException("write failed");
            }
        }));
        Packet packet = new Packet((short) 104);
        packet.writeString("z");
        // This flag makes the client append its local address to the packet body.
        packet.addsLocalAddress = true;
        ServerConnection.send(packet);
        Socket second = accept();
        java.lang.reflect.Field address = ServerConnection.class.getDeclaredField("localAddress");
        address.setAccessible(true);
        Packet expected = new Packet((short) 104);
        expected.writeString("z");
        // The expected body has the address written once after "z". A second append on resend
        // would make the frames differ.
        expected.writeString((String) address.get(null));
        assertArrayEquals(rsa(plain((short) 104, expected.toByteArray())), AppHarness.readFrame(second));
    }
}
