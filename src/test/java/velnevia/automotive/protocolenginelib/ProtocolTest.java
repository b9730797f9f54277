/*
 * Checks the frame layer with two ProtocolHost objects. One wraps a SendMetodHost into a frame for
 * an address, and the other takes it back one byte at a time and yields the packet. The tests
 * cover escaping, the CRC, address filtering and broadcast, recovery after a cut-off frame,
 * refusal of malformed arguments and the CRC function itself.
 */
package velnevia.automotive.protocolenginelib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import java.io.IOException;

import org.junit.Test;

/** Job 12: frames round-trip with escaping and CRC; malformed frames and arguments are refused. */
public class ProtocolTest {

    static byte[] frame(byte address, SendMetodHost m) {
        ProtocolHost p = new ProtocolHost(address);
        p.InitSendData(m);
        return p.GetDataForSend();
    }

    /**
     * Returns the last packet that any byte completed, or null when none did.
     */
    static byte[] receive(ProtocolHost host, byte[] frame) {
        byte[] got = null;
        for (byte b : frame) {
            byte[] r = host.ReceiveData(b);
            if (r != null)
                got = r;
        }
        return got;
    }

    @Test
    public void reservedBytesAreEscapedAndComeBack() throws IOException {
        SendMetodHost m = new SendMetodHost();
        m.InitNewMetod((byte) 41);
        m.AddArgumentInt(0x12FFFE34);
        // The value holds both a 0xFF and a 0xFE byte, so escaping is exercised.
        byte[] frame = frame((byte) 1, m);
        // only the start byte is a bare 0xFF
        for (int i = 1; i < frame.length; i++)
            assertEquals(false, frame[i] == (byte) 0xFF && frame[i - 1] != (byte) 0xFE);
        byte[] packet = receive(new ProtocolHost((byte) 1), frame);
        // The packet handed back equals the buffer SendMetodHost built, so escaping and framing
        // are fully undone.
        assertArrayEquals(m.GetBufferForTransfer(), packet);
        ReceiveMetodHost r = new ReceiveMetodHost();
        r.InitNewMetod(packet);
        assertEquals(41, r.GetMetodNumber());
        assertEquals(0x12FFFE34, r.GetArgumentInt((byte) 0));
    }

    @Test
    public void badCrcAndOtherAddressAreDropped() {
        SendMetodHost m = new SendMetodHost();
        m.InitNewMetod((byte) 5);
        m.AddArgumentInt(48700);
        byte[] frame = frame((byte) 1, m);
        byte[] corrupt = frame.clone();
        // One flipped bit inside the frame makes the CRC check fail. A host with address 2 ignores
        // a frame sent to address 1.
        corrupt[5] ^= 0x01;
        assertNull(receive(new ProtocolHost((byte) 1), corrupt));
        assertNull(receive(new ProtocolHost((byte) 2), frame));
        // a frame cut off right after an escape byte does not spoil the next one
        ProtocolHost host = new ProtocolHost((byte) 1);
        // The next frame's start byte then follows a dangling 0xFE and must still open a new frame
        // rather than be taken as escaped.
        assertNull(receive(host, new byte[]{(byte) 0xFF, 1, 5, (byte) 0xFE}));
        assertArrayEquals(m.GetBufferForTransfer(), receive(host, frame));
        // the broadcast address 0 reaches everyone
        assertArrayEquals(m.GetBufferForTransfer(), receive(new ProtocolHost((byte) 2), frame((byte) 0, m)));
    }

    @Test
    public void malformedArgumentsAreRefused() {
        ReceiveMetodHost r = new ReceiveMetodHost();
        // an Int whose value is cut short, then an unknown type tag
        r.InitNewMetod(new byte[]{5, 5, 0, 1});
        assertThrows(IOException.class, () -> r.GetArgumentInt((byte) 0));
        // After a failed read, the count holds only the arguments read before the bad one: none
        // here, and one in the next packet.
        assertEquals(0, r.GetArgCount());
        r.InitNewMetod(new byte[]{5, 2, 7, 99, 1});
        assertThrows(IOException.class, () -> r.GetArgumentByte((byte) 1));
        assertEquals(1, r.GetArgCount());
        // a Data argument (tag 7): its length byte, then the bytes
        r.InitNewMetod(new byte[]{31, 2, 1, 7, 2, 9, 8});
        assertArrayEquals(new byte[]{9, 8}, assertDoesNotThrow(() -> r.GetArgumentData((byte) 1)));
    }

    /**
     * JUnit 4 has no assertDoesNotThrow. This wraps any exception in an AssertionError so the
     * lambda may throw the checked IOException.
     */
    static byte[] assertDoesNotThrow(java.util.concurrent.Callable<byte[]> call) {
        try {
            return call.call();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void crcIsXmodemOverTheData() {
        // The nine ASCII digits are the usual CRC check input, and CRC-16/XMODEM gives 0x31C3 for
        // them.
        byte[] data = "123456789".getBytes();
        assertEquals((short) 0x31C3, CrcTool.Crc16(data, (short) data.length));
    }
}
