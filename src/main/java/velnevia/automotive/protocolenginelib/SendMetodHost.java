/*
 * Builds the method buffer that ReceiveMetodHost reads. InitNewMetod puts the method number at
 * index 0 and restarts writing at 1, and each Add call appends a type code and its value, high
 * byte first. GetBufferForTransfer returns a copy cut to the written length, the form that
 * ProtocolHost.InitSendData takes.
 */
package velnevia.automotive.protocolenginelib;

import java.util.Arrays;

public class SendMetodHost {
	
	byte[] _Buff = null;
	int _BuffPosition = 0;
	
	
	public SendMetodHost(){
		_Buff = new byte[256];
		_BuffPosition = 0;
	}
	
	
	public byte[] GetBufferForTransfer(){
		return Arrays.copyOf(_Buff, _BuffPosition);
	}
	
	
	/**
	 * Must come before any Add call, because the constructor leaves the position at 0, which is
	 * the method number's slot.
	 */
	public void InitNewMetod(byte metodNumber){
		_BuffPosition = 1;
		_Buff[0] = metodNumber;
	}

	
	public void AddArgumentByte(byte arg){
		_CheckBuffSize(2);
		_Buff[_BuffPosition++] = MetodTypesConvertor.ToByte(MetodTypes.Byte);
		_Buff[_BuffPosition++] = arg;
	}
	
	
	public void AddArgumentBool(boolean arg){
		_CheckBuffSize(2);
		_Buff[_BuffPosition++] = MetodTypesConvertor.ToByte(MetodTypes.Bool);
		_Buff[_BuffPosition++] = (byte) (arg ? 1 : 0);
	}
	
	
	public void AddArgumentShort(short arg){
		_CheckBuffSize(3);
		_Buff[_BuffPosition++] = MetodTypesConvertor.ToByte(MetodTypes.Short);
		_Buff[_BuffPosition++] = (byte)(arg >> 8);
		_Buff[_BuffPosition++] = (byte)(arg);
	}

	
	public void AddArgumentUshort(short arg){
		_CheckBuffSize(3);
		_Buff[_BuffPosition++] = MetodTypesConvertor.ToByte(MetodTypes.Ushort);
		_Buff[_BuffPosition++] = (byte)(arg >> 8);
		_Buff[_BuffPosition++] = (byte)(arg);
	}
	
	
	public void AddArgumentInt(int arg){
		_CheckBuffSize(5);
		_Buff[_BuffPosition++] = MetodTypesConvertor.ToByte(MetodTypes.Int);
		_Buff[_BuffPosition++] = (byte)(arg >> 24);
		_Buff[_BuffPosition++] = (byte)(arg >> 16);
		_Buff[_BuffPosition++] = (byte)(arg >> 8);
		_Buff[_BuffPosition++] = (byte)(arg);
	}
	
	
	public void AddArgumentUint(int arg){
		_CheckBuffSize(5);
		_Buff[_BuffPosition++] = MetodTypesConvertor.ToByte(MetodTypes.Uint);
		_Buff[_BuffPosition++] = (byte)(arg >> 24);
		_Buff[_BuffPosition++] = (byte)(arg >> 16);
		_Buff[_BuffPosition++] = (byte)(arg >> 8);
		_Buff[_BuffPosition++] = (byte)(arg);
	}
	
	
	/**
	 * Grows only when full, and then to exactly the size needed, so past 256 bytes each later
	 * append copies the buffer again; for example, position 255 plus a Short makes the buffer 258
	 * bytes.
	 */
	void _CheckBuffSize(int size){
		if( (_BuffPosition + size) <= _Buff.length)
			return;
		byte []newBuf = new byte[_BuffPosition + size];
		for( int i = 0; i < _BuffPosition; ++i )
			newBuf[i] = _Buff[i];
		_Buff = newBuf;
	}
}
