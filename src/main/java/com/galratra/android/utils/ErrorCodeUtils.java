/*
 * Maps numeric error codes to user-facing strings. getErrorMessage sends codes listed in
 * errorCodes through getWebServiceResultResId and otherwise builds a generic message with the code
 * embedded. The two lookup methods scan the int constants of MessageDef or WebserviceMsgDef by
 * reflection, then read the same-named field of StringResIds as the string resource id. A constant
 * therefore maps only if both classes declare a field with that name.
 */
package com.galratra.android.utils;

import android.content.Context;

import com.galratra.android.R;
import com.galratra.android.constants.MessageDef;
import com.galratra.android.constants.WebserviceMsgDef;
import com.galratra.android.resources.StringResIds;

import java.lang.reflect.Field;

public class ErrorCodeUtils {

    /**
     * Only these codes are resolved through getWebServiceResultResId; any other code gets the
     * generic numbered message below.
     */
    static int[] errorCodes = {62, 63, 59, 59, 7, 46, 16, 5, 7};

    public static String getErrorMessage(Context context, int errorCode) {
        LogUtil.logInfo("webServiceResult", "errorCode = " + errorCode);
        for (int num : errorCodes) {
            if (num == errorCode) {
                int resourceId = getWebServiceResultResId(errorCode);
                String errorMsg = context.getResources().getString(resourceId);
                return errorMsg;
            }
        }
        // The message is the generic text, then the code as "(00" + code + ")", then EZ00262. For
        // example, 5 gives "(005)", and a code above 1000 or below 0 is shown as 998, giving
        // "(00998)".
        String errorMsg = context.getResources().getString(R.string.EZ00261);
        if (errorCode > 1000 || errorCode < 0) {
            errorCode = 998;
        }
        String errorCodeStr = "(" + "00" + errorCode + ")";
        errorMsg = errorMsg + errorCodeStr + context.getResources().getString(R.string.EZ00262);
        return errorMsg;
    }

    /***
     * Get message id according to the error code
     *
     * @param errorCode Error code
     * @return The StringResIds of the message
     */
    public static int getMessageDefResId(int errorCode) {
        LogUtil.logInfo("convertResultToResourceId", "errorCode = " + errorCode);
        int getId = R.string.EZ00216;
        Field[] fields = MessageDef.class.getDeclaredFields();

        // Every field is checked and a later match overwrites an earlier one, so the last declared
        // constant with this value wins. A field that can't be read as an int, or has no
        // same-named StringResIds field, is logged and skipped, leaving EZ00216 as the fallback.
        for (int i = 0; i < fields.length; i++) {
            try {
                if (fields[i].getInt(MessageDef.class) == errorCode) {
                    Field field = StringResIds.class.getDeclaredField(fields[i].getName());
                    getId = field.getInt(StringResIds.class);
                    LogUtil.logInfo("convertResultToResourceId", "fields[i].getFromUserName() = " + fields[i].getName());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return getId;
    }

    public static int getWebServiceResultResId(int errorCode) {
        LogUtil.logInfo("convertWebServiceResultToResourceId", "errorCode = " + errorCode);
        // Same reflection lookup as getMessageDefResId, but over WebserviceMsgDef, falling back to
        // EZ00260 when nothing matches.
        int getId = R.string.EZ00260;
        Field[] fields = WebserviceMsgDef.class.getDeclaredFields();
        for (int i = 0; i < fields.length; i++) {
            try {
                if (fields[i].getInt(WebserviceMsgDef.class) == errorCode) {
                    Field field = StringResIds.class.getDeclaredField(fields[i].getName());
                    getId = field.getInt(StringResIds.class);
                    LogUtil.logInfo("convertWebServiceResultToResourceId", "fields[i].getFromUserName() = " + fields[i].getName());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return getId;
    }
}
