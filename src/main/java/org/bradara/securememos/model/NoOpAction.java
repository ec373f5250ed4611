package org.bradara.securememos.model;

@SuppressWarnings("MemberVisibilityCanBePrivate")
final class NoOpAction
        extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function0 {
    /**
     * Shared default postProcessor, so commit can always call invoke() without a null check.
     */
    public static final NoOpAction INSTANCE = new NoOpAction();

    NoOpAction() {super(0);}

    @Override
    public Object invoke() {
        noOp();
        return kotlin.Unit.INSTANCE;
    }
    public final void noOp() {}
}
