/*
 * Builds a packet body by writing big-endian fields through a DataOutputStream into an in-memory
 * buffer. The command code is kept in a field apart from the body and is never written into it, so
 * toByteArray returns only the fields, in write order. Write errors are printed and dropped, so
 * none of the write methods throws.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class Packet {
    public short command = 0;
    public boolean addsLocalAddress = false;
    private ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    private DataOutputStream out;

    /**
     * A packet built from raw bytes keeps command 0 until setCommand is called.
     */
    public Packet(byte[] body) {
        this.out = new DataOutputStream(this.buffer);
        this.writeBytes(body);
    }

    public Packet(short command) {
        this.out = new DataOutputStream(this.buffer);
        System.out.println(">> " + command);
        this.command = command;
    }

    public Packet() {
        this.out = new DataOutputStream(this.buffer);
    }

    public final void writeString(String value) {
        try {
            // writeUTF puts a 2-byte length before the modified UTF-8 bytes, so "ab" becomes 00 02
            // 61 62.
            this.out.writeUTF(value);
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    public final void writeLong(long value) {
        try {
            this.out.writeLong(value);
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    public final void writeInt(int value) {
        try {
            this.out.writeInt(value);
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    public final void writeShort(short value) {
        try {
            this.out.writeShort(value);
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    public final void writeByte(byte value) {
        try {
            this.out.writeByte(value);
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    public final void writeBytes(byte[] value) {
        try {
            this.out.write(value);
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    public final void setCommand(short command) {
        System.out.println("ADD COMMAND->" + command);
        this.command = command;
    }

    public final byte[] toByteArray() {
        return this.buffer.toByteArray();
    }
}
