/*
 * Treats a null collection the same as an empty one.
 */
package cn.telvobex.feoa.commonality.util;

import java.util.Collection;

public class CollectionUtils {

	public static <E> boolean isEmpty(Collection<E> collection) {
		return collection == null || collection.isEmpty();
	}
}
