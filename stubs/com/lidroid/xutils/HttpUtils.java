// Stand-in for xUtils 2's HttpUtils (com.lidroid.xutils, not served by any registry).
// Here: send() really makes the HTTP request, handed on to OkHttp on OkHttp's own background
// threads, and reports to the RequestCallBack on the main thread: onStart, onLoading (request body
// going up, reply coming down), then onSuccess with the reply body as text, or onFailure on an I/O
// error or a status that is not 2xx.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.http.client.entity.StringEntity;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.BufferedSource;
import okio.ForwardingSink;
import okio.Okio;

public class HttpUtils {

	private static final int DEFAULT_TIMEOUT = 15 * 1000;
	private static final Charset UTF_8 = Charset.forName("UTF-8");
	private static final MediaType OCTET_STREAM = MediaType.parse("application/octet-stream");
	private static final OkHttpClient BASE_CLIENT = new OkHttpClient();

	private int timeout = DEFAULT_TIMEOUT;

	public HttpUtils() {
	}

	/** Connect, read and write timeout in milliseconds. */
	public HttpUtils configTimeout(int timeout) {
		this.timeout = timeout;
		return this;
	}

	/**
	 * Unlike xUtils 2, whose send returns an HttpHandler that can cancel the request, this send
	 * returns nothing, so a started request cannot be stopped from the caller.
	 */
	public <T> void send(HttpRequest.HttpMethod method, String url, RequestParams params,
			final RequestCallBack<T> callBack) {
		final Handler main = new Handler(Looper.getMainLooper());
		final Request request;
		try {
			request = buildRequest(method, url, params, main, callBack);
		} catch (IllegalArgumentException e) {
			// A URL OkHttp cannot parse fails like any other request.
			fail(main, callBack, new HttpException(e.getMessage(), e), e.getMessage());
			return;
		}
		main.post(new Runnable() {
			@Override
			public void run() {
				callBack.onStart();
			}
		});
		OkHttpClient client = BASE_CLIENT.newBuilder()
				.connectTimeout(timeout, TimeUnit.MILLISECONDS)
				.readTimeout(timeout, TimeUnit.MILLISECONDS)
				.writeTimeout(timeout, TimeUnit.MILLISECONDS)
				.build();
		client.newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				fail(main, callBack, new HttpException(String.valueOf(e.getMessage()), e), e.getMessage());
			}

			@Override
			public void onResponse(Call call, Response response) {
				try {
					String text = readBody(response.body(), main, callBack);
					if (!response.isSuccessful()) {
						String reason = response.message();
						HttpException error = new HttpException("HTTP " + response.code() + " " + reason);
						fail(main, callBack, error, reason.length() > 0 ? reason : error.getMessage());
						return;
					}
					@SuppressWarnings("unchecked")
					final ResponseInfo<T> info = new ResponseInfo<T>((T) text);
					main.post(new Runnable() {
						@Override
						public void run() {
							callBack.onSuccess(info);
						}
					});
				} catch (IOException e) {
					fail(main, callBack, new HttpException(String.valueOf(e.getMessage()), e), e.getMessage());
				} finally {
					response.close();
				}
			}
		});
	}

	private static Request buildRequest(HttpRequest.HttpMethod method, String url, RequestParams params,
			Handler main, RequestCallBack<?> callBack) {
		Request.Builder builder = new Request.Builder();
		HttpUrl.Builder urlBuilder = HttpUrl.get(url).newBuilder();
		RequestBody body = null;
		if (params != null) {
			for (String[] header : params.getHeaders()) {
				builder.addHeader(header[0], header[1]);
			}
			if (method == HttpRequest.HttpMethod.GET) {
				// A GET has no body: its parameters go in the query.
				for (Map.Entry<String, Object> e : params.getBodyParams().entrySet()) {
					urlBuilder.addQueryParameter(e.getKey(), String.valueOf(e.getValue()));
				}
			} else {
				body = buildBody(params);
			}
		}
		builder.url(urlBuilder.build());
		if (method == HttpRequest.HttpMethod.POST) {
			if (body == null) {
				body = RequestBody.create(null, new byte[0]);
			}
			builder.post(new ProgressBody(body, main, callBack));
		} else {
			builder.get();
		}
		return builder.build();
	}

	private static RequestBody buildBody(RequestParams params) {
		StringEntity entity = params.getBodyEntity();
		if (entity != null) {
			return RequestBody.create(MediaType.parse(entity.getContentType()), entity.getContent());
		}
		Map<String, Object> fields = params.getBodyParams();
		if (fields.isEmpty()) {
			return null;
		}
		boolean hasFile = false;
		for (Object value : fields.values()) {
			if (value instanceof File) {
				hasFile = true;
			}
		}
		if (hasFile) {
			MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
			for (Map.Entry<String, Object> e : fields.entrySet()) {
				if (e.getValue() instanceof File) {
					File file = (File) e.getValue();
					multipart.addFormDataPart(e.getKey(), file.getName(), RequestBody.create(OCTET_STREAM, file));
				} else {
					multipart.addFormDataPart(e.getKey(), String.valueOf(e.getValue()));
				}
			}
			return multipart.build();
		}
		FormBody.Builder form = new FormBody.Builder();
		for (Map.Entry<String, Object> e : fields.entrySet()) {
			form.add(e.getKey(), String.valueOf(e.getValue()));
		}
		return form.build();
	}

	/** Reads the reply body, reporting onLoading(total, current, false) as it comes down. */
	private static String readBody(ResponseBody body, Handler main, RequestCallBack<?> callBack) throws IOException {
		if (body == null) {
			return "";
		}
		Progress progress = new Progress(main, callBack, body.contentLength(), false);
		BufferedSource source = body.source();
		Buffer buffer = new Buffer();
		long read;
		while ((read = source.read(buffer, 8192)) != -1) {
			progress.advance(read);
		}
		MediaType type = body.contentType();
		return buffer.readString(type != null ? type.charset(UTF_8) : UTF_8);
	}

	private static void fail(Handler main, final RequestCallBack<?> callBack, final HttpException error,
			final String msg) {
		main.post(new Runnable() {
			@Override
			public void run() {
				callBack.onFailure(error, msg);
			}
		});
	}

	/** Posts onLoading to the main thread about every hundredth of the total, and at the end. */
	private static final class Progress {
		private final Handler main;
		private final RequestCallBack<?> callBack;
		private final long total;
		private final boolean isUploading;
		private long current;
		private long reported;

		Progress(Handler main, RequestCallBack<?> callBack, long total, boolean isUploading) {
			this.main = main;
			this.callBack = callBack;
			this.total = total;
			this.isUploading = isUploading;
		}

		void advance(long bytes) {
			current += bytes;
			if (total > 0 && current < total && current - reported < total / 100) {
				return;
			}
			reported = current;
			final long now = current;
			main.post(new Runnable() {
				@Override
				public void run() {
					callBack.onLoading(total, now, isUploading);
				}
			});
		}
	}

	/** The request body, counted as OkHttp writes it, for onLoading(total, current, true). */
	private static final class ProgressBody extends RequestBody {
		private final RequestBody body;
		private final Handler main;
		private final RequestCallBack<?> callBack;

		ProgressBody(RequestBody body, Handler main, RequestCallBack<?> callBack) {
			this.body = body;
			this.main = main;
			this.callBack = callBack;
		}

		@Override
		public MediaType contentType() {
			return body.contentType();
		}

		@Override
		public long contentLength() throws IOException {
			return body.contentLength();
		}

		@Override
		public void writeTo(BufferedSink sink) throws IOException {
			final Progress progress = new Progress(main, callBack, contentLength(), true);
			BufferedSink counted = Okio.buffer(new ForwardingSink(sink) {
				@Override
				public void write(Buffer source, long byteCount) throws IOException {
					super.write(source, byteCount);
					progress.advance(byteCount);
				}
			});
			body.writeTo(counted);
			counted.flush();
		}
	}
}
