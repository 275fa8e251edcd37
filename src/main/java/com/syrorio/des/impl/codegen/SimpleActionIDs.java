/*
 * Defines fixed integer codes for actions, one public static final int per name, grouped by name
 * prefix into numeric blocks. Codes from 10000 to 11507 cover record navigation, data, paging,
 * control flow, messages, dialogs, controls, timers and queries. RT_ codes fill 20000 to 25014 in
 * blocks of a thousand, and user-method codes start at 90000. The class holds no state and no
 * methods. Apart from USER_METHOD_FIRST and USER_METHOD_LAST, which alias other constants, each
 * value in the class is distinct, so any two names can stand as separate switch cases.
 */
package com.syrorio.des.impl.codegen;

public class SimpleActionIDs
{
	/**
	 * The navigation codes take four consecutive values from 10000. Later blocks in this range
	 * start at multiples of 100, which leaves unassigned values between blocks.
	 */
	public static final int NEXT                        = 10000;
	public static final int PREV                        = 10001;
	public static final int FIRST                       = 10002;
	public static final int LAST                        = 10003;
	
	/**
	 * Record and data codes run without gaps from 10100 to 10106. Values 10107 to 10199 are
	 * unassigned in this class.
	 */
	public static final int BEGIN_FIND                  = 10100;
	public static final int DO_FIND                     = 10101;
	public static final int NEW_ROW                     = 10102;
	public static final int DELETE_ROW                  = 10103;
	public static final int PUBLISH_ROW                 = 10104;
	public static final int REFRESH_DATA                = 10105;
	public static final int SAVE_DATA                   = 10106;

	/**
	 * GOTO_PAGE sits on the block base 10200, and each numbered variant is the base plus its
	 * number, so GOTO_PAGE3 is 10200 + 3 = 10203.
	 */
	public static final int GOTO_PAGE                   = 10200;
	public static final int GOTO_PAGE1                  = 10201;
	public static final int GOTO_PAGE2                  = 10202;
	public static final int GOTO_PAGE3                  = 10203;

	/**
	 * Control-flow codes fill 10300 to 10309 with no gaps. DOWHILE takes the last of these, 10309,
	 * after BREAK.
	 */
	public static final int IF                          = 10300;
	public static final int THEN                        = 10301;
	public static final int ELSE                        = 10302;
	public static final int DO                          = 10303;
	public static final int WHILE                       = 10304;
	public static final int ENDIF                       = 10305;
	public static final int UNTIL                       = 10306;
	public static final int ENDLOOP                     = 10307;
	public static final int BREAK                       = 10308;
	public static final int DOWHILE                     = 10309;
	
	/**
	 * Message codes start at 10400 and status codes restart at 10410, so 10403 to 10409 are
	 * unassigned here.
	 */
	public static final int SHOW_MESSAGE                = 10400;
	public static final int SHOW_MSG_OK                 = 10401;
	public static final int SHOW_MSG_YES                = 10402;
	public static final int SHOW_STATUS                 = 10410;
	public static final int SHOW_STATUS_2               = 10411;

	/**
	 * Dialog codes share the 10450s: the two show variants sit at 10450 and 10451, and
	 * CLOSE_DIALOG sits at 10455.
	 */
	public static final int SHOW_FORM_DIALOG            = 10450;
	public static final int SHOW_FORM_DIALOG1           = 10451;
	public static final int CLOSE_DIALOG                = 10455;
	
	/**
	 * RUN_AGENT stands alone at 10470. It falls inside the 10400 block, after the dialog codes.
	 */
	public static final int RUN_AGENT                   = 10470;

	/**
	 * Control codes start at 10501, not at the block base 10500, and they skip 10503. The four
	 * values are therefore 10501, 10502, 10504 and 10505.
	 */
	public static final int SHOW_CONTROL                = 10501;
	public static final int ENABLE_CONTROL              = 10502;
	public static final int CONTROL_IS_ENABLED          = 10504;
	public static final int CONTROL_IS_VISIBLE          = 10505;

	/**
	 * SET_CTRL_VALUE has its own slot at 10550, halfway through the 10500 block.
	 */
	public static final int SET_CTRL_VALUE              = 10550;
	
	/**
	 * From here through 10681 each property gets a slot of ten. The setter sits on the slot base
	 * and the getter on base plus one, as with SET_TRANSPARENT at 10610 and GET_TRANSPARENT at
	 * 10611. APPEND_TEXT takes base plus two.
	 */
	public static final int SET_TEXT                    = 10600;
	public static final int GET_TEXT                    = 10601;
	public static final int APPEND_TEXT                 = 10602;

	public static final int SET_TRANSPARENT             = 10610;
	public static final int GET_TRANSPARENT             = 10611;
	
	public static final int SET_JUSTIFICATION           = 10620;
	public static final int GET_JUSTIFICATION           = 10621;
	
	public static final int SET_STATE                   = 10630;
	public static final int GET_STATE                   = 10631;

	/**
	 * SET_SIZE, SET_LOCATION and SET_BOUNDS each hold a slot base with no getter at base plus one.
	 * SET_TOOLTIP and SET_RESOURCE return to the setter/getter pair.
	 */
	public static final int SET_SIZE                    = 10640;
	public static final int SET_LOCATION                = 10650;
	public static final int SET_BOUNDS                  = 10660;
	public static final int SET_TOOLTIP                 = 10670;
	public static final int GET_TOOLTIP                 = 10671;
	
	public static final int SET_RESOURCE                = 10680;
	public static final int GET_RESOURCE                = 10681;
	
	/**
	 * Text colour codes step by four from 10700 to 10708. SET_BG_COLOR then breaks that step at
	 * 10710.
	 */
	public static final int SET_TEXT_COLOR              = 10700;
	public static final int SET_TEXT_SCOLOR             = 10704;
	public static final int SET_TEXT_HCOLOR             = 10708;
	public static final int SET_BG_COLOR                = 10710;

	/**
	 * Row codes mostly step by two from 10800 to 10812. REPLACE_ROW at 10809 and DESELECT_ROW at
	 * 10813 fall in between, and ALLOW_MULTI sits at 10816.
	 */
	public static final int ADD_ROW                     = 10800;
	public static final int REMOVE_ROW                  = 10802;
	public static final int REMOVE_ALL_ROWS             = 10804;
	public static final int COUNT_ROWS                  = 10806;
	public static final int GET_ROW_TEXT                = 10808;
	public static final int REPLACE_ROW                 = 10809;
	public static final int GET_SELECTED_ROW            = 10810;
	public static final int SELECT_ROW                  = 10812;
	public static final int DESELECT_ROW                = 10813;
	public static final int ALLOW_MULTI                 = 10816;
	
	/**
	 * The setter-then-getter pattern returns here, each pair on a base ending in zero:
	 * 10820/10821, 10840/10841, 10850/10851, 10860/10861 and 10870/10871. SET_IMAGE stands alone
	 * at 10830.
	 */
	public static final int SET_EDITABLE                = 10820;
	public static final int GET_EDITABLE                = 10821;

	public static final int SET_IMAGE                   = 10830;
	
	public static final int SET_IMAGE_MODE              = 10840;
	public static final int GET_IMAGE_MODE              = 10841;
	
	public static final int SET_TEXT_STYLE              = 10850;
	public static final int GET_TEXT_STYLE              = 10851;

	public static final int SET_WORDWRAP                = 10860;
	public static final int GET_WORDWRAP                = 10861;
	
	public static final int SET_RECT_STYLE              = 10870;
	public static final int GET_RECT_STYLE              = 10871;
	/**
	 * SET_RECT_COLOR sits at base plus four, 10874, after the 10870/10871 pair.
	 */
	public static final int SET_RECT_COLOR              = 10874;

	
	/**
	 * Selection codes lie between 10900 and 10908. Values 10902 to 10904 and 10906 are left
	 * unassigned.
	 */
	public static final int GET_SEL_START               = 10900;
	public static final int GET_SEL_END                 = 10901;
	public static final int GET_SEL_TEXT                = 10905;
	public static final int SET_SEL                     = 10907;
	public static final int SET_SEL_ALL                 = 10908;
	
	/**
	 * In this block the getter comes first: each GET_ code is one below its SET_ partner, as with
	 * GET_MAX_LENGTH at 10946 and SET_MAX_LENGTH at 10947. This is the reverse of the order used
	 * in the 10600s.
	 */
	public static final int GET_VALUE_INT               = 10920;
	public static final int SET_VALUE_INT               = 10921;
	public static final int GET_DISPLAY_PATTERN         = 10930;
	public static final int SET_DISPLAY_PATTERN         = 10931;
	public static final int GET_DISPLAY_STYLE           = 10932;
	public static final int SET_DISPLAY_STYLE           = 10933;
	public static final int GET_MAX_LENGTH              = 10946;
	public static final int SET_MAX_LENGTH              = 10947;
	public static final int GET_MIN_LENGTH              = 10948;
	public static final int SET_MIN_LENGTH              = 10949;
	
	/**
	 * The getter-first order continues here. Each _SWING pair directly follows its plain pair:
	 * 10950/10951 then 10953/10954, and 10955/10956 then 10957/10958. The increment pair sits at
	 * 10960/10961.
	 */
	public static final int GET_MAX_INT                 = 10950;
	public static final int SET_MAX_INT                 = 10951;
	public static final int GET_MAX_INT_SWING           = 10953;
	public static final int SET_MAX_INT_SWING           = 10954;
	public static final int GET_MIN_INT                 = 10955;
	public static final int SET_MIN_INT                 = 10956;
	public static final int GET_MIN_INT_SWING           = 10957;
	public static final int SET_MIN_INT_SWING           = 10958;
	public static final int GET_INCREMENT               = 10960;
	public static final int SET_INCREMENT               = 10961;

	/**
	 * REQUEST_FOCUS stands alone at 11000, the base of its block.
	 */
	public static final int REQUEST_FOCUS               = 11000;
	
	/**
	 * Pane codes come in plain and _SWING forms. For names and panes the setter-first pairs come
	 * plain then _SWING, as with SET_PANE 11120, GET_PANE 11121, SET_PANE_SWING 11122 and
	 * GET_PANE_SWING 11123. The counting codes interleave from 11105 to 11107.
	 */
	public static final int ADD_PANE                    = 11100;
	public static final int REMOVE_PANE                 = 11103;
	public static final int REMOVE_PANE_SWING           = 11104;
	public static final int COUNT_PANES                 = 11105;
	public static final int SET_PANE_COUNT              = 11106;
	public static final int COUNT_PANES_SWING           = 11107;
	public static final int SET_PANE_NAME               = 11110;
	public static final int GET_PANE_NAME               = 11111;
	public static final int SET_PANE_NAME_SWING         = 11112;
	public static final int GET_PANE_NAME_SWING         = 11113;
	public static final int SET_PANE                    = 11120;
	public static final int GET_PANE                    = 11121;
	public static final int SET_PANE_SWING              = 11122;
	public static final int GET_PANE_SWING              = 11123;

	/**
	 * Timer codes are four consecutive values from 11180. GET_INTERVAL comes last at 11183 rather
	 * than next to SET_INTERVAL.
	 */
	public static final int SET_INTERVAL                = 11180;
	public static final int START_TIMER                 = 11181;
	public static final int STOP_TIMER                  = 11182;
	public static final int GET_INTERVAL                = 11183;

	/**
	 * The wait-cursor begin and end codes are five apart, at 11200 and 11205.
	 */
	public static final int BEGIN_WAIT_CURSOR           = 11200;
	public static final int END_WAIT_CURSOR             = 11205;
	
	/**
	 * Query codes 11500, 11505 and 11507 are the highest values below 20000. The next code in the
	 * class is RT_GOTO_PREV_POS at 20000.
	 */
	public static final int QUERY                       = 11500;
	public static final int QUERY_ORDER                 = 11505;
	public static final int REFRESH_ROWS                = 11507;

	/**
	 * RT_GOTO_ codes run from 20000 to 20016 without gaps. Each prev/next pair puts PREV on the
	 * even value and NEXT on the odd value after it, as in 20004 and 20005.
	 */
	public static final int RT_GOTO_PREV_POS            = 20000;
	public static final int RT_GOTO_NEXT_POS            = 20001;
	public static final int RT_GOTO_PREV_WORD_BEGIN     = 20002;
	public static final int RT_GOTO_NEXT_WORD_BEGIN     = 20003;
	public static final int RT_GOTO_PREV_LINE           = 20004;
	public static final int RT_GOTO_NEXT_LINE           = 20005;
	public static final int RT_GOTO_PREV_PARAGRAPH_BEGIN= 20006;
	public static final int RT_GOTO_NEXT_PARAGRAPH_BEGIN= 20007;
	public static final int RT_GOTO_LINE_BEGIN          = 20008;
	public static final int RT_GOTO_LINE_END            = 20009;
	public static final int RT_GOTO_PAGE_BEGIN          = 20010;
	public static final int RT_GOTO_PAGE_END            = 20011;
	public static final int RT_GOTO_PREV_SCREEN         = 20012;
	public static final int RT_GOTO_NEXT_SCREEN         = 20013;
	public static final int RT_GOTO_SCREEN_FIRST_POS    = 20014;
	public static final int RT_GOTO_SCREEN_LAST_POS     = 20015;
	public static final int RT_GOTO_LINE_NUM            = 20016;

	/**
	 * Each RT_SELECTTO_ code equals the RT_GOTO_ code with the same suffix plus 1000. For example,
	 * RT_GOTO_NEXT_LINE 20005 pairs with RT_SELECTTO_NEXT_LINE 21005. Adding to either list means
	 * adding the partner at the matching offset to keep that mapping.
	 */
	public static final int RT_SELECTTO_PREV_POS        = 21000;
	public static final int RT_SELECTTO_NEXT_POS        = 21001;
	public static final int RT_SELECTTO_PREV_WORD_BEGIN = 21002;
	public static final int RT_SELECTTO_NEXT_WORD_BEGIN = 21003;
	public static final int RT_SELECTTO_PREV_LINE       = 21004;
	public static final int RT_SELECTTO_NEXT_LINE       = 21005;
	public static final int RT_SELECTTO_PREV_PARAGRAPH_BEGIN    = 21006;
	public static final int RT_SELECTTO_NEXT_PARAGRAPH_BEGIN    = 21007;
	public static final int RT_SELECTTO_LINE_BEGIN      = 21008;
	public static final int RT_SELECTTO_LINE_END        = 21009;
	public static final int RT_SELECTTO_PAGE_BEGIN      = 21010;
	public static final int RT_SELECTTO_PAGE_END        = 21011;
	public static final int RT_SELECTTO_PREV_SCREEN     = 21012;
	public static final int RT_SELECTTO_NEXT_SCREEN     = 21013;
	public static final int RT_SELECTTO_SCREEN_FIRST_POS= 21014;
	public static final int RT_SELECTTO_SCREEN_LAST_POS = 21015;
	/**
	 * Is RT_GOTO_LINE_NUM plus 1000, distinct from RT_SELECTTO_SCREEN_LAST_POS, so a switch on
	 * these codes can tell them apart and list both as cases.
	 */
	public static final int RT_SELECTTO_LINE_NUM        = 21016;

	/**
	 * Insert codes run without gaps from 22000 to 22009.
	 */
	public static final int RT_INSERT_CHAR              = 22000;
	public static final int RT_INSERT_CUSTOM_TAG        = 22001;
	public static final int RT_INSERT_LINE              = 22002;
	public static final int RT_INSERT_PARAGRAPH_BREAK   = 22003;
	public static final int RT_INSERT_RAW_HTML          = 22004;
	public static final int RT_INSERT_SPACE             = 22005;
	public static final int RT_INSERT_STRING            = 22006;
	public static final int RT_INSERT_TAB               = 22007;
	public static final int RT_INSERT_TABLE             = 22008;
	public static final int RT_INSERT_IMAGELINK         = 22009;

	/**
	 * Delete codes take the first three values of the 23000 block.
	 */
	public static final int RT_DELETE_OBJECT            = 23000;
	public static final int RT_DELETE_WORD              = 23001;
	public static final int RT_DELETE_PREV_OBJECT       = 23002;

	/**
	 * The 24000 block begins at 24001, not 24000, and then runs without gaps to RT_SPAN_CELL at
	 * 24032. It mixes clipboard, undo, formatting, alignment, list, indentation and table codes.
	 */
	public static final int RT_CUT_SELECTION_TO_CLIPBOARD       = 24001;
	public static final int RT_COPY_SELECTION_TO_CLIPBOARD      = 24002;
	public static final int RT_PASTE_CLIPBOARD_SELECTION        = 24003;
	public static final int RT_PASTE_CLIPBOARD_SELECTION_AS_TEXT= 24004;
	public static final int RT_PASTE_CLIPBOARD_SELECTION_AS_HTML= 24005;
	public static final int RT_CAN_UNDO                 = 24006;
	public static final int RT_CAN_REDO                 = 24007;
	public static final int RT_CLEAR_UNDO               = 24008;
	public static final int RT_UNDO                     = 24009;
	public static final int RT_REDO                     = 24010;
	public static final int RT_TOGGLE_BOLD              = 24011;
	public static final int RT_TOGGLE_ITALIC            = 24012;
	public static final int RT_TOGGLE_UNDERLINE         = 24013;
	public static final int RT_TOGGLE_HIGHLIGHT         = 24014;
	public static final int RT_INCREASE_FONT_SIZE       = 24015;
	public static final int RT_DECREASE_FONT_SIZE       = 24016;
	public static final int RT_ALIGN_LEFT               = 24017;
	public static final int RT_ALIGN_CENTER             = 24018;
	public static final int RT_ALIGN_RIGHT              = 24019;
	public static final int RT_ALIGN_NONE               = 24020;
	public static final int RT_SET_BULLET_LIST          = 24021;
	public static final int RT_SET_NUMBER_LIST          = 24022;
	public static final int RT_SET_BLOCKQUOTE           = 24023;
	public static final int RT_INCREASE_INDENTATION     = 24024;
	public static final int RT_DECREASE_INDENTATION     = 24025;
	public static final int RT_INSERT_TABLE_ROW         = 24026;
	public static final int RT_INSERT_TABLE_COLUMN      = 24027;
	public static final int RT_REMOVE_TABLE_ROW         = 24028;
	public static final int RT_REMOVE_TABLE_COLUMN      = 24029;
	public static final int RT_MERGE_CELLS              = 24030;
	public static final int RT_SPLIT_CELL               = 24031;
	public static final int RT_SPAN_CELL                = 24032;

	/**
	 * Accessor codes start at 25001, and 25004 and 25005 are unassigned. The typed property codes
	 * follow as four getters, 25007 to 25010, and four setters, 25011 to 25014, in the same type
	 * order: string, color, int, boolean.
	 */
	public static final int RT_GET_HTML                 = 25001;
	public static final int RT_GET_TEXT                 = 25002;
	public static final int RT_SET_HTML                 = 25003;
	public static final int RT_IS_PROPERTY_AVAILABLE    = 25006;
	public static final int RT_GET_STRING_PROPERTY      = 25007;
	public static final int RT_GET_COLOR_PROPERTY       = 25008;
	public static final int RT_GET_INT_PROPERTY         = 25009;
	public static final int RT_GET_BOOLEAN_PROPERTY     = 25010;
	public static final int RT_SET_STRING_PROPERTY      = 25011;
	public static final int RT_SET_COLOR_PROPERTY       = 25012;
	public static final int RT_SET_INT_PROPERTY         = 25013;
	public static final int RT_SET_BOOLEAN_PROPERTY     = 25014;

	/**
	 * The user-method codes are eight consecutive values, so USER_METHOD_n equals 90000 + n. For
	 * example, USER_METHOD_5 is 90005.
	 */
	public static final int USER_METHOD_0				= 90000;
	public static final int USER_METHOD_1				= 90001;
	public static final int USER_METHOD_2				= 90002;
	public static final int USER_METHOD_3				= 90003;
	public static final int USER_METHOD_4				= 90004;
	public static final int USER_METHOD_5				= 90005;
	public static final int USER_METHOD_6				= 90006;
	public static final int USER_METHOD_7				= 90007;
	
	/**
	 * FIRST and LAST alias the ends of the user block, so a code c is a user-method code exactly
	 * when USER_METHOD_FIRST <= c <= USER_METHOD_LAST. Its index is c - USER_METHOD_FIRST, in the
	 * range 0 to 7. A ninth user code would need LAST moved to it.
	 */
	public static final int USER_METHOD_FIRST			= USER_METHOD_0;
	public static final int USER_METHOD_LAST			= USER_METHOD_7;
	
}
