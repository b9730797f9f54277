package velnevia.automotive.protocolenginelib;

/**
 * Argument type tags; Data has no byte code in MetodTypesConvertor.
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
