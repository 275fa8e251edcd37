package com.syrorio.shr.jvm;

import com.syrorio.rt.util.Assert;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * It is assumed the class file is on a file system.
 * Class is accessed via a sequential access interface.
 * Redefine the following methods as required.
 * <PRE>
 * scan(File file)
 * scan(DataInputStream dinput, boolean fDumpCode)
 * </PRE>
 * Use the following methods to easily access the constant pool.
 * <PRE>
 * getConstantCount()
 * getConstant(int index)
 * getConstantAsString(int)
 * </PRE>
 */
public abstract class ScanJavaClass extends JVM {

	// **********************************************
	// Protected Members
	// **********************************************

	/**
	 * We place all of the constants into this array when a
	 * class file is scanned.
	 */
	private ConstInfo m_constants[];

	/**
	 * After scan(), this value contains the minor version number
	 * for the scanned class file.
	 */
	protected int m_minorversion;

	/**
	 * After scan(), this value contains the major version number
	 * for the scanned class file.
	 */
	protected int m_majorversion;

	private static final int ACCESS_PUBLIC = 1;
	private static final int ACCESS_FINAL = 1 << 4;
	private static final int ACCESS_SUPER = 1 << 5;		// Treat superclass methods specially when invoked by the invokespecial instruction.
	private static final int ACCESS_INTERFACE = 1 << 9;
	private static final int ACCESS_ABSTRACT = 1 << 10;
	
	private static final int ACCESS_PRIVATE = 1 << 1;
	private static final int ACCESS_PROTECTED = 1 << 2;
	private static final int ACCESS_STATIC = 1 << 3;
	private static final int ACCESS_VOLATILE = 1 << 6;
	private static final int ACCESS_TRANSIENT = 1 << 7;
	
	/**
	 * Shares bit 0x20 with ACCESS_SUPER; the meaning depends on whether a class or a method is
	 * being decoded.
	 */
	private static final int ACCESS_SYNCHRONIZED = 1 << 5;
	private static final int ACCESS_NATIVE = 1 << 8;
	
	
	protected int cid_class;
	protected int cid_super;
	protected int[] cid_interface;
	protected int m_classaccess;

	// ***********************************************
	// Abstract Methods for the subclasses to implement
	// ***********************************************

	/**
	 * Return true: all processing completed, so abort.
	 */
	protected abstract boolean processHeader();

	protected abstract void processEOF();

	protected abstract void beginFields(int ncount);

	protected abstract void processField(int nameid, int descid, int accessflags);

	protected abstract void endFields();

	protected abstract void beginMethods(int ncount);

	protected abstract void processMethod(int nameid, int descid, int accessflags);

	protected abstract void endMethods();

	protected abstract void processConstantAttribute(int valueid);

	protected abstract void processSourceFileAttribute(int sourceid);

	protected abstract void beginCodeAttribute(int codelen, int max_stack, int max_locals);

	protected abstract void processInstruction(int opcode, int pc, int op1, int op2, int op3);

	protected abstract void endCodeAttribute();

	/**
	 * Scans the given class file. Errors are printed and the
	 * file is skipped.
	 */
	public void scan(File file) {
		DataInputStream dinput = null;
		try {

			FileInputStream input = new FileInputStream(file);
			dinput = new DataInputStream(input);
			scan(dinput, true);
		} catch (Throwable e) {
			// skip unreadable files.
			System.out.println("Exception processing: "+file.getAbsolutePath());
			System.out.println("                    : "+e);
		} finally {
			try { dinput.close(); } catch (Exception e) {/*ignore errors*/}
		}
	}

	/** 
	 * Will read the constant pool into an array of entries
	 * as defined by the JavaVM spec. Can skip processing code
	 * attributes depending on the fDumpCode flag.
	 * @param fDumpCode: true to process instruction attributes
	 *   false to skip them.
	 */
	public void scan(DataInputStream dinput, boolean fDumpCode)
		throws Exception
	{
		int nFieldCount, nMethodCount, nClassCount;
		int sig = dinput.readInt();
		// Any stream that does not start with the class file magic number is ignored silently; no
		// callback is made, not even processEOF.
		if (sig != 0xcafebabe) {
			return;
		}

		m_minorversion = dinput.readUnsignedShort();
		m_majorversion = dinput.readUnsignedShort();
		// The constant pool must be loaded before any name index is resolved, because
		// dumpAttribute looks attribute names up in it.
		loadConstantPool(dinput);

		m_classaccess = dinput.readUnsignedShort();
		cid_class = dinput.readUnsignedShort();
		cid_super = dinput.readUnsignedShort();

		nClassCount = dinput.readUnsignedShort();
		// With zero interfaces, cid_interface is set to null.
		if (nClassCount > 0) {
			cid_interface = new int[nClassCount];
			for (int i=0; i<nClassCount; i++) {
				cid_interface[i] = dinput.readUnsignedShort();
			}
		} else {
			cid_interface = null;
		}
		// Returning true here stops the scan after the header, leaving the fields, methods and
		// attributes unread in the stream.
		if (processHeader()) {
			// our work here is done.
			return;
		}

		nFieldCount = dinput.readUnsignedShort();
		beginFields(nFieldCount);
		for (int i=0; i<nFieldCount; i++) {
			int access = dinput.readUnsignedShort();
			int nameid = dinput.readUnsignedShort();
			int descid = dinput.readUnsignedShort();
			processField(nameid, descid, access);
			// When fDumpCode is false, every field and method attribute, Code included, is skipped
			// by its length without being decoded.
			dumpAttributes(dinput, !fDumpCode);
		}
		endFields();

		nMethodCount = dinput.readUnsignedShort();
		beginMethods(nMethodCount);
		for (int i=0; i<nMethodCount; i++) {
			int access = dinput.readUnsignedShort();
			int nameid = dinput.readUnsignedShort();
			int descid = dinput.readUnsignedShort();
			processMethod(nameid, descid, access);
			dumpAttributes(dinput, !fDumpCode);
		}
		endMethods();
		// Class-level attributes such as SourceFile are only read when code is dumped; otherwise
		// they are left unread at the end of the stream.
		if (fDumpCode) {
			// dump the attributes at the end of the class def.
			dumpAttributes(dinput, false);
		}
		processEOF();
	}

	/**
	 * Read and process the constant pool items.
	 * Numbers are stored in objects, strings are simply produced
	 * as strings. Categories are assigned to the following types:
	 * <PRE>
	 * StringInfo: value
	 * IntInfo: value
	 * FloatInfo: value
	 * LongInfo: value
	 * DoubleInfo: value
	 * IndexInfo: index
	 * RefInfo: classIndex, nameAndTypeIndex
	 * </PRE>
	 * Should be the first function called after scan begins.
	 */
	private void loadConstantPool(DataInputStream dinput)
		throws IOException
	{
		int n = dinput.readUnsignedShort();
		m_constants = new ConstInfo[n];
		// Slot 0 is never filled, so valid indexes run from 1 to n-1; with a count of 5, entries
		// land in slots 1 to 4.
		for (int i=1; i<n; i++) {
			byte tag = (byte)dinput.readUnsignedByte();
			switch (tag) {
				case CONSTANT_Utf8: {
					StringInfo info = new StringInfo();
					m_constants[i] = info;
					info.tag = tag;
					info.value = dinput.readUTF();
				} break;
				case CONSTANT_Integer: {
					IntInfo info = new IntInfo();
					m_constants[i] = info;
					info.tag = tag;
					info.value = dinput.readInt();
				} break;
				case CONSTANT_Float: {
					FloatInfo info = new FloatInfo();
					m_constants[i] = info;
					info.tag = tag;
					info.value = dinput.readFloat();
				} break;
				case CONSTANT_Long: {
					LongInfo info = new LongInfo();
					m_constants[i] = info;
					info.tag = tag;
					info.value = dinput.readLong();
					// Long and double constants take two pool slots, so the slot after one stays
					// null and the next entry starts one index further on.
					i++;
				} break;
				case CONSTANT_Double: {
					DoubleInfo info = new DoubleInfo();
					m_constants[i] = info;
					info.tag = tag;
					info.value = dinput.readDouble();
					i++; // "two slot"
				} break;
				case CONSTANT_Class:
				case CONSTANT_String: {
					IndexInfo info = new IndexInfo();
					m_constants[i] = info;
					info.tag = tag;
					info.index = dinput.readUnsignedShort();
				} break;
				case CONSTANT_Fieldref:
				case CONSTANT_Methodref:
				case CONSTANT_InterfaceMethodref:
				case CONSTANT_NameAndType: {
					RefInfo info = new RefInfo();
					m_constants[i] = info;
					info.tag = tag;
					info.classIndex = dinput.readUnsignedShort();
					info.nameAndTypeIndex = dinput.readUnsignedShort();
				} break;
				// MethodHandle, MethodType, Dynamic, InvokeDynamic, Module, Package: skipped
				case 15: dinput.skipBytes(3); break;
				case 16: case 19: case 20: dinput.skipBytes(2); break;
				case 17: case 18: dinput.skipBytes(4); break;
				// Unknown tags read no body bytes, so the remaining pool entries will be read from
				// the wrong offset.
				default: break;
			}
		}
	}

	/**
	 * This includes the unused slot 0 and the null second slots of long and double entries.
	 */
	protected final int getConstantCount() {
		return m_constants.length;
	}

	protected final ConstInfo getConstant(int index) {
		return m_constants[index];
	}

	/**
	 * Used to return the value of a constant, field, etc.
	 */
	protected final String getConstantAsString(int index) {
		String res;
		ConstInfo info = m_constants[index];
		// Empty slots, including slot 0 and the second slot of a two-slot constant, give null
		// rather than an exception.
		if (info == null) {
			return null;
		}
		switch (info.tag) {
			case CONSTANT_Class:
			case CONSTANT_String:
				return m_constants[((IndexInfo)info).index].toString();
			case CONSTANT_Fieldref:
			case CONSTANT_Methodref:
			case CONSTANT_InterfaceMethodref:
				return getConstantAsString(((RefInfo)info).classIndex)
					+ " " + getConstantAsString(((RefInfo)info).nameAndTypeIndex);
			// RefInfo holds the name and descriptor indexes in classIndex and nameAndTypeIndex,
			// and they are printed in reverse order, descriptor first, then name.
			case CONSTANT_NameAndType:
				res =  m_constants[((RefInfo)info).nameAndTypeIndex].toString()
					+ " " + m_constants[((RefInfo)info).classIndex].toString();
				return res;
			default: return info.toString();
		}
	}

	/**
	 * Builds a space-separated keyword list with a trailing space, and returns "" when no known
	 * bits are set; for example 0x21 gives "public super ".
	 */
	public static String getClassAccess(int access)
	{
		String ret = "";
		if ((access & ACCESS_PUBLIC) != 0) {
			ret+= "public ";
		}
		if ((access & ACCESS_FINAL) != 0) {
			ret+= "final ";
		}
		if ((access & ACCESS_SUPER) != 0) {
			ret+= "super ";
		}
		if ((access & ACCESS_INTERFACE) != 0) {
			ret+= "interface ";
		}
		if ((access & ACCESS_ABSTRACT) != 0) {
			ret+= "abstract ";
		}
		return ret;
	}

	public static String getFieldAccess(int access)
	{
		String ret = "";
		if ((access & ACCESS_PUBLIC) != 0) {
			ret+= "public ";
		}
		if ((access & ACCESS_PRIVATE) != 0) {
			ret+= "private ";
		}
		if ((access & ACCESS_PROTECTED) != 0) {
			ret+= "protected ";
		}
		if ((access & ACCESS_STATIC) != 0) {
			ret+= "static ";
		}
		if ((access & ACCESS_FINAL) != 0) {
			ret+= "final ";
		}
		if ((access & ACCESS_VOLATILE) != 0) {
			ret+= "volatile ";
		}
		if ((access & ACCESS_TRANSIENT) != 0) {
			ret+= "transient ";
		}
		return ret;
	}

	public static String getMethodAccess(int access)
	{
		String ret = "";
		if ((access & ACCESS_PUBLIC) != 0) {
			ret+= "public ";
		}
		if ((access & ACCESS_PRIVATE) != 0) {
			ret+= "private ";
		}
		if ((access & ACCESS_PROTECTED) != 0) {
			ret+= "protected ";
		}
		if ((access & ACCESS_STATIC) != 0) {
			ret+= "static ";
		}
		if ((access & ACCESS_FINAL) != 0) {
			ret+= "final ";
		}
		if ((access & ACCESS_SYNCHRONIZED) != 0) {
			ret+= "synchronized ";
		}
		if ((access & ACCESS_NATIVE) != 0) {
			ret+= "native ";
		}
		if ((access & ACCESS_ABSTRACT) != 0) {
			ret+= "abstract ";
		}
		return ret;
	}

	/**
	 * Read a list of attributes.
	 * If code is to be skipped, advance the stream and
	 * ignore the attribute's contents.
	 * If code is to be processed, the process and begin/end
	 * callbacks are used to report the contents of the code, etc.
	 */
	private void dumpAttributes(DataInputStream dinput, boolean fSkipCode)
		throws IOException
	{
		int nAttributes = dinput.readUnsignedShort();
		for (int i=0; i<nAttributes; i++) {
			if (!fSkipCode) {
				dumpAttribute(dinput);
			} else {
				skipAttribute(dinput);
			}
		}
	}

	private void dumpAttribute(DataInputStream dinput)
		throws IOException
	{
		int nameid = dinput.readUnsignedShort();
		// The length is only used to skip attributes this scanner does not recognise; the known
		// attributes are parsed field by field.
		int attribLength = dinput.readInt();
		String name = getConstantAsString(nameid);
		// The name must resolve to a string; a null from an empty slot raises NullPointerException
		// here.
		if (name.equals("Code")) {
			dumpCode(dinput);
		} else if (name.equals("ConstantValue")) {
			int valueid = dinput.readUnsignedShort();
			processConstantAttribute(valueid);
		} else if (name.equals("SourceFile")) {
			int sourceid = dinput.readUnsignedShort();
			processSourceFileAttribute(sourceid);
		} else {
			// unknown attribute.
			// It's too risky to try to parse this.
			// Skip it.
			dinput.skip(attribLength);
		}
	}

	private void skipAttribute(DataInputStream dinput)
		throws IOException
	{
		int nameid = dinput.readUnsignedShort();
		int attribLength = dinput.readInt();
		dinput.skip(attribLength);
	}

	private void dumpCode(DataInputStream dinput)
		throws IOException
	{
		// Read Code length
		int max_stack = dinput.readUnsignedShort();
		int max_locals = dinput.readUnsignedShort();
		int codelen = dinput.readInt();

		beginCodeAttribute(codelen, max_stack, max_locals);
		decodeBytes(dinput, codelen);

		int exceptionCount = dinput.readUnsignedShort();
		for (int i=0; i<exceptionCount; i++) {
			// Each exception table entry is four unsigned shorts, 8 bytes in all, and is skipped
			// without being reported.
			dinput.skip(8);	// start_pc, end_pc, handler_pc, catch_type
		}
		// Nested attributes inside Code are always decoded, whatever flag the outer scan was
		// given.
		dumpAttributes(dinput, false);
		endCodeAttribute();
	}

	/**
	 * This method handles the scanning of the byte code instructions
	 * for executable code. For each instruction, processInstruction()
	 * is called. It is up to processInstruction to determine how each
	 * instruction is processed.
	 */
	private void decodeBytes(DataInputStream dinput, int codelength)
		throws IOException
	{
		int opcode;
		int op1, op2, op3, pc, temp, origcodelength;

		origcodelength = codelength;
		// codelength counts the bytes still unread; pc is the offset of the opcode from the start
		// of the code array.
		while (codelength > 0) {
			// read opcode
			opcode = dinput.readUnsignedByte();
			// calculate pc (program counter)
			pc = origcodelength - codelength;
			codelength--;
			// decode the operand,
			// advance the (number of) bytes read past the opcode,
			// and pass on the opcode and operand to processInstruction()
			switch (g_operands[opcode]) {
				case 0: {
					op1 = op2 = op3 = 0;
				} break;
				case 1: { // get 1 byte
					op2 = op3 = 0;
					op1 = dinput.readUnsignedByte();
					codelength--;
				} break;
				case 2:
				case OPS_CONSTANT_INDEX: { // get 2 bytes
					op2 = op3 = 0;
					op1 = dinput.readUnsignedShort();
					codelength -= 2;
				} break;
				case 3: { // get 2 bytes + 1 byte.
					op1 = dinput.readUnsignedShort();
					op2 = dinput.readUnsignedByte();
					op3 = 0;
					codelength -= 3;
				} break;
				case OPS_TABLESWITCH: { // tableswitch: default, low, high, then jump offsets
					// skip padding bytes
					if ( (temp = 4 - ((pc+1) % 4)) != 4 ) {
						while (temp-- != 0) {
							dinput.readUnsignedByte();
							codelength--;
						}
					}
					op1 = dinput.readInt();
					op2 = dinput.readInt();
					op3 = dinput.readInt();
					codelength -= 12;
					// tableswitch has high - low + 1 jump offsets of 4 bytes each; low 1 and high
					// 3 means 12 bytes are skipped.
					temp = op3 - op2 + 1;

					dinput.skip(temp*4);
					codelength -= temp*4;
				} break;
				case OPS_LOOKUPSWITCH: { // lookupswitch: default, npairs, then match/offset pairs
					// skip padding bytes
					if ( (temp = 4 - ((pc+1) % 4)) != 4 ) {
						while (temp-- != 0) {
							dinput.readUnsignedByte();
							codelength--;
						}
					}
					op1 = dinput.readInt();
					op2 = dinput.readInt();
					op3 = 0;
					codelength -= 8;
					// Each lookupswitch pair is a match and an offset, 8 bytes in all.
					dinput.skip(op2*8);
					codelength -= op2*8;
				} break;
				case OPS_SIGNED_SHORT: { // 2 bytes, signed
					op1 = dinput.readUnsignedShort();
					// sign extend op1
					op1 = (short)op1;
					op2 = op3 = 0;
					codelength -= 2;
				} break;
				case OPS_TWO_BYTES: { // 2 bytes
					op1 = dinput.readUnsignedByte();
					op2 = dinput.readUnsignedByte();
					op3 = 0;
					codelength -= 2;
				} break;
				default: { // x bytes
					op1 = op2 = op3 = 0;
					int count = g_operands[opcode];
					dinput.skip(count);
					codelength -= count;
				} break;
			}
			processInstruction(opcode, pc, op1, op2, op3);
		}
	}

	// **********************************************
	// Utilities
	// **********************************************

	protected String fmtHex(int number)
	{
		return fmtHex(number, 0);
	}

	protected String fmtHex(long number)
	{
		return fmtHex(number, 0);
	}

	protected String fmtHex(int number, int digits)
	{
		return fmtIt(Integer.toString(number,16), digits);
	}

	protected String fmtHex(long number, int digits)
	{
		return fmtIt(Long.toString(number,16), digits);
	}

	private String fmtIt(String num, int digits)
	{
		String res = "0x";
		// Padding only widens the number; a value longer than digits is never cut. For example 0xA
		// with 4 digits gives "0x000A".
		for (int pad=digits - num.length(); pad>0; pad--) {
			res+= "0";
		}
		return res + num.toUpperCase();
	}

	/**
	 * Look for a class name within the declarator.
	 * @param pos Index within the decl to start looking.
	 * @return If a class name is found in the declarator, it is returned.
	 *    If the declarator doesn't contain a class name, null returned.
	 */
	public static String getDeclClassName(String decl, int pos)
	{
		int len = decl.length();
		for (int i=pos; i<len; i++) {
			int c = decl.charAt(i);
			if (c == '[') {
				continue;
			}
			// Only an object type, after any array brackets, has a class name; primitive
			// descriptors give null.
			if (c != 'L') {
				// no classname, so return null
				return null;
			} else {
				// get class name.
				pos= i+1;
				int ix = decl.indexOf(';',pos);
				// The name keeps its slash separators, for example "java/lang/String" for
				// "[Ljava/lang/String;".
				return decl.substring(pos,ix);
			}
		}
		return null;
	}

	/**
	 * Get the next index within the declarator.
	 */
	public static int getNextDeclIndex(String decl, int pos)
	{
		int len = decl.length();
		for (int i=pos; i<len; i++) {
			int c = decl.charAt(i);
			if (c == '[') {
				continue;
			}
			if (c != 'L') {
				// A primitive takes one character, so the next type starts right after it; an
				// object type ends after its ';'.
				return i+1;
			} else {
				// get class name.
				pos= i+1;
				int ix = decl.indexOf(';',pos);
				return ix + 1;
			}
		}
		// must be invalid declarator.
		Assert.condition("Invalid Declarators["+pos+"]:"+decl);
		return -1;
	}
	
	public static String declText(String decl, int pos)
	{
		String suffix = "";
		int c;
		String typedecl = "";
		int len = decl.length();
		loop:
		for (int i=pos; i<len; i++) {
			c = decl.charAt(i);
			switch (c) {
				// Each bracket adds one "[]" suffix, so "[[I" becomes "int[][]".
				case '[':	// if the string contains [[[, then output [][][].
					suffix += "[]";
					continue;
				case 'Z':	// boolean
					typedecl = "boolean";
					break loop;
				case 'C':	// char
					typedecl = "char";
					break loop;
				case 'B':	// byte
					typedecl = "byte";
					break loop;
				case 'S':	// short 
					typedecl = "short";
					break loop;
				case 'I':	// int
					typedecl = "int";
					break loop;
				case 'J':	// long
					typedecl = "long";
					break loop;
				case 'F':	// float
					typedecl = "float";
					break loop;
				case 'D':	// double
					typedecl = "double";
					break loop;
				case 'V':	// void
					typedecl = "void";
					break loop;
				case 'L':	// some class "Lpackage/package/class;"
					// get class name.
					pos= i+1;
					int ix = decl.indexOf(';',pos);
					typedecl = decl.substring(pos,ix);
					typedecl = typedecl.replace('/','.');
					// strip the package name.
					int dotpos = typedecl.lastIndexOf('.');
					if (-1 != dotpos) {
						typedecl = typedecl.substring(dotpos+1);
					}
					i = ix;
					break loop;
				default:
					// An unknown type character marks the whole descriptor as unreadable by
					// wrapping it in "?|" and "|?".
					typedecl = "?|" + decl + "|?";
					break loop;
			}
		}
		return typedecl + suffix;
	}
}
