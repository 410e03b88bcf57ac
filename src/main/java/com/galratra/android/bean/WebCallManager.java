/*
 * Parses a launch URI whose authority holds Base64-encoded key=value pairs separated by
 * semicolons, and exposes each known key through a getter. One lazily created instance keeps the
 * pairs stored by the latest parseUri call, and every getter reads from them.
 */
package com.galratra.android.bean;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import com.galratra.android.utils.LogUtil;

import java.util.HashMap;
import java.util.Map;

public class WebCallManager {

    static WebCallManager instance;

    Map<String, String> params = new HashMap<>();


    private WebCallManager() {
    }

    /**
     * Creates the single instance on the first call.
     */
    public static WebCallManager getInstance() {
        if (instance == null) {
            instance = new WebCallManager();
        }
        return instance;
    }


    /**
     * Clears earlier pairs first. Any exception while decoding or splitting returns false and may
     * leave the pairs read before it. For example, decoded text type=2;cmd=5 yields type 2 and cmd
     * 5, while a piece without = fails.
     */
    public boolean parseUri(Uri uri) {
        LogUtil.logDebug("WebCallManager ", "uri.getScheme()= " + uri.getScheme());
        LogUtil.logDebug("WebCallManager ", "uri.getAuthority() length= " + (uri.getAuthority() == null ? 0 : uri.getAuthority().length()));

        try {
            params.clear();
            // authority 为 Base64 编码的 "key=value;key=value" 参数串

            byte[] decodestr = Base64.decode(uri.getAuthority(), Base64.DEFAULT);

            String str = new String(decodestr);

            String[] vars = str.split(";");
            for (String param : vars) {
                String tmp[] = param.split("=");
                // Only the text between the first and second = becomes the value, and a repeated
                // key keeps its last value.
                params.put(tmp[0], tmp[1]);

                // Password values are masked in the log.
                LogUtil.logDebug("WebCallManager ", tmp[0] + " = " + ("accountPwd".equals(tmp[0]) ? "***" : tmp[1]));
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * 链接类型
     */
    public int getType() {
        // A missing or empty type gives 1; a non-numeric value throws NumberFormatException to the
        // caller.
        String value = params.get("type");
        if (TextUtils.isEmpty(value)) {
            return 1;
        } else {
            return Integer.valueOf(value);
        }
    }

    /**
     * 链接命令
     */
    public int getCmd() {
        // A missing or empty cmd gives -1; a non-numeric value throws NumberFormatException to the
        // caller.
        String value = params.get("cmd");
        if (TextUtils.isEmpty(value)) {
            return -1;
        } else {
            return Integer.valueOf(value);
        }
    }

    public String getAccount() {
        return params.get("account");
    }

    public String getAccountPwd() {
        return params.get("accountPwd");
    }

    public String getRoomNum() {
        return params.get("roomNum");
    }

    public String getNickname() {
        return params.get("nickname");
    }

    public String getEmail() {
        return params.get("email");
    }

    public String getInviteEmail() {
        return params.get("inviteEmail");
    }

    public String getFirstName() {
        return params.get("firstName");
    }

    public String getLastName() {
        return params.get("lastName");
    }

    public String getInvitationCode() {
        return params.get("invitationCode");
    }


}
