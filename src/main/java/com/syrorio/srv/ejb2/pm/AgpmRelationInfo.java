package com.syrorio.srv.ejb2.pm;

import com.syrorio.rt.util.AgMetaData;
import com.syrorio.shr.ejb2.api.AgiEntityRowFactory;
import com.syrorio.srv.ejb2.api.AgiPersistenceHandler;
import com.syrorio.srv.ejb2.base.EJB2Rsrc;
import com.syrorio.srv.ejb2.util.EJBUtil;

/**
 * Complete description of relationship to be used for
 * persistent management by CM and CMR relationship fields. The information
 * is derived from the Container's meta-data information.
 * It is used by persistence methods when accessing relationship fields.
 *
 */
public final class AgpmRelationInfo {
//------------------
// member variables
//------------------

  /** ejb name to which this relation object and its CMR field belongs */
  private final String m_ownEJBName;
  /** name of the relation */
  private final String m_relationName;
  /** ID of relationship between two EJBs */
  private final int m_relationId;
  /** name of the CMR field (if available) for this relation link */
  private final String m_fieldName;
  /** relationship link index */
  private final int m_relationIndex;
  /** contains primary key column indexes (can be of size one or several in
   *  case of compound keys)
   */
  private int[] m_columnIndexes;

  /** flag to mark if a relation link requires an UPDATE SQL statement
   *  to set changes in the relationship */
  private boolean m_updateRequired;

  /** 1 for a Set, 2 for a Collection, -1 if not a CMR */
  private int m_collectionType;
  /** stores CMR multiplicity: 3 one-one, 4 one-many, 5 many-one, 6 many-many */
  private int m_multiplicity;
  /** stores CMR direction: 7 uni-directional, 8 bi-directional, -1 none */
  private int m_direction;
  /** SQL String used to select CMR objects. */
  private String m_selectSQL;
  /** flag if Cascading Delete needs to be performed for this relation */
  private boolean m_cascadeDelete = false;
  /** link table information for M-to-N relationships */
  private PvLinkTableInfo m_linkInfo;

  /** points to relation partner. */
  private AgpmRelationInfo m_partnerInfo;

  /** refer to persistence handler that implements needed persistence methods
   *  depending on the type of CMR */
  private AgiPersistenceHandler m_persHandler;

  /**
   * Create a Relationship Information block from persistence meta-data.
   * @param meta set of meta tags with persistence information
   */
  public AgpmRelationInfo(AgMetaData meta) {
    // Every tag has a fallback except the column indexes, so a missing "EJBRelationColumnNo" tag
    // is passed through as whatever getIntArrayValue yields; dump() guards it against null.
    m_ownEJBName = meta.getStringValue("EJBRelationFromEJB", null);
    m_relationIndex = meta.getIntValue("EJBRelationOrderNo", -1);
    m_relationId = meta.getIntValue("EJBRelationID", -1);
    m_relationName = meta.getStringValue("EJBRelationName", null);
    m_fieldName = meta.getStringValue("EJBRelationFieldName", null);
    m_columnIndexes = meta.getIntArrayValue("EJBRelationColumnNo");
    m_updateRequired = meta.getBooleanValue("EJBRelationUpdateRequired", false);

    m_collectionType = meta.getIntValue("EJBRelationCollectionType", -1);
    m_multiplicity = meta.getIntValue("EJBRelationMultiplicity", -1);
    m_direction = meta.getIntValue("EJBRelationDirection", -1);
    m_cascadeDelete = meta.getBooleanValue("EJBRelationCascadeDelete", false);

    m_selectSQL = meta.getStringValue("EJBSelectSQL", null);

    // optional tag to hold 'many-to-many' relationship information
    AgMetaData linkMeta = meta.findChild("ManyRelation", null, null);
    // Checked before the link table is built: a many-to-many end without a "ManyRelation" child
    // fails construction, so a constructed many-to-many end always has m_linkInfo.
    if (isMultiplicityManyToMany() && null == linkMeta) {
      EJBUtil.throwEJBException(EJB2Rsrc.ERR_MISSING_MANYMANY);
      // not reached //
    }
    // precondition: if 'many-to-many' relationship is set, link table information
    // must be available.
    if (null != linkMeta) {
      // Link info is built whenever the child tag exists, even for other multiplicities, so
      // hasLinkTable() is not limited to many-to-many ends.
      setupLinkTableInfo(linkMeta);
    }
  }

  /**
   * Get EJB name.
   * @return ejb.name as specified in deployment descriptor
   */
  public String getEJBName() {
    return m_ownEJBName;
  }

  /**
   * Get the relation ID as specified in container database involved
   * in this relationship.
   * @return relation ID
   */
  public int getRelationID() {
    return m_relationId;
  }

  /**
   * Return TRUE if this relation object belongs to a "Set CMR" (EJB2.0).
   * @return TRUE if CMR field requires a Set collection type
   */
  public boolean isSet() {
    return m_collectionType == 1;
  }

  /**
   * Return TRUE if this relation object belongs to a "Collection CMR" (EJB2.0).
   * @return TRUE if CMR field requires a Collection type
   */
  public boolean isCollection() {
    return m_collectionType == 2;
  }

  /**
   * Get the index of this relationship link.
   * @return 0,1,2,3, etc.
   */
  public int getRelationIndex() {
    return m_relationIndex;
  }

  /**
   * Get column indexes into database table(s) involved
   * in this relationship link.
   * @return one or more column indexes
   */
  public int[] getColumnIndexes() {
    return m_columnIndexes;
  }

  /**
   * Set TRUE, if this relationship requires UPDATE SQL calls due
   * to changes in relationship.
   * @return TRUE, if update is needed
   */
  public boolean updateRequired() {
    return m_updateRequired;
  }

  /**
   * Check if multiplicity is one-to-one. Must be consistent
   * with the CMR partner specified with isMultiplicityOneToOne.
   * @return TRUE if Multiplicity is one to one, FALSE otherwise
   */
  public boolean isMultiplicityOneToOne() {
    return m_multiplicity == 3;
  }

  /**
   * Check if multiplicity is one-to-many. Must be consistent
   * with the CMR partner specified with isMultiplicityManyToOne.
   * @return TRUE if Multiplicity is one to many, FALSE otherwise
   */
  public boolean isMultiplicityOneToMany() {
    return m_multiplicity == 4;
  }

  /**
   * Check if multiplicity is many-to-one. Must be consistent
   * with the CMR partner specified with isMultiplicityOneToMany.
   * @return TRUE if Multiplicity is many to one, FALSE otherwise
   */
  public boolean isMultiplicityManyToOne() {
    return m_multiplicity == 5;
  }

  /**
   * Check if multiplicity is many-to-many. Must be consistent
   * with the CMR partner specified with isMultiplicityManyToMany.
   * @return TRUE if Multiplicity is many to many, FALSE otherwise
   */
  public boolean isMultiplicityManyToMany() {
    return m_multiplicity == 6;
  }

  /**
   * Return direction of relationship.
   * @return bi-directional CMR
   */
  public boolean isBiDirection() {
    return m_direction == 8;
  }

  /**
   * Return direction of relationship.
   * @return uni-directional CMR
   */
  public boolean isUniDirection() {
    return m_direction == 7;
  }

  /**
   * Check if this relation end has no direction.
   *
   * @return TRUE if no direction is set
   */
  public boolean noDirection() {
    return m_direction == -1;
  }

  /**
   * Get 'cascade delete semantics' flag. If flag is set to TRUE,
   * the related object needs to be deleted, as well.
   * @return TRUE if remove operation should be cascaded.
   */
  public boolean cascadeDeleteOn() {
    return m_cascadeDelete;
  }

  /**
   * Creates object to hold table information about a foreign link
   * table (if a many-to-many relationship is given).
   *
   * @param linkMeta many-two-many link descriptor fragment
   */
  private void setupLinkTableInfo(AgMetaData linkMeta) {
    m_linkInfo = new PvLinkTableInfo(linkMeta);
  }

  /**
   * Get indexes of foreign link table columns. These columns must be
   * checked if they need to be updated to contain the primary keys
   * according to the elements to be inserted within the corresponding
   * CMR.
   *
   * @return array of foreign columns to be updated
   */
  public int[] getForeignColumnIndexes() {
    // precondition
    if (m_linkInfo == null) {
      // Only ends built from a "ManyRelation" child have link info; asking any other end fails
      // with the same error code as the constructor check.
      EJBUtil.throwEJBException(EJB2Rsrc.ERR_MISSING_MANYMANY);
      // not reached //
    }
    return m_linkInfo.m_foreignColumnIndexes;
  }

  /**
   * Get SQL string for creating a foreign column entry in a link table.
   *
   * @return SQL string
   */
  public String getMToNInsertSQL() {
    // precondition
    if (m_linkInfo == null) {
      EJBUtil.throwEJBException(EJB2Rsrc.ERR_MISSING_MANYMANY);
      // not reached //
    }
    return m_linkInfo.m_insertSQL;
  }

  /**
   * Get SQL string for deleting a foreign column entry in a link table.
   *
   * @return SQL string
   */
  public String getMToNDeleteSQL() {
    // precondition
    if (m_linkInfo == null) {
      EJBUtil.throwEJBException(EJB2Rsrc.ERR_MISSING_MANYMANY);
      // not reached //
    }
    return m_linkInfo.m_deleteSQL;
  }

  /**
   * Set initial row factory for a foreign link table of a M-to-N relationship.
   *
   * @param entityRowFactory row factory object for row creation
   */
  public void setMToNRowFactory(AgiEntityRowFactory entityRowFactory) {
    // No null check here, unlike the getters: calling this on an end without link info throws
    // NullPointerException rather than the EJB error.
    m_linkInfo.m_rowFactory = entityRowFactory;
  }

  /**
   * Get row factory for the link table used to place link table columns
   * in case of an M-to-N relationship.
   *
   * @return AgiEntityRowFactory
   */
  public AgiEntityRowFactory getMToNRowFactory() {
    // precondition
    if (m_linkInfo == null || null == m_linkInfo.m_rowFactory) {
      // The factory is set after construction, so this also fails on a many-to-many end until
      // setMToNRowFactory has been called.
      EJBUtil.throwEJBException(EJB2Rsrc.ERR_MISSING_MANYMANY);
      // not reached //
    }
    return m_linkInfo.m_rowFactory;
  }

  /**
   * Indicates wether this CMR has a link table (Foreign Key Link Table) or not.
   */
  public boolean hasLinkTable() {
    // A link table counts as present only when the "EJBLinkTable" tag was given; link info with a
    // null table name still returns false.
    if ((null == m_linkInfo) || (null == m_linkInfo.m_tableName)) {
      return false;
    }
    return true;
  }

  /**
   * Returns the link table name.
   */
  public String getLinkTableName() {
    if ((m_linkInfo == null) || (null == m_linkInfo.m_tableName)) {
      EJBUtil.throwEJBException(EJB2Rsrc.ERR_MISSING_MANYMANY);
    }

    return m_linkInfo.m_tableName;
  }

  /**
   * Get SQL String under which element(s) can be selected from partner
   * end of this CMR.
   * @return String value under which CMR object(s) can be selected.
   */
  public String getSQLSelectString() {
    return m_selectSQL;
  }

  /**
   * Get relation information for the other end of this CMR.
   * @return other end of this relation
   */
  public AgpmRelationInfo getPartnerInfo() {
    return m_partnerInfo;
  }

  /**
   * Set relation information for the other end of this CMR.
   */
  public void setPartnerInfo(AgpmRelationInfo partner) {
    m_partnerInfo = partner;
  }

  public void setPersistenceHandler(AgiPersistenceHandler persMgr) {
    m_persHandler = persMgr;
  }

  public AgiPersistenceHandler getPersistenceHandler() {
    return m_persHandler;
  }

  //+++++++++++++++++++++++
  //
  // methods for debugging
  //
  //+++++++++++++++++++++++

  /**
   * Dump information to command line.
   */
  public void dump() {
    System.out.println("RelationInfo: " + this);
    System.out.println("  Partner's RelationInfo: " + m_partnerInfo);
    System.out.println("  EJBName        : " + m_ownEJBName);
    System.out.println("  Relation Name  : " + m_relationName);
    System.out.println("  Relation ID    : " + m_relationId);
    System.out.println("  Field Name     : " + m_fieldName);
    System.out.println("  Relation Index : " + m_relationIndex);
    System.out.print(  "  Column Indexes : ");
    if (null != m_columnIndexes) {
      for (int i=0; i<m_columnIndexes.length; i++) {
        System.out.print(m_columnIndexes[i] + " ");
      }
    }
    System.out.println();
    System.out.println("  Required Update: " + m_updateRequired);
    if (isSet()) {
      System.out.println("  Collection Type: Set");
    } else if (isCollection()) {
      System.out.println("  Collection Type: Collection");
    } else {
      System.out.println("  Collection Type: none");
    }
    if (isMultiplicityOneToOne()) {
      System.out.println("  One-One relationship ");
    } else if (isMultiplicityOneToMany()) {
      System.out.println("  One-Many relationship ");
    } else if (isMultiplicityManyToOne()) {
      System.out.println("  Many-One relationship ");
    } else if (isMultiplicityManyToMany()) {
      // Printing m_linkInfo shows only its default object identity, since PvLinkTableInfo does not
      // override toString.
      System.out.println("  Many-Many relationship " + m_linkInfo);
    }
    if (null != m_linkInfo) {
      System.out.println("    Link Table: " + m_linkInfo.m_tableName);
      System.out.print("    Column Indexes : ");
      if (null != m_linkInfo.m_foreignColumnIndexes) {
        for (int i=0; i<m_linkInfo.m_foreignColumnIndexes.length; i++) {
          System.out.print(m_linkInfo.m_foreignColumnIndexes[i] + " ");
        }
        System.out.println();
      }
      System.out.println("    Insert SQL: " + m_linkInfo.m_insertSQL);
      System.out.println("    Delete SQL: " + m_linkInfo.m_deleteSQL);
    }
    if (isBiDirection()) {
      System.out.println("  Bi-directional ");
    } else if (isUniDirection()) {
      System.out.println("  Uni-directional ");
    } else {
      System.out.println("  None directional ");
    }
    System.out.println("  Select SQL     : " + m_selectSQL);
    System.out.println("  Cascade Delete : " + m_cascadeDelete);
  }

  /*
   * Check that this relation end is consistent with its partner.
   * Precondition: relation partner must already have been set.
   */
  boolean verify() {
    // check if partner has been set at all
    if (m_partnerInfo == null) {
      // A partner must be linked through setPartnerInfo first; an unlinked end always fails
      // verification.
      return false;
    }
    // check if relationship has the same ID as partner
    if (m_relationId != m_partnerInfo.m_relationId) {
      return false;
    }
    //are there any constraints violated
    if (isMultiplicityManyToMany() && null == m_linkInfo) {
      // Redundant for ends made by the constructor, which already rejects this case, but it keeps
      // verify() self-contained.
      return false;
    }
    //Multiplicity
    if (isMultiplicityOneToOne()) {
      if (!m_partnerInfo.isMultiplicityOneToOne()) {
        return false;
      }
    } else if (isMultiplicityOneToMany()) {
      // Multiplicity is stored from each end's own view, so a one-to-many end pairs with a
      // many-to-one partner and never with another one-to-many.
      if (!m_partnerInfo.isMultiplicityManyToOne()) {
        return false;
      }
      // The "many" side holds several partner objects, so it must declare a Set (1) or Collection
      // (2) type; the many-to-one end is not checked for this.
      if (!isSet() && !isCollection()) {
        return false;
      }
    } else if (isMultiplicityManyToOne()) {
      if (!m_partnerInfo.isMultiplicityOneToMany()) {
        return false;
      }
    } else if (isMultiplicityManyToMany()) {
      if (!m_partnerInfo.isMultiplicityManyToMany()) {
        return false;
      }
      if (!isSet() && !isCollection()) {
        return false;
      }
    }
    //direction
    if (isBiDirection()) {
      if (!m_partnerInfo.isBiDirection()) {
        return false;
      }
    } else if (isUniDirection()) {
      // In a uni-directional relation only one end is navigable: the partner must carry no
      // direction (-1), and the reverse is checked in the next branch.
      if (!m_partnerInfo.noDirection()) {
        return false;
      }
    } else if (noDirection()) {
      // Any other direction value, such as a missing tag read as -1 but unmatched, falls through
      // every branch and leaves verification to pass.
      if (!m_partnerInfo.isUniDirection()) {
        return false;
      }
    }
    return true;
  }
}
