/*
 * Sends one request to a server and returns its reply, over either plain TCP or TLS. The address,
 * port and timeouts come from AppConfig. Both entry points open and configure a socket, then pass
 * it to exchangeOnSocket. That method writes the request and reads a two-byte length header and
 * that many body bytes. It then closes the socket and returns the header and body together. Each
 * call uses a new connection.
 */
package com.landicorp.android.util;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

/**
 * 通过Socket与应用服务器进行消息交换
 */
public class SocketExchange {

    /**
     * 发送请求给应用服务器端并返回处理结果
     */
	public static byte[] exchange(byte[] data) throws Exception {
		// The config values are seconds; Socket.connect and setSoTimeout take milliseconds. A
		// non-numeric config value makes parseInt throw before any socket is opened.
		AppConfig appConfig = AppConfig.getInstance();
		String ip = appConfig.getOrDefault(AppConfig.ipKey,
				"127.0.0.1");
		int port = Integer.parseInt(appConfig.getOrDefault(AppConfig.portKey,
				"8888"));
		int connectTimeout  =  Integer.parseInt(appConfig.getOrDefault(AppConfig.connectTimeoutKey, "30"));
		int timeout  =  Integer.parseInt(appConfig.getOrDefault(AppConfig.receiveTimeoutKey, "30"));
		Socket socket = new Socket();
		socket.connect(new InetSocketAddress(ip, port), connectTimeout * 1000);
		socket.setSoTimeout(timeout * 1000);
		return exchangeOnSocket(data, socket);
	}

    /**
     * 发送请求给应用服务器端并返回处理结果，带TLS安全认证
     */
	public static byte[] exchangeOverTls(byte[] data,byte[] clientKey,String keyPass,byte[] trustKey,String trustPass) throws Exception {
		AppConfig appConfig = AppConfig.getInstance();
		String ip = appConfig.getOrDefault(AppConfig.ipKey,
				"127.0.0.1");
		int port = Integer.parseInt(appConfig.getOrDefault(AppConfig.portKey,
				"8888"));
		// createSocket(ip, port) below connects at once, so the configured connect timeout is not
		// applied on the TLS path.
		int timeout  =  Integer.parseInt(appConfig.getOrDefault(AppConfig.receiveTimeoutKey, "30"));
		// 装载当前的密钥库
		KeyStore keyStore = KeyStore.getInstance("BKS");
		// The client keystore is in BKS format, and keyPass unlocks both the store and its private
		// keys.
		keyStore.load(new ByteArrayInputStream(clientKey), keyPass.toCharArray());
		// 初始化密钥管理器
		KeyManagerFactory keyMF = KeyManagerFactory.getInstance("X509");
		keyMF.init(keyStore, keyPass.toCharArray());
		
		// 装载信任的证书
		KeyStore tks = KeyStore.getInstance("BKS");
		tks.load(new ByteArrayInputStream(trustKey), trustPass.toCharArray());
		TrustManagerFactory tmMF = TrustManagerFactory.getInstance("X509");
		tmMF.init(tks);

		SSLContext sc = SSLContext.getInstance("TLS");
		// Passing null for the SecureRandom lets the platform use its default source.
		sc.init(keyMF.getKeyManagers(), tmMF.getTrustManagers(), null);
		SSLSocket sslSocket = (SSLSocket) sc.getSocketFactory().createSocket(ip, port);
		sslSocket.setNeedClientAuth(false);
		sslSocket.setSoTimeout(timeout * 1000);
		return exchangeOnSocket(data, sslSocket);
	}

	/**
     * 通过指定的Socket发送请求给应用服务器进行处理并返回处理结果
	 */
	static byte[] exchangeOnSocket(byte[] data, Socket socket)
			throws Exception {
		// The configuration is read again here only to build the log line.
		AppConfig appConfig = AppConfig.getInstance();
		String ip = appConfig.getOrDefault(AppConfig.ipKey,
				"127.0.0.1");
		int port = Integer.parseInt(appConfig.getOrDefault(AppConfig.portKey,
				"8888"));
		int connectTimeout  =  Integer.parseInt(appConfig.getOrDefault(AppConfig.connectTimeoutKey, "30"));
		int timeout  =  Integer.parseInt(appConfig.getOrDefault(AppConfig.receiveTimeoutKey, "30"));

		Logger.log("Soket Para",
				ip+port+" connectTime:"+connectTimeout+"   timeout:"+timeout);
		Logger.logBytes("发送数据给服务器", data);
		InputStream inputStream = socket.getInputStream();
		OutputStream outputStream = socket.getOutputStream();
		outputStream.write(data);
		outputStream.flush();

		// 接受服务器返回
		byte[] headLen = new byte[2];
		inputStream.read(headLen, 0, 2);
		// The two header bytes give the length of the body that follows.
		int dataLen = AppUtils.bytesToInt(headLen);
		byte[] recvData = new byte[dataLen];
		if (dataLen > 0) {
			// 循环读取，直到读满或流结束
			int readLen = 0;
			// read can return fewer bytes than requested, so the loop keeps reading until the body
			// is full. If the stream ends early, the unread tail of recvData stays zero.
			while (readLen < dataLen) {
				int count = inputStream.read(recvData, readLen, dataLen - readLen);
				if (count < 0) {
					break;
				}
				readLen += count;
			}
		}
		// The header stays in front of the body, so callers receive 2 + dataLen bytes.
		byte[] response = AppUtils.concat(headLen, recvData);
		inputStream.close();
		outputStream.close();
		socket.close();
		Logger.logBytes("从服务器接收数据", response);
		return response;
	}

}
