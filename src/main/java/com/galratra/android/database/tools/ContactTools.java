/*
 * Works only on the integer friend status stored on a Contacts bean: SHIELD_PAIRS lines each plain
 * state up with its shielded twin, and swap looks a state up in one column and returns the other,
 * so every block, unblock and blocked test is one table lookup. Only block and unblock write back
 * to the contact; every other method only reads. A state found in neither column passes through
 * swap unchanged, so it counts as neither blocked, friend request nor imported.
 */
package com.galratra.android.database.tools;

import com.galratra.android.database.bean.Contacts;
import com.galratra.android.socketclient.protocolbuffers.ImBase;

import static com.galratra.android.socketclient.protocolbuffers.ImBase.FriendStateType.*;

/**
 * Reads and changes a contact's friend status (ImBase.FriendStateType). Each plain state has a
 * shielded (blocked) twin: not a friend / FST_SHIELD_NOT, friend / FST_SHIELD, new friend /
 * FST_SHIELD_NEW.
 */
public class ContactTools {

    /**
     * Column 0 holds plain states and column 1 shielded ones; swap returns on the first pair whose
     * column matches, so each value may appear only once in each column.
     */
    private static final int[][] SHIELD_PAIRS = {
            {FST_NOT_VALUE, FST_SHIELD_NOT_VALUE}, {FST_TRUE_VALUE, FST_SHIELD_VALUE}, {FST_NEW_VALUE, FST_SHIELD_NEW_VALUE}};

    /** Maps a state found at index from of a pair to the state at index to; others stay. */
    private static int swap(int state, int from, int to) {
        for (int[] pair : SHIELD_PAIRS) {
            if (pair[from] == state) {
                return pair[to];
            }
        }
        // No pair matched. For example, blocking FST_SHIELD searches column 0, finds nothing and
        // returns FST_SHIELD, so calling block twice changes nothing.
        return state;
    }

    /** The shielded twin of the contact's state. */
    public static int getBlockMode(Contacts contact) {
        return swap(contact.getFriendStatus(), 0, 1);
    }

    /** The unshielded twin of the contact's state. */
    public static int getUnblockMode(Contacts contact) {
        return swap(contact.getFriendStatus(), 1, 0);
    }

    /**
     * Gives the same result as getUnblockMode, so a contact that is not shielded gets its own
     * state back.
     */
    public static int getUnshieldRelationType(Contacts contact) {
        return getUnblockMode(contact);
    }

    /** The relation to request before chatting with a shielded contact. */
    public static int getRelationType(Contacts contact) {
        return getUnblockMode(contact);
    }

    public static void block(Contacts contact) {
        contact.setFriendStatus(getBlockMode(contact));
    }

    public static void unblock(Contacts contact) {
        contact.setFriendStatus(getUnblockMode(contact));
    }

    public static boolean isBlockedState(ImBase.FriendStateType state) {
        // A state is blocked exactly when unshielding changes it: FST_SHIELD maps to FST_TRUE and
        // differs, while FST_TRUE maps to itself. A null state counts as not blocked.
        return state != null && swap(state.getNumber(), 1, 0) != state.getNumber();
    }

    public static boolean isFriendState(ImBase.FriendStateType state) {
        return state == FST_TRUE || state == FST_SHIELD;
    }

    public static boolean isBlocked(Contacts contact) {
        // Uses the same test as isBlockedState, but on the contact's stored number.
        return getUnblockMode(contact) != contact.getFriendStatus();
    }

    public static boolean isShielded(Contacts contact) {
        return isBlocked(contact);
    }

    public static boolean isBlacked(Contacts contact) {
        return isBlocked(contact);
    }

    /** A shielded contact gets no messages until the shield is lifted. */
    public static boolean isFriendRequestNeeded(Contacts contact) {
        return isBlocked(contact);
    }

    public static boolean isFriend(Contacts contact) {
        // Protobuf's valueOf returns null for a number with no enum value, and isFriendState then
        // answers false.
        return isFriendState(ImBase.FriendStateType.valueOf(contact.getFriendStatus()));
    }

    /** A friend request received (new friend), shielded or not. */
    public static boolean isNewFriend(Contacts contact) {
        int state = contact.getFriendStatus();
        return state == FST_NEW_VALUE || state == FST_SHIELD_NEW_VALUE;
    }

    public static boolean isPending(Contacts contact) {
        return isNewFriend(contact);
    }

    /** A contact of the address book that is no friend, shielded or not. */
    public static boolean isImported(Contacts contact) {
        int state = contact.getFriendStatus();
        return state == FST_NOT_VALUE || state == FST_SHIELD_NOT_VALUE;
    }
}
