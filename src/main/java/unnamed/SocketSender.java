/*
 * Runs one background thread that keeps the server connection open and drains a shared packet
 * queue one packet at a time. Other code queues PacketWriter objects through enqueue. The thread
 * frames each one with the user number and password, encrypts it in 100-byte blocks with the
 * cipher and writes it to the socket, while PacketReader reads from the input stream this class
 * opens. Failed writes or missing streams set reconnectNeeded, and the next loop pass reopens the
 * socket under connectionLock. A keep-alive packet is queued every 50 seconds while connected.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.SocketConnection;

public final class SocketSender implements Runnable {
    /**
     * Set on every pass while disconnected, so the 50-second keep-alive count starts at connection
     * time; while connected, only keep-alives update it.
     */
    private static long lastActivityTime = 0;
    private static RsaCipher cipher;
    private static BigInteger publicKey;
    private static BigInteger publicExponent;
    /**
     * Holds PacketWriter objects or ready byte arrays; the head stays queued until it is written.
     */
    private static Vector packetQueue;
    public static boolean running;
    private static DataOutputStream outputStream;
    public static boolean reconnectNeeded;
    private SocketConnection connection;
    private static String localAddress;
    public static boolean connected;
    public static final Object connectionLock;

    static {
        cipher = new RsaCipher();
        publicKey = new BigInteger("82733d301400f6021d0e9bfcab33e85da74ba4d498d05dd20c770178b759b63f1bcadeab2af6a67352cabe8b42ac53df8b8d30eb2a4bae42d49cbcfe931371dee550ffd47c69fe62d536eb4b4ce53e4842028cdf0d4ec451adecf35ced83b59b74c0f1af3b573dad5eb2b738748a7787d8ea1100dc42ba05561b94512571dd37", 16);
        publicExponent = new BigInteger("11", 16);
        packetQueue = new Vector();
        running = true;
        reconnectNeeded = false;
        localAddress = "";
        connected = false;
        connectionLock = new Object();
    }

    /**
     * Constructing the sender creates a PacketReader and starts the sending thread; run loops
     * until running is cleared.
     */
    public SocketSender() {
        new PacketReader();
        new Thread(this).start();
    }

    public final void run() {
        cipher.init(publicKey, publicExponent);

        while (running) {
            long now = System.currentTimeMillis();
            if (!connected) {
                lastActivityTime = now;
            }

            // While connected, a command 100 packet with the remote address, local address and
            // port is queued every 50 seconds, regardless of other traffic.
            if (now - lastActivityTime >= 50000L) {
                PacketWriter keepAlive = new PacketWriter((short) 100);

                try {
                    keepAlive.writeString("" + this.connection.getAddress() + " _ " + this.connection.getLocalAddress() + " _ " + this.connection.getPort());
                } catch (IOException e) {
                    e.printStackTrace();
                }

                enqueue(keepAlive);
                lastActivityTime = now;
            }

            if (packetQueue.size() > 0) {
                byte[] data = null;
                // Both streams must exist; otherwise the packet stays queued and a reconnect is
                // requested.
                if (outputStream != null && PacketReader.input != null) {
                    PacketWriter packet;
                    byte[] body;
                    if (packetQueue.elementAt(0) instanceof PacketWriter) {
                        packet = (PacketWriter) packetQueue.elementAt(0);
                        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                        DataOutputStream out = new DataOutputStream(buffer);

                        // The frame is: int user number, UTF password, then for non-zero commands
                        // a short command and an int body length, then the body. The whole frame
                        // is encrypted.
                        try {
                            out.writeInt(AppConfig.uin);
                            out.writeUTF(AppConfig.password);
                            if (packet.addsLocalAddress) {
                                packet.writeString(localAddress);
                                // added once, so a resend after a write failure does not add it again
                                packet.addsLocalAddress = false;
                            }

                            body = packet.toByteArray();
                            if (packet.getCommand() != 0) {
                                out.writeShort(packet.getCommand());
                                out.writeInt(body.length);
                            }

                            out.write(body);
                            out.flush();
                            buffer.flush();
                            data = encryptBlocks(buffer.toByteArray());
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // A byte array in the queue is written as is, without framing or
                        // encryption.
                        data = (byte[]) packetQueue.elementAt(0);
                    }

                    // The head is removed after a successful write, and also when framing failed
                    // and data is null. A write error keeps it for the next attempt after
                    // reconnecting.
                    try {
                        if (data != null) {
                            outputStream.write(data);
                            outputStream.flush();
                        }

                        packetQueue.removeElementAt(0);
                    } catch (IOException e) {
                        e.printStackTrace();
                        reconnectNeeded = true;
                        connected = false;
                    }
                } else {
                    reconnectNeeded = true;
                }
            }

            // Normal passes sleep 200 ms; a connection attempt, successful or not, is followed by
            // 3000 ms.
            int sleepTime = 200;
            if (reconnectNeeded) {
                System.out.println(" < TRYING TO CONNECT > ");
                synchronized (connectionLock) {
                    // The old reader input, output and socket are closed before a new socket is
                    // opened, so PacketReader.input and outputStream are replaced from the same
                    // connection.
                    PacketReader.closeInput();
                    closeOutput();
                    this.closeSocket();
                    try {
                        this.connection = (SocketConnection) Connector.open(AppConfig.serverUrl, Connector.READ_WRITE);
                        localAddress = this.connection.getLocalAddress();
                        outputStream = this.connection.openDataOutputStream();
                        PacketReader.input = this.connection.openDataInputStream();
                        reconnectNeeded = false;
                        connected = true;
                    } catch (IOException e) {
                        e.printStackTrace();
                        // a socket or stream opened before the failure is closed, not dropped
                        closeOutput();
                        this.closeSocket();
                        this.connection = null;
                        reconnectNeeded = true;
                        connected = false;
                        AppConfig.failedConnects++;
                        // Before login, a failed attempt stops retries and clears the menu busy
                        // flag, since failedConnects is then at least 1. After login, retries
                        // continue every 3 seconds.
                        if (!AppConfig.loggedIn && AppConfig.failedConnects >= 1) {
                            AppConfig.failedConnects = 0;
                            reconnectNeeded = false;
                            MenuView.busy = false;
                        }
                    }

                    sleepTime = 3000;
                }
            }

            try {
                Thread.sleep(sleepTime);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        // Reached only after running is cleared.
        closeOutput();
        this.closeSocket();
    }

    // Turns a sequence of "[t?value]" segments into binary fields; t selects u(tf), i(nt), l(ong), s(hort) or b(yte).
    public static byte[] encodeTaggedFields(String fields) {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(buffer);

        try {
            while (fields.length() > 0) {
                int end;
                if ((end = fields.indexOf("]")) > 2) {
                    String value = fields.substring(1, end);
                    String tag = value.substring(0, 1);
                    value = value.substring(2);
                    if (tag.equals("u")) {
                        out.writeUTF(value);
                    } else if (tag.equals("i")) {
                        out.writeInt(Integer.parseInt(value));
                    } else if (tag.equals("l")) {
                        out.writeLong(Long.parseLong(value));
                    } else if (tag.equals("s")) {
                        out.writeShort(Short.parseShort(value));
                    } else if (tag.equals("b")) {
                        out.writeByte(Byte.parseByte(value));
                    }
                }

                // text after the last ']' is dropped
                fields = end < 0 ? "" : fields.substring(end + 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return buffer.toByteArray();
    }

    /**
     * Layout: byte 1, short command, int body length, then the body from encodeTaggedFields. For
     * example, "[b:7]" gives 7 header bytes plus 1 body byte.
     */
    public static byte[] buildPacket(short command, String fields) {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(buffer);
        byte[] body = encodeTaggedFields(fields);

        try {
            out.writeByte(1);
            out.writeShort(command);
            out.writeInt(body.length);
            out.write(body);
            out.flush();
            buffer.flush();
            return buffer.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void enqueue(PacketWriter packet) {
        // Command 7 is refused before login: instead of queueing it, the busy flag is cleared and
        // a notice popup is shown.
        if (!AppConfig.loggedIn && packet.getCommand() == 7) {
            MenuView.busy = false;
            MainCanvas.pushPopup("Внимание", "Сначала необходимо подключиться в Chatly!, чтобы получить доступ ко всем возможностям.");
        } else {
            packetQueue.addElement(packet);
        }
    }

    // Pads the data to whole 100-byte blocks, encrypts each block and prefixes the encrypted length.
    private static byte[] encryptBlocks(byte[] data) {
        // Example: 250 bytes are zero-padded to 300 and encrypted as three 100-byte blocks. The
        // int prefix is the sum of the cipher output lengths, not the padded length.
        byte[] padded = data;
        if (data.length % 100 > 0) {
            padded = new byte[(data.length / 100 + 1) * 100];
            System.arraycopy(data, 0, padded, 0, data.length);
        }

        int length = padded.length;
        ByteArrayOutputStream encrypted = new ByteArrayOutputStream();

        try {
            int total = 0;
            int blockSize = 100;

            for (int offset = 0; offset < length; ) {
                if (length - offset < blockSize) {
                    blockSize = length - offset;
                }

                byte[] block;
                encrypted.write(block = cipher.process(padded, offset, blockSize), 0, block.length);
                total += block.length;
                offset += blockSize;
            }

            encrypted.flush();
            ByteArrayOutputStream result = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(result);
            out.writeInt(total);
            out.write(encrypted.toByteArray());
            out.flush();
            result.flush();
            return result.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    private void closeSocket() {
        // If close throws, the connection and the connected flag are left unchanged.
        if (this.connection != null) {
            try {
                this.connection.close();
                connected = false;
                this.connection = null;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    private static void closeOutput() {
        if (outputStream != null) {
            try {
                outputStream.close();
                outputStream = null;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }
}
