/*
 * Join-meeting request bean that turns itself into JSON with Gson, including the inherited command
 * code, the meeting number, the accept flag and the target id.
 */
package com.galratra.android.socketclient.jsonbeen;

import com.google.gson.Gson;

public class CmdJoinMeetingReq extends BaseCmd {
	private int meetingnumber;
	private boolean accept;
	private long toid;

	@Override
	public String toString() {
		// An unset code (-1) is filled with CMD_JoinMeeting_req before serializing, so an
		// explicitly set code is kept.
		if (cmd < 0) {
			cmd = BaseCmd.CMD_JoinMeeting_req;
		}
		return new Gson().toJson(this);
	}

	public int getMeetingnumber() {
		return meetingnumber;
	}

	public void setMeetingnumber(int meetingnumber) {
		this.meetingnumber = meetingnumber;
	}

	public boolean isAccept() {
		return accept;
	}

	public void setAccept(boolean accept) {
		this.accept = accept;
	}

	public long getToid() {
		return toid;
	}

	public void setToid(long connectedUserId) {
		this.toid = connectedUserId;
	}

}
