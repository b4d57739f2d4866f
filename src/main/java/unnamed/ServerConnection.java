/*
 * Sends packets to the server over one socket from a background thread, which the constructor
 * starts after creating a PacketReader. Callers use send to append to the static outQueue. Every
 * 200 ms the run loop adds a keep-alive when one is due, writes at most one queued entry, and,
 * while reconnecting is set, reopens the socket and then pauses 3 seconds. Each Packet is framed
 * with the stored uin and password, its command and body length, then passed through the RsaCipher
 * in 100-byte blocks behind a length prefix. Raw byte arrays in the queue go out unchanged.
 * Clearing running ends the loop, which then closes the stream and socket.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.SocketConnection;

public final class ServerConnection
        implements Runnable {

    /**
     * The reader is created before the send thread starts.
     */
    public ServerConnection() {
        new PacketReader();
        new Thread(this).start();
    }

    /**
     * Closes the reader's input, the output stream and any old socket before opening a new one.
     */
    private void connect() {
        PacketReader.closeInput();
        closeStream();
        disconnect();
        try {
            // READ_WRITE is needed for both the output stream and the reader's
            // input stream
            socket = (SocketConnection) Connector.open(Settings.serverUrl, Connector.READ_WRITE);
            // Saved for packets whose addsLocalAddress flag asks for it in flushQueue.
            localAddress = socket.getLocalAddress();
            out = socket.openDataOutputStream();
            PacketReader.input = socket
                    .openDataInputStream();
            // Success clears reconnecting, so run stops calling connect.
            reconnecting = false;
            connected = true;
        } catch (IOException ioexception) {
            ioexception.printStackTrace();
            // a socket or stream opened before the failure is closed, not dropped
            closeStream();
            disconnect();
            socket = null;
            reconnecting = true;
            connected = false;
            // When Settings.loggedIn is set, reconnecting stays true, so run calls connect again
            // after each 3-second pause.
            Settings.failedConnects++;
            // with Settings.loggedIn off, retrying stops after the first failure and input mode is
            // cleared
            if (!Settings.loggedIn && Settings.failedConnects >= 1) {
                Settings.failedConnects = 0;
                reconnecting = false;
                MenuView.busy = false;
            }
        }
    }

    /**
     * Encodes fields written as [t:value] where t is u, i, l, s or b.
     */
    public static byte[] encodeFields(String fields) {
        ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
        DataOutputStream dataoutputstream = new DataOutputStream(
                bytearrayoutputstream);
        try {
            int end;
            // each pass consumes text up to and including the next ']', or all that is left when
            // no ']' follows; the type letter sits at index 1 and the value starts after the ':'
            // at index 2
            for (; fields.length() > 0; fields = end < 0 ? "" : fields.substring(end + 1)) {
                // E.g. "[i:42][u:hi]": the first ']' is at 5, the field is "i:42", tag "i", and
                // writeInt(42) runs; the next pass handles "[u:hi]". A ']' at index 2 or less, or
                // an unknown tag, writes nothing, but the text is still consumed.
                if ((end = fields.indexOf("]")) > 2) {
                    String field = fields.substring(1, end);
                    String tag = field.substring(0, 1);
                    String value = field.substring(2);
                    if (tag.equals("u"))
                        dataoutputstream.writeUTF(value);
                    else if (tag.equals("i"))
                        dataoutputstream.writeInt(Integer.parseInt(value));
                    else if (tag.equals("l"))
                        dataoutputstream.writeLong(Long.parseLong(value));
                    else if (tag.equals("s"))
                        dataoutputstream.writeShort(Short.parseShort(value));
                    else if (tag.equals("b"))
                        dataoutputstream.writeByte(Byte.parseByte(value));
                }
            }

        } catch (Exception exception) {
            // A parse failure stops encoding, and the bytes written so far are returned.
            exception.printStackTrace();
        }
        return bytearrayoutputstream.toByteArray();
    }

    /**
     * Header is byte 1, the short command, then the int body length, followed by the body; empty
     * fields give 7 bytes. Returns null only on an IOException.
     */
    public static byte[] buildPacket(short command, String fields) {
        ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
        DataOutputStream dataoutputstream = new DataOutputStream(
                bytearrayoutputstream);
        byte body[] = encodeFields(fields);
        try {
            dataoutputstream.writeByte(1);
            dataoutputstream.writeShort(command);
            dataoutputstream.writeInt(body.length);
            dataoutputstream.write(body);
            dataoutputstream.flush();
            bytearrayoutputstream.flush();
            return bytearrayoutputstream.toByteArray();
        } catch (IOException ioexception) {
            ioexception.printStackTrace();
        }
        return null;
    }

    public static void send(Packet packet) {
        // with Settings.loggedIn off, command 7 is never queued and a popup is shown instead
        if (!Settings.loggedIn && packet.command == 7) {
            MenuView.busy = false;
            MainCanvas
                    .pushPopup(
                            "Внимание",
                            "Сначала необходимо подключиться в Yapp!, чтобы получить доступ ко всем возможностям.");
        } else {
            // Only queues; the run thread does all socket writes.
            outQueue.addElement(packet);
        }
    }

    // pads the data to whole 100-byte blocks, encrypts each block and prefixes the total length
    private static byte[] encrypt(byte data[]) {
        int blockSize;
        // E.g. 250 bytes are zero-padded to 300, giving three blocks, while exactly 200 bytes stay
        // as they are.
        if (data.length % (blockSize = 100) > 0) {
            byte padded[] = new byte[(data.length / 100 + 1) * 100];
            System.arraycopy(data, 0, padded, 0, data.length);
            data = padded;
        }
        int length = data.length;
        ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
        try {
            int offset = 0;
            int total = 0;
            for (; offset < length; offset += blockSize) {
                if (length - offset < blockSize)
                    blockSize = length - offset;
                byte block[] = cipher.process(data, offset, blockSize);
                bytearrayoutputstream.write(block, 0, block.length);
                // The prefix is the sum of the cipher output lengths, not of the input length.
                total += block.length;
            }

            bytearrayoutputstream.flush();

            ByteArrayOutputStream result = new ByteArrayOutputStream();
            DataOutputStream dataoutputstream = new DataOutputStream(
                    result);
            dataoutputstream.writeInt(total);
            dataoutputstream.write(bytearrayoutputstream.toByteArray());
            dataoutputstream.flush();
            result.flush();
            return result.toByteArray();
        } catch (IOException ioexception) {
            ioexception.printStackTrace();
        }
        return null;
    }

    /**
     * Handles only the head entry on each call. A failed write keeps it queued and sets
     * reconnecting, and a missing stream also sets reconnecting.
     */
    private static void flushQueue() {
        if (outQueue.size() > 0)
            if (out != null && PacketReader.input != null) {
                byte data[] = null;
                if (outQueue.elementAt(0) instanceof Packet) {
                    Packet packet = (Packet) outQueue.elementAt(0);

                    ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
                    DataOutputStream dataoutputstream = new DataOutputStream(
                            bytearrayoutputstream);
                    try {
                        // frame: int uin, UTF password, then short command and int length
                        // unless command is 0, then the body
                        dataoutputstream.writeInt(Settings.uin);
                        dataoutputstream.writeUTF(Settings.password);
                        if (packet.addsLocalAddress)
                            packet.writeString(localAddress);
                        // the address goes into the body once, so a resend after a write failure
                        // does not add it again
                        packet.addsLocalAddress = false;
                        byte body[] = packet.toByteArray();
                        if (packet.command != 0) {
                            dataoutputstream.writeShort(packet.command);
                            dataoutputstream.writeInt(body.length);
                        }
                        dataoutputstream.write(body);
                        dataoutputstream.flush();
                        bytearrayoutputstream.flush();
                        data = encrypt(bytearrayoutputstream.toByteArray());
                    } catch (IOException ioexception) {
                        ioexception.printStackTrace();
                    }
                } else {
                    data = (byte[]) outQueue.elementAt(0);
                }
                try {
                    if (data != null) {
                        out.write(data);
                        out.flush();
                    }
                    // A null data, from failed framing or encryption, still drops the entry so the
                    // queue moves on.
                    outQueue.removeElementAt(0);
                } catch (IOException writeException) {
                    writeException.printStackTrace();
                    reconnecting = true;
                    connected = false;
                    return;
                }
            } else {
                reconnecting = true;
            }
    }

    /**
     * connected and socket are reset only when close succeeds.
     */
    private void disconnect() {
        if (socket != null)
            try {
                socket.close();
                connected = false;
                socket = null;
            } catch (IOException ioexception) {
                ioexception.printStackTrace();
            }
    }

    private static void closeStream() {
        if (out != null)
            try {
                out.close();
                out = null;
            } catch (IOException ioexception) {
                ioexception.printStackTrace();
            }
    }

    public final void run() {
        // Runs on this thread before the loop, so encrypt, reached only through flushQueue here,
        // always sees an initialised cipher.
        cipher.init(publicKey, publicExponent);
        while (running) {
            long now = System.currentTimeMillis();
            // While disconnected lastSeen tracks the current time, so the first keep-alive comes
            // 50 seconds after a connection is up.
            if (!connected)
                lastSeen = now;
            // keep-alive packet every 50 seconds while connected
            if (now - lastSeen >= 50000L) {
                Packet packet = new Packet((short) 100);
                try {
                    // The keep-alive body is the remote address, local address and port joined by
                    // " _ ".
                    packet.writeString(new StringBuffer().append(socket.getAddress())
                            .append(" _ ").append(socket.getLocalAddress())
                            .append(" _ ").append(socket.getPort())
                            .toString());
                } catch (IOException ioexception) {
                    ioexception.printStackTrace();
                }
                send(packet);
                lastSeen = now;
            }
            flushQueue();
            int pause = 200;
            if (reconnecting) {
                System.out.println(" < TRYING TO CONNECT > ");
                // connect runs while holding the public lock object.
                synchronized (lock) {
                    connect();
                    pause = 3000;
                }
            }
            try {
                Thread.sleep(pause);
            } catch (InterruptedException interruptedexception) {
                interruptedexception.printStackTrace();
            }
        }
        closeStream();
        disconnect();
    }

    private static long lastSeen = 0L;
    private static RsaCipher cipher;
    private static BigInteger publicKey;
    private static BigInteger publicExponent;
    /**
     * Holds Packet objects or ready byte arrays; flushQueue handles both.
     */
    private static Vector outQueue;
    public  static boolean running = true;
    private static DataOutputStream out;
    public  static boolean reconnecting;
    public SocketConnection socket;
    private static String localAddress;
    public  static boolean connected;
    public static final Object lock = new Object();

    static {
        cipher = new RsaCipher();
        // publicKey and publicExponent are parsed from hex and handed to cipher.init in run()
        publicKey = new BigInteger(
                "82733d301400f6021d0e9bfcab33e85da74ba4d498d05dd20c770178b759b63f1bcadeab2af6a67352cabe8b42ac53df8b8d30eb2a4bae42d49cbcfe931371dee550ffd47c69fe62d536eb4b4ce53e4842028cdf0d4ec451adecf35ced83b59b74c0f1af3b573dad5eb2b738748a7787d8ea1100dc42ba05561b94512571dd37",
                16);
        publicExponent = new BigInteger("11", 16);
        // Created at class load, so send works before any ServerConnection exists.
        outQueue = new Vector();

        localAddress = "";
        connected = false;
    }
}
