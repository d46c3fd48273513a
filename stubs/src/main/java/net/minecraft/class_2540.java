// Stand-in for Minecraft 1.20.1's PacketByteBuf (plain, written from the mod's calls): values are read back
// in the order they were written.
package net.minecraft;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

public class class_2540 {
    private final List<Object> written = new ArrayList<>();
    private final ArrayDeque<Object> unread = new ArrayDeque<>();

    private class_2540 write(Object value) {
        written.add(value);
        unread.add(value);
        return this;
    }

    public class_2540 writeDouble(double value) { return write(value); }
    public class_2540 writeInt(int value) { return write(value); }
    public class_2540 writeByte(int value) { return write((byte) value); }

    /**
     * Mismatched read types throw here; the real buffer just reinterprets the bytes.
     */
    public double readDouble() { return (Double) unread.removeFirst(); }
    public int readInt() { return (Integer) unread.removeFirst(); }
    public byte readByte() { return (Byte) unread.removeFirst(); }

    /** Everything written, in order. */
    @Override
    public String toString() { return written.toString(); }
}
