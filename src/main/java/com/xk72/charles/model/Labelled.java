/*
 * Declares two string getters for an item: a label and a text.
 */
package com.xk72.charles.model;

public interface Labelled {

	public String getLabel();

	public String getText();
}
