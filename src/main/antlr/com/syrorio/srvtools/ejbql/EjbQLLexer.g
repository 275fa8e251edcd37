// Lexer of EJB-QL, written to fit the first commit's EjbQLRecognizer (ANTLR 2 generated).
// Its token numbers come from EjbQLVocabTokenTypes.txt, which holds the numbers of
// EjbQLTokenTypes.java. EjbQLLexer.java is generated from this file with the ANTLR 2 tool:
//   java -cp antlr-2.7.7.jar antlr.Tool -o <tmpdir> EjbQLLexer.g
// and only EjbQLLexer.java is copied from <tmpdir> to src/main/java/com/syrorio/srvtools/ejbql.

header {
package com.syrorio.srvtools.ejbql;
}

class EjbQLLexer extends Lexer;

options {
	k = 2;
	importVocab = EjbQLVocab;
	exportVocab = EjbQL;
	testLiterals = false;
	caseSensitive = true;
	caseSensitiveLiterals = false;
	charVocabulary = '\u0003'..'\uFFFE';
}

COMMA		: ',' ;
LPAREN		: '(' ;
RPAREN		: ')' ;
EQUAL		: '=' ;
GT		: '>' ;
GE		: ">=" ;
LT		: '<' ;
LE		: "<=" ;
NOT_EQUAL	: "<>" ;
PLUS		: '+' ;
MINUS		: '-' ;
STAR		: '*' ;
DIV		: '/' ;

// Blanks between tokens are skipped
WS	: ( ' ' | '\t' | '\f' | NEWLINE )+
		{ $setType(Token.SKIP); }
	;

protected
NEWLINE	: ( options { generateAmbigWarnings=false; } : "\r\n" | '\r' | '\n' )
		{ newline(); }
	;

// Identifiers; keywords are found in the literals table, whatever their case
IDENT
	options { testLiterals = true; }
	: ( 'a'..'z' | 'A'..'Z' | '_' | '$' | '\u0080'..'\uFFFE' )
	  ( 'a'..'z' | 'A'..'Z' | '_' | '$' | '0'..'9' | '\u0080'..'\uFFFE' )*
	;

// Input parameters: ?1, ?2 ...
INPUT_PARAMETER
	: '?' ( '1'..'9' ) ( '0'..'9' )*
	;

// String literals keep their quotes; a quote inside is written twice
STRING_LITERAL
	: '\'' ( options { greedy = true; } : "''" | ~( '\'' ) )* '\''
	;

// Exact and approximate numeric literals, and the dot of path expressions
NUM_INT
	{ boolean isDecimal = false; }
	: '.' { $setType(DOT); }
	  ( ( '0'..'9' )+ ( EXPONENT )? ( FLOAT_SUFFIX )? { $setType(NUM_FLOAT); } )?
	| ( '0' { isDecimal = true; }
	    ( ( 'x' | 'X' ) ( options { warnWhenFollowAmbig = false; } : HEX_DIGIT )+
	    | ( '0'..'7' )+
	    )?
	  | ( '1'..'9' ) ( '0'..'9' )* { isDecimal = true; }
	  )
	  // a long suffix is left out of the text, which goes into the SQL as it is
	  ( ( 'l'! | 'L'! )
	  | { isDecimal }?
	    ( '.' ( '0'..'9' )* ( EXPONENT )? ( FLOAT_SUFFIX )?
	    | EXPONENT ( FLOAT_SUFFIX )?
	    | FLOAT_SUFFIX
	    )
	    { $setType(NUM_FLOAT); }
	  )?
	;

protected
HEX_DIGIT
	: ( '0'..'9' | 'A'..'F' | 'a'..'f' )
	;

protected
EXPONENT
	: ( 'e' | 'E' ) ( '+' | '-' )? ( '0'..'9' )+
	;

protected
FLOAT_SUFFIX
	: 'f' | 'F' | 'd' | 'D'
	;
