package unnamed;

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;

import org.jetbrains.annotations.NotNull;

public final class OnceHandler extends fc {

	public static final AtomicIntegerFieldUpdater invokedUpdater;

	public final fa handler;

	@NotNull
	private volatile int _invoked;

	@Override
	public Object invoke(Object cause) {
		this.s((Throwable) cause);
		return ho.a;
	}

	// Runs the handler at most once, however often this is notified.
	@Override
	public void s(Throwable cause) {
		if (invokedUpdater.compareAndSet(this, 0, 1)) {
			fa function = this.handler;
			function.invoke(cause);
		}
	}

	public OnceHandler(fa handler) {
		super();
		this.handler = handler;
		this._invoked = 0;
	}

	static {
		invokedUpdater = AtomicIntegerFieldUpdater.newUpdater(OnceHandler.class, "_invoked");
	}
}
