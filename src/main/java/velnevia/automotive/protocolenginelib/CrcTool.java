/*
 * Checksum helpers: Crc7 runs bit by bit over whole bytes, most significant bit first, reducing by
 * 0x89 and keeping 7 bits. Crc16 uses polynomial 0x1021 from a zero start over the first len
 * bytes.
 */
package velnevia.automotive.protocolenginelib;

public class CrcTool {
	short _Crc16;
	
	
	static byte Crc7(byte []pack){
		byte crc = 0;
		byte n_bit = 0;
		int arrpos = 0;
		for (int i = 0; i < (pack.length * 8); ++i){
			crc <<= 1;
			crc ^= (byte)((byte)(pack[arrpos] << n_bit) & 0x80);
			if( (crc & 0x80) != 0){
				crc ^= 0x89;
			}
			++n_bit;
			if( n_bit == 8 ){
				n_bit = 0;
				++arrpos;
			}
		}
		return (byte)(crc & 0x7f);
	}
	
	
	static short Crc16(byte []buf, short len){
		int crc = 0;
		short arrpos = 0;
		while (len-- != 0){
		    crc ^= (int)buf[arrpos++] << 8;
		    for (short i = 0; i < 8; i++)
		        crc = (short) ((crc & 0x8000) != 0 ? (crc << 1)^0x1021 : crc << 1);
		}
		return (short) crc;	
	}
	
	
	void Crc16Init(){
		_Crc16 = 0;
	}
	
	
	/**
	 * After Crc16Init, feeding bytes one at a time gives the same value as Crc16 over those bytes.
	 */
	short Crc16Update(byte data){
		_Crc16 ^= (short)data << 8;
		for (byte i = 0; i < 8; i++)
			_Crc16 = (short) ((_Crc16 & 0x8000) != 0 ? (_Crc16 << 1)^0x1021 : _Crc16 << 1);
		
		return _Crc16;
	}
	
}
