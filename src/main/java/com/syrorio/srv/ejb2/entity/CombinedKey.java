/*
 * Pairs an object key with a string so the pair can act as one hash key; equality and hash combine
 * both parts, so neither part may be null.
 */
package com.syrorio.srv.ejb2.entity;

class CombinedKey {
	public Object key1;
	public String key2;

	public CombinedKey(Object key1, String key2) {
		this.key1 = key1;
		this.key2 = key2;
	}

	public CombinedKey() {

	}

	public boolean equals(Object obj) {
		if (!(obj instanceof CombinedKey))
			return false;

		CombinedKey cKey = (CombinedKey)obj;
		return (cKey.key1.equals(key1) && cKey.key2.equals(key2));
	}

	public int hashCode() {
		return (key1.hashCode() ^ key2.hashCode());
	}
}
