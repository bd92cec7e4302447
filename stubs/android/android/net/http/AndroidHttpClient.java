// Stand-in for Android's legacy android.net.http.AndroidHttpClient: hands on to Apache HttpClient 4.5.
package android.net.http;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.LayeredConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.protocol.HttpContext;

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
		// HttpClient's SSLConnectionSocketFactory can't load beside the platform's older
		// org.apache.http.conn.ssl classes, so https uses the JDK's TLS sockets (TlsSocketFactory).
		return new AndroidHttpClient(HttpClientBuilder.create()
				.useSystemProperties()
				.setConnectionManager(new PoolingHttpClientConnectionManager(RegistryBuilder.<ConnectionSocketFactory>create()
						.register("http", PlainConnectionSocketFactory.getSocketFactory())
						.register("https", new TlsSocketFactory())
						.build()))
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

	/** https over the JDK's default TLS sockets, checking the host name as HttpsURLConnection does. */
	private static final class TlsSocketFactory implements LayeredConnectionSocketFactory
	{
		public Socket createSocket(HttpContext context)
		{
			return new Socket();
		}

		public Socket connectSocket(int connectTimeout, Socket socket, HttpHost host, InetSocketAddress remoteAddress,
				InetSocketAddress localAddress, HttpContext context) throws IOException
		{
			Socket plain = socket != null ? socket : createSocket(context);
			if (localAddress != null) plain.bind(localAddress);
			plain.connect(remoteAddress, connectTimeout);
			return createLayeredSocket(plain, host.getHostName(), remoteAddress.getPort(), context);
		}

		public Socket createLayeredSocket(Socket socket, String target, int port, HttpContext context) throws IOException
		{
			SSLSocket tls = (SSLSocket) ((SSLSocketFactory) SSLSocketFactory.getDefault()).createSocket(socket, target, port, true);
			SSLParameters parameters = tls.getSSLParameters();
			parameters.setEndpointIdentificationAlgorithm("HTTPS");
			tls.setSSLParameters(parameters);
			tls.startHandshake();
			return tls;
		}
	}
}
