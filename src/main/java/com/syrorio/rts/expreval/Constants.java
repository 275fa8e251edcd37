/*
 * Defines integer codes for expression-tree nodes (names, typed constants, logical, relational and
 * arithmetic operators, aggregates, scalar functions, SQL-only and describe nodes), plus
 * expression-type codes, bit flags and string keys. Node codes mostly step by 20 and are grouped
 * so the static helpers can classify a node with one inclusive range test. The helpers read a node
 * code, or a TreeExpression's own and parent's node codes, and report whether a node is a name,
 * constant, aggregate, describe node or equality test, or whether it is returned as an object
 * rather than consumed as an argument.
 */
package com.syrorio.rts.expreval;

public final class
	Constants
{
	/**
	 * Name codes run from NAMEINT 0 to NAMEDATE 200, the bounds isNameType tests; NAMEARG at 300
	 * lies outside that range, so an argument name is not classed as a name type.
	 */
	public static final int		NAMEINT			= 0;
	public static final int 	NAMELONG		= 20;
	public static final int 	NAMEFLOAT		= 30;
	public static final int 	NAMEDOUBLE		= 40;
	public static final int 	NAMEDECIMAL		= 60;
	public static final int 	NAMESTRING		= 80;
	public static final int 	NAMEBOOL		= 100;
	public static final int 	NAMEUUID		= 120;
	public static final int 	NAMEBLOB		= 140;
	public static final int 	NAMETIME		= 160;
	public static final int 	NAMEDATETIME	= 180;
	public static final int 	NAMEDATE		= 200;
	public static final int 	NAMEARG			= 300;

	/**
	 * Constant codes run from CONSTANTDOUBLE 320 to CONSTANTDATE 480, the bounds of
	 * isConstantType; they are ordered differently from the name codes, so no fixed offset maps a
	 * name code to its constant code (NAMEINT to CONSTANTINT is +360, NAMEDOUBLE to CONSTANTDOUBLE
	 * is +280).
	 */
	public static final int 	CONSTANTDOUBLE  = 320;
	public static final int 	CONSTANTDECIMAL = 340;
	public static final int 	CONSTANTINT		= 360;
	public static final int 	CONSTANTLONG 	= 380;
	public static final int 	CONSTANTSTRING	= 400;
	public static final int 	CONSTANTBOOL 	= 420;
	public static final int 	CONSTANTTIME	= 440;
	public static final int 	CONSTANTDATETIME	= 460;
	public static final int 	CONSTANTDATE	= 480;

	public static final int 	AND			= 500;
	public static final int 	OR			= 520;
	public static final int 	NOT			= 540;

	/**
	 * STARTFUNCT and STARTAGGR share 600 with PERCENT, so the aggregate block opens the function
	 * block and a range test from STARTFUNCT to ENDFUNCT also takes in every aggregate.
	 */
	public static final int 	STARTFUNCT  				= 600;
	public static final int 	STARTAGGR			  		= 600;

	public static final int 	PERCENT		= 600;
	public static final int 	SUM			= 620;
	public static final int 	SUMLONG		= 640;
	public static final int 	SUMDECIMAL	= 660;
	public static final int 	AVG			= 680;
	public static final int		COUNT		= 700;

	/**
	 * The cumulative codes 720 to 900 lie inside the aggregate range 600..1460, so isAggrType
	 * returns true for them too.
	 */
	public static final int 	CUMSUM		= 720;
	public static final int 	CUMCOUNT		= 740;
	public static final int 	CUMAVG		= 760;
	public static final int 	CUMPCT		= 780;
	
	public static final int 	CUMMAX		= 800;
	public static final int 	CUMMAXSTRING		= 820;
	public static final int 	CUMMAXDATE		= 840;
	public static final int 	CUMMIN		= 860;
	public static final int 	CUMMINSTRING		= 880;
	public static final int 	CUMMINDATE		= 900;
	
	public static final int		MAX			= 920;
	public static final int		MAXLONG		= 940;
	public static final int 	MAXDECIMAL	= 960;
	public static final int 	MAXSTRING	= 980;
	public static final int 	MAXTIME		= 1000;
	public static final int 	MAXDATETIME = 1020;
	public static final int 	MAXDATE		= 1040;
	public static final int		MIN			= 1060;
	public static final int		MINLONG		= 1080;
	public static final int 	MINDECIMAL 	= 1100;
	public static final int 	MINSTRING	= 1120;
	public static final int 	MINTIME		= 1140;
	public static final int 	MINDATETIME = 1160;
	public static final int 	MINDATE		= 1180;
	public static final int 	SMALL		= 1200;
	public static final int 	SMALLONG	= 1220;
	public static final int		SMALLDECIMAL = 1240;
	public static final int		SMALLSTRING  = 1260;
	public static final int 	SMALLTIME	= 1280;
	public static final int 	SMALLDATETIME	= 1300;
	public static final int 	SMALLDATE	= 1320;
	public static final int 	LARGE		= 1340;
	public static final int		LARGELONG	= 1360;
	public static final int		LARGEDECIMAL = 1380;
	public static final int		LARGESTRING = 1400;
	public static final int 	LARGETIME	= 1420;
	public static final int 	LARGEDATETIME	= 1440;
	public static final int 	LARGEDATE	= 1460;
	/**
	 * ENDAGGR equals LARGEDATE and isAggrType compares with <=, so LARGEDATE counts as an
	 * aggregate; an aggregate code added above 1460 needs ENDAGGR raised or it is not recognised.
	 */
	public static final int		ENDAGGR		= 1460;


	public static final int 	CONCAT		= 1500;
	public static final int         LEFT            = 1580;
	public static final int         LENGTH          = 1600;
	public static final int         LOWER           = 1620;
	public static final int         LTRIM           = 1640;
	public static final int         MID             = 1660;
	public static final int		POS				= 1680;
	public static final int         REPLACE         = 1700;
	public static final int         RIGHT           = 1720;
	public static final int         RTRIM           = 1740;
	public static final int         SPACE           = 1760;
	public static final int         SUBSTRING       = 1780;
	public static final int         TRIM            = 1800;
	public static final int         UPPER           = 1820;
	public static final int		USER			= 1840;

	public static final int         INDEXOF			= 1860;
	public static final int         LASTINDEXOF		= 1880;

	// *** math ***

	public static final int         CEILING			= 1900;
	public static final int         COS				= 1920;
	public static final int		ACOS			= 1940;
	public static final int		ASIN			= 1960;
	public static final int		ATAN			= 1980;
	public static final int		ATAN2			= 2000;
	public static final int		MAKEDOUBLE		= 2020;
	public static final int		EXP    			= 2040;
	public static final int		EXPON			= 2060;
	public static final int		FACT			= 2080;
	public static final int		FLOOR			= 2100;
	public static final int		LOG   			= 2120;
	public static final int		MAKELONG		= 2140;
	public static final int		MOD   			= 2160;
	public static final int		PI				= 2180;
	public static final int		RAND			= 2200;
	public static final int		ROUND			= 2220;
	public static final int		SIGN			= 2240;
	public static final int         SIN				= 2260;
	public static final int         SQR				= 2280;
	public static final int		TAN   			= 2300;
	public static final int		TRUNCATE    	= 2320;
	public static final int		FORMATDOUBLE	= 2340;
	public static final int		FORMATLONG   	= 2360;


	// *** Date ***

	public static final int 	MAKEDATE		= 2400;
	public static final int         DAY			= 2420;
	public static final int         DAYNUMBER		= 2440;
	public static final int         DAYSAFTER		= 2460;
	public static final int         DAYNAME			= 2480;
	public static final int         MONTH			= 2500;
	public static final int		RELATIVEDATE	= 2520;
	public static final int		TODAY			= 2540;
	public static final int         YEAR			= 2560;
	public static final int		FORMAT			= 2580;
	
	// *** Time ****
	public static final int		HOUR			= 2640;
	public static final int		MINUTE			= 2660;
	public static final int		NOW				= 2680;
	public static final int		RELATIVETIME	= 2700;
	public static final int		SECOND			= 2720;
	public static final int		SECONDSAFTER	= 2740;
	public static final int		MAKETIME		= 2760;
	public static final int		FORMATTIME		= 2780;
	
	
	// ** DateTime ***
	public static final int		TIMEOFDAY		= 2800; // Time and Datetime

	public static final int		FORMATDATETIME	= 2860;
	public static final int		MAKETIMESTAMP	= 2880;
	public static final int		NANOS			= 3000;

	public static final int		ABS				= 3060;
	public static final int		MATCH			= 3080;

	// typed abs
	public static final int		ABSINT			= 3100;
	public static final int		ABSLONG			= 3120;
	public static final int		ABSDECIMAL		= 3140;

	/**
	 * ENDFUNCT is tied to ABSDECIMAL, so the function block ends at 3140 and any function code
	 * placed above it falls outside the block unless this line changes.
	 */
	public static final int		ENDFUNCT		= ABSDECIMAL;

	public static final int		STARTOPER		= 4000;
	/**
	 * STARTOPER, STARTRELOPER and LT all share 4000, the lowest relational code.
	 */
	public static final int 	STARTRELOPER 	= 4000; // keep it general


	public static final int 	LT         		= 4000;
	public static final int 	LE        		= 4020;
	public static final int 	NE         		= 4040;
	public static final int 	EQ         		= 4060;
	public static final int 	GT         		= 4080;
	public static final int 	GE         		= 4100;

	/**
	 * Each typed comparison group has six codes 20 apart in the order LT, LE, NE, EQ, GT, GE, so
	 * the offset from the group's LT code picks the operator: GTSTRING 4560 is LTSTRING 4480 plus
	 * 80, the same offset as GT 4080 from LT 4000.
	 */
	public static final int 	LTDECIMAL         = 4120;
	public static final int 	LEDECIMAL      = 4140;
	public static final int 	NEDECIMAL	= 4160;
	public static final int 	EQDECIMAL       = 4180;
	public static final int 	GTDECIMAL	= 4200;
	public static final int 	GEDECIMAL      = 4220;

	public static final int 	LTLONG         = 4240;
	public static final int 	LELONG      = 4260;
	public static final int 	NELONG	= 4280;
	public static final int 	EQLONG    = 4300;
	public static final int 	GTLONG	= 4320;
	public static final int 	GELONG     = 4340;

	public static final int 	LTINT        = 4360;
	public static final int 	LEINT      = 4380;
	public static final int 	NEINT	= 4400;
	public static final int 	EQINT    = 4420;
	public static final int 	GTINT	= 4440;
	public static final int 	GEINT     = 4460;

	public static final int 	LTSTRING         = 4480;
	public static final int 	LESTRING      = 4500;
	public static final int 	NESTRING	= 4520;
	public static final int 	EQSTRING    = 4540;
	public static final int 	GTSTRING	= 4560;
	public static final int 	GESTRING     = 4580;

	public static final int 	LTTIME         = 4600;
	public static final int 	LETIME      = 4620;
	public static final int 	NETIME	= 4640;
	public static final int 	EQTIME    = 4660;
	public static final int 	GTTIME	= 4680;
	public static final int 	GETIME     = 4700;

	public static final int 	LTDATETIME    = 4720;
	public static final int 	LEDATETIME    = 4740;
	public static final int 	NEDATETIME	 = 4760;
	public static final int 	EQDATETIME = 4780;
	public static final int 	GTDATETIME = 4800;
	public static final int 	GEDATETIME    = 4820;

	public static final int 	LTDATE        	= 4840;
	public static final int 	LEDATE            = 4860;
	public static final int 	NEDATE	= 4880;
	public static final int 	EQDATE    = 4900;
	public static final int 	GTDATE	= 4920;
	public static final int 	GEDATE     = 4940;

	/**
	 * Booleans have only NE and EQ, no ordering codes.
	 */
	public static final int 	NEBOOL        = 4960;
	public static final int 	EQBOOL        = 4980;

	/**
	 * ENDRELOPER 5000 is above EQBOOL 4980, so a range from STARTRELOPER to ENDRELOPER covers LT
	 * through EQBOOL; NEUUID 5020 and EQUUID 5040 are above it.
	 */
	public static final int		ENDRELOPER	= 5000;

	public static final int 	NEUUID = 5020;
	public static final int 	EQUUID = 5040;

	/**
	 * isArgValue and isArgObject treat parents from IN 5060 to INDATE 5240 inclusive as one group,
	 * which covers INLIST, the typed IN codes and INUUID 5190, but not the array forms from
	 * INDOUBLEARRAY 5260 upward.
	 */
	public static final int 	IN	        		= 5060;
	public static final int 	INLIST	        = 5080;
	public static final int 	INSTRING        = 5100;
	public static final int 	INBOOL        = 5120;
	/**
	 * INDOUBLE at 5130 breaks the 20-step spacing to fit between INBOOL 5120 and ININT 5140,
	 * inside the IN..INDATE range.
	 */
	public static final int 		INDOUBLE 	= 5130; // don't change order

	public static final int 		ININT 		= 5140;
	public static final int 		INLONG 		= 5160;

	public static final int 		INDECIMAL 	= 5180;
	public static final int 		INUUID	 	= 5190;
	public static final int 		INTIME 		= 5200;
	public static final int 		INDATETIME 	= 5220;
	public static final int 		INDATE 		= 5240;

	public static final int 	INDOUBLEARRAY 	= 5260;


	public static final int 		INSTRINGARRAY= 5280;
	public static final int 		ININTARRAY = 5300;
	public static final int 		INLONGARRAY = 5320;
	public static final int 		INDECIMALARRAY = 5340;

	public static final int 		INTIMEARRAY = 5360;
	public static final int 		INDATETIMEARRAY = 5380;
	public static final int 		INDATEARRAY = 5400;

	// ************** sql specific **************
	public static final int		STARTSQLGENOPER		= 5500;

	/**
	 * USERIN shares 5500 with STARTSQLGENOPER; ENDSQLGENOPER 5760 lies just above INPARSELIST
	 * 5750, the last code in the SQL-specific block.
	 */
	public static final int 	USERIN      = 5500;
	public static final int 	LIKE        = 5520; // LIKE

	public static final int 	IF			=  5540;

	/**
	 * The typed IF codes step by 20 except IFUUID at 5650, packed between IFBOOL and IFDATE;
	 * GROUPID 5723 and USERID 5725 are likewise packed between FULLTEXTSEARCH and UUID.
	 */
	public static final int 	IFINT		=  5560;
	public static final int 	IFLONG		=  5580;
	public static final int 	IFDECIMAL	=  5600;
	public static final int 	IFSTRING	=  5620;
	public static final int 	IFBOOL		=  5640;

	public static final int 	IFUUID		=  5650;
	public static final int 	IFDATE		=  5660;
	public static final int 	IFTIME		=  5680;
	public static final int 	IFDATETIME	=  5700;

	public static final int     FULLTEXTSEARCH = 5720;

	public static final int     GROUPID = 5723;
	public static final int     USERID = 5725;

	public static final int		UUID	=	5730;
	public static final int		UUIDGEN	=   5740;
	public static final int 	INPARSELIST =5750; // In clause parse list
	public static final int		ENDSQLGENOPER	= 5760;

	// ************ end of sql specific ******************

	public static final int 	BETWEEN		= 5800;
	public static final int 	BETWEENINT	= 5820;
	public static final int 	BETWEENLONG	= 5840;
	public static final int 	BETWEENDECIMAL	= 5860;
	public static final int 	BETWEENSTRING	= 5880;
	public static final int 	BETWEENTIME	= 5900;
	public static final int 	BETWEENDATETIME	= 5920;
	public static final int 	BETWEENDATE	= 5940;

	public static final int 	ORDERBY		= 5960;
	public static final int		ASC			= 5980;
	public static final int 	DESC		= 6000;

	/**
	 * AGGR is one of the parent codes for which isArgValue returns false and isArgObject returns
	 * true.
	 */
	public static final int 	AGGR		= 6020;

	// lookups
	public static final int		LOOKUPDOUBLE		= 6040;
	public static final int		LOOKUPINT			= 6060;
	public static final int 	LOOKUPLONG			= 6080;
	public static final int		LOOKUPDECIMAL		= 6100;
	public static final int		LOOKUPSTRING		= 6120;
	public static final int		LOOKUPBOOL			= 6140;
	public static final int		LOOKUPTIME			= 6160;
	public static final int		LOOKUPDATE			= 6180;
	public static final int		LOOKUPDATETIME		= 6200;
	public static final int		LOOKUPARG			= 6220;

	public static final int 	ISNULL		= 6240;

	public static final int		OUTER		= 6260;  // outer join

	public static final int		EQUALSIGNORECASE = 6270;
	
	public static final int		STARTSWITH	= 6280;
	public static final int		ENDSWITH		= 6290;


	/**
	 * ENDOPER equals SUBTRACTDECIMAL 6780, so a range from STARTOPER 4000 to ENDOPER spans the
	 * relational, IN, SQL-specific, BETWEEN, ORDERBY, lookup and arithmetic codes together.
	 */
	public static final int		NEGATE				= 6500;
	public static final int		MULTIPLY			= 6520;
	public static final int		ADD					= 6540;
	public static final int		SUBTRACT			= 6560;
	public static final int		DIVIDE				= 6580;
	public static final int 	REMAINDER 			= 6600;

	public static final int		NEGATEINT			= 6620;
	public static final int		NEGATELONG			= 6640;
	public static final int		NEGATEDECIMAL		= 6660;
	public static final int		MULTIPLYLONG		= 6680;
	public static final int		MULTIPLYDECIMAL		= 6700;
	public static final int		ADDLONG				= 6720;
	public static final int		ADDDECIMAL			= 6740;
	public static final int		SUBTRACTLONG		= 6760;
	public static final int		SUBTRACTDECIMAL		= 6780;

	public static final int		ENDOPER				= 6780;

	// DESCRIBE DDL ops
	public static final int		DESCRIBESTRING      = 7000;
	/**
	 * isDescribeType checks the inclusive range 7000..7200, so DESCRIBEFLOAT at 7030, between
	 * DESCRIBEDOUBLE and DESCRIBEDECIMAL, is included.
	 */
	public static final int		DESCRIBEDOUBLE      = 7020;
	public static final int		DESCRIBEFLOAT      	= 7030;
	public static final int		DESCRIBEDECIMAL     = 7040;
	public static final int		DESCRIBELONG       	= 7060;
	public static final int		DESCRIBEINT       	= 7080;
	public static final int		DESCRIBEBOOL    	= 7100;
	public static final int		DESCRIBEUUID     	= 7120;
	public static final int		DESCRIBEBLOB    	= 7140;
	public static final int		DESCRIBETIME    	= 7160;
	public static final int		DESCRIBEDATETIME   	= 7180;
	public static final int		DESCRIBEDATE    	= 7200;


	/**
	 * Expression-type codes are a separate numbering from 0 to 12, compared with
	 * getNativeExpressionType, not getNodeType; EXPRSTRING and NAMEINT are both 0, so the two
	 * kinds of code must not be compared with each other.
	 */
	public static final int 	EXPRSTRING = 0;
	public static final int 	EXPRDOUBLE = 1;
	public static final int 	EXPRFLOAT  = 2;
	public static final int 	EXPRDECIMAL = 3;
	public static final int 	EXPRLONG    = 4;
	public static final int 	EXPRINT     = 5;
	public static final int 	EXPRBOOL    = 6;
	public static final int 	EXPRUUID    = 7;
	public static final int 	EXPRBLOB	= 8;
	public static final int 	EXPRTIME	= 9;
	public static final int 	EXPRDATETIME	= 10;
	public static final int 	EXPRDATE		= 11;
	public static final int 	EXPRUNKNOWN = 12;


	/**
	 * The two header lengths differ by one, the byte that holds the expression type.
	 */
	public static final int 	BYTEARRHDRLEN 	= 4;		// Array header without expr type
	public static final int 	BYTEARREXPRHDRLEN = 5;		// Array header with expr type

	public static final int		SSVERSION = 4;

	/**
	 * Unlike the other constants this is a char, with code point 1.
	 */
	public static final char 	ARGESCAPE    = 1;  	// Be very careful if/when changing this!

	public static final int		ARRAY_INCREMENT	= 16;

	/**
	 * Single-bit masks, so several can be held in one int with | and tested with &; this group
	 * skips 0x20.
	 */
	public static final int 	AGGRS_ARE_ALLOWED 			 = 0x00000001;
	public static final int 	FULLTEXT_NOT_ALLOWED 		 = 0x00000002;
	public static final int 	WILL_CONVERT_TO_JAVA 		 = 0x00000004;
	public static final int 	NEED_ERROR_OFFSET			 = 0x00000008;
	public static final int 	DONT_CHECK_EXPR_TYPE  		 = 0x00000010;
	public static final int 	SECURITY_UUIDS_ALLOWED 		 = 0x00000040;

	/**
	 * These reuse 0x1 and 0x2 from the group above, so they can only be told apart from
	 * AGGRS_ARE_ALLOWED and FULLTEXT_NOT_ALLOWED when kept in a separate int.
	 */
	public static final int		MUST_BE_IN_AGGREGATE         = 0x00000001;
	public static final int		MUST_NOT_BE_IN_AGGREGATE     = 0x00000002;

	/**
	 * These use bits 0x8, 0x10 and 0x20 while the NAME_ versions use 0x2, 0x4 and 0x8, so the two
	 * sets do not share bit positions and NAME_STRING_FROM_LONGVC has the same value as
	 * INT_FROM_SHORT.
	 */
	public static final int		INT_FROM_SHORT				= 0x8;
	public static final int		INT_FROM_BYTE				= 0x10;
	public static final int		STRING_FROM_LONGVC			= 0x20;

	public static final int		NAME_INT_FROM_SHORT			= 0x2;
	public static final int		NAME_INT_FROM_BYTE			= 0x4;
	public static final int		NAME_STRING_FROM_LONGVC		= 0x8;


	/**
	 * The HAVE_ flags and NEED_JAVA_HELPER_CLASS are distinct bits 0x1 to 0x10 and can all be set
	 * in one int.
	 */
	public static final int		HAVE_AGGR			= 0x1;
	public static final int		HAVE_FULLTEXT		= 0x2;
	public static final int		HAVE_OR				= 0x4;
	public static final int		NEED_JAVA_HELPER_CLASS = 0x8;
	
	public static final int		HAVE_COUNTSTAR				= 0x10;

	
	public static final int		FULLTEXTLOOKUP				= 0x1;
	public static final int		DBLOOKUP				= 0x2;
	
	/**
	 * LIKEESCAPEEXPR holds the text "LIKEEXPRESCAPE", so code matching these keys by value must
	 * use that spelling rather than the field name.
	 */
	public static final String	LIKEEXPR			= "LIKEEXPR";
	public static final String	LIKEESCAPE			= "LIKEESCAPE";
	public static final String	LIKEESCAPEEXPR		= "LIKEEXPRESCAPE";

	/**
	 * True only for CONSTANTINT; CONSTANTLONG and every other constant code return false.
	 */
	static public boolean isConstantIntType( int nodetype )
	{
		if (  nodetype == CONSTANTINT )
			return true;
		return false;
	}

	/**
	 * Inclusive range test: CONSTANTSTRING 400 passes, while NAMESTRING 80 and LT 4000 fail.
	 */
	static public boolean isConstantType( int nodetype )
	{
		if ( nodetype >= CONSTANTDOUBLE && nodetype <= CONSTANTDATE )
			return true;
		return false;
	}
	/**
	 * Inclusive range 0..200, so NAMEARG 300 and any negative code return false.
	 */
	static public boolean isNameType( int nodetype )
	{
		if ( nodetype >= NAMEINT && nodetype <= NAMEDATE )
			return true;
		return false;
	}
	
	/**
	 * Only the untyped EQ and the EQ codes for decimal, long, int, string, date, time and datetime
	 * match; EQBOOL, EQUUID and EQUALSIGNORECASE return false.
	 */
	static public boolean isEQType( int nodetype )
	{
		if ( nodetype == EQ ||
			 nodetype == EQDECIMAL ||
			 nodetype == EQLONG ||
			 nodetype == EQINT ||
			 nodetype == EQSTRING ||
			 nodetype == EQDATE ||
			 nodetype == EQTIME ||
			 nodetype == EQDATETIME 
				
			 )
			return true;
		return false;
	}

	/**
	 * The range covers all twelve describe codes from DESCRIBESTRING to DESCRIBEDATE.
	 */
	static public boolean isDescribeType( int nodetype )
	{
		if ( nodetype >= DESCRIBESTRING && nodetype <= DESCRIBEDATE )
			return true;
		return false;
	}

	/**
	 * Both ends are inclusive, so PERCENT 600 and LARGEDATE 1460 are aggregates; COUNT 700 passes,
	 * CONCAT 1500 fails.
	 */
	static public boolean isAggrType( int nodetype )
	{
		if ( nodetype >= STARTAGGR && nodetype <= ENDAGGR )
			return true;
		return false;
	}
	
	/**
	 * Returns false for a root expression or when the parent is AGGR, any code from IN to INDATE,
	 * a FORMAT code or CONCAT, and true for any other parent; the list is isArgObject's plus
	 * CONCAT, so a child of CONCAT is neither an argument value nor an argument object.
	 */
	static public boolean isArgValue( TreeExpression expression )
	{
		TreeExpression parenttree = (TreeExpression)expression.getParent();
		// The null check makes a root expression return false instead of calling getNodeType on a
		// missing parent.
		if ( null != parenttree )
		{
			int parenttype = parenttree.getNodeType();
			
			
			if ( parenttype == AGGR || 
					( parenttype >= IN && parenttype <= INDATE ) ||
					parenttype == FORMATDOUBLE ||
					parenttype == FORMATLONG ||
					parenttype == FORMATTIME ||
					parenttype == FORMAT ||
					parenttype == FORMATDATETIME ||
					parenttype == CONCAT
						)
				return false;
			
			return true;
		}
		else
			return false;
	}
	
	// true if expression can be returned
	static public boolean isResultObject( TreeExpression expression)
	{
		// Tests run in order and the first match wins, so an aggregate or make function whose
		// native type is decimal, string, time, date or datetime returns true at the first test
		// and never reaches the parent checks.
		int exprtype = expression.getNativeExpressionType();
		// For make functions the parent decides: MAKEDATE under CONCAT gives isArgValue false, so
		// it is a result; under LT isArgValue is true, and unless the first test matched, the
		// method returns false.
		int nodetype = expression.getNodeType();
		
		// Constants are excluded here, so CONSTANTSTRING is the only constant that can be a
		// result; a CONSTANTDECIMAL node with type EXPRDECIMAL fails this and every later test and
		// returns false.
		if ( !isConstantType( nodetype ) &&
				( exprtype == EXPRDECIMAL ||
					exprtype == EXPRSTRING ||
					exprtype == EXPRTIME ||
					exprtype == EXPRDATE||
					exprtype == EXPRDATETIME ) )
			return true;
		
		// Every name node counts whatever its type, so a NAMEINT node returns true here although
		// EXPRINT fails the first test.
		if ( isNameType( nodetype ) )
			return true;
		if ( nodetype == CONSTANTSTRING )
			return true;
		
		// make functions are results unless they are used as an argument value
		if( ( nodetype == MAKEDOUBLE ||
				nodetype == MAKELONG ||
				nodetype == MAKEDATE ||
				nodetype == MAKETIME ||
				nodetype == MAKETIMESTAMP ) && !isArgValue( expression) )
			return true;
		
		// aggregates are results only at the top, as argument objects or under a describe
		if ( isAggrType ( nodetype ))
		{
		
			// A root aggregate returns true; otherwise SUM under AGGR returns true through
			// isArgObject, SUM under DESCRIBELONG through isDescribeType, and SUM under ADD
			// returns false.
			TreeExpression parenttree = (TreeExpression)expression.getParent();
			
			
			// The null check must come first: && stops there for a root node, so isArgObject,
			// which reads the parent unchecked, is only called when a parent exists.
			if( parenttree != null &&
				 !isArgObject( expression ) && 
					!isDescribeType( parenttree.getNodeType() ) )
				return false;
			else
				return true;
		}
		
		return false;
	}
	
	
	// true if the parent expects its arguments as objects
		static public boolean isArgObject( TreeExpression expression )
		{
			// No null check, so the expression must have a parent; for a root expression the
			// getNodeType call throws NullPointerException.
			TreeExpression parenttree = (TreeExpression)expression.getParent();
			int parenttype = parenttree.getNodeType();

			// True for AGGR, every code from IN to INDATE and the five FORMAT codes; CONCAT, which
			// isArgValue does list, is not included.
			if ( parenttype == AGGR || 
					( parenttype >= IN && parenttype <= INDATE ) ||
					 parenttype == FORMATDOUBLE ||
					 parenttype == FORMATLONG ||
					 parenttype == FORMATTIME ||
					  parenttype == FORMAT ||
					 parenttype == FORMATDATETIME
					 )
				return true;
			else
				return false;
		}

		
}
