/*
 * Callback that receives loaded room details, flagged by whether they came from the server, plus a
 * separate finish signal.
 */
package com.galratra.android.callback;

import com.galratra.android.http.bean.RoomsDetailRsp;

import java.util.List;

public interface RoomsCallback {
	public void onRoomsLoaded(List<RoomsDetailRsp> datas, boolean fromServer);
	public void onFinished();
}
