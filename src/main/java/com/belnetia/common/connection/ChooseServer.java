/*
 * Chooses between the two candidate servers by pinging both at once and preferring the faster
 * reply. getAvailableServer resets the shared static response times and starts one thread per
 * host. It then polls every 300 ms until either time is set or 3000 ms pass, and compares whatever
 * results exist. Each ping thread writes its result into its own static field, and -1 means no
 * answer.
 */
package com.belnetia.common.connection;

import com.belnetia.common.ServerURLProvider;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class ChooseServer {

	private static long PING_TIME_OUT = 3000;
	
	private static float CDMA_RESP_TIME = -1.0f;
	private static float EVDO_RESP_TIME = -1.0f;
	
	public static Server getAvailableServer() throws Exception {
		
		CDMA_RESP_TIME = -1.0f;
		EVDO_RESP_TIME = -1.0f;
		Thread []pings = {
			new CDMA_PING(),
			new EVDO_PING()
		};
		
		long startTime = System.currentTimeMillis();
		for (Thread item : pings) {
			item.start();
		}
		
		while (true) {
			
			//check ping status
			long currTime = System.currentTimeMillis();
			// Stops as soon as one reply arrives, so the other time may still be -1, and the first
			// server to answer wins.
			if (CDMA_RESP_TIME != -1 || EVDO_RESP_TIME != -1) {
				break;
			}
			
			//ping timeout
			long offset = currTime - startTime;
			if (offset > PING_TIME_OUT) {
				break;
			}
			
			try {Thread.sleep(300);} catch (Exception e) {e.printStackTrace();}
		}

		if (CDMA_RESP_TIME == -1 && EVDO_RESP_TIME == -1) {
			return Server.other;
		} else if (CDMA_RESP_TIME != -1 && EVDO_RESP_TIME == -1) {
			return Server.cdma_server;
		} else if (CDMA_RESP_TIME == -1 && EVDO_RESP_TIME != -1) {
			return Server.evdo_server;
		} else if (CDMA_RESP_TIME != -1 && EVDO_RESP_TIME != -1) {
			// Example: CDMA at 42.5 ms and EVDO at 30.1 ms gives evdo_server; a tie goes to
			// cdma_server.
			if (CDMA_RESP_TIME > EVDO_RESP_TIME) {
				return Server.evdo_server;
			} else if (CDMA_RESP_TIME <= EVDO_RESP_TIME) {
				return Server.cdma_server;
			}
		}
		return Server.cdma_server;
	}	
	
	/**
	 * Pings the host once and returns the round trip time in ms, or -1 on failure.
	 */
	private static float getSharkHandTime(String urlAddress) {
		
		float resp_time = -1.0f;
		
		if (urlAddress == null || urlAddress.trim().equals("")) {
			return resp_time;
		}
		
		int schemeIndex = urlAddress.indexOf("//");
		if (schemeIndex != -1) {
			urlAddress = urlAddress.substring(schemeIndex + 2);
		}
		
		int portIndex = urlAddress.indexOf(":");
		String host;

		if (portIndex != -1) {
			host = urlAddress.substring(0, portIndex);
		}else{
			host = urlAddress;
		}
		
		try {
			Process p = Runtime.getRuntime().exec("ping -c 1 " + host);
			int status = p.waitFor();
			if (status == 0){  
				BufferedReader buf = new BufferedReader(new InputStreamReader(p.getInputStream()));
				int valueCount = 1;
				while (true) {
					String line = buf.readLine();
					if (line == null) {
						break;
					}
					// Reads the second output line, the first reply, and parses the text between
					// the last '=' and "ms"; for example, "... time=12.3 ms" yields 12.3.
					if (valueCount == 2) {
						String temp = line.substring(line.lastIndexOf("=") + 1,line.lastIndexOf("ms"));
						return Float.parseFloat(temp.trim());
					}
					valueCount++;
				}
			}
        } catch (Exception e) {
        	e.printStackTrace();
        } 
		return resp_time;
	}
	
	private static class CDMA_PING extends Thread {
		@Override
		public void run() {
			CDMA_RESP_TIME = getSharkHandTime(ServerURLProvider.PING_CDMA_SERVER);
		}
	}
	
	private static class EVDO_PING extends Thread {
		@Override
		public void run() {
			EVDO_RESP_TIME = getSharkHandTime(ServerURLProvider.PING_EVDO_SERVER);
		}
	}
	
	public static Server changeNet() {
		return null;
	}
	
}
