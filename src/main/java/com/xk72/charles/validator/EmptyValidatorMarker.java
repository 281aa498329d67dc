/*
 * Declares an empty package-private class with no members or behaviour.
 */
package com.xk72.charles.validator;

final class EmptyValidatorMarker {
}
