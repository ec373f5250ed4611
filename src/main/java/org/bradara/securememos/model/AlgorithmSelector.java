/*
 * Common type for the cipher and hash selectors, declaring no methods.
 */
package org.bradara.securememos.model;

public interface AlgorithmSelector<T> {

}
