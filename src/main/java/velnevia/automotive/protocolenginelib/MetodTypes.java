package velnevia.automotive.protocolenginelib;

/**
 * Argument type tags; on the wire each tag's code is its position here (Data is 7).
 */
public enum MetodTypes {
	Undefined,
	Bool,
	Byte,
	Short,
	Ushort,
	Int,
	Uint,
	Data,
}
