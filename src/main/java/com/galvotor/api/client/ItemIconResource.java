/*
 * Uploads an image as a multipart/form-data POST to /item_icon without going through
 * ApiClient.request. It opens the HttpURLConnection itself, uses HttpClient to set headers and to
 * read the reply, and writes the text fields and then the file bytes between boundary lines. The
 * reply is wrapped without the expired-token or error check. Any exception, including a missing
 * file, is rethrown as HttpClientException.
 */
package com.galvotor.api.client;

import com.galvotor.api.http.HttpClient;
import com.galvotor.api.http.HttpClientException;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Set;

public class ItemIconResource {

	public static final String ID_KEY = "id";
	public static final String IMAGE_PATH_KEY = "icon[file]";
	public static final String TYPE_KEY = "type";
	
	public static ApiResponse uploadImage(String baseUrl, HashMap<String, String> headers, 
			HashMap<String, String> data) throws ApiException {
		String imagePath = data.get(IMAGE_PATH_KEY);
		String url = baseUrl + "/item_icon";
		String crlf = "\r\n";
		String twoHyphens = "--";
		// Each delimiter is two hyphens plus this boundary, matching the Content-Type header.
		String boundary =  "*****";
		// The path is removed so it is not also sent as a text field.
		data.remove(IMAGE_PATH_KEY);

		try {
		  int bytesRead, bytesAvailable, bufferSize;
		  byte[] buffer;
		  int maxBufferSize = 1024*1024;
		  FileInputStream fileInputStream = new FileInputStream(new File(imagePath) );

		  URL httpUrl = new URL(url);
		  HttpURLConnection httpUrlConnection = (HttpURLConnection) httpUrl.openConnection();
		  
		  // Allow Inputs
		  httpUrlConnection.setDoInput(true);
		  
		  // Allow Outputs
		  httpUrlConnection.setDoOutput(true);
		  
		  // Don't use a cached copy.
		  httpUrlConnection.setUseCaches(false);
		  
		  // Use a post method.
		  httpUrlConnection.setRequestMethod("POST");
		  
		  // Set headers
		  HttpClient.setHeaders(httpUrlConnection, headers);
		  
		  httpUrlConnection.setRequestProperty("Connection", "Keep-Alive");
		  httpUrlConnection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
		  
		  DataOutputStream request = new DataOutputStream(httpUrlConnection.getOutputStream());
		  
		  // Opening delimiter. Each text field ends with another delimiter, so the file part
		  // follows the last one directly.
		  request.writeBytes(twoHyphens + boundary + crlf);
		  
		  // Add data with post text
		  Set<String> keys = data.keySet();

		  for (String key : keys) {
			  String value = data.get(key);

			  // Each part is a disposition line, a blank line, the UTF-8 value, then CRLF and the
			  // next delimiter.
			  request.writeBytes("Content-Disposition: form-data; name=\"" + key + "\"" + crlf);
			  request.writeBytes(crlf);
			  request.write(value.getBytes("UTF-8"));

			  request.writeBytes(crlf + twoHyphens + boundary + crlf);
		  }

		  // Add image file
		  request.writeBytes("Content-Disposition: form-data; name=\"" + IMAGE_PATH_KEY + "\"; filename=\"" + "photo.jpg\"" + crlf);
		  // The file part is always named icon[file] with the fixed filename photo.jpg.
		  request.writeBytes("Content-Type: application/octet-stream" + crlf + crlf);

		  // At most 1 MiB is read per pass, sized by available(). For example, a 2.5 MiB file is
		  // read as 1 MiB, 1 MiB and then 0.5 MiB, after which a zero-length read ends the loop.
		  bufferSize = Math.min(fileInputStream.available(), maxBufferSize);
		  buffer = new byte[bufferSize];

		  // Read image file
		  bytesRead = fileInputStream.read(buffer, 0, bufferSize);
		  
		  while(bytesRead > 0) {
			  request.write(buffer, 0, bufferSize);
			  
			  bytesAvailable = fileInputStream.available();
			  bufferSize = Math.min(bytesAvailable, maxBufferSize);
			  
			  bytesRead = fileInputStream.read(buffer, 0, bufferSize);
		  }
		  
		  // Closing boundary
		  request.writeBytes(crlf);
		  // The closing delimiter carries trailing hyphens to end the multipart body.
		  request.writeBytes(twoHyphens + boundary + twoHyphens + crlf);
		  
		  fileInputStream.close();
		  request.flush();
		  request.close();

		  return new ApiResponse(HttpClient.getResponse(httpUrlConnection));
		} catch (Exception ex) {
		  throw new HttpClientException(ex);
		}
	}
	
}
