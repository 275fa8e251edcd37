/*
 * Maps each Ambry error condition to a fixed integer message id and turns an id into localized
 * text. Callers pass one of the constants to getString, which forwards it to a resource manager
 * held in a static field. The manager is built on the first getString or getIC call and reused by
 * later calls, so no separate setup call is needed before looking up a message. The ids run
 * without gaps from 0 to 152, with no value repeated.
 */
package com.syrorio.srv.ambry;

import com.syrorio.rt.util.AgoRsrcMgr;

//==========================================================================
//	AmbryRsrc
//==========================================================================

/**
 * Provides localized resources for Ambry through an AgoRsrcMgr
 *
 */
public class AmbryRsrc {
	//	Internal Ambry errors
	public static final int		WebbaseNoSchema						=0;
	/**
	 * The value of each constant, not its position or name, is what getString receives as the
	 * message id. Changing a value makes every caller that uses that name get a different entry.
	 * Adding a constant with a value already in use makes two conditions share one message.
	 */
	public static final int		WebbaseErrorConnecting				=1;
	public static final int		WebbaseInterrupedConnecting			=2;
	public static final int		WebbaseFreeUnusedConn				=3;
	public static final int		WebbaseGetUninitializedRoot			=4;
	public static final int		WebbaseNoDBEnv						=5;
	public static final int		WebbaseInitEx						=6;
	public static final int		WebbaseIncompatibleSchema			=7;
	public static final int		WebbaseCantCreateTables				=8;
	public static final int		WebbaseCreateTablesEx				=9;
	public static final int		WebbaseOldSchema					=10;
	public static final int		WebbaseGetTablesEx					=11;
	public static final int		WebbaseMergeSchemaEx				=12;
	public static final int		WebbaseDelEx						=13;
	public static final int		WebbaseSchemaOutOfSync				=14;
	public static final int		WebbaseException					=15;
	public static final int		WebbaseCreateTableEx				=16;
	public static final int		WebbaseCreateTableConnect			=17;
	public static final int		WebbaseDropTableSchema				=18;
	public static final int		WebbaseDropTableEx					=19;
	public static final int		WebbaseDropTableConnect				=20;
	public static final int		WebbaseAlterTableEx					=21;
	/**
	 * The ConnectionSet ids continue the count straight after the last Webbase id. Each group here
	 * starts where the previous one ended, so inserting a constant in the middle would mean
	 * renumbering everything after it.
	 */
	public static final int		ConnectionSetBadMax					=22;
	public static final int		ConnectionSetCantInitialize			=23;
	public static final int		ConnectionSetAllocateTimeout		=24;
	public static final int		ConnectionSetAllocateInterrupted	=25;
	public static final int		ConnectionSetTransInProgress		=26;
	public static final int		ConnectionSetNeverAllocated			=27;
	public static final int		ConnectionSetLostConn				=28;
	public static final int		ConnectionSetEx						=29;
	/**
	 * Within the DataSet group, the two Validation variants (39 and 40) sit after their plain
	 * counterparts (38 and 33) instead of next to them, because ids are appended rather than
	 * regrouped.
	 */
	public static final int		DataSetSQLGenEx						=30;
	public static final int		DataSetSQLGenErr					=31;
	public static final int		DataSetParseQuery					=32;
	public static final int		DataSetUnknownTable					=33;
	public static final int		DataSetNotFullText					=34;
	public static final int		DataSetNoQuery						=35;
	public static final int		DataSetUnnamedAlias					=36;
	public static final int		DataSetUnnamedField					=37;
	public static final int		DataSetUnqualifiedField				=38;
	public static final int		DataSetUnqualifiedFieldValidation	=39;
	public static final int		DataSetUnknownTableValidation		=40;
	/**
	 * The Download ids run from 41 to 52. DownloadBadQuery is given 140 much further down, so not
	 * every id with this prefix falls in one range.
	 */
	public static final int		DownloadUpdateClosed				=41;
	public static final int		DownloadUpdateReadonly				=42;
	public static final int		DownloadUpdateEx					=43;
	public static final int		DownloadUpdateClientEx				=44;
	public static final int		DownloadUnknownSubdownload			=45;
	public static final int		DownloadCorruptedInputStream		=46;
	public static final int		DownloadUpdateNoData				=47;
	public static final int		DownloadNoQuery						=48;
	public static final int		DownloadSelectNoData				=49;
	public static final int		DownloadBadCount					=50;
	public static final int		DownloadSelectClosed				=51;
	public static final int		DownloadEmitException				=52;
	/**
	 * These row-info ids, 53 to 58, reuse the Webbase prefix but are numbered after the Download
	 * block rather than beside the Webbase ids 0 to 21.
	 */
	public static final int		WebbaseRowInfoUnknownDatabase		=53;
	public static final int		WebbaseRowInfoUnknownTable			=54;
	public static final int		WebbaseRowInfoSecurityExpressionEx	=55;
	public static final int		WebbaseRowInfoUnknownColumn			=56;
	public static final int		WebbaseRowInfoUnknownExprType		=57;
	public static final int		WebbaseRowInfoUnknownFTSEx			=58;
	public static final int		UpdateRequestCrossDBTrans			=59;
	public static final int		UpdateRequestPubNonVersioned		=60;
	public static final int		UpdateRequestNoDataSet				=61;
	/**
	 * The Insert (62 to 72) and Update (73 to 84) statement groups share several suffixes, such as
	 * ValidExprParseErr and ValidExprNullField, but each condition has its own id. Callers must
	 * pick the constant matching the statement kind.
	 */
	public static final int		InsertStatementReadOnly				=62;
	public static final int		InsertStatementRequired				=63;
	public static final int		InsertStatementValidationFailed		=64;
	public static final int		InsertStatementInsertExprParseErr	=65;
	public static final int		InsertStatementInsertExprEx			=66;
	public static final int		InsertStatementValidExprParseErr	=67;
	public static final int		InsertStatementValidExprEx			=68;
	public static final int		InsertStatementValidExprNullField	=69;
	public static final int		InsertStatementAutoincEx			=70;
	public static final int		InsertStatementGenSqlEx				=71;
	public static final int		InsertStatementInsertFailed			=72;
	public static final int		UpdateStatementReadOnly				=73;
	public static final int		UpdateStatementRequired				=74;
	public static final int		UpdateStatementValidationFailed		=75;
	public static final int		UpdateStatementUpdateExprParseErr	=76;
	public static final int		UpdateStatementUpdateExprEx			=77;
	public static final int		UpdateStatementValidExprParseErr	=78;
	public static final int		UpdateStatementValidExprEx			=79;
	public static final int		UpdateStatementValidExprNullField	=80;
	public static final int		UpdateStatementGenSqlEx				=81;
	public static final int		UpdateStatementNoMatchingRow		=82;
	public static final int		UpdateStatementGetCurValueEx		=83;
	public static final int		UpdateStatementUpdateFailed			=84;
	/**
	 * Delete-statement ids follow directly after the update ids at 85.
	 * ModifyStatementPrimaryKeyNeeded at 88 is shared by no particular statement prefix.
	 */
	public static final int		DeleteStatementGenSqlEx				=85;
	public static final int		DeleteStatementReadonly				=86;
	public static final int		DeleteStatementDeleteFailed			=87;
	public static final int		ModifyStatementPrimaryKeyNeeded		=88;
	public static final int		AgTableCreateEx						=89;
	public static final int		AgTableCreateManualVersionEx		=90;
	public static final int		AgTableCreateDropEx					=91;
	public static final int		AgTableGetSchemaEx					=92;
	public static final int		AgTableAlterCmdsEx					=93;
	public static final int		AgTableAlterEx						=94;
	/**
	 * The AmbryTable ids span 95 to 110, and include both Readonly and Version variants for alter
	 * and drop.
	 */
	public static final int		AmbryTableCreateEx					=95;
	public static final int		AmbryTableFTIndexEx					=96;
	public static final int		AmbryTableVersionEx					=97;
	public static final int		AmbryTableAlterReadonly				=98;
	public static final int		AmbryTableAlterVersion				=99;
	public static final int		AmbryTableAlterDropVerEx			=100;
	public static final int		AmbryTableAlterFulltext				=101;
	public static final int		AmbryTableAlterVersionEx			=102;
	public static final int		AmbryTableAlterManualVersionEx		=103;
	public static final int		AmbryTableAlterEx					=104;
	public static final int		AmbryTableAlterCreateFulltext		=105;
	public static final int		AmbryTableDropReadonly				=106;
	public static final int		AmbryTableDropVersion				=107;
	public static final int		AmbryTableDropEx					=108;
	public static final int		AmbryTableDropFTEx					=109;
	public static final int		AmbryTableDropVerEx					=110;
	public static final int		AgVersionTableCreateNoPrimaryKey	=111;
	public static final int		AgVersionTableCreateMetaSchemaEx	=112;
	public static final int		AgVersionTableCreateEx				=113;
	public static final int		AgVersionTableAlterEx				=114;
	public static final int		AccessCheckerGetGroupUsersEx		=115;
	public static final int		AmbryAccessCheckerEvalEx			=116;
	public static final int		AmbryFTResultFetchEx				=117;
	public static final int		AmbryFTResultMatchEx				=118;
	public static final int		AmbryPresentationBadMetadata		=119;
	public static final int		AmbryResultBufferIntr				=120;
	public static final int		AmbryResultBufferClosed				=121;
	public static final int		AmbryResultBufferFull				=122;
	public static final int		AmbryResultBufferEx					=123;
	/**
	 * The UpdateRow ids 124 to 128 are a separate family from the UpdateStatement ids 73 to 84,
	 * despite the similar prefix.
	 */
	public static final int		UpdateRowCountErr					=124;
	public static final int		UpdateRowColIDErr					=125;
	public static final int		UpdateRowBadType					=126;
	public static final int		UpdateRowBadValue					=127;
	public static final int		UpdateRowCvtErr						=128;
	public static final int		TemplateUnknownSubs					=129;
	public static final int		TemplateMissingEnd					=130;
	public static final int		TemplateTagEx						=131;
	public static final int		FTResultRowEx						=132;
	/**
	 * From here on, ids from different families are mixed in one run (SQLResultSetDataSource,
	 * DataSource, UpdateRequest, Download). This shows that new ids are appended at the end of the
	 * sequence instead of being placed with their family.
	 */
	public static final int		SQLResultSetDataSourceUnsupportedOp			=133;
	public static final int		SQLResultSetDataSourceNoRowFactory			=134;
	public static final int		SQLResultSetDataSourceReadonlyDataSource		=135;
	public static final int		DataSourceReadonly							=136;
	public static final int		DataSourceNoDataset							=137;
	public static final int		DataSourceNoRowFactory						=138;
	/**
	 * UpdateRequestDatabaseException, at 139, belongs to the same prefix as the ids 59 to 61 but
	 * was numbered where it was appended.
	 */
	public static final int		UpdateRequestDatabaseException				=139;
	public static final int		DownloadBadQuery							=140;
	public static final int		SQLResultSetDataSourceGetResultSetMetaData	=141;
	public static final int		SQLResultSetDataSourceGetRow				=142;
	public static final int		AgInfoRowNotFound							=143;
	public static final int		NoLogicalPlatformSourceFound				=144;
	public static final int		AmbryResultTooManyRows						=145;
	public static final int		DataSourceResultTimeout						=146;

	/**
	 * This value continues the count at 147 even though it stands apart in its own block.
	 */
	public static final int		XdbOptimizationFailed						=147;

	/**
	 * These lines use spaced assignments, but the numbering still follows directly from 147. The
	 * whitespace has no effect on the values.
	 */
	public static final int		DatabaseConnectionDead					= 148;
	public static final int		DataSourceFilterDuplicateColumn			= 149;
	public static final int		DataSourceFilterUnexpectedException		= 150;

	/**
	 * 152 is the highest id in use. A new message would take 153 to keep the sequence free of gaps
	 * and duplicates.
	 */
	public static final int		FloatingCPAlreadyExists					= 151;
	public static final int		FloatingCPNotExist						= 152;

	/**
	 * Return a localized string for a given message number
	 * @param id an integer message id
	 * @return a String
	 */
	public static String getString(int id) { return getIC().getString(id); }

    /**
     * This single static manager is shared by every caller of getIC and getString. It stays null
     * until the first lookup.
     */
    private	static AgoRsrcMgr		m_IC		= null;
	/**
	 * Return the AgoRsrcMgr for this set of resources
	 * @return an AgoRsrcMgr
	 */
	public static AgoRsrcMgr getIC() {
		// The manager is created here on the first call only. Later calls skip construction and
		// reuse the same instance. For example, getString(AmbryResultBufferFull) builds the
		// manager if needed and then asks it for entry 122.
		if (null == m_IC)
			m_IC = new AgoRsrcMgr("com/syrorio/srv/ambry/", "AmbryRsrc%1.123");
		// Whatever instance was stored is returned, so callers of getIC and getString work with
		// the same manager after the first call.
		return m_IC;
	}

} // AmbryRsrc
