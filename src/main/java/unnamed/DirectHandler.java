/*
 * Wraps a one-argument function as a job node that passes the completion cause straight to it on
 * every notification.
 */
package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlinx.coroutines.JobNode;

public final class DirectHandler extends JobNode {

	public final Function1 handler;

	public Object invoke(Object cause) {
		this.invoke((Throwable) cause);
		return Unit.INSTANCE;
	}

	@Override
	public void invoke(Throwable cause) {
		Function1 function = this.handler;
		function.invoke(cause);
	}

	public DirectHandler(Function1 handler) {
		super();
		this.handler = handler;
	}

	@Override
	public boolean getOnCancelling() {
		// False asks for notification only on final completion, not when cancellation starts.
		return false;
	}
}
