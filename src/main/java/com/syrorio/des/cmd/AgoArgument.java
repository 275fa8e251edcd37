package com.syrorio.des.cmd;

/**
 * Used by the command processors to retrieve command arguments.
 **/

public class AgoArgument {
	/**
	 * The argument name. The name does not include the switch prefix,
	 * such as the Java "-" character.
	 */
	public String sw;

	/**
	 * Non-switched arguments are accessed by integer index.
	 */
	public int index;

	/**
	 * The type of data the parameter holds, from the TYPE_XXX constants.
	 */
	public int paramType;

	/**
	 * True when the argument's parameter is optional.
	 */
	public boolean paramOptional;

	/**
	 * The parameter data, a subclass of Object that matches the paramType.
	 */
	public Object paramData;

	/**
	 * Definition for an argument whose parameter has no type.
	 */
	public static final int TYPE_NONE = 0;

	/**
	 * Definition for an argument whose parameter is a string.
	 */
	public static final int TYPE_STRING = 1;

	/**
	 * Definition for an argument whose parameter is an integer.
	 */
	public static final int TYPE_INTEGER = 2;

	/**
	 * Definition for an argument whose parameter is a properties file.
	 */
	public static final int TYPE_PROPERTIES = 3;

	/**
	 * Definition for an argument whose parameter is a meta-data file.
	 */
	public static final int TYPE_METADATA = 4;

	/**
	 * Definition for an argument whose parameter is any file.
	 */
	public static final int TYPE_FILE = 5;

	/**
	 * Definition for an argument whose parameter is a URL.
	 */
	public static final int TYPE_URL = 6;

	/**
	 * Definition for an argument whose parameter is a server.
	 */
	public static final int TYPE_SERVER = 7;

	/**
	 * The no-argument form leaves sw null, paramType TYPE_NONE and index 0, so it describes the
	 * first non-switched argument until its fields are set.
	 */
	public AgoArgument() {
	}

	public AgoArgument(String s) {
		sw = s;
		paramType = TYPE_NONE;
	}

	public AgoArgument(String s, int type) {
		sw = s;
		paramType = type;
	}

	public AgoArgument(String s, int type, boolean bOptional) {
		sw = s;
		paramType = type;
		paramOptional = bOptional;
	}

	/**
	 * Index-based forms leave sw null, which is how the processors tell positional arguments from
	 * switches.
	 */
	public AgoArgument(int ix, int type) {
		index = ix;
		paramType = type;
	}

	public AgoArgument(String s, int type, Object data) {
		sw = s;
		paramType = type;
		paramData = data;
	}

	public AgoArgument(int ix, int type, Object data) {
		index = ix;
		paramType = type;
		paramData = data;
	}

}
