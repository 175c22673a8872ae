/*
 * Builds the OkHttpClient that is stored in Utils.REQUEST() at startup. Requests pass through the
 * interceptors in the order they were added. RequestInterceptor sets User-Agent and Cookie for the
 * API domain, PPURefreshInterceptor then saves any refreshed PPU cookie from the response, and
 * ChuckInterceptor records the final exchange. Debug builds also get an explicit TLS socket
 * factory. The file also defines a response-logging interceptor and an interceptor that retries on
 * 5xx responses.
 */
package com.lorrivia.init.group;

import android.app.Application;

import com.lorrivia.config.Config;
import com.lorrivia.scene.login.viewmodel.LoginViewModel;
import com.lorrivia.utils.NXLog;
import com.lorrivia.utils.Utils;
import com.readystatesoftware.chuck.ChuckInterceptor;

import java.io.EOFException;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.UnsupportedCharsetException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.internal.http.HttpHeaders;

import okio.Buffer;
import okio.BufferedSource;
import okio.GzipSource;
import okio.Okio;

public class InitOkHttp extends BaseInitItem {

	@Override
	public void init(Application application) {
		Utils.REQUEST().setOkHttpClient(getBuilder().build());
	}

	private static OkHttpClient.Builder getBuilder() {
		// Each timeout is 20 seconds. OkHttp runs application interceptors in the order they are
		// added, so the later ones see the headers that RequestInterceptor set.
		OkHttpClient.Builder builder = new OkHttpClient.Builder()
				.connectTimeout(20, TimeUnit.SECONDS)
				.readTimeout(20, TimeUnit.SECONDS)
				.writeTimeout(20, TimeUnit.SECONDS)
				.addInterceptor(new RequestInterceptor(Utils.APP().getUserAgent()))
				.addInterceptor(new PPURefreshInterceptor())
				.addInterceptor(new ChuckInterceptor(Utils.CONTEXT()));
		if (Config.DEBUG) {
			allowAllCerts(builder);
		}
		return builder;
	}

	/**
	 * Builds a TLS SSLContext around the platform's default X509 trust manager, taken from a
	 * TrustManagerFactory initialised with a null KeyStore, which selects the system trust store.
	 * If no X509 manager is found, or any step throws, the builder keeps its default socket
	 * factory.
	 */
	private static void allowAllCerts(OkHttpClient.Builder builder) {
		try {
			TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			trustManagerFactory.init((KeyStore) null);
			final TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
			X509TrustManager x509TrustManager = null;
			for (TrustManager trustManager : trustManagers) {
				if (trustManager instanceof X509TrustManager) {
					x509TrustManager = (X509TrustManager) trustManager;
					break;
				}
			}
			if (x509TrustManager == null) {
				return;
			}

			final SSLContext sslContext = SSLContext.getInstance("TLS");
			sslContext.init(null, new TrustManager[]{x509TrustManager}, new SecureRandom());
			builder.sslSocketFactory(sslContext.getSocketFactory(), x509TrustManager);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static class RequestInterceptor implements Interceptor {
		private final String userAgent;

		public RequestInterceptor(String userAgent) {
			// escape characters outside printable ASCII, which are not allowed in header values
			StringBuilder newUserAgent = new StringBuilder();
			int length = userAgent.length();
			for (int i = 0; i < length; i++) {
				char c = userAgent.charAt(i);
				if ((c > '\u001f' && c < '\u007f')) {
					newUserAgent.append(c);
				} else {
					newUserAgent.append(String.format("\\u%04x", (int) c));
				}
			}
			this.userAgent = newUserAgent.toString();
			NXLog.d("InitOkHttp", "RequestInterceptor userAgent: %s", userAgent);
		}


		@Override
		public Response intercept(Chain chain) throws IOException {
			String url = chain.request().url().toString();
			// Only API-domain requests get rewritten headers, and other hosts pass through
			// untouched. /user/bindUser and /user/send take their cookie from
			// LoginViewModel.ppuInMemory, and every other API call uses the default cookie.
			if (url.startsWith(Config.Request.API_DOMAIN)) {
				String cookie;
				if (url.endsWith("/user/bindUser") || url.endsWith("/user/send")) {
					cookie = Utils.APP().getCookie(LoginViewModel.ppuInMemory);
				} else {
					cookie = Utils.APP().getCookie();
				}
				// Removing each header before adding it leaves exactly one value for that header,
				// whatever the caller had set.
				return chain.proceed(
						chain.request().newBuilder()
								.removeHeader("User-Agent")
								.addHeader("User-Agent", userAgent)
								.removeHeader("Cookie")
								.addHeader("Cookie", cookie)
								.build()
				);
			} else {
				return chain.proceed(chain.request());
			}
		}
	}

	/**
	 * Logs each request, and logs the response body up to maxContentLength (250000) bytes when it
	 * looks like text; binary bodies and bodiless responses are logged as EMPTY_RESPONSE.
	 */
	private static class CaptureInterceptor implements Interceptor {
		private final long maxContentLength;

		public CaptureInterceptor(){
			maxContentLength = 250000L;
		}
		@Override
		public Response intercept(Chain chain)throws IOException {
			Request request = chain.request();
			NXLog.i("OKHTTP_REQUEST", request.toString());
			Response response = chain.proceed(request);
			String responseString;
			ResponseBody responseBody = response.body();
			if (HttpHeaders.hasBody(response)) {
				BufferedSource source = getNativeSource(response);
				source.request(Long.MAX_VALUE);
				Buffer buffer = source.buffer();
				Charset defaultCharset = Charset.forName("utf-8");
				Charset responseCharset = Charset.forName("utf-8");
				MediaType contentType = responseBody.contentType();
				if (contentType != null) {
					try {
						responseCharset = contentType.charset(defaultCharset);
					} catch (UnsupportedCharsetException e) {
						// When the declared charset is unsupported, the response is returned
						// without its body being logged.
						return response;
					}
				}
				if (isPlaintext(buffer)) {
					responseString = readFromBuffer(buffer, responseCharset);
				} else {
					responseString = "EMPTY_RESPONSE";
				}
			} else {
				responseString = "EMPTY_RESPONSE";
			}
			NXLog.i("OKHTTP_RESPONSE", "%s\n%s", request.url(), responseString);
			return response;
		}

		private BufferedSource getNativeSource(Response response)throws IOException {
			// For a gzip body, peekBody copies at most maxContentLength bytes. If fewer bytes came
			// back, the whole compressed body fit, so it is wrapped in a GzipSource. A larger body
			// falls back to the raw compressed source.
			if (bodyGzipped(response.headers())) {
				BufferedSource source = response.peekBody(maxContentLength).source();
				if (source.buffer().size() < maxContentLength) {
					return getNativeSource(source, true);
				} else {
					NXLog.w("OKHTTP_RESPONSE", "gzip encoded response was too long" );
				}
			}
			return response.body().source();
		}

		private BufferedSource getNativeSource(BufferedSource input, boolean isGzipped) {
			if (isGzipped) {
				GzipSource source = new GzipSource(input);
				return Okio.buffer(source);
			} else {
				return input;
			}
		}

		private boolean bodyGzipped(Headers headers) {
			String contentEncoding = headers.get("Content-Encoding");
			return "gzip".equalsIgnoreCase(contentEncoding);
		}

		private boolean isPlaintext(Buffer buffer) {
			try {
				Buffer prefix = new Buffer();
				// Samples up to the first 64 bytes and decodes up to 16 code points; any control
				// character that is not whitespace marks the body as binary. A multi-byte
				// character cut off at the end of the sample raises EOFException, which is also
				// treated as binary.
				long byteCount = buffer.size() < 64 ? buffer.size() : 64;
				buffer.copyTo(prefix, 0, byteCount);
				for (int i = 0; i < 16; i++) {
					if (prefix.exhausted()) {
						break;
					}
					int codePoint = prefix.readUtf8CodePoint();
					if (Character.isISOControl(codePoint) && !Character.isWhitespace(codePoint)) {
						return false;
					}
				}
				return true;
			} catch (EOFException e) {
				return false;
			}
		}

		private  String readFromBuffer(Buffer buffer, Charset charset) {
			long bufferSize = buffer.size();
			// Example: a 300000-byte body reads 250000 bytes, and then the truncation marker is
			// appended.
			long maxBytes = Math.min(bufferSize, maxContentLength);
			String body = "";
			try {
				body = buffer.readString(maxBytes, charset);
			} catch (EOFException e) {
				body = body + "R.string.chuck_body_unexpected_eof";
			}
			if (bufferSize > maxContentLength) {
				body = body + "R.string.chuck_body_content_truncated";
			}
			return body;
		}


	}

	private static class RetryInterceptor implements Interceptor {
		private final int maxRetry;

		RetryInterceptor(int maxRetry) {
			this.maxRetry = maxRetry;
		}

		@Override
		public Response intercept(Chain chain) throws IOException {
			Request request = chain.request();
			Response response = chain.proceed(request);
			int retryCount = 0;

			while (true) {
				// Retries only on 5xx, with up to maxRetry extra calls: with maxRetry 2 and three
				// 503s, the request is sent three times and the last 503 is returned. A response
				// outside 5xx is returned at once.
				if (response != null && response.code() >= 500 && response.code() <= 599 && retryCount < this.maxRetry) {
					response = chain.proceed(request);
					++retryCount;
					continue;
				}
				return response;
			}
		}
	}

	private static class PPURefreshInterceptor implements Interceptor {
		@Override
		public Response intercept(Chain chain) throws IOException {
			Request request = chain.request();
			if (request.url().toString().startsWith(Config.Request.API_DOMAIN)) {
				Response response = chain.proceed(request);
				String ppu = null;
				List<String> setCookies = response.headers("set-cookie");
				NXLog.d("PPURefreshInterceptor", "all url=%s", request.url());
				// Takes the first Set-Cookie value that starts with "PPU="; OkHttp matches the
				// header name case-insensitively. The whole header string, attributes included, is
				// stored, and only while Utils.USER() reports a logged-in user.
				for (String s : setCookies) {
					if (s != null && s.startsWith("PPU=")) {
						ppu = s;
						break;
					}
				}
				if (ppu != null && Utils.USER().isLogin()) {
					NXLog.d("PPURefreshInterceptor", "refresh url=%s", request.url());
					Utils.USER().setPPU(ppu);
				}
				return response;
			} else {
				return chain.proceed(request);
			}
		}
	}

}
