/*
 * Holds the symbol names of a Java grammar as two string tables, plus int constants that index the
 * first one. The nonterminal array lists 128 rule names from Goal to ConstantExpression. Each int
 * constant equals the position of the same name in that array, so nonterminal[ClassBody] yields
 * "ClassBody". The terminal array lists 98 token spellings and token-class names, ending with
 * "<EOI>", and has no matching constants. The class only declares static data and computes
 * nothing.
 */
package com.syrorio.des.impl.jp;

public class JPPartialNames {
   /**
    * Index i of this array is the name of the nonterminal whose constant is i. The trailing comma
    * after the last entry adds no element, so the length is 128 and the valid indexes are 0
    * through 127. Inserting, removing or reordering an entry shifts every later index, so the
    * constants below must be renumbered to match, because nothing in the code ties them to the
    * array.
    */
   static final public String[] nonterminal = {
      "Goal",
      "CompilationUnit",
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
    * Each constant is the index of its own name in nonterminal, counting from 0. For example Goal
    * is 0 and nonterminal[0] is "Goal", while ConstantExpression is 127, the last index.
    */
   public static final int Goal = 0;
   public static final int CompilationUnit = 1;
   /**
    * Indexes 2 to 15 cover literals, types and names, in the same order as their array entries;
    * for example PrimitiveType 4 is followed by NumericType 5 and IntegralType 6.
    */
   public static final int Literal = 2;
   public static final int Type = 3;
   public static final int PrimitiveType = 4;
   public static final int NumericType = 5;
   public static final int IntegralType = 6;
   public static final int FloatingPointType = 7;
   public static final int ReferenceType = 8;
   public static final int ClassOrInterfaceType = 9;
   public static final int ClassType = 10;
   public static final int InterfaceType = 11;
   public static final int ArrayType = 12;
   public static final int Name = 13;
   public static final int SimpleName = 14;
   public static final int QualifiedName = 15;
   /**
    * Indexes 16 to 43 cover modifiers and the parts of a class declaration: superclass and
    * interfaces, body declarations, fields and their declarators, methods with parameters and
    * throws clause, static initializers and constructors.
    */
   public static final int Modifiers = 16;
   public static final int Modifier = 17;
   public static final int ClassDeclaration = 18;
   public static final int SuperClass = 19;
   public static final int Interfaces = 20;
   public static final int InterfaceTypeList = 21;
   public static final int ClassBody = 22;
   public static final int ClassBodyDeclarations = 23;
   public static final int ClassBodyDeclaration = 24;
   public static final int ClassMemberDeclaration = 25;
   public static final int FieldDeclaration = 26;
   public static final int VariableDeclarators = 27;
   public static final int VariableDeclarator = 28;
   public static final int VariableDeclaratorId = 29;
   public static final int VariableInitializer = 30;
   public static final int MethodDeclaration = 31;
   public static final int MethodHeader = 32;
   public static final int MethodDeclarator = 33;
   public static final int FormalParameterList = 34;
   public static final int FormalParameter = 35;
   public static final int Throws = 36;
   public static final int ClassTypeList = 37;
   public static final int MethodBody = 38;
   public static final int StaticInitializer = 39;
   public static final int ConstructorDeclaration = 40;
   public static final int ConstructorDeclarator = 41;
   public static final int ConstructorBody = 42;
   public static final int ExplicitConstructorInvocation = 43;
   /**
    * Indexes 44 to 52 cover interface declarations and their members, then array initializers.
    */
   public static final int InterfaceDeclaration = 44;
   public static final int ExtendsInterfaces = 45;
   public static final int InterfaceBody = 46;
   public static final int InterfaceMemberDeclarations = 47;
   public static final int InterfaceMemberDeclaration = 48;
   public static final int ConstantDeclaration = 49;
   public static final int AbstractMethodDeclaration = 50;
   public static final int ArrayInitializer = 51;
   public static final int VariableInitializers = 52;
   /**
    * Indexes 53 to 91 cover blocks and statements. Several statement names come in a plain form
    * and a NoShortIf form, such as IfThenElseStatement 67 and IfThenElseStatementNoShortIf 68, and
    * each form has its own index and its own array entry.
    */
   public static final int Block = 53;
   public static final int BlockStatements = 54;
   public static final int BlockStatement = 55;
   public static final int LocalVariableDeclarationStatement = 56;
   public static final int LocalVariableDeclaration = 57;
   public static final int Statement = 58;
   public static final int StatementNoShortIf = 59;
   public static final int StatementWithoutTrailingSubstatement = 60;
   public static final int EmptyStatement = 61;
   public static final int LabeledStatement = 62;
   public static final int LabeledStatementNoShortIf = 63;
   public static final int ExpressionStatement = 64;
   public static final int StatementExpression = 65;
   public static final int IfThenStatement = 66;
   public static final int IfThenElseStatement = 67;
   public static final int IfThenElseStatementNoShortIf = 68;
   public static final int SwitchStatement = 69;
   public static final int SwitchBlock = 70;
   public static final int SwitchBlockStatementGroups = 71;
   public static final int SwitchBlockStatementGroup = 72;
   public static final int SwitchLabels = 73;
   public static final int SwitchLabel = 74;
   public static final int WhileStatement = 75;
   public static final int WhileStatementNoShortIf = 76;
   public static final int DoStatement = 77;
   public static final int ForStatement = 78;
   public static final int ForStatementNoShortIf = 79;
   public static final int ForInit = 80;
   public static final int ForUpdate = 81;
   public static final int StatementExpressionList = 82;
   public static final int BreakStatement = 83;
   public static final int ContinueStatement = 84;
   public static final int ReturnStatement = 85;
   public static final int ThrowStatement = 86;
   public static final int SynchronizedStatement = 87;
   public static final int TryStatement = 88;
   public static final int Catches = 89;
   public static final int CatchClause = 90;
   public static final int Finally = 91;
   /**
    * Indexes 92 to 127 cover primaries, creation and access expressions, and the operator
    * expressions, ending with Expression 126 and ConstantExpression 127.
    */
   public static final int Primary = 92;
   public static final int PrimaryNoNewArray = 93;
   public static final int ClassInstanceCreationExpression = 94;
   public static final int ArgumentList = 95;
   public static final int ArrayCreationExpression = 96;
   public static final int DimExprs = 97;
   public static final int DimExpr = 98;
   public static final int Dims = 99;
   public static final int FieldAccess = 100;
   public static final int MethodInvocation = 101;
   public static final int ArrayAccess = 102;
   public static final int PostfixExpression = 103;
   public static final int PostIncrementExpression = 104;
   public static final int PostDecrementExpression = 105;
   public static final int UnaryExpression = 106;
   public static final int PreIncrementExpression = 107;
   public static final int PreDecrementExpression = 108;
   public static final int UnaryExpressionNotPlusMinus = 109;
   public static final int CastExpression = 110;
   /**
    * From MultiplicativeExpression 111 through AssignmentExpression 122 the indexes rise by one
    * for each operator level in the array's order. A range test such as ShiftExpression <= i && i
    * <= EqualityExpression therefore selects exactly the three entries 113, 114 and 115.
    */
   public static final int MultiplicativeExpression = 111;
   public static final int AdditiveExpression = 112;
   public static final int ShiftExpression = 113;
   public static final int RelationalExpression = 114;
   public static final int EqualityExpression = 115;
   public static final int AndExpression = 116;
   public static final int ExclusiveOrExpression = 117;
   public static final int InclusiveOrExpression = 118;
   public static final int ConditionalAndExpression = 119;
   public static final int ConditionalOrExpression = 120;
   public static final int ConditionalExpression = 121;
   public static final int AssignmentExpression = 122;
   public static final int Assignment = 123;
   public static final int LeftHandSide = 124;
   public static final int AssignmentOperator = 125;
   public static final int Expression = 126;
   public static final int ConstantExpression = 127;

   /**
    * Each entry is the text of one token: keywords and operators by their spelling, and token
    * classes such as "Identifier", "IntegerLiteral" or "StringLiteral" by name. The order is
    * neither alphabetical nor grouped by kind, so an index can only be read from its position. For
    * example "else" is 0, "try" is 1, "Identifier" is 94, and the end-of-input marker "<EOI>" is
    * the last entry, index 97 of 98. No constants name these indexes, so reordering the array
    * silently changes the index of every moved entry.
    */
   static final public String[] terminal = {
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
      "volatile",
      "for",
      "float",
      "this",
      "native",
      "interface",
      "throws",
      "-=",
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
      "<EOI>",
   };
};
