package unnamed;

import android.os.Build;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.concurrent.CancellationException;
import java.util.concurrent.TimeUnit;

public final class PageFetcher {

	public final l6 scope;

	public final Oe client;

	public final String baseUrl;

	public final Listener listener;

	public PageFetcher(String baseUrl, String proxyMode, boolean proxySet, Listener listener) {
		this.baseUrl = baseUrl;
		this.listener = listener;
		j context = m7.b();
		Proxy proxy = null;
		this.scope = m6.a(context.I(Tl.b(null, 1, null)));
		if (proxySet) {
			if (Fb.a(proxyMode, StringDecoder.a("", ""))) {
				proxy = new Proxy(Proxy.Type.SOCKS, new InetSocketAddress(StringDecoder.a("", ""), 10808));
			} else if (Fb.a(proxyMode, StringDecoder.a("", ""))) {
				proxy = new Proxy(Proxy.Type.SOCKS, new InetSocketAddress(StringDecoder.a("", ""), 1080));
			}
		}
		Oe.a builder = new Oe.a();
		if (proxy != null) {
			builder.I(proxy);
		}
		TimeUnit unit = TimeUnit.SECONDS;
		this.client = builder.b(60L, unit).J(60L, unit).K(60L, unit).d(true).c(true).a();
	}

	public static final String accessFetchBody(PageFetcher fetcher, String url) {
		return fetcher.fetchBody(url);
	}

	public static final Listener accessListener(PageFetcher fetcher) {
		return fetcher.listener;
	}

	public static final String accessBaseUrl(PageFetcher fetcher) {
		return fetcher.baseUrl;
	}

	public final String userAgent() {
		String release = Build.VERSION.RELEASE;
		final String version = release == null ? StringDecoder.a("", "") : release;
		String model = Build.MODEL;
		final String m = model == null ? StringDecoder.a("", "") : model;
		String buildId = Build.ID;
		final String id = buildId == null ? StringDecoder.a("", "") : buildId;
		return "Mozilla/5.0 (Linux; Android " + version + "; " + m + " Build/" + id + ") AppleWebKit/537.36 (KHTML, like Gecko) Chrome/126.0.6478.122 Mobile Safari/537.36";
	}

	// Returns the response body; failed requests and empty responses yield fixed result strings.
	public final String fetchBody(String url) {
		xj resp;
		try {
			kj req = new kj.a().g(url).b(StringDecoder.a("", ""), this.userAgent())
					.b(StringDecoder.a("", ""), StringDecoder.a("", ""))
					.b(StringDecoder.a("", ""), StringDecoder.a("", "")).a();
			resp = this.client.v(req).b();
		} catch (Exception e) {
			if (e instanceof IOException) {
				return StringDecoder.a("", "");
			}
			return StringDecoder.a("", "");
		}

		try {
			String result;
			Throwable failure = null;
			try {
				if (!resp.y()) {
					result = StringDecoder.a("", "");
				} else {
					zj respBody = resp.a();
					String text = null;
					if (respBody != null) {
						Throwable bodyFailure = null;
						try {
							text = respBody.h();
						} catch (Throwable bodyError) {
							bodyFailure = bodyError;
							throw bodyError;
						} finally {
							Y3.a(respBody, bodyFailure);
						}
					}
					result = text != null ? text : StringDecoder.a("", "");
				}
			} catch (Throwable error) {
				failure = error;
				throw error;
			} finally {
				Y3.a(resp, failure);
			}
			return result;
		} catch (Exception e) {
			if (e instanceof IOException) {
				return StringDecoder.a("", "");
			}
			return StringDecoder.a("", "");
		}
	}

	public final void start() {
		final class FetchTask extends Zl implements ta {
			public int label;

			public FetchTask(Y5 continuation) {
				super(2, continuation);
			}

			@Override
			public final Y5 a(Object value, Y5 continuation) {
				return new FetchTask(continuation);
			}

			@Override
			public final Object h(Object result) {
				Object suspended = Hb.c();
				switch (this.label) {
				case 0:
					Dj.b(result);
					try {
						PageFetcher fetcher = PageFetcher.this;
						String url = z2.d(PageFetcher.accessBaseUrl(fetcher));
						String html = PageFetcher.accessFetchBody(fetcher, url);
						Ad main = m7.c();
						SuccessDispatch dispatch = new SuccessDispatch(html, PageFetcher.this, null);
						this.label = 1;
						if (W2.c(main, dispatch, this) == suspended) {
							return suspended;
						}
						return ho.a;
					} catch (CancellationException e) {
						Pq.k(StringDecoder.a("", ""));
						return ho.a;
					} catch (Exception e) {
						break;
					}
				case 1:
					try {
						Dj.b(result);
						return ho.a;
					} catch (CancellationException e) {
						Pq.k(StringDecoder.a("", ""));
						return ho.a;
					} catch (Exception e) {
						break;
					}
				case 2:
					Dj.b(result);
					return ho.a;
				default:
					throw new IllegalStateException(StringDecoder.a("", ""));
				}

				// The fetch failed: report it on the main dispatcher
				Pq.k(StringDecoder.a("", ""));
				Ad main = m7.c();
				FailureDispatch dispatch = new FailureDispatch(PageFetcher.this, null);
				this.label = 2;
				if (W2.c(main, dispatch, this) == suspended) {
					return suspended;
				}
				return ho.a;
			}

			@Override
			public Object j(Object value, Object continuation) {
				return runSuspend((l6) value, (Y5) continuation);
			}

			public final Object runSuspend(l6 coroutineScope, Y5 continuation) {
				return ((FetchTask) a(coroutineScope, continuation)).h(ho.a);
			}
		}
		W2.b(this.scope, null, null, new FetchTask(null), 3, null);
	}

	public final void cancel() {
		m6.d(this.scope, StringDecoder.a("", ""), null, 2, null);
	}

	public interface Listener {

		void onSuccess(String html);

		void onFailure(String info);
	}
}
