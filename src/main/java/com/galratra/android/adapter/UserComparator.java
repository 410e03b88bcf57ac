/*
 * Orders room user ids for display. The user's own id comes first, then users whose native data
 * state is 2, then the chair user. After that, users with a name come before those without, names
 * starting with a Latin letter come before others, and remaining names are compared
 * case-insensitively by char code. state, name0 and name1 are overwritten on each comparison and
 * carry nothing between calls.
 */
package com.galratra.android.adapter;

import com.galratra.android.nativeclass.RoomUserInfo;
import com.galratra.android.nativeclass.UserManager;
import com.galratra.android.utils.LogUtil;

import java.util.Comparator;

public class UserComparator {

    public static class RoomUserComparator implements Comparator<Long> {
        private long selfUserId; // 当前用户值
        private long chairUserId; // 大主持人值
        private String name0; // 比对名字一
        private String name1; // 比对名字二
        private int state; // 用户数据状态

        public RoomUserComparator(long selfUserId, long chairUserId) {
            LogUtil.logDebug("RoomUserComparator", "chairUserid =" + chairUserId);
            this.selfUserId = selfUserId;
            this.chairUserId = chairUserId;
        }

        @Override
        public int compare(Long lhs, Long rhs) {
            return compareUsers(lhs, rhs);
        }

        public int compareUsers(Long lhs, Long rhs) {
            int res = 1;
            // Checked before any native lookup, so the own user wins even against the chair.
            if (lhs.longValue() == selfUserId) { // 当前用户
                res = -1;
                return res;
            }
            if (rhs.longValue() == selfUserId) { // 当前用户
                res = 1;
                return res;
            }
            // Both ids are looked up on each call, and only the value 2 matters.
            state = RoomUserInfo.native_getUserDataState(lhs);
            boolean lhsIsState2 = (state == 2);
            state = RoomUserInfo.native_getUserDataState(rhs);
            if (lhsIsState2 && state != 2) { // 状态为2的用户排在前面
                res = -1;
                return res;
            }

            if (!lhsIsState2 && state == 2) { // 状态为2的用户排在前面
                res = 1;
                return res;
            }
            // Reached only when both users have state 2 or neither has, so a chair without state 2
            // still sorts after a user with it.
            if (lhs.longValue() == chairUserId) {
                // 大主持人
                res = -1;
                return res;
            } else if (rhs.longValue() == chairUserId) {
                // 大主持人
                res = 1;
                return res;
            }

            name0 = UserManager.native_getUserNameById(lhs.longValue());
            name1 = UserManager.native_getUserNameById(rhs.longValue());

            // Empty names go last, and two empty names compare equal.
            if (name0.length() == 0 && name1.length() != 0) {
                res = 1;
            } else if (name0.length() != 0 && name1.length() == 0) {
                res = -1;
            } else if (name0.length() == 0 && name1.length() == 0) {
                res = 0;
            } else {
                // Only the first character decides whether a name starts with a letter; e.g. bob
                // against 1x gives -1.
                char firstChar = name0.toUpperCase().charAt(0);
                boolean firstCharIsLetter = (firstChar >= 'A' && firstChar <= 'Z');
                firstChar = name1.toUpperCase().charAt(0);
                boolean secondCharIsLetter = (firstChar >= 'A' && firstChar <= 'Z');

                if (firstCharIsLetter && !secondCharIsLetter) {
                    res = -1;
                } else if (!firstCharIsLetter && secondCharIsLetter) {
                    res = 1;
                } else {
                    // Uses char-code order of the upper-cased names; e.g. amy against Bob compares
                    // AMY with BOB and is negative.
                    res = name0.toUpperCase().compareTo(name1.toUpperCase());
                }
            }

            return res;
        }

    }

}
