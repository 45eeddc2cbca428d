/*
 * Static entry points for creating coroutine continuations, with or without a receiver, and for
 * obtaining the suspended marker; each method passes its arguments unchanged to
 * CoroutineIntrinsics and returns that result.
 */
package unnamed;

import kotlin.SinceKotlin;
import kotlin.Unit;
import kotlin.coroutines.experimental.Continuation;

import org.jetbrains.annotations.NotNull;

public final class CoroutinesKt extends CoroutineIntrinsicsBase {
    /**
     * The private constructor means the class holds only static methods and is never instantiated.
     */
    private CoroutinesKt() {
    }

    @SinceKotlin(
        version = "1.1"
    )
    @NotNull
    public static <T> Continuation<Unit> createCoroutine(@NotNull UnaryCallback<? super Continuation<? super T>,? extends Object> block, @NotNull Continuation<? super T> completion) {
        return CoroutineIntrinsics.createCoroutine(block, completion);
    }

    @SinceKotlin(
        version = "1.1"
    )
    @NotNull
    public static <R, T> Continuation<Unit> createCoroutineWithReceiver(@NotNull BinaryInvoker<? super R,? super Continuation<? super T>,? extends Object> block, R receiver, @NotNull Continuation<? super T> completion) {
        // Same as createCoroutine, except that the receiver is forwarded alongside the block.
        return CoroutineIntrinsics.createCoroutineWithReceiver(block, receiver, completion);
    }

    @NotNull
    public static Object suspendedMarker() {
        return CoroutineIntrinsics.suspendedMarker();
    }
}
