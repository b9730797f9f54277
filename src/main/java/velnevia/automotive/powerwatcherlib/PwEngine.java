/*
 * Runs a request/response and streaming protocol with a device: outgoing calls are built as a
 * method number plus arguments in a SendMetodHost, framed by a ProtocolHost and handed to an
 * ISendDataSite, while incoming bytes go through OnReceiveData, are reassembled into frames and
 * dispatched by method number in _ProcessingInboundCall. Streamed measurements are scaled and
 * pushed straight to an IUpdatingDataSite, whereas replies to settings queries are written into
 * the inner CSettings cache. A CSettings getter whose field still holds its not-read marker sends
 * a query, sets the volatile _WaitedRespondForMetod and polls it for up to 500 ms until the
 * receive path clears it. Most setters update the cache first and then send the new value without
 * waiting for any acknowledgement. SetUpdatingParameters tells the device which values to stream,
 * and each chosen value later arrives under its own method number.
 */
package velnevia.automotive.powerwatcherlib;

import velnevia.automotive.protocolenginelib.ProtocolHost;
import velnevia.automotive.protocolenginelib.ReceiveMetodHost;
import velnevia.automotive.protocolenginelib.SendMetodHost;

import java.io.IOException;
import java.util.EnumSet;

/**
 * Holds one ProtocolHost, one ReceiveMetodHost and one SendMetodHost for its whole life, and every
 * inbound and outbound step goes through these single instances.
 */
public class PwEngine {
  // Protocol method numbers

  final int imReset = 0; // reboot device

  final int imPing = 1; // check connection

  /**
   * The reply carries a device type byte, then firmware major, minor and extra bytes, and, when
   * more than five arguments are present, hardware major and minor.
   */
  final int imVersionGet = 2; // device firmware/hardware version

  final int imCurrentGet = 3; // current, milliampers

  final int imTemperatureGet = 4; // temperature, thousandth part of degree

  final int imVoltageGet = 5; // voltage, millivolts

  final int imAhGet = 6; // Ah spent on the cycle

  final int imDistanceGet = 7; // distance

  final int imVelocityGet = 8; // vehicle speed

  final int imWhGet = 9; // Wh spent on the cycle

  final int imRegenPercentGet = 10; // recuperation percent

  final int imAhSpentGet = 11; // Ah spent from the battery

  final int imAhRegenGet = 12; // Ah recuperated into the battery

  final int imChargeLevelGet = 13; // charge level of battery

  final int imCurrentMaxGet = 14; // maximum current

  final int imVoltageMinGet = 15; // minimum voltage

  final int imVoltageMaxGet = 16; // maximum voltage

  final int imVelocityMaxGet = 17; // maximum speed

  final int imVelocityAverageGet = 18; // average speed

  final int imTimeOnRoadGet = 19; // time on road

  final int imCycleCountGet = 20; // cycle count

  final int imTotalDistanceGet = 21; // total distance

  final int imTotalAhGet = 22; // total Ah

  final int imRestDistanceGet = 23; // rest distance on one charge

  final int imTemperature2Get = 24; // second temperature, thousandth part of degree

  final int imTemperatureCurSensGet = 25; // temperature of current sensor

  final int imMaxTemperatureGet = 26; // max. temperature

  final int imMaxTemperature2Get = 27; // max. second temperature

  final int imAhChargedGet = 28; // Ah charged

  /**
   * The reply carries a cell count byte followed by a data block of 9-byte records, decoded in
   * _ProcessingInboundCall.
   */
  final int imCellsState = 31; // BMS cell info

  /**
   * The first reply byte selects a BmsStates value in _ProcessingInboundCall.
   */
  final int imBmsState = 32; // BmsStates

  /**
   * Its arguments are a list of method numbers, one byte each, built by SetUpdatingParameters.
   */
  final int imTransmittedParametersSet = 39; // TransmittedParameters

  final int imWheelLengthGet = 40; // CSettings.WheelLength

  final int imWheelLengthSet = 41; // CSettings.WheelLength

  final int imShuntResistanceGet = 42; // CSettings.ShuntResistance

  final int imShuntResistanceSet = 43; // CSettings.ShuntResistance

  final int imRotationPolesGet = 44; // CSettings.RotationPoles

  final int imRotationPolesSet = 45; // CSettings.RotationPoles

  final int imBatteryCapacityGet = 46; // CSettings.BatteryCapacity

  final int imBatteryCapacitySet = 47; // CSettings.BatteryCapacity

  final int imChargedVoltageGet = 48; // CSettings.ChargedVoltage

  final int imChargedVoltageSet = 49; // CSettings.ChargedVoltage

  final int imScaleMaxVelocityGet = 50; // CSettings.ScaleMaxVelocity

  final int imScaleMaxVelocitySet = 51; // CSettings.ScaleMaxVelocity

  final int imScaleMinCurrentGet = 52; // CSettings.ScaleMinCurrent

  final int imScaleMinCurrentSet = 53; // CSettings.ScaleMinCurrent

  final int imScaleMinPowerGet = 54; // CSettings.ScaleMinPower

  final int imScaleMinPowerSet = 55; // CSettings.ScaleMinPower

  final int imScaleMaxCurrentGet = 56; // CSettings.ScaleMaxCurrent

  final int imScaleMaxCurrentSet = 57; // CSettings.ScaleMaxCurrent

  final int imScaleMaxPowerGet = 58; // CSettings.ScaleMaxPower

  final int imScaleMaxPowerSet = 59; // CSettings.ScaleMaxPower

  /**
   * Sent with no arguments by CSettings.SetZeroCurrent.
   */
  final int imCalibrateZeroCurrent = 60;

  final int imCalibrateVoltageCall = 61; // calibration voltage in millivolts

  final int imValueCall = 62; // request immediate sending of a value

  /// <summary>
  /// Сброс текущей сессии
  /// </summary>
  final int imResetAllValues = 63;

  /// <summary>
  /// Запрос состояния опции
  /// </summary>
  final int imOptionGet = 64;

  /// <summary>
  /// Установка значения опции
  /// </summary>
  final int imOptionSet = 65;

  /// <summary>
  /// Начать новый цикл
  /// </summary>
  final int imSetNewCycle = 66;
  
  /// <summary>
  /// Получение корректировки нулевого тока в зависимости от температуры
  /// </summary>
  final int imCurrentZeroTemperatureCorrectionGet = 67;

  /// <summary>
  /// Установка корректировки нулевого тока в зависимости от температуры
  /// </summary>
  final int imCurrentZeroTemperatureCorrectionSet = 68; 

  /// <summary>
  /// Получение типа термодатчика
  /// </summary>
  final int imTempSensorTypeGet = 69;

  /// <summary>
  /// Установка типа термодатчика
  /// </summary>
  final int imTempSensorTypeSet = 70; 

  /// <summary>
  /// Получение минимального тока для функции "фиксированный ток"
  /// </summary>
  final int imMinFixedCurrentGet = 71; 

  /// <summary>
  /// Установка минимального тока для функции "фиксированный ток"
  /// </summary>
  final int imMinFixedCurrentSet = 72;

  /// <summary>
  /// Получение типа второго температурного датчика
  /// </summary>
  final int imSensor2TypeGet = 73; 

  /// <summary>
  /// Установка типа второго температурного датчика
  /// </summary>
  final int imSensor2TypeSet = 74;

  /// <summary>
  /// Получение типа токового датчика
  /// </summary>
  final int imCurrentSensorTypeGet = 75; 

  /// <summary>
  /// Установка типа токового датчика
  /// </summary>
  final int imCurrentSensorTypeSet = 76;

  /// <summary>
  /// Получение типа датчика напряжения
  /// </summary>
  final int imVoltageSensorTypeGet = 77; 

  /// <summary>
  /// Установка типа датчика напряжения
  /// </summary>
  final int imVoltageSensorTypeSet = 78; 

  /// <summary>
  /// Получение количества ячеек
  /// </summary>
  final int imBmsCellCountGet = 91;

  /// <summary>
  /// Установка количества ячеек
  /// </summary>
  final int imBmsCellCountSet = 92;

  /// <summary>
  /// Получение уровня напряжения
  /// </summary>
  final int imBmsVoltageLevelGet = 93; 

  /// <summary>
  /// Установка уровня напряжения
  /// </summary>
  final int imBmsVoltageLevelSet = 94;

  /// <summary>
  /// Получение источника сигнала
  /// </summary>
  final int imBmsInputSourceGet = 95;

  /// <summary>
  /// Установка источника сигнала
  /// </summary>
  final int imBmsInputSourceSet = 96;

  /// <summary>
  /// Получение типа сигнала
  /// </summary>
  final int imBmsOutputTypeGet = 97;

  /// <summary>
  /// Установка типа сигнала
  /// </summary>
  final int imBmsOutputTypeSet = 98;

  /// <summary>
  /// Получение параметров ШИМ сигнала
  /// </summary>
  final int imBmsPwmParamsGet = 99;

  /// <summary>
  /// Установка параметров ШИМ сигнала
  /// </summary>
  final int imBmsPwmParamsSet = 100;

  /// <summary>
  /// Калибровка напряжения ячейки
  /// </summary>
  final int imBmsCalibrateCellVoltage = 101; 

  /**
   * Receiver of streamed measurements and connection events; while it is null, OnReceiveData
   * returns without feeding any byte to the frame assembler.
   */
  IUpdatingDataSite _UpdatingDataSite;
  /**
   * Frames outgoing calls and reassembles incoming bytes; the same instance serves both
   * directions.
   */
  ProtocolHost _ProtocolHost;
  /**
   * Holds the last decoded inbound frame; _ProcessingInboundCall reads every argument from it, so
   * its contents are only meaningful until the next frame is initialised.
   */
  ReceiveMetodHost _ReceiveMetodHost;
  /**
   * Every sender calls InitNewMetod, adds its arguments and passes this object to _ProtocolHost,
   * so one frame is built and handed to SendData before another may be started.
   */
  SendMetodHost _SendMetodHost;
  /**
   * Transport for outgoing frames; while it is null each sender returns without building a frame
   * and each getter returns its cached value without querying.
   */
  ISendDataSite _SendDataSite;

  /**
   * Poll interval for a getter waiting on a reply; with the try count of 5 a getter blocks for at
   * most about 5 × 100 = 500 ms after sending.
   */
  final int _WaitGetresponseMs = 100;
  final int _WaitGetresponseTryCount = 5;

  /**
   * Created in the constructor; as an inner class it reads and writes the engine's hosts, sites
   * and wait flag directly rather than through accessors.
   */
  public CSettings Settings = null;

  /**
   * Either site may be null here and supplied later through SetUpdatingDataSite or
   * SetSendDataSite; the three protocol helpers are created fresh for each engine.
   */
  public PwEngine(IUpdatingDataSite updatingDataSite, ISendDataSite sendDataSite) {
    Settings = new CSettings(this);
    _UpdatingDataSite = updatingDataSite;
    _ProtocolHost = new ProtocolHost((byte) 1);
    _ReceiveMetodHost = new ReceiveMetodHost();
    _SendMetodHost = new SendMetodHost();
    _SendDataSite = sendDataSite;
  }

  /**
   * Feeds the whole array; a null array throws NullPointerException on data.length.
   */
  public void OnReceiveData(byte[] data) {
    OnReceiveData(data, 0, data.length);
  }

  /**
   * Synchronized, so calls on the same engine feed the frame assembler one at a time and bytes
   * from two callers are not interleaved inside one pass.
   */
  public synchronized void OnReceiveData(byte[] data, int startPos, int count) {
    // Without a receiver the bytes are not fed to the assembler at all, so any frame they belong
    // to cannot be completed from them later.
    if (_UpdatingDataSite == null) {
      return;
    }
    for (int i = startPos; i < (startPos + count); i++) {
      // Each byte advances the frame assembler; a null or empty result means no complete frame
      // yet, anything else is the payload of one finished frame, which may end anywhere inside the
      // buffer.
      byte[] pData = _ProtocolHost.ReceiveData(data[i]);
      if (pData == null || pData.length == 0) {
        continue;
      }
      
      // The frame is decoded into the receive host before dispatch because _ProcessingInboundCall
      // reads only from there; several frames in one buffer are each decoded and dispatched in
      // turn.
      _ReceiveMetodHost.InitNewMetod(pData);
      _ProcessingInboundCall();
      
      if ((i + 1) == (startPos + count)) {
        return;
      }
    }
  }

  /**
   * Sends imReset with no arguments and does not wait for a reply; the cached settings in
   * CSettings keep their values.
   */
  public void RebootDevice() {
    if (_SendDataSite == null) {
      return;
    }

    _SendMetodHost.InitNewMetod((byte) imReset);
    // Framing happens in two steps: InitSendData takes the method just built, and GetDataForSend
    // returns the bytes to transmit, which go out in full from offset 0.
    _ProtocolHost.InitSendData(_SendMetodHost);
    byte[] sendBuff = _ProtocolHost.GetDataForSend();
    _SendDataSite.SendData(sendBuff, 0, sendBuff.length);
  }
  
  // Method number of the pending request; reset to 0 when its response arrives
  volatile int _WaitedRespondForMetod = 0;

  /**
   * Dispatches one decoded frame by its method number. Settings replies fill CSettings fields and
   * clear _WaitedRespondForMetod, which releases a getter polling in CSettings; streamed values go
   * to _UpdatingDataSite and leave the wait flag alone. Method numbers without a case are ignored,
   * and an IOException while reading arguments abandons the rest of the frame with no further
   * action.
   */
  private void _ProcessingInboundCall() {
    try {
      int method = _ReceiveMetodHost.GetMetodNumber();
      switch (method) {
        case imVersionGet:
          // Device type byte 4 selects PowerWatcher, 5 PowerWatcherBms and any other value
          // Unknown, so after any version reply the type is no longer None and GetFirmwareDevType
          // stops querying.
          switch (_ReceiveMetodHost.GetArgumentByte((byte) 0)) {
            case 4:
              Settings._FirmwareDevType = EmkDevTypes.PowerWatcher;
            break;
            case 5:
              Settings._FirmwareDevType = EmkDevTypes.PowerWatcherBms;
            break;

            default:
              Settings._FirmwareDevType = EmkDevTypes.Unknown;
            break;
          }
          Settings._FirmwareVerMajor = _ReceiveMetodHost.GetArgumentByte((byte) 1);
          Settings._FirmwareVerMinor = _ReceiveMetodHost.GetArgumentByte((byte) 2);
          Settings._FirmwareVerExt = _ReceiveMetodHost.GetArgumentByte((byte) 3);
          // Hardware version is read only when at least six arguments arrived; with four or five
          // the hardware fields keep their previous values, which start at 0.
          if (_ReceiveMetodHost.GetArgCount() > 5) {
            Settings._HardwareVerMajor = _ReceiveMetodHost.GetArgumentByte((byte) 4);
            Settings._HardwareVerMinor = _ReceiveMetodHost.GetArgumentByte((byte) 5);
          }
          // Any version reply, whether queried or not, is reported to the receiver as a connection
          // event.
          _UpdatingDataSite.DeviceConnected();
          // Clearing the flag ends the polling loop of whichever CSettings getter is waiting; each
          // settings reply clears it whatever method number was queried.
          _WaitedRespondForMetod = 0;
        break;

        case imOptionGet:
          // The reply carries only the option's value, so the bit index comes from
          // _WaitedOptionInd, stored by _GetOption before sending; for ShowKW (index 1) the mask
          // is 1 << 1 = 2. Setting the received bit makes later _GetOption calls answer from the
          // cache.
          Settings._OptionsReceived = (byte) (Settings._OptionsReceived | (1 << Settings._WaitedOptionInd));
          if (_ReceiveMetodHost.GetArgumentBool((byte) 0)) {
            Settings._OptionValues = (byte) (Settings._OptionValues | (1 << Settings._WaitedOptionInd));
          } else {
            Settings._OptionValues = (byte) (Settings._OptionValues & (~(1 << Settings._WaitedOptionInd)));
          }
          _WaitedRespondForMetod = 0;
        break;
  
        case imWheelLengthGet:
          // Read as a 16-bit argument to match SetWheelLength, which sends a short; widened into
          // the int cache it can no longer equal the Integer.MIN_VALUE marker, so one reply ends
          // further queries.
          Settings._WheelLength = _ReceiveMetodHost.GetArgumentShort((byte) 0);
          _WaitedRespondForMetod = 0;
        break;
  
        case imShuntResistanceGet:
          // Stored in the device's raw units; GetShuntResistance returns it unscaled.
          Settings._ShuntResistance = _ReceiveMetodHost.GetArgumentInt((byte) 0);
          _WaitedRespondForMetod = 0;
        break;
  
        case imRotationPolesGet:
          Settings._RotationPoles = _ReceiveMetodHost.GetArgumentShort((byte) 0);
          _WaitedRespondForMetod = 0;
        break;
  
        case imBatteryCapacityGet:
          // Stored as received; GetBatteryCapacity divides by 1000, so 20500 reads back as 20.5.
          Settings._BatteryCapacity = _ReceiveMetodHost.GetArgumentInt((byte) 0);
          _WaitedRespondForMetod = 0;
        break;
  
        case imChargedVoltageGet:
          // Stored in thousandths; 54600 reads back from GetChargedVoltage as 54.6.
          Settings._ChargedVoltage = _ReceiveMetodHost.GetArgumentInt((byte) 0);
          _WaitedRespondForMetod = 0;
        break;
  
        case imScaleMaxVelocityGet:
          Settings._ScaleMaxVelocity = _ReceiveMetodHost.GetArgumentShort((byte) 0);
          _WaitedRespondForMetod = 0;
        break;
  
        case imScaleMinCurrentGet:
          Settings._ScaleMinCurrent = _ReceiveMetodHost.GetArgumentInt((byte) 0);
          _WaitedRespondForMetod = 0;
        break;
  
        case imScaleMinPowerGet:
          Settings._ScaleMinPower = _ReceiveMetodHost.GetArgumentInt((byte) 0);
          _WaitedRespondForMetod = 0;
        break;
  
        case imScaleMaxCurrentGet:
          Settings._ScaleMaxCurrent = _ReceiveMetodHost.GetArgumentInt((byte) 0);
          _WaitedRespondForMetod = 0;
        break;
  
        case imScaleMaxPowerGet:
          Settings._ScaleMaxPower = _ReceiveMetodHost.GetArgumentInt((byte) 0);
          _WaitedRespondForMetod = 0;
        break;
  
        case imCurrentZeroTemperatureCorrectionGet:
          // Stored in millionths; GetCurrentZeroTemperatureCorrection divides by 1,000,000, so
          // 2500 reads back as 0.0025.
          Settings._CurrentZeroTemperatureCorrection = _ReceiveMetodHost.GetArgumentInt((byte) 0);
          _WaitedRespondForMetod = 0;
        break;
  
        case imTempSensorTypeGet:
          // Codes 1 to 5 map to the five sensor models; 0 and any unlisted code both become None,
          // which also ends the NotSync state that triggers a device query.
          switch (_ReceiveMetodHost.GetArgumentByte((byte) 0)) {
            case 1:
              Settings._TempSensorType = TempSensorTypes.NTC_3_3k;
            break;
            case 2:
              Settings._TempSensorType = TempSensorTypes.KTY83;
            break;
            case 3:
              Settings._TempSensorType = TempSensorTypes.KTY84;
            break;
            case 4:
              Settings._TempSensorType = TempSensorTypes.NTC_4_7k;
            break;
            case 5:
              Settings._TempSensorType = TempSensorTypes.NTC_10k;
            break;
  
            default:
              Settings._TempSensorType = TempSensorTypes.None;
            break;
          }
          _WaitedRespondForMetod = 0;
        break;
  
        case imMinFixedCurrentGet:
          // Stored in ten-thousandths, unlike the fields scaled by 1000: GetMinFixedCurrent turns
          // 12500 into 1.25.
          Settings._MinFixedCurrent = _ReceiveMetodHost.GetArgumentInt((byte) 0);
          _WaitedRespondForMetod = 0;
        break;
  
        case imSensor2TypeGet:
          // Only code 1 means PowerOn; every other code becomes None.
          switch (_ReceiveMetodHost.GetArgumentByte((byte) 0)) {
            case 1:
              Settings._Sensor2Type = Sensor2Types.PowerOn;
            break;
  
            default:
              Settings._Sensor2Type = Sensor2Types.None;
            break;
          }
          _WaitedRespondForMetod = 0;
        break;
  
        case imCurrentSensorTypeGet:
          // Unlisted codes fall back to Internal, so any reply leaves NotSync and from then on
          // SetCurrentSensorType accepts new values.
          switch (_ReceiveMetodHost.GetArgumentByte((byte) 0)) {
            case 0:
              Settings._CurrentSensorType = CurrentSensorTypes.Internal;
            break;
            case 1:
              Settings._CurrentSensorType = CurrentSensorTypes.External;
            break;
            case 2:
              Settings._CurrentSensorType = CurrentSensorTypes.Rs485;
            break;
  
            default:
              Settings._CurrentSensorType = CurrentSensorTypes.Internal;
            break;
          }
          _WaitedRespondForMetod = 0;
        break;
  
        case imVoltageSensorTypeGet:
              // Rs485 is code 1 here while the current sensor uses 2 for it; unlisted codes fall
              // back to Internal.
              switch (_ReceiveMetodHost.GetArgumentByte((byte) 0)) {
                case 0:
                  Settings._VoltageSensorType = VoltageSensorTypes.Internal;
                break;
                case 1:
                  Settings._VoltageSensorType = VoltageSensorTypes.Rs485;
                break;
  
                default:
                  Settings._VoltageSensorType = VoltageSensorTypes.Internal;
                break;
              }
              _WaitedRespondForMetod = 0;
        break;
  
        case imBmsCellCountGet:
          // Stored unscaled; a reply clears the Integer.MIN_VALUE marker so GetCellCount stops
          // querying.
          Settings._CellCount = _ReceiveMetodHost.GetArgumentInt((byte) 0);
          _WaitedRespondForMetod = 0;
        break;

        // From here on the cases are streamed values: they are pushed to the receiver as soon as
        // they arrive and do not touch the wait flag, so they cannot release a waiting getter.
        case imCurrentGet:
          // The device sends integers in thousandths; dividing by 1000f turns 12345 into 12.345.
          _UpdatingDataSite.Current(_ReceiveMetodHost.GetArgumentInt((byte) 0) / 1000f);
          break;
  
        case imTemperatureGet:
          _UpdatingDataSite.Temperature(_ReceiveMetodHost.GetArgumentInt((byte) 0) / 1000f);
        break;
  
        case imVoltageGet:
          _UpdatingDataSite.Voltage(_ReceiveMetodHost.GetArgumentInt((byte) 0) / 1000f);
        break;
  
        case imAhGet:
          _UpdatingDataSite.Ah(_ReceiveMetodHost.GetArgumentInt((byte) 0) / 1000f);
        break;
        
        case imDistanceGet:
          _UpdatingDataSite.Distance(_ReceiveMetodHost.GetArgumentInt((byte) 0) / 1000f);
        break;
        
        case imVelocityGet:
          _UpdatingDataSite.Velocity(_ReceiveMetodHost.GetArgumentInt((byte) 0) / 1000f);
        break;
        
        case imWhGet:
          _UpdatingDataSite.Wh(_ReceiveMetodHost.GetArgumentInt((byte) 0) / 1000f);
        break;
        
        case imRegenPercentGet:
          _UpdatingDataSite.RecuperationPercent(_ReceiveMetodHost.GetArgumentInt((byte) 0) / 1000f);
        break;
        
        case imAhSpentGet:
          _UpdatingDataSite.AhSpent(_ReceiveMetodHost.GetArgumentInt((byte) 0) / 1000f);
        break;
        
        case imAhRegenGet:
          _UpdatingDataSite.AhRecuperated(_ReceiveMetodHost.GetArgumentInt((byte) 0) / 1000f);
        break;
        
        case imChargeLevelGet:
          _UpdatingDataSite.ChargeLevel(_ReceiveMetodHost.GetArgumentInt((byte) 0) / 1000f);
        break;
        
        case imAhChargedGet:
          _UpdatingDataSite.AhCharged(_ReceiveMetodHost.GetArgumentInt((byte) 0) / 1000f);
        break;
          
        case imCurrentMaxGet:
          _UpdatingDataSite.CurrentMax(_ReceiveMetodHost.GetArgumentInt((byte) 0) / 1000f);
        break;
        
        case imVoltageMinGet:
          _UpdatingDataSite.VoltageMin(_ReceiveMetodHost.GetArgumentInt((byte) 0) / 1000f);
        break;
        
        case imVoltageMaxGet:
          _UpdatingDataSite.VoltageMax(_ReceiveMetodHost.GetArgumentInt((byte) 0) / 1000f);
        break;
        
        case imVelocityMaxGet:
          _UpdatingDataSite.VelocityMax(_ReceiveMetodHost.GetArgumentInt((byte) 0) / 1000f);
        break;
        
        case imVelocityAverageGet:
          _UpdatingDataSite.VelocityAverage(_ReceiveMetodHost.GetArgumentInt((byte) 0) / 1000f);
        break;
        
        case imTimeOnRoadGet:
          // Time on road, cycle count and total distance are passed on as raw integers with no
          // division by 1000, unlike the cases around them.
          _UpdatingDataSite.TimeOnRoad(_ReceiveMetodHost.GetArgumentInt((byte) 0));
        break;
        
        case imCycleCountGet:
          _UpdatingDataSite.CycleCount(_ReceiveMetodHost.GetArgumentInt((byte) 0));
        break;
        
        case imTotalDistanceGet:
          _UpdatingDataSite.TotalDistance(_ReceiveMetodHost.GetArgumentInt((byte) 0));
        break;
        
        case imTotalAhGet:
          _UpdatingDataSite.TotalAh(_ReceiveMetodHost.GetArgumentInt((byte) 0) / 1000f);
        break;
        
        case imRestDistanceGet:
          _UpdatingDataSite.RestDistance(_ReceiveMetodHost.GetArgumentInt((byte) 0) / 1000f);
        break;
        
        case imTemperature2Get:
          _UpdatingDataSite.Temperature2(_ReceiveMetodHost.GetArgumentInt((byte) 0) / 1000f);
        break;
        
        case imTemperatureCurSensGet:
          _UpdatingDataSite.TemperatureCurSens(_ReceiveMetodHost.GetArgumentInt((byte) 0) / 1000f);
        break;
        
        case imMaxTemperatureGet:
          _UpdatingDataSite.MaxTemperature(_ReceiveMetodHost.GetArgumentInt((byte) 0) / 1000f);
        break;
        
        case imMaxTemperature2Get:
          _UpdatingDataSite.MaxTemperature2(_ReceiveMetodHost.GetArgumentInt((byte) 0) / 1000f);
        break;
        
        case imBmsState:
          // Codes 1, 2 and 11 map to Charging, Discharging and LostConnection; every other code is
          // reported as UnknownError.
          switch (_ReceiveMetodHost.GetArgumentByte((byte) 0)) {
            case 1:
              _UpdatingDataSite.BmsState(IUpdatingDataSite.BmsStates.Charging);
            break;
            case 2:
              _UpdatingDataSite.BmsState(IUpdatingDataSite.BmsStates.Discharging);
            break;
            case 11:
              _UpdatingDataSite.BmsState(IUpdatingDataSite.BmsStates.LostConnection);
            break;
  
            default:
              _UpdatingDataSite.BmsState(IUpdatingDataSite.BmsStates.UnknownError);
            break;
  
          }
        break;
        
        case imCellsState:
          // 9 bytes per cell: number, voltage (2), state, thermo (2), balancing thermo (2), version
          int Count = _ReceiveMetodHost.GetArgumentByte((byte) 0);
          if (Count > 0) {
            byte[] data = _ReceiveMetodHost.GetArgumentData((byte) 1);
            // With no data block the frame ends here and no cell is reported.
            if (data == null) {
              break;
            }
            // Clamps the count so reading stays inside the block: a count of 4 with 30 bytes gives
            // min(4, 30 / 9 = 3) = 3 cells.
            Count = Math.min(Count, data.length / 9);
            // Cells are reported from the last record to the first, one BmsCellState call per
            // record.
            for (int i = (Count - 1); i >= 0; --i) {
              CellInfo newInfo = new CellInfo();
              newInfo.Num = data[(i * 9) + 0];
              // Little-endian 16-bit value: the low byte is masked to 0..255 but the high byte
              // keeps its sign, so the result is signed; bytes 0x10, 0x0E give 0x0E10 = 3600,
              // which is 3.6.
              newInfo.Voltage = ((data[(i * 9) + 1] & 0xFF) | (data[(i * 9) + 2] << 8)) / 1000f;
              // State codes not listed, 6 among them, fall to UnknownError.
              switch (data[(i * 9) + 3]) {
                case 1:
                  newInfo.State = BmsCellStates.LowVoltage;
                break;
                case 2:
                  newInfo.State = BmsCellStates.NormalVoltage;
                break;
                case 3:
                  newInfo.State = BmsCellStates.ChargedVoltage;
                break;
                case 4:
                  newInfo.State = BmsCellStates.Balancing;
                break;
                case 5:
                  newInfo.State = BmsCellStates.OverCharge;
                break;
                case 7:
                  newInfo.State = BmsCellStates.OverHeatPlate;
                break;
  
                default:
                  newInfo.State = BmsCellStates.UnknownError;
                break;
              }
              // Both temperatures use the same signed little-endian decoding as the voltage: bytes
              // 0x30, 0xF8 give -2048 | 48 = -2000, which is -2.0.
              newInfo.Thermo = ((data[(i * 9) + 4] & 0xFF) | (data[(i * 9) + 5] << 8)) / 1000f;
              newInfo.ThermoBal = ((data[(i * 9) + 6] & 0xFF) | (data[(i * 9) + 7] << 8)) / 1000f;
              newInfo.Ver = data[(i * 9) + 8];
              // A new CellInfo is built for each record, so the receiver gets a separate object
              // per cell.
              _UpdatingDataSite.BmsCellState(newInfo);
            }
          }
        break;
      }
    } catch (IOException ex) {

    }
  }

  /**
   * May be replaced at any time; passing null makes OnReceiveData drop incoming bytes without
   * parsing them.
   */
  public void SetUpdatingDataSite(IUpdatingDataSite updatingDataSite) {
    _UpdatingDataSite = updatingDataSite;
  }

  /**
   * Passing null turns every sender into a no-op and makes each getter return its cached value
   * without querying.
   */
  public void SetSendDataSite(ISendDataSite sendDataSite) {
    _SendDataSite = sendDataSite;
  }

  /**
   * When true, each CSettings getter answers from the cache or a fixed simulator value without
   * sending; setters do not read this flag and still send whenever a send site is set.
   */
  boolean SimulationMode = false;

  /**
   * Returns 1 when there is no send site and 0 once the frame is handed over; a null set sends the
   * method with no arguments. An EnumSet iterates in declaration order, so the argument bytes
   * follow the order of TransmittedParameters rather than the caller's insertion order.
   */
  public int SetUpdatingParameters(EnumSet<TransmittedParameters> params) {
    if (_SendDataSite == null) {
      return 1;
    }
    _SendMetodHost.InitNewMetod((byte) imTransmittedParametersSet);
    if (params != null) {
    // Each byte is the method number under which the device will later stream that value, so a
    // new parameter needs both a byte here and a case in _ProcessingInboundCall.
    for (TransmittedParameters caption : params) {
      // Each byte is the method number under which the device later streams that value; every
      // TransmittedParameters constant has a case here, and a constant without one would add no
      // byte and so never be requested.
      switch (caption) {
        case Current:
          _SendMetodHost.AddArgumentByte((byte) imCurrentGet);
        break;
        case Temperature:
          _SendMetodHost.AddArgumentByte((byte) imTemperatureGet);
        break;
        case Temperature2:
          _SendMetodHost.AddArgumentByte((byte) imTemperature2Get);
        break;
        case TemperatureCurSens:
          _SendMetodHost.AddArgumentByte((byte) imTemperatureCurSensGet);
        break;
        case Voltage:
          _SendMetodHost.AddArgumentByte((byte) imVoltageGet);
        break;
        case Ah:
          _SendMetodHost.AddArgumentByte((byte) imAhGet);
        break;
        case AhSpent:
          _SendMetodHost.AddArgumentByte((byte) imAhSpentGet);
        break;
        case AhChargd:
          _SendMetodHost.AddArgumentByte((byte) imAhChargedGet);
        break;
        case AhRegen:
          _SendMetodHost.AddArgumentByte((byte) imAhRegenGet);
        break;
        case ChargeLevel:
          _SendMetodHost.AddArgumentByte((byte) imChargeLevelGet);
        break;
        case CurrentMax:
          _SendMetodHost.AddArgumentByte((byte) imCurrentMaxGet);
        break;
        case VoltageMin:
          _SendMetodHost.AddArgumentByte((byte) imVoltageMinGet);
        break;
        case VoltageMax:
          _SendMetodHost.AddArgumentByte((byte) imVoltageMaxGet);
        break;
        case VelocityMax:
          _SendMetodHost.AddArgumentByte((byte) imVelocityMaxGet);
        break;
        case VelocityAverage:
          _SendMetodHost.AddArgumentByte((byte) imVelocityAverageGet);
        break;
        case TimeOnRoad:
          _SendMetodHost.AddArgumentByte((byte) imTimeOnRoadGet);
        break;
        case CycleCount:
          _SendMetodHost.AddArgumentByte((byte) imCycleCountGet);
        break;
        case TotalDistance:
          _SendMetodHost.AddArgumentByte((byte) imTotalDistanceGet);
        break;
        case TotalAh:
          _SendMetodHost.AddArgumentByte((byte) imTotalAhGet);
        break;
        case RestDistance:
          _SendMetodHost.AddArgumentByte((byte) imRestDistanceGet);
        break;
        case MaxTemperature:
          _SendMetodHost.AddArgumentByte((byte) imMaxTemperatureGet);
        break;
        case MaxTemperature2:
          _SendMetodHost.AddArgumentByte((byte) imMaxTemperature2Get);
        break;
        case BmsState:
          _SendMetodHost.AddArgumentByte((byte) imBmsState);
        break;
        case BmsCellsState:
          _SendMetodHost.AddArgumentByte((byte) imCellsState);
        break;
        case Distance:
          _SendMetodHost.AddArgumentByte((byte) imDistanceGet);
        break;
        case Velocity:
          _SendMetodHost.AddArgumentByte((byte) imVelocityGet);
        break;
        case RegenPercent:
          _SendMetodHost.AddArgumentByte((byte) imRegenPercentGet);
        break;
        case Wh:
          _SendMetodHost.AddArgumentByte((byte) imWhGet);
        break;
        }
      }
    }
    // The frame is built only after all arguments are added; for example {Voltage, Current} yields
    // the argument bytes 5 then 3.
    _ProtocolHost.InitSendData(_SendMetodHost);
    byte[] sendBuff = _ProtocolHost.GetDataForSend();
    _SendDataSite.SendData(sendBuff, 0, sendBuff.length);
    return 0;
  }

  /**
   * Local cache of device settings with blocking getters and fire-and-forget setters that keep it
   * in step. Int fields start at _NullIntValue and enum fields at NotSync to mean not yet read; a
   * getter queries only while its field holds that marker, so as long as the field keeps a real
   * value no further query is sent.
   */
  public class CSettings {

    PwEngine _PwEngine;

    CSettings(PwEngine pwEngine) {
      _PwEngine = pwEngine;
    }
    
    private void _Wait(int ms){
      try {
        Thread.sleep(ms);
      } catch (InterruptedException ex) {
        ex.printStackTrace();
      }
    }
    
    //Load settings from device
    public void LoadFromServer() {
      // Runs the getters one after another for their side effect of filling the cache; each
      // uncached one blocks up to 500 ms, so with nothing cached and no replies the load takes up
      // to 14 × 500 ms = 7 s. Current and voltage sensor type, scale min and max current and cell
      // count are left to their own getters on first use.
      GetScaleMaxVelocity();
      GetScaleMaxPower();
      GetScaleMinPower();
      GetOption(PwOptions.ShowKW);

      GetBatteryCapacity();
      GetWheelLength();
      GetShuntResistance();
      GetRotationPoles();
      GetChargedVoltage();
      GetCurrentZeroTemperatureCorrection();

      GetTempSensorType();
      GetSensor2Type();
      GetMinFixedCurrent();
      GetFirmwareVersion();
    }
    
    // Marks a value that has not been received from the device yet
    int _NullIntValue = Integer.MIN_VALUE;

    // <editor-fold defaultstate="collapsed" desc="Wheel length get/set">
    int _WheelLength = _NullIntValue;

    /**
     * Returns the cache when simulating, without a send site, or once read; otherwise sends the
     * query, marks imWheelLengthGet as awaited and polls the flag every 100 ms up to 5 times. It
     * then returns whatever the cache holds, still Integer.MIN_VALUE if no reply came in time; a
     * later reply still fills the cache for the next call.
     */
    public int GetWheelLength() {

      if (SimulationMode) {
        return _WheelLength;
      }
      if (_SendDataSite == null) {
        return _WheelLength;
      }
      if (_WheelLength != _NullIntValue) {
        return _WheelLength;
      }
      _SendMetodHost.InitNewMetod((byte) imWheelLengthGet);
      // The flag is set before the frame is sent so that a fast reply clearing it cannot be
      // followed by this assignment, which would leave the loop below waiting the full 500 ms.
      _WaitedRespondForMetod = imWheelLengthGet;
      _ProtocolHost.InitSendData(_SendMetodHost);
      byte[] sendBuff = _ProtocolHost.GetDataForSend();
      _SendDataSite.SendData(sendBuff, 0, sendBuff.length);
      // Sleeping before the first check means even an immediate reply costs at least 100 ms.
      for (int i = 0; i < _WaitGetresponseTryCount; ++i) {
        try {
          Thread.sleep(_WaitGetresponseMs);
        } catch (InterruptedException ex) {
          ex.printStackTrace();
        }
        // The flag is volatile, so the clear made by the receiving thread in
        // _ProcessingInboundCall is seen by this loop.
        if (_WaitedRespondForMetod == 0) {
          break;
        }
      }
      return _WheelLength;
    }

    /**
     * The cache is updated before the send-site check, so without a send site the value is only
     * kept locally. The value goes out as a 16-bit short, so 40000 is sent as -25536 while the
     * cache keeps 40000.
     */
    public void SetWheelLength(int val) {
      _WheelLength = val;
      if (_SendDataSite == null) {
        return;
      }
      _SendMetodHost.InitNewMetod((byte) imWheelLengthSet);
      _SendMetodHost.AddArgumentShort((short) _WheelLength);
      _ProtocolHost.InitSendData(_SendMetodHost);
      byte[] sendBuff = _ProtocolHost.GetDataForSend();
      _SendDataSite.SendData(sendBuff, 0, sendBuff.length);
    }
    // </editor-fold>

    int _ShuntResistance = _NullIntValue;

    /**
     * Same query-and-poll steps as GetWheelLength, but the reply is a 32-bit int returned
     * unscaled.
     */
    public int GetShuntResistance() {
      if (SimulationMode) {
        return _ShuntResistance;
      }
      if (_SendDataSite == null) {
        return _ShuntResistance;
      }
      if (_ShuntResistance != _NullIntValue) {
        return _ShuntResistance;
      }
      _SendMetodHost.InitNewMetod((byte) imShuntResistanceGet);
      _WaitedRespondForMetod = imShuntResistanceGet;
      _ProtocolHost.InitSendData(_SendMetodHost);
      byte[] sendBuff = _ProtocolHost.GetDataForSend();
      _SendDataSite.SendData(sendBuff, 0, sendBuff.length);
      for (int i = 0; i < _WaitGetresponseTryCount; ++i) {
        try {
          Thread.sleep(_WaitGetresponseMs);
        } catch (InterruptedException ex) {
          ex.printStackTrace();
        }
        if (_WaitedRespondForMetod == 0) {
          break;
        }
      }
      return _ShuntResistance;
    }

    /**
     * Sent as a full 32-bit int, so the value is not narrowed as in the short-valued setters.
     */
    public void SetShuntResistance(int val) {
      _ShuntResistance = val;
      if (_SendDataSite == null) {
        return;
      }
      _SendMetodHost.InitNewMetod((byte) imShuntResistanceSet);
      _SendMetodHost.AddArgumentInt(_ShuntResistance);
      _ProtocolHost.InitSendData(_SendMetodHost);
      byte[] sendBuff = _ProtocolHost.GetDataForSend();
      _SendDataSite.SendData(sendBuff, 0, sendBuff.length);
    }

    int _RotationPoles = _NullIntValue;

    /**
     * Same query-and-poll steps as GetWheelLength; the value also travels as a 16-bit short.
     */
    public int GetRotationPoles() {
      if (SimulationMode) {
        return _RotationPoles;
      }
      if (_SendDataSite == null) {
        return _RotationPoles;
      }
      if (_RotationPoles != _NullIntValue) {
        return _RotationPoles;
      }
      _SendMetodHost.InitNewMetod((byte) imRotationPolesGet);
      _WaitedRespondForMetod = imRotationPolesGet;
      _ProtocolHost.InitSendData(_SendMetodHost);
      byte[] sendBuff = _ProtocolHost.GetDataForSend();
      _SendDataSite.SendData(sendBuff, 0, sendBuff.length);
      for (int i = 0; i < _WaitGetresponseTryCount; ++i) {
        try {
          Thread.sleep(_WaitGetresponseMs);
        } catch (InterruptedException ex) {
          ex.printStackTrace();
        }
        if (_WaitedRespondForMetod == 0) {
          break;
        }
      }
      return _RotationPoles;
    }

    /**
     * Narrowed to a short when sent, exactly as in SetWheelLength, while the cache keeps the full
     * int.
     */
    public void SetRotationPoles(int val) {
      _RotationPoles = val;
      if (_SendDataSite == null) {
        return;
      }
      _SendMetodHost.InitNewMetod((byte) imRotationPolesSet);
      _SendMetodHost.AddArgumentShort((short) _RotationPoles);
      _ProtocolHost.InitSendData(_SendMetodHost);
      byte[] sendBuff = _ProtocolHost.GetDataForSend();
      _SendDataSite.SendData(sendBuff, 0, sendBuff.length);
    }

    // <editor-fold defaultstate="collapsed" desc="CSettings Battery capacity get/set">
    int _BatteryCapacity = _NullIntValue;

    /**
     * Same query-and-poll steps; while unread, the division yields Integer.MIN_VALUE / 1000f,
     * about -2147483.6, rather than a distinct marker.
     */
    public float GetBatteryCapacity() {
      if (SimulationMode) {
        return _BatteryCapacity / 1000f;
      }
      if (_SendDataSite == null) {
        return _BatteryCapacity / 1000f;
      }
      if (_BatteryCapacity != _NullIntValue) {
        return _BatteryCapacity / 1000f;
      }
      _SendMetodHost.InitNewMetod((byte) imBatteryCapacityGet);
      _WaitedRespondForMetod = imBatteryCapacityGet;
      _ProtocolHost.InitSendData(_SendMetodHost);
      byte[] sendBuff = _ProtocolHost.GetDataForSend();
      _SendDataSite.SendData(sendBuff, 0, sendBuff.length);
      for (int i = 0; i < _WaitGetresponseTryCount; ++i) {
        try {
          Thread.sleep(_WaitGetresponseMs);
        } catch (InterruptedException ex) {
          ex.printStackTrace();
        }
        if (_WaitedRespondForMetod == 0) {
          break;
        }
      }
      return _BatteryCapacity / 1000f;
    }

    /**
     * The int cast truncates toward zero: 20.5 becomes 20500, and 20.5004 also becomes 20500.
     */
    public void SetBatteryCapacity(float val) {
      _BatteryCapacity = (int) (val * 1000f);
      if (_SendDataSite == null) {
        return;
      }
      _SendMetodHost.InitNewMetod((byte) imBatteryCapacitySet);
      _SendMetodHost.AddArgumentInt(_BatteryCapacity);
      _ProtocolHost.InitSendData(_SendMetodHost);
      byte[] sendBuff = _ProtocolHost.GetDataForSend();
      _SendDataSite.SendData(sendBuff, 0, sendBuff.length);
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Charged voltage get/set">
    int _ChargedVoltage = _NullIntValue;

    /**
     * Same steps and /1000 scaling as GetBatteryCapacity.
     */
    public float GetChargedVoltage() {
      if (SimulationMode) {
        return _ChargedVoltage / 1000f;
      }
      if (_SendDataSite == null) {
        return _ChargedVoltage / 1000f;
      }
      if (_ChargedVoltage != _NullIntValue) {
        return _ChargedVoltage / 1000f;
      }
      _SendMetodHost.InitNewMetod((byte) imChargedVoltageGet);
      _WaitedRespondForMetod = imChargedVoltageGet;
      _ProtocolHost.InitSendData(_SendMetodHost);
      byte[] sendBuff = _ProtocolHost.GetDataForSend();
      _SendDataSite.SendData(sendBuff, 0, sendBuff.length);
      for (int i = 0; i < _WaitGetresponseTryCount; ++i) {
        try {
          Thread.sleep(_WaitGetresponseMs);
        } catch (InterruptedException ex) {
          ex.printStackTrace();
        }
        if (_WaitedRespondForMetod == 0) {
          break;
        }
      }
      return _ChargedVoltage / 1000f;
    }

    /**
     * Sent in thousandths, so 54.6 goes out as 54600; the cache holds the same scaled int.
     */
    public void SetChargedVoltage(float val) {
      _ChargedVoltage = (int) (val * 1000f);
      if (_SendDataSite == null) {
        return;
      }
      _SendMetodHost.InitNewMetod((byte) imChargedVoltageSet);
      _SendMetodHost.AddArgumentInt(_ChargedVoltage);
      _ProtocolHost.InitSendData(_SendMetodHost);
      byte[] sendBuff = _ProtocolHost.GetDataForSend();
      _SendDataSite.SendData(sendBuff, 0, sendBuff.length);
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Current zero temperature correction get/set">
    int _CurrentZeroTemperatureCorrection = _NullIntValue;

    //Get correction coeff
    public float GetCurrentZeroTemperatureCorrection() {
      // The raw int holds millionths, so the scale here is 1,000,000 rather than 1000.
      if (SimulationMode) {
        return _CurrentZeroTemperatureCorrection / 1000000f;
      }
      if (_SendDataSite == null) {
        return _CurrentZeroTemperatureCorrection / 1000000f;
      }
      if (_CurrentZeroTemperatureCorrection != _NullIntValue) {
        return _CurrentZeroTemperatureCorrection / 1000000f;
      }
      _SendMetodHost.InitNewMetod((byte) imCurrentZeroTemperatureCorrectionGet);
      _WaitedRespondForMetod = imCurrentZeroTemperatureCorrectionGet;
      _ProtocolHost.InitSendData(_SendMetodHost);
      byte[] sendBuff = _ProtocolHost.GetDataForSend();
      _SendDataSite.SendData(sendBuff, 0, sendBuff.length);
      for (int i = 0; i < _WaitGetresponseTryCount; ++i) {
        try {
          Thread.sleep(_WaitGetresponseMs);
        } catch (InterruptedException ex) {
          ex.printStackTrace();
        }
        if (_WaitedRespondForMetod == 0) {
          break;
        }
      }
      return _CurrentZeroTemperatureCorrection / 1000000f;
    }

    //Set new correction coeff
    public void SetCurrentZeroTemperatureCorrection(float val) {
      // Scaled by one million: 0.0025 becomes 2500. Beyond about ±2147 the float-to-int cast
      // saturates at Integer.MAX_VALUE or MIN_VALUE, and MIN_VALUE equals the not-read marker, so
      // the next getter call queries the device again.
      _CurrentZeroTemperatureCorrection = (int) (val * 1000000f);
      if (_SendDataSite == null) {
        return;
      }
      _SendMetodHost.InitNewMetod((byte) imCurrentZeroTemperatureCorrectionSet);
      _SendMetodHost.AddArgumentInt(_CurrentZeroTemperatureCorrection);
      _ProtocolHost.InitSendData(_SendMetodHost);
      byte[] sendBuff = _ProtocolHost.GetDataForSend();
      _SendDataSite.SendData(sendBuff, 0, sendBuff.length);
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Minimal fixed current get/set">
    int _MinFixedCurrent = _NullIntValue;

    /**
     * Scaled by 10,000; while unread it returns Integer.MIN_VALUE / 10000f, about -214748.36.
     */
    public float GetMinFixedCurrent() {
      if (SimulationMode) {
        return _MinFixedCurrent / 10000f;
      }
      if (_SendDataSite == null) {
        return _MinFixedCurrent / 10000f;
      }
      if (_MinFixedCurrent != _NullIntValue) {
        return _MinFixedCurrent / 10000f;
      }
      _SendMetodHost.InitNewMetod((byte) imMinFixedCurrentGet);
      _WaitedRespondForMetod = imMinFixedCurrentGet;
      _ProtocolHost.InitSendData(_SendMetodHost);
      byte[] sendBuff = _ProtocolHost.GetDataForSend();
      _SendDataSite.SendData(sendBuff, 0, sendBuff.length);
      for (int i = 0; i < _WaitGetresponseTryCount; ++i) {
        try {
          Thread.sleep(_WaitGetresponseMs);
        } catch (InterruptedException ex) {
          ex.printStackTrace();
        }
        if (_WaitedRespondForMetod == 0) {
          break;
        }
      }
      return _MinFixedCurrent / 10000f;
    }

    public void SetMinFixedCurrent(float val) {
      // Multiplied by 10,000 and truncated: 1.25 becomes 12500.
      _MinFixedCurrent = (int) (val * 10000f);
      if (_SendDataSite == null) {
        return;
      }
      _SendMetodHost.InitNewMetod((byte) imMinFixedCurrentSet);
      _SendMetodHost.AddArgumentInt(_MinFixedCurrent);
      _ProtocolHost.InitSendData(_SendMetodHost);
      byte[] sendBuff = _ProtocolHost.GetDataForSend();
      _SendDataSite.SendData(sendBuff, 0, sendBuff.length);
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Temperature sensor type get/set">
    TempSensorTypes _TempSensorType = TempSensorTypes.NotSync;

    /**
     * NotSync is the not-read marker here; any reply maps to a concrete value, so one answered
     * query ends further queries.
     */
    public TempSensorTypes GetTempSensorType() {
      if (SimulationMode) {
        return _TempSensorType;
      }
      if (_SendDataSite == null) {
        return _TempSensorType;
      }
      if (_TempSensorType != TempSensorTypes.NotSync) {
        return _TempSensorType;
      }
      _SendMetodHost.InitNewMetod((byte) imTempSensorTypeGet);
      _WaitedRespondForMetod = imTempSensorTypeGet;
      _ProtocolHost.InitSendData(_SendMetodHost);
      byte[] sendBuff = _ProtocolHost.GetDataForSend();
      _SendDataSite.SendData(sendBuff, 0, sendBuff.length);
      for (int i = 0; i < _WaitGetresponseTryCount; ++i) {
        try {
          Thread.sleep(_WaitGetresponseMs);
        } catch (InterruptedException ex) {
          ex.printStackTrace();
        }
        if (_WaitedRespondForMetod == 0) {
          break;
        }
      }
      return _TempSensorType;
    }

    /**
     * Codes mirror the decoding in _ProcessingInboundCall; NotSync has no case, so passing it
     * sends code 0 and also resets the cache to NotSync, making the next GetTempSensorType query
     * the device.
     */
    public void SetTempSensorType(TempSensorTypes val) {
      _TempSensorType = val;
      if (_SendDataSite == null) {
        return;
      }

      byte communicationVal = 0;
      switch (val) {
        case NTC_3_3k:
          communicationVal = 1;
        break;

        case KTY83:
          communicationVal = 2;
        break;

        case KTY84:
          communicationVal = 3;
        break;

        case NTC_4_7k:
          communicationVal = 4;
        break;

        case NTC_10k:
          communicationVal = 5;
        break;
        case None:
          communicationVal = 0;
        break;
      }

      _SendMetodHost.InitNewMetod((byte) imTempSensorTypeSet);
      _SendMetodHost.AddArgumentByte(communicationVal);
      _ProtocolHost.InitSendData(_SendMetodHost);
      byte[] sendBuff = _ProtocolHost.GetDataForSend();
      _SendDataSite.SendData(sendBuff, 0, sendBuff.length);
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Second sensor type get/set">
    Sensor2Types _Sensor2Type = Sensor2Types.NotSync;

    /**
     * Same query-and-poll steps, with NotSync as the not-read marker.
     */
    public Sensor2Types GetSensor2Type() {
      if (SimulationMode) {
        return _Sensor2Type;
      }
      if (_SendDataSite == null) {
        return _Sensor2Type;
      }
      if (_Sensor2Type != Sensor2Types.NotSync) {
        return _Sensor2Type;
      }
      _SendMetodHost.InitNewMetod((byte) imSensor2TypeGet);
      _WaitedRespondForMetod = imSensor2TypeGet;
      _ProtocolHost.InitSendData(_SendMetodHost);
      byte[] sendBuff = _ProtocolHost.GetDataForSend();
      _SendDataSite.SendData(sendBuff, 0, sendBuff.length);
      for (int i = 0; i < _WaitGetresponseTryCount; ++i) {
        try {
          Thread.sleep(_WaitGetresponseMs);
        } catch (InterruptedException ex) {
          ex.printStackTrace();
        }
        if (_WaitedRespondForMetod == 0) {
          break;
        }
      }
      return _Sensor2Type;
    }

    /**
     * Every value other than PowerOn, None and NotSync included, is sent as 0; passing NotSync
     * also resets the cache so the next get queries again.
     */
    public void SetSensor2Type(Sensor2Types val) {
      _Sensor2Type = val;
      if (_SendDataSite == null) {
        return;
      }

      byte communicationVal = 0;
      switch (val) {
        case PowerOn:
          communicationVal = 1;
        break;
      }

      _SendMetodHost.InitNewMetod((byte) imSensor2TypeSet);
      _SendMetodHost.AddArgumentByte(communicationVal);
      _ProtocolHost.InitSendData(_SendMetodHost);
      byte[] sendBuff = _ProtocolHost.GetDataForSend();
      _SendDataSite.SendData(sendBuff, 0, sendBuff.length);
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Current sensor type get/set">
    CurrentSensorTypes _CurrentSensorType = CurrentSensorTypes.NotSync;

    /**
     * Same query-and-poll steps; until a reply arrives the field stays NotSync, which also makes
     * SetCurrentSensorType return without doing anything.
     */
    public CurrentSensorTypes GetCurrentSensorType() {
      if (SimulationMode) {
        return _CurrentSensorType;
      }
      if (_SendDataSite == null) {
        return _CurrentSensorType;
      }
      if (_CurrentSensorType != CurrentSensorTypes.NotSync) {
        return _CurrentSensorType;
      }
      _SendMetodHost.InitNewMetod((byte) imCurrentSensorTypeGet);
      _WaitedRespondForMetod = imCurrentSensorTypeGet;
      _ProtocolHost.InitSendData(_SendMetodHost);
      byte[] sendBuff = _ProtocolHost.GetDataForSend();
      _SendDataSite.SendData(sendBuff, 0, sendBuff.length);
      for (int i = 0; i < _WaitGetresponseTryCount; ++i) {
        try {
          Thread.sleep(_WaitGetresponseMs);
        } catch (InterruptedException ex) {
          ex.printStackTrace();
        }
        if (_WaitedRespondForMetod == 0) {
          break;
        }
      }
      return _CurrentSensorType;
    }

    public void SetCurrentSensorType(CurrentSensorTypes val) {
      // Unlike the other setters, nothing is cached or sent until the type has been read from the
      // device at least once, so GetCurrentSensorType must obtain a reply first.
      if (_CurrentSensorType == CurrentSensorTypes.NotSync) {
        return;
      }

      _CurrentSensorType = val;

      if (_SendDataSite == null) {
        return;
      }

      byte communicationVal = 0;
      // External is 1 and Rs485 is 2 on the wire; NotSync reaches the default and returns after
      // the cache was already set to it, so no frame is sent and later calls are refused until the
      // type is read again.
      switch (val) {
        case Internal:
          communicationVal = 0;
        break;
        case Rs485:
          communicationVal = 2;
        break;
        case External:
          communicationVal = 1;
        break;
        default :
          return;
      }

      _SendMetodHost.InitNewMetod((byte) imCurrentSensorTypeSet);
      _SendMetodHost.AddArgumentByte(communicationVal);
      _ProtocolHost.InitSendData(_SendMetodHost);
      byte[] sendBuff = _ProtocolHost.GetDataForSend();
      _SendDataSite.SendData(sendBuff, 0, sendBuff.length);
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Voltage sensor type get/set">
    VoltageSensorTypes _VoltageSensorType = VoltageSensorTypes.NotSync;

    public VoltageSensorTypes GetVoltageSensorType() {
      if (SimulationMode) {
        return _VoltageSensorType;
      }
      if (_SendDataSite == null) {
        return _VoltageSensorType;
      }
      if (_VoltageSensorType != VoltageSensorTypes.NotSync) {
        return _VoltageSensorType;
      }
      _SendMetodHost.InitNewMetod((byte) imVoltageSensorTypeGet);
      _WaitedRespondForMetod = imVoltageSensorTypeGet;
      _ProtocolHost.InitSendData(_SendMetodHost);
      byte[] sendBuff = _ProtocolHost.GetDataForSend();
      _SendDataSite.SendData(sendBuff, 0, sendBuff.length);
      for (int i = 0; i < _WaitGetresponseTryCount; ++i) {
        try {
          Thread.sleep(_WaitGetresponseMs);
        } catch (InterruptedException ex) {
          ex.printStackTrace();
        }
        if (_WaitedRespondForMetod == 0) {
          break;
        }
      }
      return _VoltageSensorType;
    }

    /**
     * NotSync is cached and then stops the call before anything is sent, so the next
     * GetVoltageSensorType queries the device; Rs485 is sent as code 1 here, not 2.
     */
    public void SetVoltageSensorType(VoltageSensorTypes val) {
      _VoltageSensorType = val;
      if (_VoltageSensorType == VoltageSensorTypes.NotSync) {
        return;
      }

      if (_SendDataSite == null) {
        return;
      }

      byte communicationVal = 0;
      switch (val) {
        case Internal:
          communicationVal = 0;
        break;
        case Rs485:
          communicationVal = 1;
        break;
        default :
          return;
      }

      _SendMetodHost.InitNewMetod((byte) imVoltageSensorTypeSet);
      _SendMetodHost.AddArgumentByte(communicationVal);
      _ProtocolHost.InitSendData(_SendMetodHost);
      byte[] sendBuff = _ProtocolHost.GetDataForSend();
      _SendDataSite.SendData(sendBuff, 0, sendBuff.length);
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="CSettings Scale Max velocity get/set">
    int _ScaleMaxVelocity = _NullIntValue;

    /**
     * Same query-and-poll steps as GetWheelLength, including the 16-bit short on the wire.
     */
    public int GetScaleMaxVelocity() {
      if (SimulationMode) {
        return _ScaleMaxVelocity;
      }
      if (_SendDataSite == null) {
        return _ScaleMaxVelocity;
      }
      if (_ScaleMaxVelocity != _NullIntValue) {
        return _ScaleMaxVelocity;
      }
      _SendMetodHost.InitNewMetod((byte) imScaleMaxVelocityGet);
      _WaitedRespondForMetod = imScaleMaxVelocityGet;
      _ProtocolHost.InitSendData(_SendMetodHost);
      byte[] sendBuff = _ProtocolHost.GetDataForSend();
      _SendDataSite.SendData(sendBuff, 0, sendBuff.length);
      for (int i = 0; i < _WaitGetresponseTryCount; ++i) {
        try {
          Thread.sleep(_WaitGetresponseMs);
        } catch (InterruptedException ex) {
          ex.printStackTrace();
        }
        if (_WaitedRespondForMetod == 0) {
          break;
        }
      }
      return _ScaleMaxVelocity;
    }

    /**
     * Narrowed to a short when sent; the cache keeps the full int.
     */
    public void SetScaleMaxVelocity(int val) {
      _ScaleMaxVelocity = val;
      if (_SendDataSite == null) {
        return;
      }
      _SendMetodHost.InitNewMetod((byte) imScaleMaxVelocitySet);
      _SendMetodHost.AddArgumentShort((short) _ScaleMaxVelocity);
      _ProtocolHost.InitSendData(_SendMetodHost);
      byte[] sendBuff = _ProtocolHost.GetDataForSend();
      _SendDataSite.SendData(sendBuff, 0, sendBuff.length);
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="CSettings Scale Min current get/set">
    int _ScaleMinCurrent = _NullIntValue;

    /**
     * Same query-and-poll steps with a 32-bit value returned unscaled; LoadFromServer does not
     * call this getter.
     */
    public int GetScaleMinCurrent() {
      if (SimulationMode) {
        return _ScaleMinCurrent;
      }
      if (_SendDataSite == null) {
        return _ScaleMinCurrent;
      }
      if (_ScaleMinCurrent != _NullIntValue) {
        return _ScaleMinCurrent;
      }
      _SendMetodHost.InitNewMetod((byte) imScaleMinCurrentGet);
      _WaitedRespondForMetod = imScaleMinCurrentGet;
      _ProtocolHost.InitSendData(_SendMetodHost);
      byte[] sendBuff = _ProtocolHost.GetDataForSend();
      _SendDataSite.SendData(sendBuff, 0, sendBuff.length);
      for (int i = 0; i < _WaitGetresponseTryCount; ++i) {
        try {
          Thread.sleep(_WaitGetresponseMs);
        } catch (InterruptedException ex) {
          ex.printStackTrace();
        }
        if (_WaitedRespondForMetod == 0) {
          break;
        }
      }
      return _ScaleMinCurrent;
    }

    /**
     * Sent as a full int; the cache is set even when there is no send site.
     */
    public void SetScaleMinCurrent(int val) {
      _ScaleMinCurrent = val;
      if (_SendDataSite == null) {
        return;
      }
      _SendMetodHost.InitNewMetod((byte) imScaleMinCurrentSet);
      _SendMetodHost.AddArgumentInt(_ScaleMinCurrent);
      _ProtocolHost.InitSendData(_SendMetodHost);
      byte[] sendBuff = _ProtocolHost.GetDataForSend();
      _SendDataSite.SendData(sendBuff, 0, sendBuff.length);
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="CSettings Scale Min power get/set">
    int _ScaleMinPower = _NullIntValue;

    /**
     * Same query-and-poll steps with a 32-bit unscaled value; LoadFromServer calls this one.
     */
    public int GetScaleMinPower() {
      if (SimulationMode) {
        return _ScaleMinPower;
      }
      if (_SendDataSite == null) {
        return _ScaleMinPower;
      }
      if (_ScaleMinPower != _NullIntValue) {
        return _ScaleMinPower;
      }
      _SendMetodHost.InitNewMetod((byte) imScaleMinPowerGet);
      _WaitedRespondForMetod = imScaleMinPowerGet;
      _ProtocolHost.InitSendData(_SendMetodHost);
      byte[] sendBuff = _ProtocolHost.GetDataForSend();
      _SendDataSite.SendData(sendBuff, 0, sendBuff.length);
      for (int i = 0; i < _WaitGetresponseTryCount; ++i) {
        try {
          Thread.sleep(_WaitGetresponseMs);
        } catch (InterruptedException ex) {
          ex.printStackTrace();
        }
        if (_WaitedRespondForMetod == 0) {
          break;
        }
      }
      return _ScaleMinPower;
    }

    /**
     * Sent as a full int; the cache is set even when there is no send site.
     */
    public void SetScaleMinPower(int val) {
      _ScaleMinPower = val;
      if (_SendDataSite == null) {
        return;
      }
      _SendMetodHost.InitNewMetod((byte) imScaleMinPowerSet);
      _SendMetodHost.AddArgumentInt(_ScaleMinPower);
      _ProtocolHost.InitSendData(_SendMetodHost);
      byte[] sendBuff = _ProtocolHost.GetDataForSend();
      _SendDataSite.SendData(sendBuff, 0, sendBuff.length);
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="CSettings Scale Max current get/set">
    int _ScaleMaxCurrent = _NullIntValue;

    /**
     * Same query-and-poll steps with a 32-bit unscaled value; LoadFromServer does not call this
     * getter.
     */
    public int GetScaleMaxCurrent() {
      if (SimulationMode) {
        return _ScaleMaxCurrent;
      }
      if (_SendDataSite == null) {
        return _ScaleMaxCurrent;
      }
      if (_ScaleMaxCurrent != _NullIntValue) {
        return _ScaleMaxCurrent;
      }
      _SendMetodHost.InitNewMetod((byte) imScaleMaxCurrentGet);
      _WaitedRespondForMetod = imScaleMaxCurrentGet;
      _ProtocolHost.InitSendData(_SendMetodHost);
      byte[] sendBuff = _ProtocolHost.GetDataForSend();
      _SendDataSite.SendData(sendBuff, 0, sendBuff.length);
      for (int i = 0; i < _WaitGetresponseTryCount; ++i) {
        try {
          Thread.sleep(_WaitGetresponseMs);
        } catch (InterruptedException ex) {
          ex.printStackTrace();
        }
        if (_WaitedRespondForMetod == 0) {
          break;
        }
      }
      return _ScaleMaxCurrent;
    }

    /**
     * Sent as a full int; the cache is set even when there is no send site.
     */
    public void SetScaleMaxCurrent(int val) {
      _ScaleMaxCurrent = val;
      if (_SendDataSite == null) {
        return;
      }
      _SendMetodHost.InitNewMetod((byte) imScaleMaxCurrentSet);
      _SendMetodHost.AddArgumentInt(_ScaleMaxCurrent);
      _ProtocolHost.InitSendData(_SendMetodHost);
      byte[] sendBuff = _ProtocolHost.GetDataForSend();
      _SendDataSite.SendData(sendBuff, 0, sendBuff.length);
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="CSettings Scale Max Power get/set">
    int _ScaleMaxPower = _NullIntValue;

    /**
     * Same query-and-poll steps with a 32-bit unscaled value; LoadFromServer calls this one first
     * among the power settings.
     */
    public int GetScaleMaxPower() {
      if (SimulationMode) {
        return _ScaleMaxPower;
      }
      if (_SendDataSite == null) {
        return _ScaleMaxPower;
      }
      if (_ScaleMaxPower != _NullIntValue) {
        return _ScaleMaxPower;
      }
      _SendMetodHost.InitNewMetod((byte) imScaleMaxPowerGet);
      _WaitedRespondForMetod = imScaleMaxPowerGet;
      _ProtocolHost.InitSendData(_SendMetodHost);
      byte[] sendBuff = _ProtocolHost.GetDataForSend();
      _SendDataSite.SendData(sendBuff, 0, sendBuff.length);
      for (int i = 0; i < _WaitGetresponseTryCount; ++i) {
        try {
          Thread.sleep(_WaitGetresponseMs);
        } catch (InterruptedException ex) {
          ex.printStackTrace();
        }
        if (_WaitedRespondForMetod == 0) {
          break;
        }
      }
      return _ScaleMaxPower;
    }

    /**
     * Sent as a full int; the cache is set even when there is no send site.
     */
    public void SetScaleMaxPower(int val) {
      _ScaleMaxPower = val;
      if (_SendDataSite == null) {
        return;
      }
      _SendMetodHost.InitNewMetod((byte) imScaleMaxPowerSet);
      _SendMetodHost.AddArgumentInt(_ScaleMaxPower);
      _ProtocolHost.InitSendData(_SendMetodHost);
      byte[] sendBuff = _ProtocolHost.GetDataForSend();
      _SendDataSite.SendData(sendBuff, 0, sendBuff.length);
    }
    // </editor-fold>

    public void SetZeroCurrent() {
      // Sends the method with no arguments; no reply is awaited and no cached field changes.
      if (_SendDataSite == null) {
        return;
      }
      _SendMetodHost.InitNewMetod((byte) imCalibrateZeroCurrent);
      _ProtocolHost.InitSendData(_SendMetodHost);
      byte[] sendBuff = _ProtocolHost.GetDataForSend();
      _SendDataSite.SendData(sendBuff, 0, sendBuff.length);
    }

    /**
     * Sends the method without arguments or waiting; streamed per-cycle values change only when
     * the device next sends them.
     */
    public void SetNewCycle() {
      if (_SendDataSite == null) {
        return;
      }
      _SendMetodHost.InitNewMetod((byte) imSetNewCycle);
      _ProtocolHost.InitSendData(_SendMetodHost);
      byte[] sendBuff = _ProtocolHost.GetDataForSend();
      _SendDataSite.SendData(sendBuff, 0, sendBuff.length);
    }

    /**
     * Sends the reference voltage in thousandths: 12.6 goes out as 12600, truncated toward zero by
     * the int cast; nothing is cached.
     */
    public void CalibrateVoltage(float val) {
      if (_SendDataSite == null) {
        return;
      }
      _SendMetodHost.InitNewMetod((byte) imCalibrateVoltageCall);
      _SendMetodHost.AddArgumentInt((int) (val * 1000f));
      _ProtocolHost.InitSendData(_SendMetodHost);
      byte[] sendBuff = _ProtocolHost.GetDataForSend();
      _SendDataSite.SendData(sendBuff, 0, sendBuff.length);
    }

    /**
     * Sends the method without arguments; like RebootDevice it leaves every cached setting as it
     * is.
     */
    public void ResetAllValues() {
      if (_SendDataSite == null) {
        return;
      }
      _SendMetodHost.InitNewMetod((byte) imResetAllValues);
      _ProtocolHost.InitSendData(_SendMetodHost);
      byte[] sendBuff = _ProtocolHost.GetDataForSend();
      _SendDataSite.SendData(sendBuff, 0, sendBuff.length);
    }

    // <editor-fold defaultstate="collapsed" desc="CSettings Options get/set">
    byte _OptionsReceived = 0;
    /**
     * Bit i of _OptionsReceived marks option index i as read and bit i here holds its value; with
     * byte fields only indices 0 to 7 fit.
     */
    byte _OptionValues = 0;

    /**
     * Index of the option whose reply is awaited; the reply carries no index, so only one option
     * query may be outstanding at a time.
     */
    byte _WaitedOptionInd = 0;

    /**
     * Maps the public option to its device index; ShowKW is index 1. Returns false for an option
     * without a mapping or when there is no send site.
     */
    public boolean SetOption(PwOptions option, boolean value) {
      switch (option) {
        case ShowKW:
          return _SetOption((byte) 0x01, value);

        default:
          return false;
      }
    }

    /**
     * Sends index then value, and updates the value bit but not the received bit, so a following
     * _GetOption still queries the device once and the reply overwrites this local bit.
     */
    boolean _SetOption(byte optionInd, boolean value) {
      if (_SendDataSite == null) {
        return false;
      }

      _SendMetodHost.InitNewMetod((byte) imOptionSet);
      _SendMetodHost.AddArgumentByte(optionInd);
      _SendMetodHost.AddArgumentBool(value);
      _ProtocolHost.InitSendData(_SendMetodHost);
      byte[] sendBuff = _ProtocolHost.GetDataForSend();
      _SendDataSite.SendData(sendBuff, 0, sendBuff.length);

      if (value) {
        _OptionValues = (byte) (_OptionValues | (1 << optionInd));
      } else {
        _OptionValues = (byte) (_OptionValues & (~(1 << optionInd)));
      }
      return true;
    }

    public boolean GetOption(PwOptions option) {
      switch (option) {
        case ShowKW:
          return _GetOption((byte) 0x01);

        default:
          return false;
      }
    }

    /**
     * The received bit, not the value bit, decides whether to query, so a cached false is returned
     * without asking again. If no reply arrives within 500 ms the result falls back to the current
     * value bit, which is 0 for an option never set.
     */
    boolean _GetOption(byte optionInd) {
      if (SimulationMode) {
        return (_OptionValues & (1 << optionInd)) != 0;
      }
      if (_SendDataSite == null) {
        return (_OptionValues & (1 << optionInd)) != 0;
      }
      if ((_OptionsReceived & (1 << optionInd)) != 0) {
        return (_OptionValues & (1 << optionInd)) != 0;
      }

      _SendMetodHost.InitNewMetod((byte) imOptionGet);
      _WaitedRespondForMetod = imOptionGet;
      // Stored before sending so the reply handler knows which bit to update.
      _WaitedOptionInd = optionInd;
      _SendMetodHost.AddArgumentByte(optionInd);
      _ProtocolHost.InitSendData(_SendMetodHost);
      byte[] sendBuff = _ProtocolHost.GetDataForSend();
      _SendDataSite.SendData(sendBuff, 0, sendBuff.length);
      for (int i = 0; i < _WaitGetresponseTryCount; ++i) {
        try {
          Thread.sleep(_WaitGetresponseMs);
        } catch (InterruptedException ex) {
          ex.printStackTrace();
        }
        if (_WaitedRespondForMetod == 0) {
          break;
        }
      }

      return (_OptionValues & (1 << optionInd)) != 0;
    }
    // </editor-fold>

    byte _FirmwareVerMajor = 0;
    byte _FirmwareVerMinor = 0;

    byte _HardwareVerMajor = 0;
    byte _HardwareVerMinor = 0;

    /**
     * None means no version reply yet; each version reply replaces it with PowerWatcher,
     * PowerWatcherBms or Unknown.
     */
    EmkDevTypes _FirmwareDevType = EmkDevTypes.None;
    byte _FirmwareVerExt = 0;

    /**
     * Tests _FirmwareVerMajor because the hardware fields arrive in the same version reply; a
     * device reporting firmware major 0 is queried on every call. Bytes print as signed numbers,
     * so major 2 and minor 1 give "2.1", and 200 would print as -56.
     */
    public String GetHardwareVersion() {
      if (SimulationMode) {
        return "simulator";
      }

      if (_SendDataSite == null) {
        return "err";
      }

      if (_FirmwareVerMajor != 0) {
        return "" + _HardwareVerMajor + "." + _HardwareVerMinor;
      }

      // The awaited number is set first and then reused as the method byte of the request.
      _WaitedRespondForMetod = imVersionGet;
      _SendMetodHost.InitNewMetod((byte) _WaitedRespondForMetod);
      _ProtocolHost.InitSendData(_SendMetodHost);
      byte[] sendBuff = _ProtocolHost.GetDataForSend();
      _SendDataSite.SendData(sendBuff, 0, sendBuff.length);
      for (int i = 0; i < _WaitGetresponseTryCount; ++i) {
        try {
          Thread.sleep(_WaitGetresponseMs);
        } catch (InterruptedException ex) {
          ex.printStackTrace();
        }
        if (_WaitedRespondForMetod == 0) {
          break;
        }
      }
      return "" + _HardwareVerMajor + "." + _HardwareVerMinor;
    }

    /**
     * Returns major and minor only; the extra version byte is stored but not included, so bytes 1,
     * 4 and 7 give "1.4".
     */
    public String GetFirmwareVersion() {
      if (SimulationMode) {
        return "simulator";
      }

      if (_SendDataSite == null) {
        return "err";
      }

      if (_FirmwareVerMajor != 0) {
        return "" + _FirmwareVerMajor + "." + _FirmwareVerMinor;
      }

      _WaitedRespondForMetod = imVersionGet;
      _SendMetodHost.InitNewMetod((byte) _WaitedRespondForMetod);
      _ProtocolHost.InitSendData(_SendMetodHost);
      byte[] sendBuff = _ProtocolHost.GetDataForSend();
      _SendDataSite.SendData(sendBuff, 0, sendBuff.length);
      for (int i = 0; i < _WaitGetresponseTryCount; ++i) {
        try {
          Thread.sleep(_WaitGetresponseMs);
        } catch (InterruptedException ex) {
          ex.printStackTrace();
        }
        if (_WaitedRespondForMetod == 0) {
          break;
        }
      }
      return "" + _FirmwareVerMajor + "." + _FirmwareVerMinor;
    }

    /**
     * Tests against None instead of the version number, so once any version reply has arrived it
     * answers without sending; simulation reports PowerWatcherSimulator and a missing send site
     * gives None.
     */
    public EmkDevTypes GetFirmwareDevType() {
      if (SimulationMode) {
        return EmkDevTypes.PowerWatcherSimulator;
      }

      if (_SendDataSite == null) {
        return EmkDevTypes.None;
      }

      if (_FirmwareDevType != EmkDevTypes.None) {
        return _FirmwareDevType;
      }

      _WaitedRespondForMetod = imVersionGet;
      _SendMetodHost.InitNewMetod((byte) _WaitedRespondForMetod);
      _ProtocolHost.InitSendData(_SendMetodHost);
      byte[] sendBuff = _ProtocolHost.GetDataForSend();
      _SendDataSite.SendData(sendBuff, 0, sendBuff.length);
      for (int i = 0; i < _WaitGetresponseTryCount; ++i) {
        try {
          Thread.sleep(_WaitGetresponseMs);
        } catch (InterruptedException ex) {
          ex.printStackTrace();
        }
        if (_WaitedRespondForMetod == 0) {
          break;
        }
      }
      return _FirmwareDevType;
    }

    //Get/set cell count in battery
    int _CellCount = _NullIntValue;

    /**
     * The wait gives up after 500 ms and then returns the cached value, which stays at the marker
     * when the device has not answered.
     */
    public int GetCellCount() {
      if (SimulationMode) {
        return _CellCount;
      }
      if (_SendDataSite == null) {
        return _CellCount;
      }
      if (_CellCount != _NullIntValue) {
        return _CellCount;
      }
      // Only the cell count reply clears the marker; LoadFromServer does not call this getter, so
      // the first call here may block.
      _SendMetodHost.InitNewMetod((byte) imBmsCellCountGet);
      _WaitedRespondForMetod = imBmsCellCountGet;
      _ProtocolHost.InitSendData(_SendMetodHost);
      byte[] sendBuff = _ProtocolHost.GetDataForSend();
      _SendDataSite.SendData(sendBuff, 0, sendBuff.length);
      for (int i = 0; i < _WaitGetresponseTryCount; ++i) {
        try {
          Thread.sleep(_WaitGetresponseMs);
        } catch (InterruptedException ex) {
          ex.printStackTrace();
        }
        if (_WaitedRespondForMetod == 0) {
          break;
        }
      }
      return _CellCount;
    }

    /**
     * Sent as a 32-bit int, unlike the 16-bit wheel length and pole settings.
     */
    public void SetCellCount(int val) {
      _CellCount = val;
      if (_SendDataSite == null) {
        return;
      }
      _SendMetodHost.InitNewMetod((byte) imBmsCellCountSet);
      _SendMetodHost.AddArgumentInt(_CellCount);
      _ProtocolHost.InitSendData(_SendMetodHost);
      byte[] sendBuff = _ProtocolHost.GetDataForSend();
      _SendDataSite.SendData(sendBuff, 0, sendBuff.length);
    }
  }

  /**
   * None means not yet read, Unknown means a reply with an unlisted type byte, and
   * PowerWatcherSimulator is produced only by GetFirmwareDevType in simulation mode.
   */
  public enum EmkDevTypes{
    None, PowerWatcher, PowerWatcherBms, PowerWatcherSimulator, Unknown
  }

  /**
   * NotSync is the not-read marker; the wire codes are Internal 0 and Rs485 1.
   */
  public enum VoltageSensorTypes{
    NotSync, Internal, Rs485
  }

  /**
   * Wire codes are Internal 0, External 1 and Rs485 2; NotSync is not sent.
   */
  public enum CurrentSensorTypes{
    NotSync, Internal, External, Rs485
  }

  /**
   * Wire codes are PowerOn 1 and 0 for every other value.
   */
  public enum Sensor2Types{
    NotSync, None, PowerOn
  }

  /**
   * Declaration order differs from the wire codes, which are NTC_3_3k 1, KTY83 2, KTY84 3,
   * NTC_4_7k 4, NTC_10k 5 and None 0, so ordinal() cannot serve as the code.
   */
  public enum TempSensorTypes{
    NotSync, None, NTC_3_3k, NTC_4_7k, NTC_10k, KTY83, KTY84
  }

  /**
   * Each option needs a device index in both SetOption and GetOption; ShowKW uses index 1.
   */
  public enum PwOptions{
    ShowKW
  }
  
  /**
   * Declaration order sets the order of method numbers sent by SetUpdatingParameters, since
   * EnumSet iterates in that order; each constant maps to one streamed method.
   */
  public enum TransmittedParameters {
    Voltage,
    Current,
    Temperature,
    Temperature2,
    TemperatureCurSens,
    Ah,
    Wh,
    Distance,
    Velocity,
    RegenPercent,
    AhSpent,
    AhRegen,
    AhChargd,
    ChargeLevel,
    CurrentMax,
    VoltageMin,
    VoltageMax,
    VelocityMax,
    VelocityAverage,
    TimeOnRoad,
    CycleCount,
    TotalDistance,
    TotalAh,
    RestDistance,
    MaxTemperature,
    MaxTemperature2,
    BmsState,
    BmsCellsState,
  }
}
