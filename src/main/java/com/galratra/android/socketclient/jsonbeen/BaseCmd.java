/*
 * Base command bean holding a numeric command code, where -1 means no code has been set.
 */
package com.galratra.android.socketclient.jsonbeen;

public class BaseCmd {
	public static final int CMD_JoinMeeting = 0;
	public static final int CMD_JoinMeeting_req = 1;

	protected int cmd = -1;

	public int getCmd() {
		return cmd;
	}

	public void setCmd(int cmd) {
		this.cmd = cmd;
	}
}
