/*
 * Declares an empty, package-private final class with no fields or methods.
 */
package com.xk72.charles.tools;

final class ToolMarker
{
}
