package com.syrorio.srv.ejb2.pm;

import com.syrorio.rt.util.AgMetaData;
import com.syrorio.shr.ejb2.api.AgiEntityRowFactory;

/**
 * Link table information for many-to-many relationships
 *
 */
class PvLinkTableInfo {
  /** name of link table (may be null) */
  final String m_tableName;
  /** SQL String to insert a new element into link table (may be null) */
  final String m_insertSQL;
  /** SQL String to delete an element from a link table (may be null) */
  final String m_deleteSQL;
  /**
   * array of link table indexes, specifying columns of one end of relationship,
   * some of them must be updated in case relationship changes.
   */
  final int[] m_foreignColumnIndexes;
  /** row creator factory, may be null */
  AgiEntityRowFactory m_rowFactory;

  /**
   * Reads the child "ManyRelation" tag; "EJBRelationColumnNo" here holds link-table column
   * indexes, separate from the same tag on the parent relation.
   */
  PvLinkTableInfo(AgMetaData linkMeta) {
    m_tableName = linkMeta.getStringValue("EJBLinkTable", null);
    // No fallback for a missing tag; dump() guards this array against null.
    m_foreignColumnIndexes = linkMeta.getIntArrayValue("EJBRelationColumnNo");
    m_insertSQL = linkMeta.getStringValue("EJBInsertSQL", null);
    m_deleteSQL = linkMeta.getStringValue("EJBDeleteSQL", null);
  }
}
