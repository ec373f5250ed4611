/*
 * Contract for hashing a string to text and checking a string against such text.
 */
package org.bradara.securememos.model;

public interface HashStrategy {
    String hash(String message);
    boolean verify(String message, String hash);
}
