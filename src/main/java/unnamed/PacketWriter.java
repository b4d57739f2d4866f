/*
 * Builds a message body in memory. The typed write methods append big-endian values through a
 * DataOutputStream into a growing byte buffer, and toByteArray returns a copy of everything
 * written so far. The command code is kept beside the body rather than written into it, so a
 * caller has to fetch it separately through getCommand. Write errors are printed and swallowed, so
 * a failed write leaves the body shorter without telling the caller.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class PacketWriter
{

    private short command = 0;
    public boolean addsLocalAddress;
    private ByteArrayOutputStream buffer;
    private DataOutputStream out;

    public PacketWriter()
    {
        addsLocalAddress = false;
        buffer = new ByteArrayOutputStream();
        out = new DataOutputStream(buffer);
    }

    /**
     * Seeds the body with the given bytes, so later writes follow them, and leaves the command at
     * 0.
     */
    public PacketWriter(byte data[])
    {
        addsLocalAddress = false;
        buffer = new ByteArrayOutputStream();
        out = new DataOutputStream(buffer);
        writeBytes(data);
    }

    /**
     * Records the command code and logs it to standard output. The body starts empty.
     */
    public PacketWriter(short cmd)
    {
        addsLocalAddress = false;
        buffer = new ByteArrayOutputStream();
        out = new DataOutputStream(buffer);
        System.out.println(new StringBuffer().append(">> ").append(cmd).toString());
        command = cmd;
    }

    public final void writeString(String s)
    {
        try
        {
            // writeUTF emits a two-byte length and then modified UTF-8. A string longer than 65535
            // encoded bytes throws UTFDataFormatException, which is caught here and printed.
            out.writeUTF(s);
        }
        catch(IOException e)
        {
            e.printStackTrace();
        }
    }

    public final void writeLong(long value)
    {
        try
        {
            out.writeLong(value);
        }
        catch(IOException e)
        {
        	e.printStackTrace();
        }
    }

    public final void writeInt(int value)
    {
        try
        {
            out.writeInt(value);
        }
        catch(IOException e)
        {
        	e.printStackTrace();
        }
    }

    public final void writeShort(short value)
    {
        try
        {
            out.writeShort(value);
        }
        catch(IOException e)
        {
        	e.printStackTrace();
        }
    }

    public final void writeByte(byte value)
    {
        try
        {
            out.writeByte(value);
        }
        catch(IOException e)
        {
        	e.printStackTrace();
        }
    }

    public final void writeBytes(byte data[])
    {
        try
        {
            // A null array raises NullPointerException, which this IOException handler does not
            // catch.
            out.write(data);
        }
        catch(IOException e)
        {
        	e.printStackTrace();
        }
    }

    /**
     * Overwrites any command set by the constructor; getCommand returns only the last value set.
     */
    public final void addCommand(short cmd)
    {
        System.out.println(new StringBuffer().append("ADD COMMAND->").append(cmd).toString());
        command = cmd;
    }

    public final short getCommand()
    {
        return command;
    }

    public final byte[] toByteArray()
    {
        return buffer.toByteArray();
    }
}
