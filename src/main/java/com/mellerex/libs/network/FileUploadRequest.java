/*
 * Builds a multipart POST body for an ESGsonRequest. configure sets the encrypt flag both here and
 * in the parent and builds the key text; setBody and setFilePaths supply the parts; Volley later
 * calls getBodyContentType and getBody. All parts are written in memory, and each file is read
 * fully into a byte array. getPKey reads keyString when the body is built, so configure has to run
 * before the request is queued for the key to include the client fields.
 */
package com.mellerex.libs.network;

import com.android.volley.VolleyLog;
import com.mellerex.libs.security.encryption.TripleDESUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * 多文件上传：multipart/form-data，请求体为"params"部分（需加密时3DES加密），每个文件为一个"file"部分；
 * 返回结果按ESGsonRequest解析（需加密时先解密）。
 */
class FileUploadRequest<T> extends ESGsonRequest<T> {
	private static final String BOUNDARY = "----ESWebAccessBoundary";
	/**
	 * 1 sends the params part as plain text. Any other value encrypts it with 3DES.
	 */
	private int encryptFlag = 1;
	private String keyString = "";
	private String body = null;
	private List<String> filePaths = new ArrayList<String>();

	FileUploadRequest(String url, ESNetworkListener<T> listener, Class<T> clazz) {
		super(Method.POST, url, clazz, null, listener, listener);
	}

	/** 与ESGsonRequest相同的加密标记，密钥由终端版本、渠道ID、终端类型拼成 */
	void configure(int encryptFlag, String clientVersion, String channelId, String terminalId) {
		this.encryptFlag = encryptFlag;
		setEncryptFlag(encryptFlag);
		this.keyString = clientVersion + channelId + terminalId;
	}

	void setBody(String body) {
		this.body = body;
	}

	void setFilePaths(List<String> filePaths) {
		this.filePaths = null == filePaths ? new ArrayList<String>() : filePaths;
	}

	@Override
	protected byte[] getPKey() {
		// Always 24 characters for DESede. Longer text is cut to 24, and shorter text is padded on
		// the right with '0' digits by a zero-padded format of 0. Example: a 20-character
		// keyString uses the format "%1$04d", which appends "0000".
		String key = keyString.length() >= 24 ? keyString.substring(0, 24)
				: String.format(keyString + "%1$0" + (24 - keyString.length()) + "d", 0);
		return key.getBytes();
	}

	@Override
	public String getBodyContentType() {
		return "multipart/form-data; boundary=" + BOUNDARY;
	}

	@Override
	public byte[] getBody() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			if (null != body) {
				String params = 1 == encryptFlag ? body : TripleDESUtils.encrypt(getPKey(), body, "utf-8");
				writePart(out, "Content-Disposition: form-data; name=\"params\"\r\n\r\n", params.getBytes("utf-8"));
			}
			for (String path : filePaths) {
				File file = new File(path);
				// Cast to int, so each file's length has to fit in a Java array.
				byte[] data = new byte[(int) file.length()];
				DataInputStream in = new DataInputStream(new FileInputStream(file));
				try {
					in.readFully(data);
				} finally {
					in.close();
				}
				writePart(out, "Content-Disposition: form-data; name=\"file\"; filename=\"" + file.getName()
						+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n", data);
			}
			// The closing boundary with a trailing -- ends the body. It is written even when there
			// are no parts.
			out.write(("--" + BOUNDARY + "--\r\n").getBytes("utf-8"));
		} catch (Exception e) {
			VolleyLog.e(e, "upload body");
			return null;
		}
		return out.toByteArray();
	}

	private static void writePart(ByteArrayOutputStream out, String head, byte[] content)
			throws IOException, UnsupportedEncodingException {
		// Each part is --BOUNDARY and CRLF, then the caller's headers ending in a blank line, then
		// the raw bytes and a closing CRLF.
		out.write(("--" + BOUNDARY + "\r\n" + head).getBytes("utf-8"));
		out.write(content);
		out.write("\r\n".getBytes("utf-8"));
	}
}
