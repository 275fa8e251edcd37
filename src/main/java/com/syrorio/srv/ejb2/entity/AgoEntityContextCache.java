package com.syrorio.srv.ejb2.entity;

import java.util.HashMap;
import java.util.TreeMap;

import javax.ejb.EntityBean;

/**
 * Maintains the mapping of primary keys and bean classes to entity context
 * instances, which refer to the bean instance in-memory if available.
 */
public class AgoEntityContextCache {
	// table->primary key tree
	TreeMap m_cmpCtxts = new TreeMap();
	// primary key->ctxt
	HashMap m_bmpCtxts = new HashMap();
	/**
	 * One shared probe key is reused for lookups to avoid an allocation per call, so lookups on
	 * one cache are not thread-safe.
	 */
	CombinedKey m_combKey = new CombinedKey();
	/**
	 * One-entry cache of the last hit, checked before any map lookup.
	 */
	AgoEntityContext m_lastCtxtFound;

	private static PvCombinedKeyComparator m_comparator = new PvCombinedKeyComparator();

	public AgoEntityContextCache() {
	}

	/**
	 * Register entity context with local cache.
	 * 
	 * @param ctxt
	 * @param key
	 * @param home
	 */
	public void registerEntityContext(AgoEntityContext ctxt, Object key, AgoEntityHome home) {
		AgoEntityBeanInfo info = (AgoEntityBeanInfo) home.getBeanInfo();
		ctxt.setState(AgoEntityContext.CACHED);
		m_lastCtxtFound = null;
		// Keys combine primary key and bean class, so two classes sharing a key or a table get
		// separate entries.
		CombinedKey cKey = new CombinedKey(key, info.getBeanClassName()); // primary key combined with bean class

		if (info.isCMP()) {
			String tableName = info.getTableName();

			TreeMap ctxts = (TreeMap) m_cmpCtxts.get(tableName);
			if (null == ctxts) {
				// Each table gets its own tree ordered by the combined-key comparator rather than
				// by natural ordering.
				ctxts = new TreeMap(m_comparator);
				m_cmpCtxts.put(tableName, ctxts);
			}
			// Registering the same key and class again replaces the earlier context.
			ctxts.put(cKey, ctxt);
		}
		else {
			m_bmpCtxts.put(cKey, ctxt);
		}
	}

	/**
	 * Returns a context for in-memory bean. CMP contexts are looked up in the
	 * per-table tree, BMP contexts in a single map.
	 * 
	 * @param key
	 * @param home
	 */
	public AgoEntityContext obtainEntityContext(Object key, AgoEntityHome home) {
		AgoEntityBeanInfo info = (AgoEntityBeanInfo) home.getBeanInfo();
		// A stale last hit is returned as long as its key and class still match, even if it was
		// removed from the maps.
		if ((m_lastCtxtFound != null) && (m_lastCtxtFound.equals(key, home)))
			return m_lastCtxtFound;
		if (info.isCMP()) {
			TreeMap ctxts = (TreeMap) m_cmpCtxts.get(info.getTableName());
			if (null == ctxts)
				return null;

			m_combKey.key1 = key;
			m_combKey.key2 = info.getBeanClassName();
			// A miss stores null here, clearing the last-hit cache.
			return m_lastCtxtFound = (AgoEntityContext) ctxts.get(m_combKey);
		}

		m_combKey.key1 = key;
		m_combKey.key2 = info.getBeanClassName();
		return m_lastCtxtFound = (AgoEntityContext) m_bmpCtxts.get(m_combKey);
	}

	/**
	 * Return in-memory entity beans subject to availability.
	 * 
	 * @param key
	 * @param home
	 */
	public EntityBean obtainEntityBean(Object key, AgoEntityHome home) {
		AgoEntityContext ctxt = obtainEntityContext(key, home);
		EntityBean bean = null;
		if (ctxt != null)
			bean = ctxt.getBean();
		return bean;
	}

}
