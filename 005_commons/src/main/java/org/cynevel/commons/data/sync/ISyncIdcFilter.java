/*
 * Predicate over a sync type and key; NONE returns true for all inputs, so nothing is filtered.
 */
package org.cynevel.commons.data.sync;

public interface ISyncIdcFilter {

	/**
	 * 不过滤
	 */
	ISyncIdcFilter NONE = new ISyncIdcFilter() {
		@Override
		public boolean filer(SyncIdcType syncIdcType, String key) {
			return true;
		}
	};

	/**
	 * 过滤
	 */
	boolean filer(SyncIdcType syncIdcType, String key);
}
