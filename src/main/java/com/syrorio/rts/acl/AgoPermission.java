/*
 * Defines the five ACL permissions as singleton objects with values 1 to 5, compared by value. The
 * values serve as bit positions in AgoPermissionSet and as array indexes in AgoAcl, and the names
 * round-trip through parsePermission and toString.
 */
package com.syrorio.rts.acl;

import java.security.acl.Permission;
import java.util.Enumeration;

//=======================================================================
// NAME:		AgoPermission
//
// DESCRIPTION:	The permission values used by AgoAcl.
//
// SEE ALSO:	AgoPermissionSet
//======================================================================
public class AgoPermission implements Permission
{
	public static final AgoPermission READ = new AgoPermission(1);
	public static final AgoPermission WRITE = new AgoPermission(2);
	public static final AgoPermission PROTECT = new AgoPermission(3);
	public static final AgoPermission SELECT = new AgoPermission(4);
	public static final AgoPermission EXECUTE = new AgoPermission(5);


	/**
	 * One past the highest value, so arrays of size MAX can be indexed directly by intValue.
	 */
	public static final int MAX	= 6;

	private int m_value;

	private AgoPermission( int value ) { m_value = value; }

	/**
	 * Matching ignores case, so both READ and read give READ; any other text throws
	 * IllegalArgumentException, and a null string throws NullPointerException.
	 */
	public static AgoPermission parsePermission(String permString)
		throws IllegalArgumentException
	{
		AgoPermission value = null;

		if (permString.equalsIgnoreCase("Read"))
		{
			value = READ;
		}
		else if (permString.equalsIgnoreCase("Write"))
		{
			value = WRITE;
		}
		else if (permString.equalsIgnoreCase("Protect"))
		{
			value = PROTECT;
		}
		else if (permString.equalsIgnoreCase("Select"))
		{
			value = SELECT;
		}
		else if (permString.equalsIgnoreCase("Execute"))
		{
			value = EXECUTE;
		}
		else
		{
			throw new IllegalArgumentException(permString);
		}

		return value;
	}


	final int intValue() { return m_value; }

	/**
	 * The inverse of intValue, used when enumerating set bits; any value outside 1 to 5 throws
	 * IllegalArgumentException.
	 */
	static AgoPermission valueOf( int val )
	{
		AgoPermission value = null;
 
		switch(val)
		{
			case 1 :
				value = AgoPermission.READ;
				break;
 
			case 2 :
				value = AgoPermission.WRITE;
				break;
 
			case 3 :
				value = AgoPermission.PROTECT;
				break;

			case 4 :
				value = AgoPermission.SELECT;
				break;
			
			case 5 :
				value = AgoPermission.EXECUTE;
				break;
			
			default :
 				throw new IllegalArgumentException();
		}
 
		return value;
	}

	//-----------------------------------------------------------------------
	// NAME:		allPermissions
	// DESC:		Enumerate every permission value.
	// RETURN:		an Enumeration of AgoPermission objects
	//-----------------------------------------------------------------------
	public static Enumeration allPermissions()
	{
		// Yields READ through EXECUTE in ascending value order.
		return new AgoPermissionsEnumeration();
	}

	//---------------------------------------------------------------------------
	// NAME:		equals
	// DESC:		Compare two objects.  AgoPermissions are equal if
	//			they have the same value.
	// PARAMS:		obj			the object to compare to
	// RETURN:		true if the values are the same, false otherwise
	//---------------------------------------------------------------------------
	public final boolean equals(Object obj)
	{
		if( obj != null )
		{
			if( obj instanceof AgoPermission )
				return m_value == ((AgoPermission)obj).m_value;
		}

		return false;
	}

	/**
	 * These names match those accepted by parsePermission, which toMetaData relies on when it
	 * writes Name.
	 */
	public String toString()
	{
		String value = null;

		switch(m_value)
		{
			case 1:
				value = "Read";
				break;
 
			case 2 :
				value = "Write";
				break;
 
			case 3 :
				value = "Protect";
				break;

			case 4 :
				value = "Select";
				break;
 
			case 5 :
				value = "Execute";
				break;

			default:
				value = "unknown";
				break;
		}

		return value;
	}

	/**
	 * This mask uses bit value minus one, so Protect (3) gives 0x4, unlike AgoPermissionSet, where
	 * Protect is bit 3, or 0x8.
	 */
	public int getPermissionMask()
	{
		int mask = 0;

		switch (m_value)
		{
			case 1 :
				mask = 0x1;
				break;

			case 2 :
				mask = 0x2;
				break;

			case 3 :
				mask = 0x4;
				break;

			case 4 :
				mask = 0x8;
				break;

			case 5 :
				mask = 0x10;
				break;

			default :
				break;
		}

		return mask;
	}
}
