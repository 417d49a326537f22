package unnamed;

public final class DirectHandler extends jc {

	public final fa handler;

	@Override
	public Object invoke(Object cause) {
		this.s((Throwable) cause);
		return ho.a;
	}

	@Override
	public void s(Throwable cause) {
		fa function = this.handler;
		function.invoke(cause);
	}

	public DirectHandler(fa handler) {
		super();
		this.handler = handler;
	}

}
