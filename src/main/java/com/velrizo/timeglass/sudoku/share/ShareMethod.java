/*
 * Enum type with no constants, so no value of it exists.
 */
package com.velrizo.timeglass.sudoku.share;

public enum ShareMethod {
;
}
