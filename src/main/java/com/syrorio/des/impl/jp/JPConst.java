/*
 * Defines integer codes for lexical tokens and data types, and builds from the token codes a
 * static table that turns a code back into its constant's name. A token code is a category base,
 * which is a multiple of 1000, plus a suffix. The suffix, found as the code modulo ID_IDENTIFIER,
 * is the table index. The first JPConst constructed fills the table by reflection over the public
 * fields, and getTerminalName reads it after that.
 */
package com.syrorio.des.impl.jp;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Vector;

public class JPConst{
   /**
    * Only the first instance runs the reflective scan; later instances find the static m_byvalue
    * already set and share it.
    */
   public JPConst(){
      if(m_byvalue == null)
         initTerminalNames();}

   private void initTerminalNames(){
      // Walk up to the class directly below Object
      Class cls   = getClass(), c1;
      // For a subclass of JPConst this stops at JPConst, so JPConst's own fields are scanned
      // rather than the subclass's. For a plain JPConst the loop body never runs.
      while(null != (c1 = cls.getSuperclass()).getSuperclass())
         cls = c1;

      try{
         Vector vector = new Vector();
         Field[] fields = cls.getDeclaredFields();
         String name;
         int max      = 0, value;
         for(int ii = 0; ii < fields.length; ii++){
            Field f   = fields[ii];
            name      = f.getName();
            // This skips the category bases and the data-type codes (the DT prefix covers both DT_
            // and DTF_), because their remainders would land in token slots: TT_KEYWORD % 1000 is
            // 0, which is ID_IDENTIFIER's slot, and DT_BYTE 17 is KW_CONTINUE's slot.
            if(name.startsWith("TT_") || name.startsWith("DT")) continue;
            // Only public fields are named, which leaves out the private m_byvalue; getInt(null)
            // works because every public field here is static.
            if(Modifier.isPublic(f.getModifiers())){
               // The remainder is the slot: KW_IF 3029 gives 29, and ACCEPT_PARSE 9999 gives 999,
               // which alone makes the table 1000 long. If two fields share a remainder, the one
               // visited later keeps the slot, and getDeclaredFields promises no particular order.
               value      = f.getInt(null) % ID_IDENTIFIER;
               max         = Math.max(max, value+1);
               // max never decreases, so setSize only grows the Vector, and slots that no field
               // reaches stay null.
               vector.setSize(max);
               vector.setElementAt(name, value);}}
         m_byvalue = new String[max];
         vector.copyInto(m_byvalue);}
      catch(Exception e){
         // Any reflection failure prints the exception and ends the JVM with status 0.
         System.out.println("Yikes: "+e);
         System.exit(0);}}

   /**
    * The category is dropped, so OP_ADD 5070 reads slot 70 and returns "OP_ADD". Negative codes,
    * slots past the end and unused slots give null. Some JPConst must already have been
    * constructed; otherwise m_byvalue is null and the length check throws NullPointerException.
    */
   public static String getTerminalName(int token){
      token %= ID_IDENTIFIER;
      if(token < 0 || token >= m_byvalue.length) return null;
      return m_byvalue[token];}

   private static String[] m_byvalue;

   public static final int ACCEPT_PARSE = 9999;

   /**
    * The two flags are separate bits, and each DT_ code adds a number below 16 to at most one of
    * them, so a bit test sorts the codes: DT_INT 19 & 16 is 16, while DT_FLOAT 38 & 16 is 0.
    */
   public static final int DTF_INTEGRAL = 16;
   public static final int DTF_FLOATING = 32;

   public static final int DT_BYTE      = DTF_INTEGRAL + 1;
   public static final int DT_SHORT     = DTF_INTEGRAL + 2;
   public static final int DT_INT       = DTF_INTEGRAL + 3;
   public static final int DT_LONG      = DTF_INTEGRAL + 4;
   public static final int DT_CHAR      = DTF_INTEGRAL + 5;
   public static final int DT_FLOAT     = DTF_FLOATING + 6;
   public static final int DT_DOUBLE    = DTF_FLOATING + 7;

   /**
    * These carry neither flag bit, and their values 8 and 9 stay below 16, so they test as neither
    * integral nor floating.
    */
   public static final int DT_BOOLEAN   = 8;
   public static final int DT_REFERENCE = 9;

   /**
    * The bases are 1000 apart, so code / 1000 gives the category (3 for any KW_ code) and code %
    * 1000 the suffix. Suffixes must stay below 1000 and differ across categories for each name
    * slot to hold one name.
    */
   public static final int TT_IDENTIFIER = 1000;
   public static final int TT_LITERAL    = 2000;
   public static final int TT_KEYWORD    = 3000;
   public static final int TT_SEPARATOR  = 4000;
   public static final int TT_OPERATOR   = 5000;
   public static final int TT_COMMENT    = 6000;

   /**
    * ID_IDENTIFIER is also the modulus of the name table, so changing it moves every slot.
    */
   public static final int ID_IDENTIFIER = TT_IDENTIFIER + 0;

   public static final int LT_BOOLEAN    = TT_LITERAL + 1;
   public static final int LT_CHARACTER  = TT_LITERAL + 2;
   public static final int LT_FLOAT      = TT_LITERAL + 3;
   public static final int LT_INTEGER    = TT_LITERAL + 4;
   public static final int LT_NON_TERM_STRING  = TT_LITERAL + 5;
   public static final int LT_NULL       = TT_LITERAL + 6;
   public static final int LT_STRING     = TT_LITERAL + 7;
   public static final int LT_BAD_NUMBER = TT_LITERAL + 8;

   /**
    * Keyword suffixes run from 8 to 58 in alphabetical order of the keyword, so a new keyword
    * needs a suffix that no other token uses.
    */
   public static final int KW_ABSTRACT        = TT_KEYWORD + 8;
   public static final int KW_BOOLEAN         = TT_KEYWORD + 9;
   public static final int KW_BREAK           = TT_KEYWORD + 10;
   public static final int KW_BYTE            = TT_KEYWORD + 11;
   public static final int KW_CASE            = TT_KEYWORD + 12;
   public static final int KW_CATCH           = TT_KEYWORD + 13;
   public static final int KW_CHAR            = TT_KEYWORD + 14;
   public static final int KW_CLASS           = TT_KEYWORD + 15;
   public static final int KW_CONST           = TT_KEYWORD + 16; // Not Implemented
   public static final int KW_CONTINUE        = TT_KEYWORD + 17;
   public static final int KW_DEFAULT         = TT_KEYWORD + 18;
   public static final int KW_DO              = TT_KEYWORD + 19;
   public static final int KW_DOUBLE          = TT_KEYWORD + 20;
   public static final int KW_ELSE            = TT_KEYWORD + 21;
   public static final int KW_EXTENDS         = TT_KEYWORD + 22;
   public static final int KW_FALSE           = TT_KEYWORD + 23;
   public static final int KW_FINAL           = TT_KEYWORD + 24;
   public static final int KW_FINALLY         = TT_KEYWORD + 25;
   public static final int KW_FLOAT           = TT_KEYWORD + 26;
   public static final int KW_FOR             = TT_KEYWORD + 27;
   public static final int KW_GOTO            = TT_KEYWORD + 28; // Not Implemented
   public static final int KW_IF              = TT_KEYWORD + 29;
   public static final int KW_IMPLEMENTS      = TT_KEYWORD + 30;
   public static final int KW_IMPORT          = TT_KEYWORD + 31;
   public static final int KW_INSTANCEOF      = TT_KEYWORD + 32;
   public static final int KW_INT             = TT_KEYWORD + 33;
   public static final int KW_INTERFACE       = TT_KEYWORD + 34;
   public static final int KW_LONG            = TT_KEYWORD + 35;
   public static final int KW_NATIVE          = TT_KEYWORD + 36;
   public static final int KW_NEW             = TT_KEYWORD + 37;
   public static final int KW_NULL            = TT_KEYWORD + 38;
   public static final int KW_PACKAGE         = TT_KEYWORD + 39;
   public static final int KW_PRIVATE         = TT_KEYWORD + 40;
   public static final int KW_PROTECTED       = TT_KEYWORD + 41;
   public static final int KW_PUBLIC          = TT_KEYWORD + 42;
   public static final int KW_RETURN          = TT_KEYWORD + 43;
   public static final int KW_SHORT           = TT_KEYWORD + 44;
   public static final int KW_STATIC          = TT_KEYWORD + 45;
   public static final int KW_STRICTFP        = TT_KEYWORD + 46;
   public static final int KW_SUPER           = TT_KEYWORD + 47;
   public static final int KW_SWITCH          = TT_KEYWORD + 48;
   public static final int KW_SYNCHRONIZED    = TT_KEYWORD + 49;
   public static final int KW_THIS            = TT_KEYWORD + 50;
   public static final int KW_THROW           = TT_KEYWORD + 51;
   public static final int KW_THROWS          = TT_KEYWORD + 52;
   public static final int KW_TRANSIENT       = TT_KEYWORD + 53;
   public static final int KW_TRUE            = TT_KEYWORD + 54;
   public static final int KW_TRY             = TT_KEYWORD + 55;
   public static final int KW_VOID            = TT_KEYWORD + 56;
   public static final int KW_VOLATILE        = TT_KEYWORD + 57;
   public static final int KW_WHILE           = TT_KEYWORD + 58;

   /**
    * Separator suffixes continue at 59, straight after the last keyword suffix, 58.
    */
   public static final int SP_LPAREN          = TT_SEPARATOR+ 59; // (
   public static final int SP_RPAREN          = TT_SEPARATOR+ 60; // )
   public static final int SP_LBRACE          = TT_SEPARATOR+ 61; // {
   public static final int SP_RBRACE          = TT_SEPARATOR+ 62; // }
   public static final int SP_LBRACKET        = TT_SEPARATOR+ 63; // [
   public static final int SP_RBRACKET        = TT_SEPARATOR+ 64; // ]
   public static final int SP_SEMI            = TT_SEPARATOR+ 65; // ;
   public static final int SP_COMMA           = TT_SEPARATOR+ 66; // ,
   public static final int SP_PERIOD          = TT_SEPARATOR+ 67; // .

   // Special Types for this implimintation
   public static final int SP_NEWLINE         = TT_SEPARATOR+ 68;
   public static final int SP_ENDOFINPUT      = TT_SEPARATOR+ 69;

   /**
    * Operator suffixes run from 70 to 105, and OP_XORASN takes 109, after the comment suffixes 106
    * to 108.
    */
   public static final int OP_ADD  = TT_OPERATOR+ 70;//  +
   public static final int OP_SUB  = TT_OPERATOR+ 71;//  -
   public static final int OP_MUL  = TT_OPERATOR+ 72;//  *
   public static final int OP_DIV  = TT_OPERATOR+ 73;//  /
   public static final int OP_MOD  = TT_OPERATOR+ 74;//  %
   public static final int OP_AND  = TT_OPERATOR+ 75;//  &
   public static final int OP_OR   = TT_OPERATOR+ 76;//  |
   public static final int OP_XOR  = TT_OPERATOR+ 77;//  ^
   public static final int OP_COMP = TT_OPERATOR+ 78;//  ~
   public static final int OP_NOT  = TT_OPERATOR+ 79;//  !
   public static final int OP_INC  = TT_OPERATOR+ 80;//  ++
   public static final int OP_DEC  = TT_OPERATOR+ 81;//  --
   public static final int OP_ANDIF= TT_OPERATOR+ 82;// &&
   public static final int OP_ORIF = TT_OPERATOR+ 83;// ||
   public static final int OP_EQ   = TT_OPERATOR+ 84;// ==
   public static final int OP_NE   = TT_OPERATOR+ 85;// !=
   public static final int OP_LE   = TT_OPERATOR+ 86;// <=
   public static final int OP_LT   = TT_OPERATOR+ 87;// <
   public static final int OP_GE   = TT_OPERATOR+ 88;// >=
   public static final int OP_GT   = TT_OPERATOR+ 89;// >
   public static final int OP_HOOK = TT_OPERATOR+ 90;//  ?   (Conditional)
   public static final int OP_COLON= TT_OPERATOR+ 91;//  :
   public static final int OP_LSH  = TT_OPERATOR+ 92;// <<
   public static final int OP_RSH  = TT_OPERATOR+ 93;// >>
   public static final int OP_URSH = TT_OPERATOR+ 94;// >>>
   public static final int OP_ASSIGN= TT_OPERATOR+ 95;//=
   public static final int OP_ADDASN= TT_OPERATOR+ 96;//+=
   public static final int OP_SUBASN= TT_OPERATOR+ 97;//-=
   public static final int OP_MULASN= TT_OPERATOR+ 98;//*=
   public static final int OP_DIVASN= TT_OPERATOR+ 99;// /=
   public static final int OP_ANDASN= TT_OPERATOR+ 100;// &=
   public static final int OP_ORASN = TT_OPERATOR+ 101;// |=
   /**
    * 109 is the largest token suffix, so without ACCEPT_PARSE the name table would be 110 entries
    * long.
    */
   public static final int OP_XORASN= TT_OPERATOR+ 109;// ^=
   public static final int OP_MODASN= TT_OPERATOR+ 102;// %=
   public static final int OP_LSHASN= TT_OPERATOR+ 103;// <<=
   public static final int OP_RSHASN= TT_OPERATOR+ 104;// >>=
   public static final int OP_URSHASN=TT_OPERATOR+ 105;//>>>=

   public static final int CM_CSTYLE           = TT_COMMENT + 106;
   public static final int CM_LINEEND          = TT_COMMENT + 107;
   public static final int CM_DOC              = TT_COMMENT + 108;}
