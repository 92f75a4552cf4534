package SolbeMex.Utility;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plain HTTP GET.
 */
public class HttpClient
{
	/**
	 * Returns the raw response body as text (UTF-8). useCaches sets the connection's cache use.
	 * Throws on any network error or a non-2xx status.
	 */
	public String getMethod(String url, boolean useCaches) throws Exception
	{
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try
		{
			conn.setUseCaches(useCaches);
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			conn.setRequestMethod("GET");
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			try (InputStream in = conn.getInputStream())
			{
				byte[] buf = new byte[4096];
				int n;
				while ((n = in.read(buf)) > 0)
					bos.write(buf, 0, n);
			}
			return BitConverter.ToString(bos.toByteArray());
		}
		finally
		{
			conn.disconnect();
		}
	}
}
