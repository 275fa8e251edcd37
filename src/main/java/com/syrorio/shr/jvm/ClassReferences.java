/*
 * Collects the names of the classes one class file refers to, using the ScanJavaClass callbacks.
 * getReferencedClasses makes a new instance for each stream and calls scan, and the callbacks add
 * names to the m_classes set, which removes duplicates. processHeader adds the class, its
 * superclass and its interfaces, then walks the constant pool. processField and processMethod add
 * classes named in field and method descriptors. The other callbacks add nothing.
 */
package com.syrorio.shr.jvm;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Collects the names of the classes referenced by a class file
 */
public class ClassReferences extends ScanJavaClass
{

	/**
	 * Driver main for scanning
	 */
	public static void main(String[] argv)
	{
		Set classes = null;
		File file = new File(argv[0]);
		DataInputStream dinput = null;
		try
		{
			FileInputStream input = new FileInputStream(file);
			dinput = new DataInputStream(input);
			classes = getReferencedClasses(dinput);
		}
		catch (Throwable e)
		{
			System.out.println("Exception processing: " + file.getAbsolutePath());
			System.out.println("                    : " + e);
		}
		finally
		{
			// If the FileInputStream cannot be opened, dinput is still null, and the
			// NullPointerException from close is swallowed by the empty catch.
			try { dinput.close(); } catch (Exception ex) { }
		}
		// classes stays null when scanning threw, so nothing is printed in that case.
		if (classes != null)
		{
			Iterator it = classes.iterator();
			while (it.hasNext())
			{
				String cl = (String) it.next();
				System.out.println(cl);
			}
		}
		return;
	}


	/**
	 * Each call scans with its own instance, so the returned set holds names from that one stream
	 * only.
	 */
	public static Set getReferencedClasses(DataInputStream dinput) throws Exception
	{
		ClassReferences cr = new ClassReferences();
		cr.scan(dinput, false);
		return cr.m_classes;
	}

	private Set m_classes = new HashSet();

	private ClassReferences()
	{
		return;
	}

	protected boolean processHeader()
	{
		String classname = this.getConstantAsString(cid_class);
		m_classes.add(classname);

		String supername = this.getConstantAsString(cid_super);
		if (supername != null)
		{
			m_classes.add(supername);
		}

		// cid_interface may be null, and then no interface names are added.
		if (this.cid_interface != null)
		{
			for (int i = 0; i < this.cid_interface.length; i++)
			{
				String xfac = this.getConstantAsString(this.cid_interface[i]);
				m_classes.add(xfac);
			}
		}
		addOtherClasses();
		return false;
	}

	protected boolean addOtherClasses()
	{
		// Constant pool indexes start at 1 in the class file format, so slot 0 is never read;
		// slots for which getConstant returns null are skipped.
		int len = getConstantCount();
		for (int i = 1; i < len; i++)
		{
			ConstInfo info = getConstant(i);
			if (null == info)
			{
				continue;
			}

			switch (info.tag)
			{
				case CONSTANT_Class: // class constant
					String cl = getConstantAsString(i);
					m_classes.add(cl);
					break;

				case CONSTANT_Fieldref:  // field reference
				case CONSTANT_Methodref: // method reference
				case CONSTANT_InterfaceMethodref: // interface method reference
					// Field, method and interface-method references name their owner through
					// classIndex, another constant-pool slot, so the owner class is recorded even
					// when no code uses it directly.
					RefInfo refinfo = (RefInfo) info;
					cl = getConstantAsString(refinfo.classIndex);
					m_classes.add(cl);
					break;

			} // switch

		} // for

		return false;
	}

	/**
	 * These callbacks add no names, so their bodies are empty.
	 */
	protected void processEOF()
	{

	}

	protected void beginFields(int fieldcount)
	{

	}

	protected void processField(int cid_name, int cid_desc, int access)
	{
		// getDeclClassName returns null when the descriptor yields no class name, and then nothing
		// is added.
		String fldClass = this.getConstantAsString(cid_desc);
		fldClass = this.getDeclClassName(fldClass, 0);
		if (fldClass != null)
		{
			m_classes.add(fldClass);
		}
	}

	protected void endFields()
	{

	}

	protected void beginMethods(int methodcount)
	{

	}

	protected void processMethod(int cid_name, int cid_desc, int access)
	{
		String decl = this.getConstantAsString(cid_desc);
		int length = decl.length();
		int first = 0;
		// A method descriptor can name several classes, so the loop takes one name at each
		// position and moves on with getNextDeclIndex until it returns a negative index or passes
		// the end.
		while (first < length)
		{
			String cl = this.getDeclClassName(decl, first);
			if (cl != null)
			{
				m_classes.add(cl);
			}
			first = this.getNextDeclIndex(decl, first);
			if (first < 0)
			{
				break;
			}
		}
	}

	protected void endMethods()
	{

	}

	protected void processConstantAttribute(int cid)
	{

	}

	protected void processSourceFileAttribute(int cid)
	{

	}

	protected void beginCodeAttribute(int codelength, int stack, int locals)
	{

	}

	protected void processInstruction(int opcode, int pc, int op1, int op2, int op3)
	{

	}

	protected void endCodeAttribute()
	{

	}

} // class ClassReferences
