/*
 * Finds a local IPv4 address, preferring network interfaces over the host-name lookup and
 * reporting failures as unchecked exceptions.
 */
package com.privilia.framework.spring.beans.factory.config;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Enumeration;

/**
 * 本机信息
 */
public class SystemMessageUtil {

	/**
	 * 获取本机IPv4地址：第一个非回环地址，没有时为InetAddress.getLocalHost()的地址
	 * 
	 * @return 本机IPv4地址
	 */
	public static String getLocalIp() {
		try {
			Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
			// getNetworkInterfaces can return null when the machine has no interfaces, hence the
			// check.
			while (interfaces != null && interfaces.hasMoreElements()) {
				Enumeration<InetAddress> addresses = interfaces.nextElement().getInetAddresses();
				while (addresses.hasMoreElements()) {
					InetAddress address = addresses.nextElement();
					// The first non-loopback IPv4 address in enumeration order wins; that order
					// depends on the platform.
					if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
						return address.getHostAddress();
					}
				}
			}
			// Fallback when only loopback or IPv6 addresses exist; this may itself be a loopback
			// address.
			return InetAddress.getLocalHost().getHostAddress();
		} catch (SocketException e) {
			// Checked exceptions are wrapped so callers need not declare them.
			throw new IllegalStateException(e);
		} catch (UnknownHostException e) {
			throw new IllegalStateException(e);
		}
	}
}
