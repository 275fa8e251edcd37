/*
 * A many-to-many form of AgpmOneToManySet that keeps all of the set behaviour and changes only how
 * a bean's relation is recorded. Adding and removing both go through the link-table calls of the
 * bean's persistence delegate.
 */
package com.syrorio.srv.ejb2.pm;

import java.util.Collection;

/** AgpmManyToManySet
 *
 */
public class AgpmManyToManySet extends AgpmOneToManySet
{
	/** AgpmManyToManySet
	 * 
	 * @param owner
	 * @param info
	 */
	public AgpmManyToManySet(AgpmiPersistence owner, AgpmRelationInfo info)
	{
		super(owner, info);
	}

	/** AgpmManyToManySet
	 * 
	 * @param owner
	 * @param collection
	 * @param info
	 */
	public AgpmManyToManySet(AgpmiPersistence owner,  Collection collection, AgpmRelationInfo info)
	{
		super(owner, collection, info);
	}


	/** addRelation
	 * 
	 * @see com.syrorio.srv.ejb2.pm.AgpmOneToManySet#addRelation(com.syrorio.srv.ejb2.pm.AgpmPersistenceDelegate)
	 */
	protected void addRelation(AgpmPersistenceDelegate delegate)
	{
		// The base class calls setRelationTo(this) here instead.
		delegate.setRelationToUsingLinkTable(this);
	}

	/** removeRelation
	 * 
	 * @see com.syrorio.srv.ejb2.pm.AgpmOneToManySet#removeRelation(com.syrorio.srv.ejb2.pm.AgpmPersistenceDelegate)
	 */
	protected void removeRelation(AgpmPersistenceDelegate delegate)
	{
		// Unlike the base class, this does not check hasLinkTable and always takes the link-table
		// form.
		delegate.removeRelationTo(this, m_info);
	}
}
