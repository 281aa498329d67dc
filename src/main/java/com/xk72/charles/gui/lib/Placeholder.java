/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.xk72.charles.gui.lib;

final class Placeholder {
}
