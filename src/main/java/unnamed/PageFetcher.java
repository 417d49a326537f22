/*
 * Fetches one page over HTTP on a background coroutine and reports the outcome to a Listener on
 * the main dispatcher. The constructor builds an IO-dispatcher scope with its own Job and an
 * OkHttp client, optionally routed through a SOCKS proxy chosen by mode. start launches a task
 * that trims the base URL and calls fetchBody, then hands the text to SuccessDispatch, which picks
 * onSuccess or onFailure. If that path throws a non-cancellation exception, FailureDispatch runs
 * instead. cancel cancels the shared scope.
 */
package unnamed;

import android.os.Build;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.io.CloseableKt;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.JobKt;
import kotlinx.coroutines.MainCoroutineDispatcher;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.concurrent.CancellationException;
import java.util.concurrent.TimeUnit;

public final class PageFetcher {

	/**
	 * Tasks from start run in this scope and cancel cancels it; launches made after cancellation
	 * are cancelled at once.
	 */
	public final CoroutineScope scope;

	public final OkHttpClient client;

	public final String baseUrl;

	public final Listener listener;

	public PageFetcher(String baseUrl, String proxyMode, boolean proxySet, Listener listener) {
		this.baseUrl = baseUrl;
		this.listener = listener;
		CoroutineContext context = Dispatchers.getIO();
		Proxy proxy = null;
		// Job(null) has no parent, so this scope's lifetime is tied to nothing outside the
		// fetcher.
		this.scope = CoroutineScopeKt.CoroutineScope(context.plus(JobKt.Job(null)));
		// A proxy is set only when proxySet is true and proxyMode equals one of two decoded names,
		// on port 10808 or 1080. Any other mode leaves the client connecting directly.
		if (proxySet) {
			if (Intrinsics.areEqual(proxyMode, StringDecoder.decode("", ""))) {
				proxy = new Proxy(Proxy.Type.SOCKS, new InetSocketAddress(StringDecoder.decode("", ""), 10808));
			} else if (Intrinsics.areEqual(proxyMode, StringDecoder.decode("", ""))) {
				proxy = new Proxy(Proxy.Type.SOCKS, new InetSocketAddress(StringDecoder.decode("", ""), 1080));
			}
		}
		OkHttpClient.Builder builder = new OkHttpClient.Builder();
		if (proxy != null) {
			builder.proxy(proxy);
		}
		TimeUnit unit = TimeUnit.SECONDS;
		// Connect, read and write each time out after 60 seconds, and redirects are followed,
		// including between HTTP and HTTPS.
		this.client = builder.connectTimeout(60L, unit).readTimeout(60L, unit).writeTimeout(60L, unit).followRedirects(true).followSslRedirects(true).build();
	}

	/**
	 * Static accessors that FailureDispatch, SuccessDispatch and the inner task use to reach this
	 * fetcher's members.
	 */
	public static final String accessFetchBody(PageFetcher fetcher, String url) {
		return fetcher.fetchBody(url);
	}

	public static final Listener accessListener(PageFetcher fetcher) {
		return fetcher.listener;
	}

	public static final String accessBaseUrl(PageFetcher fetcher) {
		return fetcher.baseUrl;
	}

	/**
	 * Builds a mobile-browser user agent from the Android release, model and build id, using a
	 * decoded fallback for any null. For example, release 14, model X1 and id AB12 give
	 * "Mozilla/5.0 (Linux; Android 14; X1 Build/AB12) …".
	 */
	public final String userAgent() {
		String release = Build.VERSION.RELEASE;
		final String version = release == null ? StringDecoder.decode("", "") : release;
		String model = Build.MODEL;
		final String m = model == null ? StringDecoder.decode("", "") : model;
		String buildId = Build.ID;
		final String id = buildId == null ? StringDecoder.decode("", "") : buildId;
		return "Mozilla/5.0 (Linux; Android " + version + "; " + m + " Build/" + id + ") AppleWebKit/537.36 (KHTML, like Gecko) Chrome/126.0.6478.122 Mobile Safari/537.36";
	}

	// Returns the response body; failed requests and empty responses yield fixed result strings.
	public final String fetchBody(String url) {
		Response resp;
		try {
			Request req = new Request.Builder().url(url).header(StringDecoder.decode("", ""), this.userAgent())
					.header(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
					.header(StringDecoder.decode("", ""), StringDecoder.decode("", "")).build();
			// execute blocks the calling thread, so fetchBody must run off the main thread, as
			// start does on the IO dispatcher.
			resp = this.client.newCall(req).execute();
		} catch (Exception e) {
			if (e instanceof IOException) {
				return StringDecoder.decode("", "");
			}
			return StringDecoder.decode("", "");
		}

		try {
			String result;
			Throwable failure = null;
			try {
				// Any status outside 200–299 yields a fixed string without reading the body.
				if (!resp.isSuccessful()) {
					result = StringDecoder.decode("", "");
				} else {
					ResponseBody respBody = resp.body();
					String text = null;
					if (respBody != null) {
						Throwable bodyFailure = null;
						// The body is read once and closed even if reading throws; closeFinally
						// adds a close failure to the read failure as suppressed.
						try {
							text = respBody.string();
						} catch (Throwable bodyError) {
							bodyFailure = bodyError;
							throw bodyError;
						} finally {
							CloseableKt.closeFinally(respBody, bodyFailure);
						}
					}
					// A missing body gives a decoded fallback string.
					result = text != null ? text : StringDecoder.decode("", "");
				}
			} catch (Throwable error) {
				failure = error;
				throw error;
			} finally {
				// The response is closed in every case, after its body, by the same closeFinally
				// rule.
				CloseableKt.closeFinally(resp, failure);
			}
			return result;
		} catch (Exception e) {
			if (e instanceof IOException) {
				return StringDecoder.decode("", "");
			}
			return StringDecoder.decode("", "");
		}
	}

	public final void start() {
		// State machine: label 0 fetches and switches to the main dispatcher for SuccessDispatch,
		// label 1 resumes after that switch, and label 2 resumes after the FailureDispatch switch.
		final class FetchTask extends SuspendLambda implements Function2<Object, Object, Object> {
			public int label;

			public FetchTask(Continuation continuation) {
				super(2, continuation);
			}

			@Override
			public final Continuation create(Object value, Continuation continuation) {
				return new FetchTask(continuation);
			}

			@Override
			public final Object invokeSuspend(Object result) {
				Object suspended = IntrinsicsKt.getCOROUTINE_SUSPENDED();
				switch (this.label) {
				case 0:
					ResultKt.throwOnFailure(result);
					try {
						PageFetcher fetcher = PageFetcher.this;
						// Surrounding whitespace is trimmed first; a malformed URL makes
						// Request.Builder.url throw, and fetchBody returns a decoded string for
						// it.
						String url = StringsKt.trim(PageFetcher.accessBaseUrl(fetcher)).toString();
						String html = PageFetcher.accessFetchBody(fetcher, url);
						MainCoroutineDispatcher main = Dispatchers.getMain();
						SuccessDispatch dispatch = new SuccessDispatch(html, PageFetcher.this, null);
						// The label is set before withContext so that, if the call suspends,
						// resumption enters case 1 with its result.
						this.label = 1;
						if (BuildersKt.withContext(main, dispatch, this) == suspended) {
							return suspended;
						}
						return Unit.INSTANCE;
					} catch (CancellationException e) {
						System.out.println(StringDecoder.decode("", ""));
						return Unit.INSTANCE;
					} catch (Exception e) {
						// Any other exception breaks out of the switch into the failure path below
						// it.
						break;
					}
				case 1:
					try {
						// Rethrows an exception raised inside SuccessDispatch, so a throwing
						// listener also leads to the failure path.
						ResultKt.throwOnFailure(result);
						return Unit.INSTANCE;
					} catch (CancellationException e) {
						System.out.println(StringDecoder.decode("", ""));
						return Unit.INSTANCE;
					} catch (Exception e) {
						break;
					}
				case 2:
					// After the failure dispatch the task ends; an exception there is not caught
					// and leaves the coroutine.
					ResultKt.throwOnFailure(result);
					return Unit.INSTANCE;
				default:
					throw new IllegalStateException(StringDecoder.decode("", ""));
				}

				// The fetch failed: report it on the main dispatcher
				System.out.println(StringDecoder.decode("", ""));
				MainCoroutineDispatcher main = Dispatchers.getMain();
				FailureDispatch dispatch = new FailureDispatch(PageFetcher.this, null);
				// Label 2 marks resumption after this switch, which runs outside any catch.
				this.label = 2;
				if (BuildersKt.withContext(main, dispatch, this) == suspended) {
					return suspended;
				}
				return Unit.INSTANCE;
			}

			@Override
			public Object invoke(Object value, Object continuation) {
				return runSuspend((CoroutineScope) value, (Continuation) continuation);
			}

			public final Object runSuspend(CoroutineScope coroutineScope, Continuation continuation) {
				return ((FetchTask) create(coroutineScope, continuation)).invokeSuspend(Unit.INSTANCE);
			}
		}
		// Fire-and-forget launch; each call to start begins another independent fetch.
		BuildersKt.launch(this.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new FetchTask(null));
	}

	public final void cancel() {
		// A task already blocked in execute finishes that request; the following withContext then
		// throws CancellationException, which the task prints before ending.
		CoroutineScopeKt.cancel(this.scope, StringDecoder.decode("", ""), null);
	}

	/**
	 * Both callbacks are invoked on the main dispatcher, from SuccessDispatch and FailureDispatch.
	 */
	public interface Listener {

		void onSuccess(String html);

		void onFailure(String info);
	}
}
