package kotlinx.coroutines.flow.internal

import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.coroutineContext
import kotlin.jvm.JvmField
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.internal.threadContextElements

/**
 * Transforms elements emitted by the upstream [flow] using the [flowCollect] function.
 *
 * A typical operator implementation looks like this:
 * ```
 * override suspend fun flowCollect(collector: FlowCollector<T>) {
 *     // Invoke collect on an upstream flow
 *     flow.collect {
 *         // Perform an operator specific action
 *         // all values are passed to collector
 *         collector.emit(...)
 *     }
 * }
 * ```
 *
 * If an operator is designed for production use, it is recommended to define it as a subclass of this class
 * in order to ensure optimal performance and reduce the number of internal allocations for fused operators.
 */
public abstract class ChannelFlowOperator<S, T>(
    @JvmField public val flow: Flow<S>,
    context: CoroutineContext,
    capacity: Int
) : ChannelFlow<T>(context, capacity) {
    /*
     * Collects the upstream flow into the given collector; implemented by each operator
     */
    public abstract suspend fun flowCollect(collector: FlowCollector<T>)

    /**
     * Collects without an intermediate channel when no buffer was requested and the dispatcher
     * stays the same; otherwise falls back to the channel-based path.
     */
    suspend override fun  collect(collector:  FlowCollector<T>) {
        // fast path -- don't create an intermediate channel unless reasonable
        if (capacity == Channel.OPTIONAL_CHANNEL) {
            val collectContext = coroutineContext
            // The operator's context is added on the right, so its elements override the
            // collector's for the upstream.
            val newContext = collectContext + this@ChannelFlowOperator.context
            // #1: If the resulting context is the same as the collector's context, collect directly
            if (newContext == collectContext)
                return flowCollect(collector)
            // #2: if the new dispatcher is the same, we can also do a fast path
            if (newContext[ContinuationInterceptor] == collectContext[ContinuationInterceptor]) {
                // The upstream now runs in newContext, so the wrapper gets the collector's own
                // context to emit downstream in.
                val wrapperCollector = withUndispatchedContextCollector(collector, coroutineContext)
                // The dispatcher is unchanged, so the context switch happens in place without a
                // dispatch, with newContext's thread-context elements installed around the
                // upstream.
                return withContextUndispatched(newContext, threadContextElements(newContext), block = {  it: FlowCollector<T> ->flowCollect(it) }, value = wrapperCollector)
            }
        }

        // Any buffer request or dispatcher change needs a channel and a separate producer
        // coroutine.
        super.collect(collector)
    }


    /**
     * Channel path: each upstream value is sent into the producer's channel.
     */
    public suspend override fun  collectTo(scope:  ProducerScope<T>) =
        flowCollect(SendingCollector(scope))
    public override fun toString(): String = "$flow -> ${super.toString()}"
}
