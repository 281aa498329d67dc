package com.xk72.charles.model;

/**
 * Predicate used to select model nodes.
 */
public interface ModelNodeFilter {

	/**
	 * true if the given model node matches the filter's criteria
	 */
	public boolean matches(ModelNode node);
}
