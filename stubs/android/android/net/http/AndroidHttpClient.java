// Stand-in for Android's legacy android.net.http.AndroidHttpClient: hands on to Apache HttpClient 4.5.
package android.net.http;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;

/**
 * Sends the given user agent. Bodies come back as the server sent them (no transparent gunzip):
 * callers that ask for gzip unpack it themselves.
 */
public final class AndroidHttpClient
{
	private final CloseableHttpClient mClient;

	private AndroidHttpClient(CloseableHttpClient client)
	{
		mClient = client;
	}

	public static AndroidHttpClient newInstance(String userAgent)
	{
		return new AndroidHttpClient(HttpClientBuilder.create()
				.useSystemProperties()
				.setUserAgent(userAgent)
				.disableContentCompression()
				.build());
	}

	public HttpResponse execute(HttpUriRequest request) throws IOException
	{
		return mClient.execute(request);
	}

	public void close()
	{
		try
		{
			mClient.close();
		}
		catch (IOException ignored) {}
	}
}
