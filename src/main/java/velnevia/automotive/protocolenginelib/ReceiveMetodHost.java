/*
 * Reads a method call out of a received packet. Byte 0 is the method number, and each argument
 * after it is a type code followed by its value: big-endian for numbers, and a length byte plus
 * content for Data. InitNewMetod sets the buffer every other call reads, so it must come first.
 * Each lookup walks the arguments from the start, stepping by each stored type's size, and stops
 * at the first unknown code or at an argument that runs past the end. The getters throw
 * IOException when the argument is missing or too short.
 */
package velnevia.automotive.protocolenginelib;

import java.io.IOException;

public class ReceiveMetodHost {
	byte []_Buff = null;
	
	
	/**
	 * Size of the value after the type code; for Data this is the length byte plus the content. -1
	 * means an unknown type or a Data length of 128 or more.
	 */
	byte _GetArgumentLength(MetodTypes mType, byte nextByte){
		switch( mType ){
		case Bool:
			return 1;
		case Byte:
			return 1;
		case Short:
			return 2;
		case Ushort:
			return 2;
		case Int:
			return 4;
		case Uint:
			return 4;
		case Data:
			if( nextByte < 0 )
				return -1;
			return (byte) (1 + nextByte);
		default:
			return -1;
		}
		
	}
	
	
	/**
	 * Returns the index of argument argNum's type code, or -1. The stored code sets the step;
	 * metodType is only used to check that its size fits in the buffer, and the two are not
	 * compared.
	 */
	byte _GetArgPositionAndCheckIt(byte argNum, MetodTypes metodType){
		byte curPos = 1;
		
		while( curPos + 1 < _Buff.length ){
			byte argLen = _GetArgumentLength(MetodTypesConvertor.FromByte(_Buff[curPos]),
					_Buff[curPos + 1]);
			if( argLen < 0 )
				return -1;
			argLen++;
			// argLen is a byte: a Data length of 126 makes 1 + 126 + 1 wrap to -128, so that
			// argument counts as malformed.
			if( argLen <= 0 || (curPos + argLen) > _Buff.length)
				return -1;
			if( argNum == 0 ){
				byte reqLen = _GetArgumentLength(metodType, _Buff[curPos + 1]);
				if( reqLen < 0 || (curPos + 1 + reqLen) > _Buff.length )
					return -1;
				return curPos;
			}
			curPos += argLen;
			argNum--;
		}
		return -1;
	}
	
	
	public void InitNewMetod(byte[] buff){
		_Buff = buff;
	}
	
	
	public byte GetMetodNumber(){
		return _Buff[0];
	}
	
	
	public byte GetArgumentByte(byte argNum) throws IOException{
		byte argPos = _GetArgPositionAndCheckIt(argNum, MetodTypes.Byte);
		if( argPos == -1)
				throw new IOException("Error parsing data!");
		return _Buff[argPos + 1];
	}
	
	
	public boolean GetArgumentBool(byte argNum) throws IOException{
		byte argPos = _GetArgPositionAndCheckIt(argNum, MetodTypes.Bool);
		if( argPos == -1)
				throw new IOException("Error parsing data!");
		return _Buff[argPos + 1] != 0;
	}

	
	public short GetArgumentShort(byte argNum) throws IOException {
		byte argPos = _GetArgPositionAndCheckIt(argNum, MetodTypes.Short);
		if( argPos == -1)
				throw new IOException("Error parsing data!");
		
		short val = (short) ((_Buff[argPos + 1] & 0xFF) << 8);
		val |= _Buff[argPos + 2] & 0xFF;
		return val;
	}
	
	
	/**
	 * Read like Short, so values above 32767 come back negative; mask with 0xFFFF for the unsigned
	 * value.
	 */
	public short GetArgumentUshort(byte argNum) throws IOException {
		byte argPos = _GetArgPositionAndCheckIt(argNum, MetodTypes.Ushort);
		if( argPos == -1)
				throw new IOException("Error parsing data!");
		
		short val = (short) ((_Buff[argPos + 1] & 0xFF) << 8);
		val |= _Buff[argPos + 2] & 0xFF;
		return val;
	}
	
	
	public int GetArgumentInt(byte argNum) throws IOException{
		byte argPos = _GetArgPositionAndCheckIt(argNum, MetodTypes.Int);
		if( argPos == -1)
				throw new IOException("Error parsing data!");
		
		int val = (_Buff[argPos + 1] & 0xFF) << 24;
		val |= (_Buff[argPos + 2] & 0xFF) << 16;
		val |= (_Buff[argPos + 3] & 0xFF) << 8;
		val |= _Buff[argPos + 4] & 0xFF;
		return val;
	}
	
	
	/**
	 * Values above Integer.MAX_VALUE come back negative.
	 */
	public int GetArgumentUint(byte argNum) throws IOException{
		byte argPos = _GetArgPositionAndCheckIt(argNum, MetodTypes.Uint);
		if( argPos == -1)
				throw new IOException("Error parsing data!");
		
		int val = (_Buff[argPos + 1] & 0xFF) << 24;
		val |= (_Buff[argPos + 2] & 0xFF) << 16;
		val |= (_Buff[argPos + 3] & 0xFF) << 8;
		val |= _Buff[argPos + 4] & 0xFF;
		return val;
	}
	
	
	public byte[] GetArgumentData(byte argNum) throws IOException{
		byte argPos = _GetArgPositionAndCheckIt(argNum, MetodTypes.Data);
		if( argPos == -1)
				throw new IOException("Error parsing data!");
		// The length byte sits right after the type code, and the content follows it in a new
		// array.
		byte dataLen = _Buff[argPos + 1];
		byte[] res = new byte[dataLen];
		System.arraycopy(_Buff, argPos + 2, res, 0, dataLen);
		return res;
	}
	
	
	short GetArgument(byte argNum) throws IOException {
		byte argPos = _GetArgPositionAndCheckIt(argNum, MetodTypes.Short);
		if( argPos == -1)
				throw new IOException("Error parsing data!");
		
		short res = (short) ((_Buff[argPos + 1] & 0xFF) << 8);
		res |= _Buff[argPos + 2] & 0xFF;
		return res;
	}
	
	
	
	/**
	 * Counts arguments up to the first unknown or truncated one, and ignores a lone trailing byte.
	 * Example: {5, 2, 7, 3, 0x00, 0x10} holds a Byte 7 and a Short 16, giving 2.
	 */
	public byte GetArgCount(){
		byte argNum = 0;
		byte curPos = 1;
		
		while( curPos + 1 < _Buff.length ){
			byte argLen = _GetArgumentLength(MetodTypesConvertor.FromByte(_Buff[curPos]),
					_Buff[curPos + 1]);
			if( argLen < 0 )
				return argNum;
			argLen++;
			if( argLen <= 0 || (curPos + argLen) > _Buff.length)
				return argNum;
			curPos += argLen;
			argNum++;
		}
		return argNum;
	}
	
	
	MetodTypes GetArgType(byte argNum){
		byte curPos = 1;
		
		while( curPos + 1 < _Buff.length ){
			byte argLen = _GetArgumentLength(MetodTypesConvertor.FromByte(_Buff[curPos]),
					_Buff[curPos + 1]);
			if( argLen < 0 )
				return MetodTypes.Undefined;
			argLen++;
			if( argLen <= 0 || (curPos + argLen) > _Buff.length)
				return MetodTypes.Undefined;
			if( argNum == 0 ){
				return MetodTypesConvertor.FromByte(_Buff[curPos]);
			}
			curPos += argLen;
			argNum--;
		}
		return MetodTypes.Undefined;
	}
	

	boolean CheckMetod(){
		if( GetArgCount() != 0 )
			return false;
		return true;
	}
	
	
	/**
	 * True only for exactly one argument whose stored type code is argType0.
	 */
	boolean CheckMetod(MetodTypes argType0){
		if( GetArgCount() != 1 )
			return false;
		if( !GetArgType((byte)0).equals(argType0) )
			return false;
		return true;
	}
	
}
