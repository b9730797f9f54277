/*
 * Wraps a payload in a frame for a byte link and parses frames back. A frame is the start byte
 * 0xFF, then the address, the data length, the data and a CRC16 of the data, high byte first;
 * after the start byte any 0xFF or 0xFE is sent as 0xFE followed by 0x01 or 0x02. ReceiveData
 * takes one byte per call and keeps its place in _ReceiveState. Sending runs apart, through
 * InitSendData then GetDataForSend, and shares only _Address with receiving.
 */
package velnevia.automotive.protocolenginelib;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

public class ProtocolHost {
	/**
	 * Accepted on receive besides _BroadcastAddress, and written into every outgoing frame.
	 */
	byte _Address;
	byte []_DataBuffer;
	byte _DataBufferPosition;
	byte _DataPacketLength;
	short _CheckSum;
	TransferingState _ReceiveState;
	boolean _EscSymvol;
	/**
	 * Pending escape code for the sender; the value _CharEsc here means none is pending.
	 */
	byte _SendEscChar;

	byte []_RefPointSendedDataBuff;
	short _RefPointSendedDataBuffCrc;
	byte _RefPointSendedDataBuffLength;
	byte _RefPointSendedDataBuffPosition;
	
	TransferingState _SendingState;
	
	static final byte _BroadcastAddress = 0;
	static final byte _CharStart = (byte)0xFF;
	static final byte _CharEsc = (byte)0xFE;
	static final int _MaxPacketSize = 127;

	enum TransferingState {
		None,
		Address,
		DataLength,
		Data,
		CheckSum0,
		CheckSum1,
		Finished,
	}

	public ProtocolHost(byte address){
		_Address = address;
		_DataBuffer = new byte[32];
		_DataBufferPosition = 0;
		_ReceiveState = TransferingState.None;
		_EscSymvol = false;
	}

	/**
	 * Returns a copy of the payload when a frame ends with a matching CRC, and null otherwise; an
	 * unescaped start byte restarts the parse at any point and drops a partial frame.
	 */
	public byte[] ReceiveData(byte data){
		// true when the current byte was restored from an escape sequence
		boolean escSymv = false;
		if( _EscSymvol && data != _CharStart ){
			switch (data){
			case 0x01: data = _CharStart; escSymv = true; break;
			case 0x02: data = _CharEsc; escSymv = true; break;
			default:
				data = 0;
				break;
			}
			_EscSymvol = false;
		}
		if( !escSymv && data == _CharStart ){
			_ReceiveState = TransferingState.Address;
			_DataPacketLength = 0;
			_DataBufferPosition = 0;
			_EscSymvol = false;
		}else if( !escSymv && data ==  _CharEsc ){
			_EscSymvol = true;
		}else{
			switch (_ReceiveState){
			case Address:
				// Another address sends the parser to None, which ignores bytes until the next
				// start byte.
				if (data == _BroadcastAddress || data == _Address )
					_ReceiveState = TransferingState.DataLength;
				else _ReceiveState = TransferingState.None;
				break;
			case DataLength:
				_DataPacketLength = data;
				// A length byte of 0x80 or more is above _MaxPacketSize; an empty packet has no data bytes.
				if( (data & 0xFF) > _MaxPacketSize)
					_ReceiveState = TransferingState.None;
				else{
					if( _DataBuffer.length < _DataPacketLength)
						_DataBuffer = new byte[_DataPacketLength];
					_ReceiveState = _DataPacketLength == 0 ? TransferingState.CheckSum0 : TransferingState.Data;
				}
				break;
			case Data:
				_DataBuffer[_DataBufferPosition] = data;
				++_DataBufferPosition;
				if( _DataBufferPosition >= _DataPacketLength)
					_ReceiveState = TransferingState.CheckSum0;
				break;
			case CheckSum0:
				_CheckSum = (short) ((data & 0xFF) << 8);
				_ReceiveState = TransferingState.CheckSum1;
				break;
			case CheckSum1: {
				_CheckSum |= (data & 0xFF);
				_ReceiveState = TransferingState.None;
				// The CRC covers only the data bytes, not the address or length; on a mismatch the
				// frame is dropped.
				if (CrcTool.Crc16(_DataBuffer, _DataBufferPosition) == _CheckSum){
					return Arrays.copyOf(_DataBuffer, _DataBufferPosition);
				}
				break;
				}
			default:
				break;
			}
		}
		return null;
	}
	
	
	/**
	 * Holds the array itself and takes its CRC now, so the data must not change before
	 * GetDataForSend.
	 */
	void InitSendData(byte[] data){
		_RefPointSendedDataBuffPosition = 0;
		_RefPointSendedDataBuff = data;
		_RefPointSendedDataBuffLength = (byte) data.length;
		_RefPointSendedDataBuffCrc = CrcTool.Crc16(_RefPointSendedDataBuff, (short)data.length);
		_SendingState = TransferingState.None;
		_SendEscChar = _CharEsc;
	}
	
	
	public void InitSendData(SendMetodHost smHost){
		InitSendData(smHost.GetBufferForTransfer());
	}
	
	
	/**
	 * For 0xFE or 0xFF, returns the escape char and leaves code 2 or 1 in _SendEscChar, which
	 * GetDataForSend writes on its next pass.
	 */
	byte _SendData(byte inData){
		switch( inData ){
		case _CharEsc:
			_SendEscChar = 2;
			return _CharEsc;
		case _CharStart:
			_SendEscChar = 1;
			return _CharEsc;
		default:
			return inData;
		}
	}
	
	
	/**
	 * Needs InitSendData first. Example: address 1 with data {0xFF} gives FF 01 01 FE 01 and then
	 * the two CRC bytes. Calling again without InitSendData returns an empty array, as the state
	 * stays Finished.
	 */
	public byte[] GetDataForSend(){
		ByteArrayOutputStream dataForSent = new ByteArrayOutputStream();
		byte es = 0;
		
		while( true ){
			// a pending escape code follows the escape char written last
			if( _SendEscChar != _CharEsc){
				es = _SendEscChar;
				_SendEscChar = _CharEsc;
				dataForSent.write(es);
				continue;
			}
			switch (_SendingState){
			case None:
				dataForSent.write(_CharStart);
				_SendingState = TransferingState.Address;
				continue;
			case Address:
				dataForSent.write(_SendData(_Address));
				_SendingState = TransferingState.DataLength;
				continue;
			case DataLength:
				dataForSent.write(_SendData(_RefPointSendedDataBuffLength));
				// An empty buffer has no data bytes and goes straight to the checksum.
				_SendingState = _RefPointSendedDataBuffLength == 0 ? TransferingState.CheckSum0 : TransferingState.Data;
				continue;
			case Data:
				dataForSent.write(_SendData(_RefPointSendedDataBuff[_RefPointSendedDataBuffPosition]));
				++_RefPointSendedDataBuffPosition;
				if( _RefPointSendedDataBuffPosition == _RefPointSendedDataBuffLength )
					_SendingState = TransferingState.CheckSum0;
				continue;
			case CheckSum0:
				dataForSent.write(_SendData( (byte)(_RefPointSendedDataBuffCrc >> 8) ));
				_SendingState = TransferingState.CheckSum1;
				continue;
			case CheckSum1:
				dataForSent.write(_SendData( (byte)(_RefPointSendedDataBuffCrc) ));
				_SendingState = TransferingState.Finished;
				continue;
			case Finished:
				return dataForSent.toByteArray();
			default:
				break;
			}
			break;
		}
		return null;
	}
	
}
