/*
 * Shared constants for code generation: string keys under which metadata values and types are
 * looked up, integer codes for kinds of text field, two sentinel variable indexes, and the bit
 * layout that packs a named value above a variable type.
 */
package com.syrorio.des.impl.codegen;

public class CgConstants
{
	public static final String META_CHOICES_SOURCE = "ChoicesSource";
	public static final String META_CHOICES = "Choices";
	public static final String META_VALUES = "DataValues";
	public static final String META_VALUE_EXPRESSION = "ValueExpression";
	public static final String META_AUTO_QUERY = "AutomaticQuery";
	
    public static final String METATYPE_ORDERING = "Ordering";

	public static final String META_HAS_DATASET = "HasDataSet";
    public static final String META_DATA_SOURCE_TYPE = "DataSourceType";
    public static final String META_DATA_SOURCE_NAME = "DataSourceName";
    public static final String META_INITIAL_DATA_MODE = "InitialDataMode";
	public static final String META_DISTINCT = "Distinct";
	public static final String META_ROW_LIMIT = "LimitReturnedRows";

	public static final String META_BEAN = "Bean";
	public static final int BEAN_ID = 1000;	// identifier for top-most container
	
	/**
	 * Each accessor is described by three keys, for its method name, its parameter list and its
	 * index.
	 */
	public static final String META_SET_METHOD_NAME = "SetMethodName";
	public static final String META_SET_METHOD_PARAMS = "SetMethodParams";
	public static final String META_SET_METHOD_INDEX = "SetMethodIndex";
	public static final String META_GET_METHOD_NAME = "GetMethodName";
	public static final String META_GET_METHOD_PARAMS = "GetMethodParams";
	public static final String META_GET_METHOD_INDEX = "GetMethodIndex";

	public static final String META_EVENTSET = "EventSet";
	public static final String META_EVENTSET_DISPATCH = "EventSetDispatch";
	
	public static final String METATYPE_VALIDATIONS = "TextFieldValidations";
	public static final String META_DATA_VALUE = "DataValue";
	public static final String META_CONTROL_BINDING = "ControlBinding";
	public static final String META_DISTINGUISHED_DATA = "DistinguishedData";
	public static final String META_CONTROL_TYPE = "ControlType";
	
	/**
	 * The FIELD_TYPE_ codes below run from 1 to 8, so zero matches none of them.
	 */
	public static final String META_TEXT_FIELD_TYPE = "TextFieldType";
	public static final int FIELD_TYPE_TEXT = 1;		// regular text field
	public static final int FIELD_TYPE_INTEGER = 2;		// integer
	public static final int FIELD_TYPE_REAL = 3;		// real
	public static final int FIELD_TYPE_PASSWORD = 4;	// password
	public static final int FIELD_TYPE_TIME = 5;		// time
	public static final int FIELD_TYPE_DATE = 6;		// date
	public static final int FIELD_TYPE_TIMESTAMP = 7;	// timestamp
	public static final int FIELD_TYPE_BIGDECIMAL = 8;	// bigdecimal
		
	/**
	 * Negative sentinel indexes, distinct from each other and from any zero-based index.
	 */
	public static final int VAR_IDX_LAST_VALUE = -999999;
	public static final int VAR_IDX_NEW_VALUE = -999998;

	// Named values are encoded above the low 16 bits of a variable type
	public static final int NAMED_VALUE_SHIFT = 16;
	/**
	 * NAMED_VALUE_MIN is 1 << 16 = 65536, the smallest value with a bit above the low 16, and the
	 * mask is 65535 (0xFFFF), which keeps only the low 16 bits; for example, (3 << 16) | 7 masked
	 * gives 7, and shifted right by 16 gives 3.
	 */
	public static final int NAMED_VALUE_MIN = (1 << NAMED_VALUE_SHIFT);
	public static final int NAMED_VALUE_MASK = NAMED_VALUE_MIN-1;
			
}
