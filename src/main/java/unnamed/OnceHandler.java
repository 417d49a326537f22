/*
 * Job node that runs the wrapped function at most once, guarded by an atomic compare-and-set on a
 * volatile int flag. It asks to be notified as soon as cancellation starts.
 */
package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlinx.coroutines.JobNode;

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;

import org.jetbrains.annotations.NotNull;

public final class OnceHandler extends JobNode {

	/**
	 * One updater shared by all instances; the field name must match the declared int field or
	 * class initialization fails.
	 */
	public static final AtomicIntegerFieldUpdater invokedUpdater;

	public final Function1 handler;

	@NotNull
	private volatile int _invoked;

	public Object invoke(Object cause) {
		this.invoke((Throwable) cause);
		return Unit.INSTANCE;
	}

	// Runs the handler at most once, however often this is notified.
	@Override
	public void invoke(Throwable cause) {
		// Only the caller that flips 0 to 1 runs the handler, even under concurrent notifications.
		if (invokedUpdater.compareAndSet(this, 0, 1)) {
			Function1 function = this.handler;
			function.invoke(cause);
		}
	}

	public OnceHandler(Function1 handler) {
		super();
		this.handler = handler;
		this._invoked = 0;
	}

	static {
		invokedUpdater = AtomicIntegerFieldUpdater.newUpdater(OnceHandler.class, "_invoked");
	}

	@Override
	public boolean getOnCancelling() {
		return true;
	}
}
