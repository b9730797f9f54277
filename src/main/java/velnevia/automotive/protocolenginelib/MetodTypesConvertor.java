/*
 * Translates between MetodTypes and the one-byte type codes that SendMetodHost writes before each
 * argument and ReceiveMetodHost reads back; codes 1 to 7 follow the enum's declaration order, so
 * both methods must change together with the enum.
 */
package velnevia.automotive.protocolenginelib;

public class MetodTypesConvertor {
	/**
	 * Undefined maps to 0.
	 */
	public static byte ToByte(MetodTypes mt){
		switch( mt ){
		case Bool:
			return 1;
		case Byte:
			return 2;
		case Short:
			return 3;
		case Ushort:
			return 4;
		case Int:
			return 5;
		case Uint:
			return 6;
		case Data:
			return 7;
		default:
			break;
		}
		return 0;
	}
	
	
	/**
	 * Any code outside 1..7, including 0, gives Undefined.
	 */
	public static MetodTypes FromByte(byte mt){
		switch( mt ){
		case 1:
			return MetodTypes.Bool;
		case 2:
			return MetodTypes.Byte;
		case 3:
			return MetodTypes.Short;
		case 4:
			return MetodTypes.Ushort;
		case 5:
			return MetodTypes.Int;
		case 6:
			return MetodTypes.Uint;
		case 7:
			return MetodTypes.Data;
		default:
			break;
		}
		return MetodTypes.Undefined;
			
	}

}
