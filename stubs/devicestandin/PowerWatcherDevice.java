// Stand-in for the PowerWatcher meter (hardware, not rebuilt here): a small TCP server on 127.0.0.1 that
// speaks PwEngine's protocol with the project's own ProtocolHost, SendMetodHost and ReceiveMetodHost.
// It answers each *Get request with its stored value, stores what each *Set request sends and, after
// imTransmittedParametersSet, sends every listed parameter once a second (the BMS state and cells too).
// Its values come from a name=value file (devicestandin/device.properties is the sample): settings as the wire carries them,
// streamed parameters in units (sent in thousandths, the raw counters as they are).
package devicestandin;

import velnevia.automotive.protocolenginelib.MetodTypes;
import velnevia.automotive.protocolenginelib.MetodTypesConvertor;
import velnevia.automotive.protocolenginelib.ProtocolHost;
import velnevia.automotive.protocolenginelib.ReceiveMetodHost;
import velnevia.automotive.protocolenginelib.SendMetodHost;

import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

public class PowerWatcherDevice {
    // Streamed parameters by method number, as PwEngine numbers them.
    static final String[] STREAMED = new String[29];
    static {
        String[] names = {"Current", "Temperature", "Voltage", "Ah", "Distance", "Velocity", "Wh", "RegenPercent",
                "AhSpent", "AhRegen", "ChargeLevel", "CurrentMax", "VoltageMin", "VoltageMax", "VelocityMax",
                "VelocityAverage", "TimeOnRoad", "CycleCount", "TotalDistance", "TotalAh", "RestDistance",
                "Temperature2", "TemperatureCurSens", "MaxTemperature", "MaxTemperature2", "AhCharged"};
        for (int i = 0; i < names.length; i++)
            STREAMED[i + 3] = names[i];
    }
    // Settings by the method number of their Get (the Set is the next number) and their wire type.
    static final Map<Integer, String> SETTINGS = new ConcurrentHashMap<>();
    static final Map<Integer, Character> TYPES = new ConcurrentHashMap<>();
    static {
        Object[][] s = {{40, "WheelLength", 'S'}, {42, "ShuntResistance", 'I'}, {44, "RotationPoles", 'S'},
                {46, "BatteryCapacity", 'I'}, {48, "ChargedVoltage", 'I'}, {50, "ScaleMaxVelocity", 'S'},
                {52, "ScaleMinCurrent", 'I'}, {54, "ScaleMinPower", 'I'}, {56, "ScaleMaxCurrent", 'I'},
                {58, "ScaleMaxPower", 'I'}, {67, "CurrentZeroTemperatureCorrection", 'I'}, {69, "TempSensorType", 'B'},
                {71, "MinFixedCurrent", 'I'}, {73, "Sensor2Type", 'B'}, {75, "CurrentSensorType", 'B'},
                {77, "VoltageSensorType", 'B'}, {91, "BmsCellCount", 'I'}};
        for (Object[] e : s) {
            SETTINGS.put((Integer) e[0], (String) e[1]);
            TYPES.put((Integer) e[0], (Character) e[2]);
        }
    }
    static final int VERSION_GET = 2, CELLS_STATE = 31, BMS_STATE = 32, TRANSMITTED_SET = 39, OPTION_GET = 64,
            OPTION_SET = 65;
    static final int CELL_BYTES = 9, CELLS_PER_FRAME = 13;

    private final Map<String, String> mValues = new ConcurrentHashMap<>();
    private final List<Integer> mSubscribed = new ArrayList<>();
    private ServerSocket mServer;
    private volatile boolean mStopped;

    public PowerWatcherDevice(String valuesFile) throws IOException {
        Properties p = new Properties();
        try (FileReader r = new FileReader(valuesFile)) {
            p.load(r);
        }
        for (String name : p.stringPropertyNames())
            mValues.put(name, p.getProperty(name).trim());
        mValues.putIfAbsent("BmsCellCount", String.valueOf(cells().length));
    }

    /** Cells=voltage:state,... (state as PwEngine numbers it: 2 normal, 4 balancing, 5 overcharge). */
    private String[] cells() {
        String cells = mValues.getOrDefault("Cells", "");
        return cells.isEmpty() ? new String[0] : cells.split(",");
    }

    /** The stored value of a setting or parameter, or what the last request of that name sent. */
    public String get(String name) {
        return mValues.get(name);
    }

    /** Listens on 127.0.0.1 (port 0 takes a free one) and serves one connection at a time; returns the port. */
    public int start(int port) throws IOException {
        mServer = new ServerSocket(port, 1, InetAddress.getByName("127.0.0.1"));
        Thread t = new Thread(() -> {
            while (!mStopped) {
                try (Socket s = mServer.accept()) {
                    serve(s.getInputStream(), s.getOutputStream());
                } catch (IOException e) {
                    // connection closed or server stopped: wait for the next one
                }
            }
        }, "PowerWatcherDevice");
        t.setDaemon(true);
        t.start();
        return mServer.getLocalPort();
    }

    public void stop() throws IOException {
        mStopped = true;
        mServer.close();
    }

    private void serve(InputStream in, OutputStream out) throws IOException {
        ProtocolHost receiver = new ProtocolHost((byte) 1);
        synchronized (mSubscribed) {
            mSubscribed.clear();
        }
        Thread streamer = new Thread(() -> {
            try {
                while (!mStopped) {
                    Thread.sleep(1000);
                    List<Integer> params;
                    synchronized (mSubscribed) {
                        params = new ArrayList<>(mSubscribed);
                    }
                    for (int m : params)
                        sendParameter(out, m);
                }
            } catch (InterruptedException | IOException e) {
                // the connection ended
            }
        });
        streamer.setDaemon(true);
        streamer.start();
        try {
            int b;
            while ((b = in.read()) >= 0) {
                byte[] packet = receiver.ReceiveData((byte) b);
                if (packet != null && packet.length > 0)
                    handle(packet, out);
            }
        } finally {
            streamer.interrupt();
        }
    }

    private void handle(byte[] packet, OutputStream out) throws IOException {
        ReceiveMetodHost call = new ReceiveMetodHost();
        call.InitNewMetod(packet);
        int m = call.GetMetodNumber() & 0xFF;
        SendMetodHost reply = new SendMetodHost();
        reply.InitNewMetod((byte) m);
        if (m == VERSION_GET) {
            for (String n : new String[]{"DeviceType", "FirmwareMajor", "FirmwareMinor", "FirmwareExt", "HardwareMajor", "HardwareMinor"})
                reply.AddArgumentByte((byte) number(n));
            send(out, reply);
        } else if (m == TRANSMITTED_SET) {
            synchronized (mSubscribed) {
                mSubscribed.clear();
                for (int i = 0; i < call.GetArgCount(); i++)
                    mSubscribed.add((int) call.GetArgumentByte((byte) i));
            }
        } else if (m == OPTION_GET) {
            reply.AddArgumentBool(number("Option" + call.GetArgumentByte((byte) 0)) != 0);
            send(out, reply);
        } else if (m == OPTION_SET) {
            mValues.put("Option" + call.GetArgumentByte((byte) 0), call.GetArgumentBool((byte) 1) ? "1" : "0");
        } else if (SETTINGS.containsKey(m)) {
            char type = TYPES.get(m);
            int v = (int) number(SETTINGS.get(m));
            if (type == 'S')
                reply.AddArgumentShort((short) v);
            else if (type == 'B')
                reply.AddArgumentByte((byte) v);
            else
                reply.AddArgumentInt(v);
            send(out, reply);
        } else if (SETTINGS.containsKey(m - 1)) {
            char type = TYPES.get(m - 1);
            int v = type == 'S' ? call.GetArgumentShort((byte) 0) : type == 'B' ? call.GetArgumentByte((byte) 0) : call.GetArgumentInt((byte) 0);
            mValues.put(SETTINGS.get(m - 1), String.valueOf(v));
        } else {
            // an action: keep its argument, or count the calls when it has none
            String name = "Call" + m;
            mValues.put(name, call.GetArgCount() > 0 ? String.valueOf(call.GetArgumentInt((byte) 0))
                    : String.valueOf((int) number(name) + 1));
        }
    }

    private void sendParameter(OutputStream out, int m) throws IOException {
        SendMetodHost msg = new SendMetodHost();
        msg.InitNewMetod((byte) m);
        if (m == BMS_STATE) {
            msg.AddArgumentByte((byte) number("BmsState"));
        } else if (m == CELLS_STATE) {
            sendCells(out);
            return;
        } else if (m < STREAMED.length && STREAMED[m] != null && mValues.containsKey(STREAMED[m])) {
            boolean raw = m >= 19 && m <= 21;
            msg.AddArgumentInt((int) Math.round(number(STREAMED[m]) * (raw ? 1 : 1000)));
        } else {
            return;
        }
        send(out, msg);
    }

    /** imCellsState: a Byte count and a Data argument of 9 bytes a cell, up to 13 cells a frame. */
    private void sendCells(OutputStream out) throws IOException {
        String[] cells = cells();
        for (int first = 0; first < cells.length; first += CELLS_PER_FRAME) {
            int count = Math.min(CELLS_PER_FRAME, cells.length - first);
            byte[] packet = new byte[5 + count * CELL_BYTES];
            packet[0] = CELLS_STATE;
            packet[1] = MetodTypesConvertor.ToByte(MetodTypes.Byte);
            packet[2] = (byte) count;
            packet[3] = MetodTypesConvertor.ToByte(MetodTypes.Data);
            packet[4] = (byte) (count * CELL_BYTES);
            for (int i = 0; i < count; i++) {
                String[] cell = cells[first + i].trim().split(":");
                int millivolts = (int) Math.round(Double.parseDouble(cell[0]) * 1000);
                int at = 5 + i * CELL_BYTES;
                packet[at] = (byte) (first + i);
                packet[at + 1] = (byte) millivolts;
                packet[at + 2] = (byte) (millivolts >> 8);
                packet[at + 3] = (byte) Integer.parseInt(cell[1]);
                packet[at + 8] = 1;
            }
            send(out, new SendMetodHost() {
                @Override
                public byte[] GetBufferForTransfer() {
                    return packet;
                }
            });
        }
    }

    private double number(String name) {
        String v = mValues.get(name);
        return v == null ? 0 : Double.parseDouble(v);
    }

    private void send(OutputStream out, SendMetodHost msg) throws IOException {
        ProtocolHost sender = new ProtocolHost((byte) 1);
        sender.InitSendData(msg);
        byte[] frame = sender.GetDataForSend();
        synchronized (out) {
            out.write(frame);
            out.flush();
        }
    }
}
