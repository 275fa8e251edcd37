package com.syrorio.shr.jvm;

/**
 * Constants of the class file format: constant pool tags and, for each opcode, how its operand
 * bytes are read by ScanJavaClass.
 */
public abstract class JVM
{
	public static final byte CONSTANT_Utf8 = 1;
	public static final byte CONSTANT_Integer = 3;
	public static final byte CONSTANT_Float = 4;
	public static final byte CONSTANT_Long = 5;
	public static final byte CONSTANT_Double = 6;
	public static final byte CONSTANT_Class = 7;
	public static final byte CONSTANT_String = 8;
	public static final byte CONSTANT_Fieldref = 9;
	public static final byte CONSTANT_Methodref = 10;
	public static final byte CONSTANT_InterfaceMethodref = 11;
	public static final byte CONSTANT_NameAndType = 12;

	/** operand kinds of g_operands besides a plain count of bytes to skip **/
	protected static final int OPS_TABLESWITCH = 249;
	protected static final int OPS_LOOKUPSWITCH = 250;
	protected static final int OPS_SIGNED_SHORT = 251;
	/**
	 * This is 252. The kinds sit at 249 to 254, so none collides with a plain byte count of 0 to
	 * 4.
	 */
	protected static final int OPS_CONSTANT_INDEX = 0xfc;
	protected static final int OPS_TWO_BYTES = 254;

	/**
	 * For each opcode: 0 to 4 operand bytes (1 and 2 are read as an unsigned value, 3 as an
	 * unsigned short and a byte, 4 skipped), or one of the OPS_ kinds.
	 */
	protected static final int[] g_operands = new int[256];

	/**
	 * Any opcode not set here stays 0 and is read with no operand bytes.
	 */
	static
	{
		int[] g = g_operands;
		g[16] = 1;							// bipush
		g[17] = OPS_SIGNED_SHORT;			// sipush
		g[18] = 1;							// ldc
		// ldc_w and ldc2_w take a two-byte pool index, where ldc above takes a single byte.
		g[19] = g[20] = OPS_CONSTANT_INDEX;	// ldc_w, ldc2_w
		for (int op = 21; op <= 25; op++)	// iload .. aload
			g[op] = 1;
		for (int op = 54; op <= 58; op++)	// istore .. astore
			g[op] = 1;
		g[132] = OPS_TWO_BYTES;				// iinc
		// 153 to 168 are ifeq through if_acmpne, goto and jsr, each with a signed 16-bit branch
		// offset.
		for (int op = 153; op <= 168; op++)	// if<cond>, if_<cmp>, goto, jsr
			g[op] = OPS_SIGNED_SHORT;
		g[169] = 1;							// ret
		g[170] = OPS_TABLESWITCH;
		g[171] = OPS_LOOKUPSWITCH;
		for (int op = 178; op <= 184; op++)	// get/put field/static, invokevirtual/special/static
			g[op] = OPS_CONSTANT_INDEX;
		// invokeinterface has an index, a count and a zero byte; invokedynamic has an index and
		// two zero bytes. Neither operand is read as a pool index here.
		g[185] = 4;							// invokeinterface
		g[186] = 4;							// invokedynamic
		g[187] = OPS_CONSTANT_INDEX;		// new
		g[188] = 1;							// newarray
		g[189] = OPS_CONSTANT_INDEX;		// anewarray
		g[192] = OPS_CONSTANT_INDEX;		// checkcast
		g[193] = OPS_CONSTANT_INDEX;		// instanceof
		g[196] = 3;							// wide (with a load, store or ret)
		g[197] = 3;							// multianewarray
		g[198] = g[199] = OPS_SIGNED_SHORT;	// ifnull, ifnonnull
		g[200] = g[201] = 4;				// goto_w, jsr_w
	}
}
