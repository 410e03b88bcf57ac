/*
 * A name with HLS and RTMP URLs behind getters only; native_gePlayUrlList returns a list of these.
 */
package com.galratra.android.nativeclass;

public class PlayUrl {
	private String name;
	private String hlsUrl;
	private String rtmpUrl;

	public String getName() {
		return name;
	}

	public String getRtmpUrl() {
		return rtmpUrl;
	}

	public String getHlsUrl() {
		return hlsUrl;
	}
}
