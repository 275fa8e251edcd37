/*
 * Gives the same integer token-kind codes as EjbQLTokenTypes for 1 and 3 through 74, then adds
 * codes 75 to 96 for extra kinds. The extra names cover typed forms of the comparison operators
 * (string, boolean, datetime, entity bean) and a few other node forms, such as EXISTS and
 * SELECT_ALL. Code that reads one table's numbers with the other table's names depends on the
 * shared range staying identical.
 */
package com.syrorio.srvtools.ejbql;

public interface EjbQLTreeTokenTypes {
	/**
	 * Values 1 through 74 match EjbQLTokenTypes one for one, so a change to either table must be
	 * made in both.
	 */
	int EOF = 1;
	int NULL_TREE_LOOKAHEAD = 3;
	int COLLECTION_MEMBER_DECLARATION = 4;
	int RANGE_VARIABLE_DECLARATION = 5;
	int NOT_EMPTY = 6;
	int NOT_MEMBER = 7;
	int NOT_NULL = 8;
	int UNARY_MINUS = 9;
	int AVG_DISTINCT = 10;
	int SUM_DISTINCT = 11;
	int COUNT_DISTINCT = 12;
	int LITERAL_from = 13;
	int COMMA = 14;
	int LITERAL_in = 15;
	int LPAREN = 16;
	int RPAREN = 17;
	int LITERAL_as = 18;
	int DOT = 19;
	int LITERAL_select = 20;
	int LITERAL_distinct = 21;
	int LITERAL_object = 22;
	int LITERAL_avg = 23;
	int LITERAL_max = 24;
	int LITERAL_min = 25;
	int LITERAL_sum = 26;
	int LITERAL_count = 27;
	int LITERAL_where = 28;
	int LITERAL_or = 29;
	int LITERAL_and = 30;
	int LITERAL_not = 31;
	int LITERAL_between = 32;
	int LITERAL_like = 33;
	int STRING_LITERAL = 34;
	int LITERAL_escape = 35;
	int LITERAL_is = 36;
	int LITERAL_null = 37;
	int LITERAL_empty = 38;
	int LITERAL_member = 39;
	int LITERAL_of = 40;
	int EQUAL = 41;
	int GT = 42;
	int GE = 43;
	int LT = 44;
	int LE = 45;
	int NOT_EQUAL = 46;
	int PLUS = 47;
	int MINUS = 48;
	int STAR = 49;
	int DIV = 50;
	int LITERAL_true = 51;
	int LITERAL_false = 52;
	int LITERAL_concat = 53;
	int LITERAL_substring = 54;
	int LITERAL_length = 55;
	int LITERAL_locate = 56;
	int LITERAL_abs = 57;
	int LITERAL_sqrt = 58;
	int LITERAL_mod = 59;
	int LITERAL_order = 60;
	int LITERAL_by = 61;
	int LITERAL_asc = 62;
	int LITERAL_desc = 63;
	int LITERAL_unknown = 64;
	int IDENT = 65;
	int INPUT_PARAMETER = 66;
	int NUM_INT = 67;
	int NUM_FLOAT = 68;
	int LNOT = 69;
	int WS = 70;
	int NEWLINE = 71;
	int HEX_DIGIT = 72;
	int EXPONENT = 73;
	int FLOAT_SUFFIX = 74;
	/**
	 * Codes from 75 up have no counterpart in EjbQLTokenTypes; a new kind needs a value above 96,
	 * so it cannot equal any existing code.
	 */
	int STRING_EQUAL = 75;
	int STRING_GT = 76;
	int STRING_GE = 77;
	int STRING_LT = 78;
	int STRING_LE = 79;
	int STRING_NOT_EQUAL = 80;
	int BOOLEAN_EQUAL = 81;
	int BOOLEAN_NOT_EQUAL = 82;
	int DATETIME_EQUAL = 83;
	int DATETIME_GT = 84;
	int DATETIME_GE = 85;
	int DATETIME_LT = 86;
	int DATETIME_LE = 87;
	int DATETIME_NOT_EQUAL = 88;
	int ENTITY_BEAN_EQUAL = 89;
	int ENTITY_BEAN_NOT_EQUAL = 90;
	int EXISTS = 91;
	int NOT_EXISTS = 92;
	int ENTITY_BEAN_NULL = 93;
	int ENTITY_BEAN_NOT_NULL = 94;
	int IN_SELECT = 95;
	int SELECT_ALL = 96;
}
