/*
 * Callback interface; an implementation receives a Coordinator through visit.
 */
package org.bradara.securememos.navigation;

public interface ModelVisitor {
    void visit(Coordinator coordinator);
}
