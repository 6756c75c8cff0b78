package com.belnetia.common;

import java.util.List;

public abstract class URLProvider {

	/**
	 * Replaces each '#' placeholder of the url with the parameter at the same position.
	 */
	public String combinaURL(String originUrl,List<String> params) throws RuntimeException {
		
		try {
			String[] pieceUrls = originUrl.split("[" + "#" + "]");
			String finalUrl = "";
			for (int i = 0; i < pieceUrls.length; i++) {
				
				String piece = pieceUrls[i];
				finalUrl += piece;
				if (i < params.size()) {
					finalUrl += params.get(i);
				}
			}
			return finalUrl;
		} catch (Exception e) {
			throw new RuntimeException();
		}
	}

}
