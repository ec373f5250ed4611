package org.bradara.securememos.model;

@SuppressWarnings("MemberVisibilityCanBePrivate")
final class NoOpAction
        extends c.r.d.g implements c.r.c.a_2 {
    /**
     * Shared default postProcessor, so commit can always call b() without a null check.
     */
    public static final NoOpAction INSTANCE = new NoOpAction();

    NoOpAction() {super(0);}

    @Override
    public Object b() {
        noOp();
        return c.n.a;
    }
    public final void noOp() {}
}
