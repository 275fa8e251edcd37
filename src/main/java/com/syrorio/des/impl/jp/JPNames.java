/*
 * Holds grammar symbol names. The nonterminal array has an int constant for each name giving its
 * index. The terminal array lists keyword and operator spellings alongside category names such as
 * "Identifier" and "IntegerLiteral". The constants and the nonterminal array must stay in step:
 * each constant equals the position of its own name, from Goal at 0 to ConstantExpression at 133.
 * Terminals have no constants, so a terminal's position in its array is its only id.
 */
package com.syrorio.des.impl.jp;

/**
 * Holds only constants and arrays, and nothing here checks that names and indices agree, so any
 * edit must keep them aligned.
 */
public class JPNames{
	/**
	 * Holds 134 names, indexed 0 to 133. For example, nonterminal[Statement] is "Statement"
	 * because Statement is 64 and "Statement" is the 65th entry. Java allows the trailing comma
	 * after the last entry.
	 */
	public static final String[] nonterminal =
	{
	"Goal",
	"Literal",
	"Type",
	"PrimitiveType",
	"NumericType",
	"IntegralType",
	"FloatingPointType",
	"ReferenceType",
	"ClassOrInterfaceType",
	"ClassType",
	"InterfaceType",
	"ArrayType",
	"Name",
	"SimpleName",
	"QualifiedName",
	"CompilationUnit",
	"ImportDeclarations",
	"TypeDeclarations",
	"PackageDeclaration",
	"ImportDeclaration",
	"ImportName",
	"TypeDeclaration",
	"Modifiers",
	"Modifier",
	"ClassDeclaration",
	"SuperClass",
	"Interfaces",
	"InterfaceTypeList",
	"ClassBody",
	"ClassBodyDeclarations",
	"ClassBodyDeclaration",
	"ClassMemberDeclaration",
	"FieldDeclaration",
	"VariableDeclarators",
	"VariableDeclarator",
	"VariableDeclaratorId",
	"VariableInitializer",
	"MethodDeclaration",
	"MethodHeader",
	"MethodDeclarator",
	"FormalParameterList",
	"FormalParameter",
	"Throws",
	"ClassTypeList",
	"MethodBody",
	"StaticInitializer",
	"ConstructorDeclaration",
	"ConstructorDeclarator",
	"ConstructorBody",
	"ExplicitConstructorInvocation",
	"InterfaceDeclaration",
	"ExtendsInterfaces",
	"InterfaceBody",
	"InterfaceMemberDeclarations",
	"InterfaceMemberDeclaration",
	"ConstantDeclaration",
	"AbstractMethodDeclaration",
	"ArrayInitializer",
	"VariableInitializers",
	"Block",
	"BlockStatements",
	"BlockStatement",
	"LocalVariableDeclarationStatement",
	"LocalVariableDeclaration",
	"Statement",
	"StatementNoShortIf",
	"StatementWithoutTrailingSubstatement",
	"EmptyStatement",
	"LabeledStatement",
	"LabeledStatementNoShortIf",
	"ExpressionStatement",
	"StatementExpression",
	"IfThenStatement",
	"IfThenElseStatement",
	"IfThenElseStatementNoShortIf",
	"SwitchStatement",
	"SwitchBlock",
	"SwitchBlockStatementGroups",
	"SwitchBlockStatementGroup",
	"SwitchLabels",
	"SwitchLabel",
	"WhileStatement",
	"WhileStatementNoShortIf",
	"DoStatement",
	"ForStatement",
	"ForStatementNoShortIf",
	"ForInit",
	"ForUpdate",
	"StatementExpressionList",
	"BreakStatement",
	"ContinueStatement",
	"ReturnStatement",
	"ThrowStatement",
	"SynchronizedStatement",
	"TryStatement",
	"Catches",
	"CatchClause",
	"Finally",
	"Primary",
	"PrimaryNoNewArray",
	"ClassInstanceCreationExpression",
	"ArgumentList",
	"ArrayCreationExpression",
	"DimExprs",
	"DimExpr",
	"Dims",
	"FieldAccess",
	"MethodInvocation",
	"ArrayAccess",
	"PostfixExpression",
	"PostIncrementExpression",
	"PostDecrementExpression",
	"UnaryExpression",
	"PreIncrementExpression",
	"PreDecrementExpression",
	"UnaryExpressionNotPlusMinus",
	"CastExpression",
	"MultiplicativeExpression",
	"AdditiveExpression",
	"ShiftExpression",
	"RelationalExpression",
	"EqualityExpression",
	"AndExpression",
	"ExclusiveOrExpression",
	"InclusiveOrExpression",
	"ConditionalAndExpression",
	"ConditionalOrExpression",
	"ConditionalExpression",
	"AssignmentExpression",
	"Assignment",
	"LeftHandSide",
	"AssignmentOperator",
	"Expression",
	"ConstantExpression",
	};
	/**
	 * Inserting a name mid-array shifts every later name by one, so every constant after it must
	 * also rise by one. Appending a name after ConstantExpression with value 134 leaves all others
	 * untouched.
	 */
	public static final int Goal = 0;
	public static final int Literal = 1;
	/**
	 * Indices 2 to 14 hold the type and name symbols, from Type to QualifiedName.
	 */
	public static final int Type = 2;
	public static final int PrimitiveType = 3;
	public static final int NumericType = 4;
	public static final int IntegralType = 5;
	public static final int FloatingPointType = 6;
	public static final int ReferenceType = 7;
	public static final int ClassOrInterfaceType = 8;
	public static final int ClassType = 9;
	public static final int InterfaceType = 10;
	public static final int ArrayType = 11;
	public static final int Name = 12;
	public static final int SimpleName = 13;
	public static final int QualifiedName = 14;
	/**
	 * Indices 15 to 58 hold the declaration symbols, from CompilationUnit to VariableInitializers.
	 */
	public static final int CompilationUnit = 15;
	public static final int ImportDeclarations = 16;
	public static final int TypeDeclarations = 17;
	public static final int PackageDeclaration = 18;
	public static final int ImportDeclaration = 19;
	public static final int ImportName = 20;
	public static final int TypeDeclaration = 21;
	public static final int Modifiers = 22;
	public static final int Modifier = 23;
	public static final int ClassDeclaration = 24;
	public static final int SuperClass = 25;
	public static final int Interfaces = 26;
	public static final int InterfaceTypeList = 27;
	public static final int ClassBody = 28;
	public static final int ClassBodyDeclarations = 29;
	public static final int ClassBodyDeclaration = 30;
	public static final int ClassMemberDeclaration = 31;
	public static final int FieldDeclaration = 32;
	public static final int VariableDeclarators = 33;
	public static final int VariableDeclarator = 34;
	public static final int VariableDeclaratorId = 35;
	public static final int VariableInitializer = 36;
	public static final int MethodDeclaration = 37;
	public static final int MethodHeader = 38;
	public static final int MethodDeclarator = 39;
	public static final int FormalParameterList = 40;
	public static final int FormalParameter = 41;
	public static final int Throws = 42;
	public static final int ClassTypeList = 43;
	public static final int MethodBody = 44;
	public static final int StaticInitializer = 45;
	public static final int ConstructorDeclaration = 46;
	public static final int ConstructorDeclarator = 47;
	public static final int ConstructorBody = 48;
	public static final int ExplicitConstructorInvocation = 49;
	public static final int InterfaceDeclaration = 50;
	public static final int ExtendsInterfaces = 51;
	public static final int InterfaceBody = 52;
	public static final int InterfaceMemberDeclarations = 53;
	public static final int InterfaceMemberDeclaration = 54;
	public static final int ConstantDeclaration = 55;
	public static final int AbstractMethodDeclaration = 56;
	public static final int ArrayInitializer = 57;
	public static final int VariableInitializers = 58;
	/**
	 * Indices 59 to 97 hold the block and statement symbols, from Block to Finally.
	 */
	public static final int Block = 59;
	public static final int BlockStatements = 60;
	public static final int BlockStatement = 61;
	public static final int LocalVariableDeclarationStatement = 62;
	public static final int LocalVariableDeclaration = 63;
	public static final int Statement = 64;
	public static final int StatementNoShortIf = 65;
	public static final int StatementWithoutTrailingSubstatement = 66;
	public static final int EmptyStatement = 67;
	public static final int LabeledStatement = 68;
	public static final int LabeledStatementNoShortIf = 69;
	public static final int ExpressionStatement = 70;
	public static final int StatementExpression = 71;
	public static final int IfThenStatement = 72;
	public static final int IfThenElseStatement = 73;
	public static final int IfThenElseStatementNoShortIf = 74;
	public static final int SwitchStatement = 75;
	public static final int SwitchBlock = 76;
	public static final int SwitchBlockStatementGroups = 77;
	public static final int SwitchBlockStatementGroup = 78;
	public static final int SwitchLabels = 79;
	public static final int SwitchLabel = 80;
	public static final int WhileStatement = 81;
	public static final int WhileStatementNoShortIf = 82;
	public static final int DoStatement = 83;
	public static final int ForStatement = 84;
	public static final int ForStatementNoShortIf = 85;
	public static final int ForInit = 86;
	public static final int ForUpdate = 87;
	public static final int StatementExpressionList = 88;
	public static final int BreakStatement = 89;
	public static final int ContinueStatement = 90;
	public static final int ReturnStatement = 91;
	public static final int ThrowStatement = 92;
	public static final int SynchronizedStatement = 93;
	public static final int TryStatement = 94;
	public static final int Catches = 95;
	public static final int CatchClause = 96;
	public static final int Finally = 97;
	/**
	 * Indices 98 to 133 hold the expression symbols, from Primary to ConstantExpression.
	 */
	public static final int Primary = 98;
	public static final int PrimaryNoNewArray = 99;
	public static final int ClassInstanceCreationExpression = 100;
	public static final int ArgumentList = 101;
	public static final int ArrayCreationExpression = 102;
	public static final int DimExprs = 103;
	public static final int DimExpr = 104;
	public static final int Dims = 105;
	public static final int FieldAccess = 106;
	public static final int MethodInvocation = 107;
	public static final int ArrayAccess = 108;
	public static final int PostfixExpression = 109;
	public static final int PostIncrementExpression = 110;
	public static final int PostDecrementExpression = 111;
	public static final int UnaryExpression = 112;
	public static final int PreIncrementExpression = 113;
	public static final int PreDecrementExpression = 114;
	public static final int UnaryExpressionNotPlusMinus = 115;
	public static final int CastExpression = 116;
	public static final int MultiplicativeExpression = 117;
	public static final int AdditiveExpression = 118;
	public static final int ShiftExpression = 119;
	public static final int RelationalExpression = 120;
	public static final int EqualityExpression = 121;
	public static final int AndExpression = 122;
	public static final int ExclusiveOrExpression = 123;
	public static final int InclusiveOrExpression = 124;
	public static final int ConditionalAndExpression = 125;
	public static final int ConditionalOrExpression = 126;
	public static final int ConditionalExpression = 127;
	public static final int AssignmentExpression = 128;
	public static final int Assignment = 129;
	public static final int LeftHandSide = 130;
	public static final int AssignmentOperator = 131;
	/**
	 * Expression is 132, so nonterminal[132] is "Expression"; "ConstantExpression" follows at 133.
	 */
	public static final int Expression = 132;
	/**
	 * This is the last index, equal to nonterminal.length - 1.
	 */
	public static final int ConstantExpression = 133;

	/**
	 * Holds 100 entries, indexed 0 to 99, with "<EOI>" last at 99. Their order does not follow the
	 * JPConst codes: "else" sits at 0 while KW_ELSE % 1000 is 21, so a JPConst token code cannot
	 * be used directly as an index here. Entries such as "BooleanLiteral" and "Identifier" stand
	 * for whole token kinds rather than one fixed spelling.
	 */
	public static final String[] terminal =
	{
	"else",
	"try",
	"<=",
	"<<",
	"do",
	"break",
	"throw",
	"double",
	"&=",
	"abstract",
	"synchronized",
	"extends",
	"byte",
	"instanceof",
	"&&",
	">>>",
	">>=",
	"CharacterLiteral",
	"boolean",
	"catch",
	"%=",
	"/=",
	"protected",
	"IntegerLiteral",
	"super",
	"package",
	"volatile",
	"for",
	"float",
	"this",
	"native",
	"interface",
	"throws",
	"-=",
	"import",
	"char",
	"NullLiteral",
	"while",
	">>>=",
	"--",
	"return",
	"static",
	"strictfp",
	"<<=",
	"if",
	"BooleanLiteral",
	"FloatingPointLiteral",
	"continue",
	"!=",
	"~",
	"}",
	"|",
	"{",
	"+=",
	"public",
	"||",
	"StringLiteral",
	"++",
	"new",
	"final",
	"^",
	"]",
	"int",
	"^=",
	"[",
	"transient",
	"implements",
	"*=",
	"class",
	"?",
	"case",
	">",
	"=",
	"<",
	";",
	">>",
	":",
	">=",
	"|=",
	"/",
	".",
	"-",
	"private",
	",",
	"+",
	"*",
	")",
	"(",
	"&",
	"%",
	"finally",
	"!",
	"==",
	"short",
	"void",
	"default",
	"Identifier",
	"switch",
	"long",
	"<EOI>"
};
}
