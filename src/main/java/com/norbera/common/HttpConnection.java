/*
 * Sends one HTTP request per instance and reports its progress to an Android Handler. The request
 * can be a GET, PUT, DELETE, bitmap GET, or POST, and a POST is sent either as headers or as a
 * multipart form with an attachment. A public request method stores the method, URL and payload in
 * fields, then pushes the instance onto the ConnectionManager singleton. run() starts an AsyncTask
 * whose background thread calls RunInTask. RunInTask posts DID_START, performs the request, posts
 * DID_SUCCEED with a String, StringBuffer, header map or Bitmap, or DID_ERROR with a code,
 * exception or null, and then calls didComplete on the manager.
 */
package com.norbera.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.norbera.common.Utils.LogUtil;

import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.zip.GZIPInputStream;

public class HttpConnection implements Runnable
{
	private final static String TAG = "HttpConnection";

	private String url;
	private String data;
	private String dataName;
	private Handler handler;
	private List<NameValuePair> postParameters;

	/**
	 * Counts RunInTask calls so the request body runs at most once per instance.
	 */
	private int runCount = 0;
	/**
	 * Holds one of the GET..BITMAP constants; RunInTask's switch reads it, and BITMAP must stay
	 * the highest because of the method < BITMAP check.
	 */
	private int method;
	/**
	 * Milliseconds, passed to setConnectTimeout and used as the delay of the multipart connect
	 * watchdog timer.
	 */
	private int timeout = 15000;

	private static final int IO_BUFFER_SIZE = 4096;
	private static final int GET = 0;
	private static final int POST = 1;
	private static final int PUT = 2;
	private static final int DELETE = 3;
	private static final int BITMAP = 4;

	/**
	 * Values of Message.what sent to the handler; every started request sends DID_START first.
	 */
	public static final int DID_START = 0;
	public static final int DID_ERROR = 1;
	public static final int DID_SUCCEED = 2;

	public HttpConnection(Handler h)
	{
		postParameters = null;
		handler = h;
	}

	/**
	 * Fields must be set before the push, because the pushed instance later reads them from a
	 * background thread.
	 */
	public void create(int method, String url, String data)
	{
		this.method = method;
		this.url = url;
		this.data = data;
		ConnectionManager.getInstance().push(this);
	}

	/**
	 * Leaves data unchanged, so a multipart attachment set by the caller just before is kept.
	 */
	public void create(int method, String url)
	{
		this.method = method;
		this.url = url;
		ConnectionManager.getInstance().push(this);
	}

	public void get(String url)
	{
		create(GET, url, null);
	}

	public void SetTimeout(int ms)
	{
		timeout = ms;
	}

	/**
	 * Adds to postParameters rather than replacing it, so a second call on the same instance
	 * accumulates pairs from both calls.
	 */
	public void post(String url, List<String> argNames, List<String> argValues, String imageString, String dataName)
	{
		if(postParameters == null)
			postParameters = new ArrayList<NameValuePair>();

		// Stops at the shorter list, so with 3 names and 2 values the third name is ignored.
		for(int i = 0; i < argNames.size() && i < argValues.size(); i++ )
		{
			postParameters.add(new BasicNameValuePair(argNames.get(i), argValues.get(i)));
			if(argNames.get(i).equals("password"))
				LogUtil.i(TAG, "Name=" + argNames.get(i) + " Val= *********");
			else
				LogUtil.i(TAG, "Name=" + argNames.get(i) + " Val=" + argValues.get(i));
		}
		// A non-null imageString sends RunInTask down the multipart branch, where dataName becomes
		// the form field name of the attachment.
		data = imageString;
		this.dataName = dataName;

		create(POST, url);
	}

	public void post(String url, List<String> argNames, List<String> argValues)
	{
		if(postParameters == null)
			postParameters = new ArrayList<NameValuePair>();

		for(int i = 0; i < argNames.size() && i < argValues.size(); i++ )
		{
			postParameters.add(new BasicNameValuePair(argNames.get(i), argValues.get(i)));
			if(argNames.get(i).equals("password"))
				LogUtil.i(TAG, "Name=" + argNames.get(i) + " Val= *********");
			else
				LogUtil.i(TAG, "Name=" + argNames.get(i) + " Val=" + argValues.get(i));
		}

		create(POST, url);
	}

	/**
	 * The list is created here because RunInTask's POST branches iterate postParameters without a
	 * null check.
	 */
	public void post(String url, String data)
	{
		if(postParameters == null)
			postParameters = new ArrayList<NameValuePair>();
		create(POST, url, data);
	}

	public void put(String url, String data)
	{
		create(PUT, url, data);
	}

	public void delete(String url)
	{
		create(DELETE, url, null);
	}

	public void bitmap(String url)
	{
		create(BITMAP, url, null);
	}

	/**
	 * Returns at once; the request runs on the AsyncTask's background thread, and handler messages
	 * go to the thread that owns the handler.
	 */
	public void run()
	{
		new RunPostAsyncTask().execute();
	}

	/**
	 * A second call returns without sending any message or calling didComplete.
	 */
	public void RunInTask()
	{
		//Prevent multiple calling.
		if(runCount > 0)
			return;
		runCount++;

		// Sent before the URL is parsed, so even a malformed URL produces DID_START followed by
		// DID_ERROR.
		handler.sendMessage(Message.obtain(handler, DID_START));

		InputStream inputStream = null;
		URL uri;
		try
		{
			uri = new URL(url);
			HttpURLConnection httpConnection = (HttpURLConnection) uri.openConnection();
			httpConnection.setConnectTimeout(timeout);

			switch(method)
			{
				case GET:
					httpConnection.setRequestMethod("GET");
					inputStream = httpConnection.getInputStream();
					break;

				case POST:
					LogUtil.i(TAG, "POST URL= " + url);
					httpConnection.setRequestMethod("POST");

					// With no attachment, each pair becomes a request header, and the response
					// arrives as a StringBuffer with a line separator after each line.
					if (data == null)
					{
						// Parameters are sent as request headers
						for (int i = 0; i < postParameters.size(); i++)
							httpConnection.addRequestProperty(postParameters.get(i).getName(), postParameters.get(i).getValue());

						int gotResponse = httpConnection.getResponseCode();
						switch (gotResponse)
						{
						case HttpURLConnection.HTTP_OK:
							LogUtil.e(TAG, "Response received invalid: " + gotResponse);

							StringBuffer text = new StringBuffer("");
							BufferedReader reader = new BufferedReader(new InputStreamReader(httpConnection.getInputStream()));
							String line = "";
							String newline = System.getProperty("line.separator");
							while ((line = reader.readLine()) != null)
							{
								text.append(line + newline);
							}

							reader.close();

							Message msg = Message.obtain(handler, DID_SUCCEED, text);
							handler.sendMessage(msg);
							break;
						default:
							LogUtil.e(TAG, "Response received invalid: " + gotResponse);

							StringBuffer bad = new StringBuffer("");
							// For 4xx and 5xx codes HttpURLConnection's getInputStream throws, so
							// the body is read from the error stream instead.
							BufferedReader iReader = new BufferedReader(new InputStreamReader(gotResponse >= HttpURLConnection.HTTP_BAD_REQUEST ? httpConnection.getErrorStream() : httpConnection.getInputStream()));
							String iLine = "";
							String iNewline = System.getProperty("line.separator");
							while ((iLine = iReader.readLine()) != null)
							{
								bad.append(iLine + iNewline);
							}

							iReader.close();
							LogUtil.e(TAG, bad.toString());

							handler.sendMessage(Message.obtain(handler, DID_ERROR, 0));
							break;
						}
					}
					else
					{
						try
						{
							DataOutputStream request = null;
							String attachmentName = dataName;

							// Uses the platform default charset, so the attachment bytes match the
							// String only for that charset.
							InputStream is = new ByteArrayInputStream(data.getBytes());
							String lineEnd = "\r\n";
							String twoHyphens = "--";
							String boundary =  "0xKhTmLbOuNdArY";

							// If connect() has not returned within timeout ms, the timer
							// disconnects the connection. It is cancelled as soon as connect()
							// returns or throws.
							Timer timer = new Timer();
							// Runs on its own Timer thread; if it fires, it disconnects the
							// connection and sends DID_ERROR with a null obj.
							TimeoutTimerTask timerTask = new TimeoutTimerTask(httpConnection);
							timer.schedule(timerTask, timeout);

							// Allow Inputs & Outputs
							httpConnection.setDoInput(true);
							httpConnection.setDoOutput(true);
							httpConnection.setUseCaches(false);

							httpConnection.setRequestProperty("Connection", "Keep-Alive");
							httpConnection.setRequestProperty("Content-Type", "multipart/form-data; charset=utf-8; boundary=" + boundary);
							httpConnection.setRequestProperty("Accept-Encoding", "gzip");

							httpConnection.setConnectTimeout(timeout);
							try
							{
								httpConnection.connect();
							}
							finally
							{
								timer.cancel();
								timerTask.cancel();
							}
							request = new DataOutputStream(httpConnection.getOutputStream());

							// Writes one multipart part per stored pair, encoding each value as
							// UTF-8 while headers go through writeBytes, which keeps only the low
							// byte of each char.
							for (int i = 0; i < postParameters.size(); i++)
							{
								// Data Param
								request.writeBytes(twoHyphens + boundary + lineEnd);
								request.writeBytes("Content-Disposition: form-data; name=\"" + postParameters.get(i).getName() + "\"" + lineEnd + lineEnd);
								request.write(postParameters.get(i).getValue().getBytes("UTF-8"));
								request.write(lineEnd.getBytes("UTF-8"));
							}

							// Attached data
							request.writeBytes(twoHyphens + boundary + lineEnd);
							// A null dataName yields the literal text null as the field name.
							request.writeBytes("Content-Disposition: form-data; name=\"" + attachmentName + "\"; " + "filename=\"file\""  + lineEnd);
							request.writeBytes("Content-Type: " + "application/octet-stream" + lineEnd);
							request.writeBytes(lineEnd);

							// Copy the attached data in chunks of at most 1 MB
							int maxBufferSize = 1024*1024;
							// On a ByteArrayInputStream, available() returns the bytes left. For
							// 2,500,000 bytes the chunks are 1,048,576, 1,048,576 and 402,848,
							// after which bufferSize becomes 0, read returns 0, and the loop ends;
							// an empty attachment writes nothing.
							int bytesAvailable = is.available();
							int bufferSize = Math.min(bytesAvailable, maxBufferSize);
							byte[] buffer = new byte[bufferSize];

							int bytesRead = is.read(buffer, 0, bufferSize);
							while (bytesRead > 0)
							{
								request.write(buffer, 0, bufferSize);
								bytesAvailable = is.available();
								bufferSize = Math.min(bytesAvailable, maxBufferSize);
								bytesRead = is.read(buffer, 0, bufferSize);
							}

							request.writeBytes(lineEnd);
							// The closing delimiter adds a trailing "--" to the boundary, which
							// ends the multipart body.
							request.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);
							is.close();
							request.flush();
							request.close();
						}
						catch (SocketTimeoutException socketTimeoutException)
						{
							// These catches must keep the subclasses before IOException, and each
							// break leaves the switch, skipping the response read but still
							// reaching didComplete.
							LogUtil.e(TAG, "SocketTimeoutException: " + socketTimeoutException.getMessage());
							handler.sendMessage(Message.obtain(handler, DID_ERROR, 0));
							httpConnection.disconnect();
							break;
						}
						catch (MalformedURLException urlException)
						{
							LogUtil.e(TAG, "MalformedURLException: " + urlException.getMessage());
							handler.sendMessage(Message.obtain(handler, DID_ERROR, 0));
							httpConnection.disconnect();
							break;
						}
						catch (IOException io)
						{
							LogUtil.e(TAG, "IOException: " + io.getMessage());
							handler.sendMessage(Message.obtain(handler, DID_ERROR, 0));
							httpConnection.disconnect();
							break;
						}

						// Stays 0 if getResponseCode itself throws, and that 0 is then reported as
						// the error code.
						Integer respCode = 0;
						try
						{
							// Responses from the server (code and message)
							respCode = httpConnection.getResponseCode();

							Map<String, List<String>> params;
							DataInputStream dis;
							Message reponseMsg = null;

							// The map from getHeaderFields cannot be modified, so it is copied
							// before connData is added; its null key holds the status line.
							params = new HashMap<String, List<String>>();
							params.putAll(httpConnection.getHeaderFields());
							StringBuffer responseBuffer = new StringBuffer("");

							// Gzip lines are joined without separators, while the plain branch
							// keeps the bytes exactly as decoded.
							if ("gzip".equals(httpConnection.getContentEncoding()))
							{
								GZIPInputStream gzipStream = new GZIPInputStream(httpConnection.getInputStream());

								BufferedReader reader = new BufferedReader(new InputStreamReader(gzipStream));
								String line;
								while ((line = reader.readLine()) != null)
								{
									LogUtil.e(TAG, "Gzip Server Response " + line);
									responseBuffer.append(line);
								}

								gzipStream.close();
							}
							else
							{
								// Read the server's response
								dis = new DataInputStream(httpConnection.getInputStream());
								String ret = ReadWithEncoding(dis, "UTF-8");
								LogUtil.i(TAG, "Server Response " + ret + "\n");
								responseBuffer.append(ret);

								dis.close();
							}


							// The whole response body is stored as the single list element under
							// connData.
							ArrayList<String> al = new ArrayList<String>();
							al.add(responseBuffer.toString());
							params.put("connData", al);

							reponseMsg = Message.obtain(handler, DID_SUCCEED, params);
							handler.sendMessage(reponseMsg);
						}
						catch (FileNotFoundException fnfe)
						{
							// HttpURLConnection throws this from getInputStream for a 404
							// response; the exception itself is sent as msg.obj.
							LogUtil.e(TAG, "FileNotFoundException: " + fnfe.getLocalizedMessage());
							handler.sendMessage(Message.obtain(handler, DID_ERROR, fnfe));
						}
						catch (IOException ioe)
						{
							// No authentication challenges found --> 401
							Integer errorCode = respCode;
							// The message text is matched exactly, so any other IOException keeps
							// respCode as its code.
							LogUtil.e(TAG, "IOException: " + ioe.getLocalizedMessage());
							if ("No authentication challenges found".equals(ioe.getMessage()))
								errorCode = HttpURLConnection.HTTP_UNAUTHORIZED;

							handler.sendMessage(Message.obtain(handler, DID_ERROR, errorCode));
						}
					}
					break;
				case PUT:
					httpConnection.setRequestMethod("PUT");
					httpConnection.setDoOutput(true);
					// Written with the platform default charset; getInputStream afterwards sends
					// the request and reads the response.
					OutputStreamWriter osw = new OutputStreamWriter(httpConnection.getOutputStream());
					osw.write(data);
					osw.close();
					inputStream = httpConnection.getInputStream();
					break;
				case DELETE:
					httpConnection.setRequestMethod("DELETE");
					// connect() is explicit here, but getInputStream would also connect.
					httpConnection.connect();
					inputStream = httpConnection.getInputStream();
					break;
				// There is no break, so control falls into default, which only breaks.
				case BITMAP:
					httpConnection.setRequestMethod("GET");
					processBitmapInputStream(httpConnection.getInputStream());
				default:
					break;
			}

			// POST leaves inputStream null and BITMAP has already sent its result, so only GET,
			// PUT and DELETE reach processInputStream.
			if(method < BITMAP)
			{
				if (inputStream != null)
					processInputStream(inputStream);
			}
		}
		catch (IOException e)
		{
			// Also catches MalformedURLException from new URL, sending the exception as obj,
			// whereas the generic catch below sends 0.
			LogUtil.e(TAG, "IOException: " + e.getLocalizedMessage());
			handler.sendMessage(Message.obtain(handler, DID_ERROR, e));
		}
		catch (Exception e)
		{
			if(e != null)
				LogUtil.e(TAG, "Exception: " + e.getLocalizedMessage());
			handler.sendMessage(Message.obtain(handler, DID_ERROR, 0));
		}

		// Runs after both success and error paths, but not for a repeated call rejected by
		// runCount.
		ConnectionManager.getInstance().didComplete(this);

	}

	/**
	 * Line breaks are dropped, so a body of "a\nb" is sent as "ab".
	 */
	private void processInputStream(InputStream inputStream) throws IllegalStateException, IOException
	{
		BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream), IO_BUFFER_SIZE);
		StringBuilder sb = new StringBuilder();
		String line = "";

		while ((line = bufferedReader.readLine()) != null)
			sb.append(line);

		Message msg = Message.obtain(handler, DID_SUCCEED, sb.toString());
		handler.sendMessage(msg);

		inputStream.close();
	}

	/**
	 * BitmapFactory.decodeStream returns null for data it cannot decode, and that null is sent
	 * with DID_SUCCEED.
	 */
	private void processBitmapInputStream(InputStream inputStream) throws IOException
	{
		final BufferedInputStream bis = new BufferedInputStream(inputStream);
		final Bitmap b = BitmapFactory.decodeStream(bis);
		Message msg = Message.obtain(handler, DID_SUCCEED, b);
		handler.sendMessage(msg);
	}

	/**
	 * Reads all bytes before decoding, so a multi-byte UTF-8 character split across two 2048-byte
	 * reads is still decoded correctly.
	 */
	public String ReadWithEncoding(InputStream in, String encoding) throws IOException
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] buf = new byte[2048];
		int nRead;
		for(;;)
		{
			nRead = in.read(buf, 0, buf.length);
			if(nRead < 0)
			{
				break;
			}
			baos.write(buf, 0, nRead);
		}
		byte[] data = baos.toByteArray();
		return new String(data, encoding);
	}

	/**
	 * Carries RunInTask off the calling thread; it has no result and nothing to do after
	 * execution.
	 */
	private class RunPostAsyncTask extends AsyncTask<Void, Void, Void>
	{
		@Override
		protected Void doInBackground(Void... params)
		{
			RunInTask();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) { }
	}

	/**
	 * An inner class so that run() can reach the outer handler.
	 */
	class TimeoutTimerTask extends TimerTask
	{
		private HttpURLConnection _conn;

		public TimeoutTimerTask(HttpURLConnection httpConn)
		{
			_conn = httpConn;
		}

		public void run()
		{
			// Drop the stalled connection and report the error.
			LogUtil.e(TAG, "Timed out while downloading.");
			// Disconnecting makes the blocked connect() fail, and the multipart catch then sends
			// its own DID_ERROR as well.
			_conn.disconnect();
			handler.sendMessage(Message.obtain(handler, DID_ERROR, null));
		}
	}
}
