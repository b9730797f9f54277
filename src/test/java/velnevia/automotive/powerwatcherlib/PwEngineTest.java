/*
 * Drives PwEngine against a loopback device. A ProtocolHost with address 1 parses each byte the
 * engine sends. A per-test reply function answers each parsed request, and the answer's frame goes
 * back into the engine's OnReceiveData inside the same send call. Request packets collect in sent
 * and every data-site callback is logged in calls, so the tests can count how often the engine
 * asks the device.
 */
package velnevia.automotive.powerwatcherlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Function;

import org.junit.Test;

import velnevia.automotive.protocolenginelib.ProtocolHost;
import velnevia.automotive.protocolenginelib.ReceiveMetodHost;
import velnevia.automotive.protocolenginelib.SendMetodHost;

/** Job 2 and 12: PwEngine's scaling, option bits and settings requests. */
public class PwEngineTest {
    /**
     * Each entry is the method name followed by Arrays.toString of its arguments, such as
     * Voltage[48.7]; a call without arguments is just the name.
     */
    final List<String> calls = new ArrayList<>();
    /**
     * Shared by every engine a test builds, so a second engine(...) call keeps counting after the
     * first one's requests.
     */
    final List<byte[]> sent = new ArrayList<>();
    /**
     * The handler returns null for every call, so an IUpdatingDataSite method with a primitive
     * return type would make the proxy throw a NullPointerException.
     */
    final IUpdatingDataSite site = (IUpdatingDataSite) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class<?>[]{IUpdatingDataSite.class}, (proxy, method, args) -> {
                calls.add(method.getName() + (args == null ? "" : Arrays.toString(args)));
                return null;
            });
    PwEngine engine;

    /** An engine whose device answers each request with reply(request), or stays silent on null. */
    PwEngine engine(Function<ReceiveMetodHost, SendMetodHost> reply) {
        ProtocolHost device = new ProtocolHost((byte) 1);
        // The lambda reads the field engine, not a local, so answers go to the engine built most
        // recently. ReceiveData gives null until a whole packet has arrived, and such bytes are
        // skipped.
        engine = new PwEngine(site, (data, offset, length) -> {
            for (int i = offset; i < offset + length; i++) {
                byte[] packet = device.ReceiveData(data[i]);
                if (packet == null)
                    continue;
                sent.add(packet);
                ReceiveMetodHost request = new ReceiveMetodHost();
                request.InitNewMetod(packet);
                SendMetodHost answer = reply.apply(request);
                if (answer != null)
                    engine.OnReceiveData(frame(answer));
            }
        });
        return engine;
    }

    static byte[] frame(SendMetodHost m) {
        ProtocolHost p = new ProtocolHost((byte) 1);
        p.InitSendData(m);
        return p.GetDataForSend();
    }

    static SendMetodHost method(int number) {
        SendMetodHost m = new SendMetodHost();
        m.InitNewMetod((byte) number);
        return m;
    }

    static byte[] value(int number, int value) {
        SendMetodHost m = method(number);
        m.AddArgumentInt(value);
        return frame(m);
    }

    @Test
    public void streamedValuesComeInThousandthsAndCountersRaw() {
        engine(r -> null);
        // Voltage and current arrive in thousandths: 48700 becomes 48.7 and -12345 becomes
        // -12.345. Methods 19 and 20 are passed on unscaled.
        engine.OnReceiveData(value(5, 48700));
        engine.OnReceiveData(value(3, -12345));
        engine.OnReceiveData(value(19, 3600));
        engine.OnReceiveData(value(20, 87));
        assertEquals(Arrays.asList("Voltage[48.7]", "Current[-12.345]", "TimeOnRoad[3600]", "CycleCount[87]"), calls);
    }

    @Test
    public void optionIsAskedOnceThenKeptAndSetLocally() {
        engine(r -> {
            SendMetodHost m = method(64);
            m.AddArgumentBool(true);
            return m;
        });
        // The first read sends request 64 and keeps the reply's true; the second read sends
        // nothing more.
        assertTrue(engine.Settings.GetOption(PwEngine.PwOptions.ShowKW));
        assertEquals(1, sent.size());
        assertEquals(64, sent.get(0)[0]);
        assertTrue(engine.Settings.GetOption(PwEngine.PwOptions.ShowKW));
        assertEquals(1, sent.size());

        // The value set here is what the next read returns, which is false even though this device
        // answers any request with true.
        assertTrue(engine.Settings.SetOption(PwEngine.PwOptions.ShowKW, false));
        // imOptionSet, Byte 1 (ShowKW), Bool false
        assertEquals(Arrays.toString(new byte[]{65, 2, 1, 1, 0}), Arrays.toString(sent.get(1)));
        assertFalse(engine.Settings.GetOption(PwEngine.PwOptions.ShowKW));
    }

    @Test
    public void settingIsAskedUntilAnswered() {
        engine(r -> null);
        // With a silent device the read sends request 40 and yields Integer.MIN_VALUE.
        assertEquals(Integer.MIN_VALUE, engine.Settings.GetWheelLength());
        assertEquals(40, sent.get(0)[0]);

        engine(r -> {
            SendMetodHost m = method(40);
            m.AddArgumentShort((short) 2150);
            return m;
        });
        assertEquals(2150, engine.Settings.GetWheelLength());
        assertEquals(2150, engine.Settings.GetWheelLength());
        // One unanswered request comes from the first engine and one answered request from the
        // second; the repeated read of 2150 did not ask again.
        assertEquals(2, sent.size());
    }

    @Test
    public void versionReplyTellsFirmwareAndConnects() {
        engine(r -> {
            SendMetodHost m = method(2);
            for (int b : new int[]{5, 2, 7, 0, 1, 3})
                m.AddArgumentByte((byte) b);
            return m;
        });
        // A single six-byte answer fills the device type and both version strings, and
        // DeviceConnected is the only callback the data site receives.
        assertEquals(PwEngine.EmkDevTypes.PowerWatcherBms, engine.Settings.GetFirmwareDevType());
        assertEquals("2.7", engine.Settings.GetFirmwareVersion());
        assertEquals("1.3", engine.Settings.GetHardwareVersion());
        assertEquals(Arrays.asList("DeviceConnected"), calls);
    }
}
