/*
 * Defines the numeric vocabularies of an instant-messaging wire protocol as seven nested enums:
 * command identifiers for system and user traffic, group and friend relation states, message
 * sources and types, and user presence states. Each enum pairs every constant with a fixed wire
 * number and exposes it through getNumber. A static valueOf(int) switch maps a number back to its
 * constant and yields null for any number it does not list. A static EnumLiteMap per enum wraps
 * that same lookup for protobuf lite callers. The enums share no mutable state, but each keeps its
 * numbers in three places that must agree: the constructor argument, the matching _VALUE constant
 * and the valueOf case.
 */
package com.galratra.android.socketclient.protocolbuffers;

import com.google.protobuf.Internal;

/**
 * Acts purely as a namespace for the nested enums below; it is final and declares no fields or
 * methods of its own.
 */
public final class ImBase {
   /**
    * Command identifiers for user, friend, group, message, recent-contact and meeting operations.
    * Numbers come in blocks starting on multiples of 256: 256–279, 512–523, 768–781, 1024–1043,
    * 1280–1283 and 1536–1543. Inside each block every request has an even number and its response
    * the next odd one, so CID_USER_GET_INFO_REQ at 264 pairs with CID_USER_GET_INFO_RSP at 265.
    */
   public enum UserCommandID implements Internal.EnumLite
      {
    /**
     * The first argument is the constant's position in this list (0 to 77) and the second is its
     * wire number; getNumber returns and valueOf matches only the second.
     */
    CID_USER_LOGIN_REQ(0, 256),
    CID_USER_LOGIN_RSP(1, 257),
    CID_USER_LOGOUT_REQ(2, 258),
    CID_USER_LOGOUT_RSP(3, 259),
    CID_USER_KICK_REQ(4, 260),
    CID_USER_KICK_RSP(5, 261),
    CID_USER_QUERY_ID_REQ(6, 262),
    CID_USER_QUERY_ID_RSP(7, 263),
    CID_USER_GET_INFO_REQ(8, 264),
    CID_USER_GET_INFO_RSP(9, 265),
    CID_USER_MOD_INFO_REQ(10, 266),
    CID_USER_MOD_INFO_RSP(11, 267),
    CID_USER_SET_STATE_REQ(12, 268),
    CID_USER_SET_STATE_RSP(13, 269),
    CID_USER_GET_STATE_REQ(14, 270),
    CID_USER_GET_STATE_RSP(15, 271),
    CID_USER_SYNC_STATE_REQ(16, 272),
    CID_USER_SYNC_STATE_RSP(17, 273),
    CID_USER_REG_PUSH_REQ(18, 274),
    CID_USER_REG_PUSH_RSP(19, 275),
    CID_USER_CANCEL_PUSH_REQ(20, 276),
    CID_USER_CANCEL_PUSH_RSP(21, 277),
    CID_USER_SET_PUSH_REQ(22, 278),
    CID_USER_SET_PUSH_RSP(23, 279),
    CID_FRIEND_IMPORT_REQ(24, 512),
    CID_FRIEND_IMPORT_RSP(25, 513),
    CID_FRIEND_GET_RELATION_REQ(26, 514),
    CID_FRIEND_GET_RELATION_RSP(27, 515),
    CID_FRIEND_MOD_RELATION_REQ(28, 516),
    CID_FRIEND_MOD_RELATION_RSP(29, 517),
    CID_FRIEND_GET_INFO_REQ(30, 518),
    CID_FRIEND_GET_INFO_RSP(31, 519),
    CID_FRIEND_MOD_INFO_REQ(32, 520),
    CID_FRIEND_MOD_INFO_RSP(33, 521),
    CID_FRIEND_GET_LIST_REQ(34, 522),
    CID_FRIEND_GET_LIST_RSP(35, 523),
    CID_GROUP_CREATE_REQ(36, 768),
    CID_GROUP_CREATE_RSP(37, 769),
    CID_GROUP_DELETE_REQ(38, 770),
    CID_GROUP_DELETE_RSP(39, 771),
    CID_GROUP_MOD_USER_REQ(40, 772),
    CID_GROUP_MOD_USER_RSP(41, 773),
    CID_GROUP_MOD_INFO_REQ(42, 774),
    CID_GROUP_MOD_INFO_RSP(43, 775),
    CID_GROUP_GET_INFO_REQ(44, 776),
    CID_GROUP_GET_INFO_RSP(45, 777),
    CID_GROUP_GET_MEMBER_REQ(46, 778),
    CID_GROUP_GET_MEMBER_RSP(47, 779),
    CID_GROUP_GET_LIST_REQ(48, 780),
    CID_GROUP_GET_LIST_RSP(49, 781),
    /**
     * The message block skips 1028 to 1031, so valueOf returns null for those numbers even though
     * they lie between listed neighbours.
     */
    CID_MSG_USER_SEND_REQ(50, 1024),
    CID_MSG_USER_SEND_RSP(51, 1025),
    CID_MSG_USER_RECV_REQ(52, 1026),
    CID_MSG_USER_RECV_RSP(53, 1027),
    CID_MSG_GET_UNREAD_REQ(54, 1032),
    CID_MSG_GET_UNREAD_RSP(55, 1033),
    CID_MSG_SET_UNREAD_REQ(56, 1034),
    CID_MSG_SET_UNREAD_RSP(57, 1035),
    CID_MSG_GET_MSG_REQ(58, 1036),
    CID_MSG_GET_MSG_RSP(59, 1037),
    CID_MSG_GET_NOTIFY_REQ(60, 1038),
    CID_MSG_GET_NOTIFY_RSP(61, 1039),
    CID_MSG_DEL_MSG_REQ(62, 1040),
    CID_MSG_DEL_MSG_RSP(63, 1041),
    CID_MSG_DEL_NOTIFY_REQ(64, 1042),
    CID_MSG_DEL_NOTIFY_RSP(65, 1043),
    CID_RECENT_GET_CONTACT_REQ(66, 1280),
    CID_RECENT_GET_CONTACT_RSP(67, 1281),
    CID_RECENT_GET_MSG_REQ(68, 1282),
    CID_RECENT_GET_MSG_RSP(69, 1283),
    CID_MEETING_CREATE_REQ(70, 1536),
    CID_MEETING_CREATE_RSP(71, 1537),
    CID_MEETING_DELETE_REQ(72, 1538),
    CID_MEETING_DELETE_RSP(73, 1539),
    CID_MEETING_MOD_USER_REQ(74, 1540),
    CID_MEETING_MOD_USER_RSP(75, 1541),
    CID_MEETING_GET_INFO_REQ(76, 1542),
    CID_MEETING_GET_INFO_RSP(77, 1543),
        ;
      
        /**
         * Compile-time int copies of each constant's wire number, usable as case labels when
         * switching on a raw int, which enum constants cannot be. Each must equal the number
         * passed to its constant above and the matching valueOf case; changing one place alone
         * makes comparisons against the constant disagree with getNumber.
         */
        public static final int CID_USER_LOGIN_REQ_VALUE = 256;
        public static final int CID_USER_LOGIN_RSP_VALUE = 257;
        public static final int CID_USER_LOGOUT_REQ_VALUE = 258;
        public static final int CID_USER_LOGOUT_RSP_VALUE = 259;
        public static final int CID_USER_KICK_REQ_VALUE = 260;
        public static final int CID_USER_KICK_RSP_VALUE = 261;
        public static final int CID_USER_QUERY_ID_REQ_VALUE = 262;
        public static final int CID_USER_QUERY_ID_RSP_VALUE = 263;
        public static final int CID_USER_GET_INFO_REQ_VALUE = 264;
        public static final int CID_USER_GET_INFO_RSP_VALUE = 265;
        public static final int CID_USER_MOD_INFO_REQ_VALUE = 266;
        public static final int CID_USER_MOD_INFO_RSP_VALUE = 267;
        public static final int CID_USER_SET_STATE_REQ_VALUE = 268;
        public static final int CID_USER_SET_STATE_RSP_VALUE = 269;
        public static final int CID_USER_GET_STATE_REQ_VALUE = 270;
        public static final int CID_USER_GET_STATE_RSP_VALUE = 271;
        public static final int CID_USER_SYNC_STATE_REQ_VALUE = 272;
        public static final int CID_USER_SYNC_STATE_RSP_VALUE = 273;
        public static final int CID_USER_REG_PUSH_REQ_VALUE = 274;
        public static final int CID_USER_REG_PUSH_RSP_VALUE = 275;
        public static final int CID_USER_CANCEL_PUSH_REQ_VALUE = 276;
        public static final int CID_USER_CANCEL_PUSH_RSP_VALUE = 277;
        public static final int CID_USER_SET_PUSH_REQ_VALUE = 278;
        public static final int CID_USER_SET_PUSH_RSP_VALUE = 279;
        public static final int CID_FRIEND_IMPORT_REQ_VALUE = 512;
        public static final int CID_FRIEND_IMPORT_RSP_VALUE = 513;
        public static final int CID_FRIEND_GET_RELATION_REQ_VALUE = 514;
        public static final int CID_FRIEND_GET_RELATION_RSP_VALUE = 515;
        public static final int CID_FRIEND_MOD_RELATION_REQ_VALUE = 516;
        public static final int CID_FRIEND_MOD_RELATION_RSP_VALUE = 517;
        public static final int CID_FRIEND_GET_INFO_REQ_VALUE = 518;
        public static final int CID_FRIEND_GET_INFO_RSP_VALUE = 519;
        public static final int CID_FRIEND_MOD_INFO_REQ_VALUE = 520;
        public static final int CID_FRIEND_MOD_INFO_RSP_VALUE = 521;
        public static final int CID_FRIEND_GET_LIST_REQ_VALUE = 522;
        public static final int CID_FRIEND_GET_LIST_RSP_VALUE = 523;
        public static final int CID_GROUP_CREATE_REQ_VALUE = 768;
        public static final int CID_GROUP_CREATE_RSP_VALUE = 769;
        public static final int CID_GROUP_DELETE_REQ_VALUE = 770;
        public static final int CID_GROUP_DELETE_RSP_VALUE = 771;
        public static final int CID_GROUP_MOD_USER_REQ_VALUE = 772;
        public static final int CID_GROUP_MOD_USER_RSP_VALUE = 773;
        public static final int CID_GROUP_MOD_INFO_REQ_VALUE = 774;
        public static final int CID_GROUP_MOD_INFO_RSP_VALUE = 775;
        public static final int CID_GROUP_GET_INFO_REQ_VALUE = 776;
        public static final int CID_GROUP_GET_INFO_RSP_VALUE = 777;
        public static final int CID_GROUP_GET_MEMBER_REQ_VALUE = 778;
        public static final int CID_GROUP_GET_MEMBER_RSP_VALUE = 779;
        public static final int CID_GROUP_GET_LIST_REQ_VALUE = 780;
        public static final int CID_GROUP_GET_LIST_RSP_VALUE = 781;
        public static final int CID_MSG_USER_SEND_REQ_VALUE = 1024;
        public static final int CID_MSG_USER_SEND_RSP_VALUE = 1025;
        public static final int CID_MSG_USER_RECV_REQ_VALUE = 1026;
        public static final int CID_MSG_USER_RECV_RSP_VALUE = 1027;
        public static final int CID_MSG_GET_UNREAD_REQ_VALUE = 1032;
        public static final int CID_MSG_GET_UNREAD_RSP_VALUE = 1033;
        public static final int CID_MSG_SET_UNREAD_REQ_VALUE = 1034;
        public static final int CID_MSG_SET_UNREAD_RSP_VALUE = 1035;
        public static final int CID_MSG_GET_MSG_REQ_VALUE = 1036;
        public static final int CID_MSG_GET_MSG_RSP_VALUE = 1037;
        public static final int CID_MSG_GET_NOTIFY_REQ_VALUE = 1038;
        public static final int CID_MSG_GET_NOTIFY_RSP_VALUE = 1039;
        public static final int CID_MSG_DEL_MSG_REQ_VALUE = 1040;
        public static final int CID_MSG_DEL_MSG_RSP_VALUE = 1041;
        public static final int CID_MSG_DEL_NOTIFY_REQ_VALUE = 1042;
        public static final int CID_MSG_DEL_NOTIFY_RSP_VALUE = 1043;
        public static final int CID_RECENT_GET_CONTACT_REQ_VALUE = 1280;
        public static final int CID_RECENT_GET_CONTACT_RSP_VALUE = 1281;
        public static final int CID_RECENT_GET_MSG_REQ_VALUE = 1282;
        public static final int CID_RECENT_GET_MSG_RSP_VALUE = 1283;
        public static final int CID_MEETING_CREATE_REQ_VALUE = 1536;
        public static final int CID_MEETING_CREATE_RSP_VALUE = 1537;
        public static final int CID_MEETING_DELETE_REQ_VALUE = 1538;
        public static final int CID_MEETING_DELETE_RSP_VALUE = 1539;
        public static final int CID_MEETING_MOD_USER_REQ_VALUE = 1540;
        public static final int CID_MEETING_MOD_USER_RSP_VALUE = 1541;
        public static final int CID_MEETING_GET_INFO_REQ_VALUE = 1542;
        public static final int CID_MEETING_GET_INFO_RSP_VALUE = 1543;
        

        /**
         * Returns the wire number from the constructor, never the list position: for
         * CID_FRIEND_IMPORT_REQ that is 512, not 24.
         */
        @Override
        public final int getNumber() { return value; }

        /**
         * Overloads the implicit Enum.valueOf(String) with a lookup by wire number. The switch
         * must list every constant's number exactly once; a constant left out here can still be
         * written through getNumber but would read back as null.
         */
        public static UserCommandID valueOf(int value) {
          // Each case returns the constant whose constructor received that number, for example
          // 1281 gives CID_RECENT_GET_CONTACT_RSP.
          switch (value) {
            case 256: return CID_USER_LOGIN_REQ;
            case 257: return CID_USER_LOGIN_RSP;
            case 258: return CID_USER_LOGOUT_REQ;
            case 259: return CID_USER_LOGOUT_RSP;
            case 260: return CID_USER_KICK_REQ;
            case 261: return CID_USER_KICK_RSP;
            case 262: return CID_USER_QUERY_ID_REQ;
            case 263: return CID_USER_QUERY_ID_RSP;
            case 264: return CID_USER_GET_INFO_REQ;
            case 265: return CID_USER_GET_INFO_RSP;
            case 266: return CID_USER_MOD_INFO_REQ;
            case 267: return CID_USER_MOD_INFO_RSP;
            case 268: return CID_USER_SET_STATE_REQ;
            case 269: return CID_USER_SET_STATE_RSP;
            case 270: return CID_USER_GET_STATE_REQ;
            case 271: return CID_USER_GET_STATE_RSP;
            case 272: return CID_USER_SYNC_STATE_REQ;
            case 273: return CID_USER_SYNC_STATE_RSP;
            case 274: return CID_USER_REG_PUSH_REQ;
            case 275: return CID_USER_REG_PUSH_RSP;
            case 276: return CID_USER_CANCEL_PUSH_REQ;
            case 277: return CID_USER_CANCEL_PUSH_RSP;
            case 278: return CID_USER_SET_PUSH_REQ;
            case 279: return CID_USER_SET_PUSH_RSP;
            case 512: return CID_FRIEND_IMPORT_REQ;
            case 513: return CID_FRIEND_IMPORT_RSP;
            case 514: return CID_FRIEND_GET_RELATION_REQ;
            case 515: return CID_FRIEND_GET_RELATION_RSP;
            case 516: return CID_FRIEND_MOD_RELATION_REQ;
            case 517: return CID_FRIEND_MOD_RELATION_RSP;
            case 518: return CID_FRIEND_GET_INFO_REQ;
            case 519: return CID_FRIEND_GET_INFO_RSP;
            case 520: return CID_FRIEND_MOD_INFO_REQ;
            case 521: return CID_FRIEND_MOD_INFO_RSP;
            case 522: return CID_FRIEND_GET_LIST_REQ;
            case 523: return CID_FRIEND_GET_LIST_RSP;
            case 768: return CID_GROUP_CREATE_REQ;
            case 769: return CID_GROUP_CREATE_RSP;
            case 770: return CID_GROUP_DELETE_REQ;
            case 771: return CID_GROUP_DELETE_RSP;
            case 772: return CID_GROUP_MOD_USER_REQ;
            case 773: return CID_GROUP_MOD_USER_RSP;
            case 774: return CID_GROUP_MOD_INFO_REQ;
            case 775: return CID_GROUP_MOD_INFO_RSP;
            case 776: return CID_GROUP_GET_INFO_REQ;
            case 777: return CID_GROUP_GET_INFO_RSP;
            case 778: return CID_GROUP_GET_MEMBER_REQ;
            case 779: return CID_GROUP_GET_MEMBER_RSP;
            case 780: return CID_GROUP_GET_LIST_REQ;
            case 781: return CID_GROUP_GET_LIST_RSP;
            case 1024: return CID_MSG_USER_SEND_REQ;
            case 1025: return CID_MSG_USER_SEND_RSP;
            case 1026: return CID_MSG_USER_RECV_REQ;
            case 1027: return CID_MSG_USER_RECV_RSP;
            case 1032: return CID_MSG_GET_UNREAD_REQ;
            case 1033: return CID_MSG_GET_UNREAD_RSP;
            case 1034: return CID_MSG_SET_UNREAD_REQ;
            case 1035: return CID_MSG_SET_UNREAD_RSP;
            case 1036: return CID_MSG_GET_MSG_REQ;
            case 1037: return CID_MSG_GET_MSG_RSP;
            case 1038: return CID_MSG_GET_NOTIFY_REQ;
            case 1039: return CID_MSG_GET_NOTIFY_RSP;
            case 1040: return CID_MSG_DEL_MSG_REQ;
            case 1041: return CID_MSG_DEL_MSG_RSP;
            case 1042: return CID_MSG_DEL_NOTIFY_REQ;
            case 1043: return CID_MSG_DEL_NOTIFY_RSP;
            case 1280: return CID_RECENT_GET_CONTACT_REQ;
            case 1281: return CID_RECENT_GET_CONTACT_RSP;
            case 1282: return CID_RECENT_GET_MSG_REQ;
            case 1283: return CID_RECENT_GET_MSG_RSP;
            case 1536: return CID_MEETING_CREATE_REQ;
            case 1537: return CID_MEETING_CREATE_RSP;
            case 1538: return CID_MEETING_DELETE_REQ;
            case 1539: return CID_MEETING_DELETE_RSP;
            case 1540: return CID_MEETING_MOD_USER_REQ;
            case 1541: return CID_MEETING_MOD_USER_RSP;
            case 1542: return CID_MEETING_GET_INFO_REQ;
            case 1543: return CID_MEETING_GET_INFO_RSP;
            // Unknown numbers, including gap values such as 280 or 1028, return null rather than
            // throwing, so every caller must check the result before using it.
            default: return null;
          }
        }

        /**
         * Exposes the shared lookup object to code that handles enums only through the EnumLiteMap
         * interface.
         */
        public static Internal.EnumLiteMap<UserCommandID>
            internalGetValueMap() {
          return internalValueMap;
        }
        /**
         * Created once while the enum class initialises; it holds no data of its own and just
         * forwards to valueOf, so both lookup paths give identical results, including null for
         * unlisted numbers.
         */
        private static Internal.EnumLiteMap<UserCommandID>
            internalValueMap =
              new Internal.EnumLiteMap<UserCommandID>() {
                public UserCommandID findValueByNumber(int number) {
                  return UserCommandID.valueOf(number);
                }
              };

        /**
         * Final and set once per constant in the constructor, so it cannot change after the enum
         * class has loaded.
         */
        private final int value;

        /**
         * Keeps only the wire number; an enum constructor runs once per constant during class
         * initialisation.
         */
        private UserCommandID(int index, int value) {
          this.value = value;
        }
      }
   /**
    * Connection and heartbeat command identifiers numbered 0 to 3, again as request/response pairs
    * with the response one above its request. These numbers lie below 256, so none collides with a
    * UserCommandID number and any given number resolves under at most one of the two enums.
    */
   public enum SystemCommandID implements Internal.EnumLite
      {
    CID_SYS_CONN_REQ(0, 0),
    CID_SYS_CONN_RSP(1, 1),
    CID_SYS_HEARTBEAT_REQ(2, 2),
    CID_SYS_HEARTBEAT_RSP(3, 3),
        ;
      
        /**
         * Must stay equal to the constructor arguments above, as with the other _VALUE constants.
         */
        public static final int CID_SYS_CONN_REQ_VALUE = 0;
        public static final int CID_SYS_CONN_RSP_VALUE = 1;
        public static final int CID_SYS_HEARTBEAT_REQ_VALUE = 2;
        public static final int CID_SYS_HEARTBEAT_RSP_VALUE = 3;
        

        @Override
        public final int getNumber() { return value; }

        /**
         * Maps 0 to 3 onto their constants; anything else, such as 4 or -1, gives null.
         */
        public static SystemCommandID valueOf(int value) {
          switch (value) {
            case 0: return CID_SYS_CONN_REQ;
            case 1: return CID_SYS_CONN_RSP;
            case 2: return CID_SYS_HEARTBEAT_REQ;
            case 3: return CID_SYS_HEARTBEAT_RSP;
            default: return null;
          }
        }

        public static Internal.EnumLiteMap<SystemCommandID>
            internalGetValueMap() {
          return internalValueMap;
        }
        private static Internal.EnumLiteMap<SystemCommandID>
            internalValueMap =
              new Internal.EnumLiteMap<SystemCommandID>() {
                // Delegates to valueOf, so numbers outside 0 to 3 yield null here too.
                public SystemCommandID findValueByNumber(int number) {
                  return SystemCommandID.valueOf(number);
                }
              };

        private final int value;

        private SystemCommandID(int index, int value) {
          this.value = value;
        }
      }
   /**
    * Three group relation states numbered 0 to 2, where each list position matches its wire
    * number.
    */
   public enum GroupStateType implements Internal.EnumLite
      {
    GST_ADD(0, 0),
    GST_DEL(1, 1),
    GST_SHIELD(2, 2),
        ;
      
        public static final int GST_ADD_VALUE = 0;
        public static final int GST_DEL_VALUE = 1;
        public static final int GST_SHIELD_VALUE = 2;
        

        @Override
        public final int getNumber() { return value; }

        /**
         * valueOf(3) and above, and any negative number, return null.
         */
        public static GroupStateType valueOf(int value) {
          switch (value) {
            case 0: return GST_ADD;
            case 1: return GST_DEL;
            case 2: return GST_SHIELD;
            default: return null;
          }
        }

        public static Internal.EnumLiteMap<GroupStateType>
            internalGetValueMap() {
          return internalValueMap;
        }
        private static Internal.EnumLiteMap<GroupStateType>
            internalValueMap =
              new Internal.EnumLiteMap<GroupStateType>() {
                // Same lookup as valueOf, reached through the map interface.
                public GroupStateType findValueByNumber(int number) {
                  return GroupStateType.valueOf(number);
                }
              };

        private final int value;

        private GroupStateType(int index, int value) {
          this.value = value;
        }
      }
   /**
    * Seven friend relation states numbered contiguously 0 to 6. As in the other small enums,
    * position and wire number coincide, so ordinal() equals getNumber() here, though only
    * getNumber is tied to the wire.
    */
   public enum FriendStateType implements Internal.EnumLite
      {
    FST_NOT(0, 0),
    FST_TRUE(1, 1),
    FST_FALSE(2, 2),
    FST_SHIELD(3, 3),
    FST_SHIELD_NOT(4, 4),
    FST_NEW(5, 5),
    FST_SHIELD_NEW(6, 6),
        ;
      
        /**
         * Form the contiguous range 0 to 6 that valueOf accepts.
         */
        public static final int FST_NOT_VALUE = 0;
        public static final int FST_TRUE_VALUE = 1;
        public static final int FST_FALSE_VALUE = 2;
        public static final int FST_SHIELD_VALUE = 3;
        public static final int FST_SHIELD_NOT_VALUE = 4;
        public static final int FST_NEW_VALUE = 5;
        public static final int FST_SHIELD_NEW_VALUE = 6;
        

        @Override
        public final int getNumber() { return value; }

        /**
         * A number of 7 or more, or any negative number, returns null.
         */
        public static FriendStateType valueOf(int value) {
          switch (value) {
            case 0: return FST_NOT;
            case 1: return FST_TRUE;
            case 2: return FST_FALSE;
            case 3: return FST_SHIELD;
            case 4: return FST_SHIELD_NOT;
            case 5: return FST_NEW;
            case 6: return FST_SHIELD_NEW;
            default: return null;
          }
        }

        public static Internal.EnumLiteMap<FriendStateType>
            internalGetValueMap() {
          return internalValueMap;
        }
        private static Internal.EnumLiteMap<FriendStateType>
            internalValueMap =
              new Internal.EnumLiteMap<FriendStateType>() {
                public FriendStateType findValueByNumber(int number) {
                  return FriendStateType.valueOf(number);
                }
              };

        private final int value;

        private FriendStateType(int index, int value) {
          this.value = value;
        }
      }
   /**
    * Four message origin kinds numbered 0 to 3, with position and wire number equal.
    */
   public enum MsgSource implements Internal.EnumLite
      {
    MS_SINGLE(0, 0),
    MS_GROUP(1, 1),
    MS_MEETING(2, 2),
    MS_BOSS(3, 3),
        ;
      
        public static final int MS_SINGLE_VALUE = 0;
        public static final int MS_GROUP_VALUE = 1;
        public static final int MS_MEETING_VALUE = 2;
        public static final int MS_BOSS_VALUE = 3;
        

        @Override
        public final int getNumber() { return value; }

        /**
         * Only 0 to 3 resolve; every other number falls through to null.
         */
        public static MsgSource valueOf(int value) {
          switch (value) {
            case 0: return MS_SINGLE;
            case 1: return MS_GROUP;
            case 2: return MS_MEETING;
            case 3: return MS_BOSS;
            default: return null;
          }
        }

        public static Internal.EnumLiteMap<MsgSource>
            internalGetValueMap() {
          return internalValueMap;
        }
        private static Internal.EnumLiteMap<MsgSource>
            internalValueMap =
              new Internal.EnumLiteMap<MsgSource>() {
                public MsgSource findValueByNumber(int number) {
                  return MsgSource.valueOf(number);
                }
              };

        private final int value;

        private MsgSource(int index, int value) {
          this.value = value;
        }
      }
   /**
    * Message kinds with sparse numbers: 0–5, then 127, then blocks at 128–132, 256–264, 512,
    * 768–769, 1024–1030 and 1280. List position and wire number diverge from the seventh constant
    * on, so ordinal() cannot stand in for getNumber() in this enum.
    */
   public enum MsgType implements Internal.EnumLite
      {
    MT_TEXT(0, 0),
    MT_RICHTEXT(1, 1),
    MT_SOUND(2, 2),
    MT_PICTURE(3, 3),
    MT_VIDEO(4, 4),
    MT_MEETING2_SHARE(5, 5),
    /**
     * Position 6, wire number 127: valueOf(127) returns this constant while valueOf(6) returns
     * null, which shows why lookups must go through the wire number.
     */
    MT_NORMAL_MSG(6, 127),
    MT_GROUP_CREATE(7, 128),
    MT_GROUP_DELETE(8, 129),
    MT_GROUP_USER_MOD(9, 130),
    MT_GROUP_USER_DEL(10, 131),
    MT_GROUP_INFO_MOD(11, 132),
    MT_MEETING_INVITE_REQ(12, 256),
    MT_MEETING_INVITE_RSP(13, 257),
    MT_MEETING_CREATE(14, 258),
    MT_MEETING_DELETE(15, 259),
    MT_MEETING_USER_MOD(16, 260),
    MT_MEETING_USER_DEL(17, 261),
    MT_MEETING_INFO_MOD(18, 262),
    MT_MEETING_START(19, 263),
    MT_MEETING_CLOSE(20, 264),
    MT_USER_INFO_MOD(21, 512),
    MT_FRIEND_INFO_MOD(22, 768),
    MT_FRIEND_LIST_MOD(23, 769),
    MT_MEETING2_INVATE(24, 1024),
    MT_MEETING2_MOD(25, 1025),
    MT_MEETING2_START(26, 1026),
    MT_MEETING2_STOP(27, 1027),
    MT_MEETING2_CANCEL(28, 1028),
    MT_MEETING2_JOIN(29, 1029),
    MT_MEETING2_EXPIRED(30, 1030),
    MT_BOSS_NOTIFY(31, 1280),
        ;
      
        /**
         * Values here are not consecutive, so a new constant needs a number outside every listed
         * one and a matching case in valueOf.
         */
        public static final int MT_TEXT_VALUE = 0;
        public static final int MT_RICHTEXT_VALUE = 1;
        public static final int MT_SOUND_VALUE = 2;
        public static final int MT_PICTURE_VALUE = 3;
        public static final int MT_VIDEO_VALUE = 4;
        public static final int MT_MEETING2_SHARE_VALUE = 5;
        public static final int MT_NORMAL_MSG_VALUE = 127;
        public static final int MT_GROUP_CREATE_VALUE = 128;
        public static final int MT_GROUP_DELETE_VALUE = 129;
        public static final int MT_GROUP_USER_MOD_VALUE = 130;
        public static final int MT_GROUP_USER_DEL_VALUE = 131;
        public static final int MT_GROUP_INFO_MOD_VALUE = 132;
        public static final int MT_MEETING_INVITE_REQ_VALUE = 256;
        public static final int MT_MEETING_INVITE_RSP_VALUE = 257;
        public static final int MT_MEETING_CREATE_VALUE = 258;
        public static final int MT_MEETING_DELETE_VALUE = 259;
        public static final int MT_MEETING_USER_MOD_VALUE = 260;
        public static final int MT_MEETING_USER_DEL_VALUE = 261;
        public static final int MT_MEETING_INFO_MOD_VALUE = 262;
        public static final int MT_MEETING_START_VALUE = 263;
        public static final int MT_MEETING_CLOSE_VALUE = 264;
        public static final int MT_USER_INFO_MOD_VALUE = 512;
        public static final int MT_FRIEND_INFO_MOD_VALUE = 768;
        public static final int MT_FRIEND_LIST_MOD_VALUE = 769;
        public static final int MT_MEETING2_INVATE_VALUE = 1024;
        public static final int MT_MEETING2_MOD_VALUE = 1025;
        public static final int MT_MEETING2_START_VALUE = 1026;
        public static final int MT_MEETING2_STOP_VALUE = 1027;
        public static final int MT_MEETING2_CANCEL_VALUE = 1028;
        public static final int MT_MEETING2_JOIN_VALUE = 1029;
        public static final int MT_MEETING2_EXPIRED_VALUE = 1030;
        public static final int MT_BOSS_NOTIFY_VALUE = 1280;
        

        @Override
        public final int getNumber() { return value; }

        /**
         * The switch handles the sparse numbering directly; every number in a gap, such as 6, 126
         * or 133, falls to the default null.
         */
        public static MsgType valueOf(int value) {
          switch (value) {
            case 0: return MT_TEXT;
            case 1: return MT_RICHTEXT;
            case 2: return MT_SOUND;
            case 3: return MT_PICTURE;
            case 4: return MT_VIDEO;
            case 5: return MT_MEETING2_SHARE;
            case 127: return MT_NORMAL_MSG;
            case 128: return MT_GROUP_CREATE;
            case 129: return MT_GROUP_DELETE;
            case 130: return MT_GROUP_USER_MOD;
            case 131: return MT_GROUP_USER_DEL;
            case 132: return MT_GROUP_INFO_MOD;
            case 256: return MT_MEETING_INVITE_REQ;
            case 257: return MT_MEETING_INVITE_RSP;
            case 258: return MT_MEETING_CREATE;
            case 259: return MT_MEETING_DELETE;
            case 260: return MT_MEETING_USER_MOD;
            case 261: return MT_MEETING_USER_DEL;
            case 262: return MT_MEETING_INFO_MOD;
            case 263: return MT_MEETING_START;
            case 264: return MT_MEETING_CLOSE;
            case 512: return MT_USER_INFO_MOD;
            case 768: return MT_FRIEND_INFO_MOD;
            case 769: return MT_FRIEND_LIST_MOD;
            case 1024: return MT_MEETING2_INVATE;
            case 1025: return MT_MEETING2_MOD;
            case 1026: return MT_MEETING2_START;
            case 1027: return MT_MEETING2_STOP;
            case 1028: return MT_MEETING2_CANCEL;
            case 1029: return MT_MEETING2_JOIN;
            case 1030: return MT_MEETING2_EXPIRED;
            case 1280: return MT_BOSS_NOTIFY;
            default: return null;
          }
        }

        public static Internal.EnumLiteMap<MsgType>
            internalGetValueMap() {
          return internalValueMap;
        }
        private static Internal.EnumLiteMap<MsgType>
            internalValueMap =
              new Internal.EnumLiteMap<MsgType>() {
                // Forwards to valueOf, so gap numbers resolve to null through this path as well.
                public MsgType findValueByNumber(int number) {
                  return MsgType.valueOf(number);
                }
              };

        private final int value;

        private MsgType(int index, int value) {
          this.value = value;
        }
      }
   /**
    * Presence states numbered -1 to 2, the only enum here with a negative number. Position and
    * number are off by one throughout, so UST_OFFLINE sits at position 1 but has number 0.
    * Protobuf encodes a negative enum value as a ten-byte varint, so -1 takes more space on the
    * wire than the other values.
    */
   public enum UserStateType implements Internal.EnumLite
      {
    UST_UREGISTER(0, -1),
    UST_OFFLINE(1, 0),
    UST_ONLINE(2, 1),
    UST_IN_MEETING(3, 2),
        ;
      
        /**
         * Negative, so code that uses getNumber as an array index or treats it as unsigned must
         * handle this constant separately.
         */
        public static final int UST_UREGISTER_VALUE = -1;
        public static final int UST_OFFLINE_VALUE = 0;
        public static final int UST_ONLINE_VALUE = 1;
        public static final int UST_IN_MEETING_VALUE = 2;
        

        /**
         * Can return -1, unlike every other getNumber in this file.
         */
        @Override
        public final int getNumber() { return value; }

        /**
         * Accepts -1 explicitly; valueOf(3) or valueOf(-2) return null.
         */
        public static UserStateType valueOf(int value) {
          switch (value) {
            case -1: return UST_UREGISTER;
            case 0: return UST_OFFLINE;
            case 1: return UST_ONLINE;
            case 2: return UST_IN_MEETING;
            default: return null;
          }
        }

        public static Internal.EnumLiteMap<UserStateType>
            internalGetValueMap() {
          return internalValueMap;
        }
        private static Internal.EnumLiteMap<UserStateType>
            internalValueMap =
              new Internal.EnumLiteMap<UserStateType>() {
                // Delegates to valueOf, so -1 resolves here too.
                public UserStateType findValueByNumber(int number) {
                  return UserStateType.valueOf(number);
                }
              };

        private final int value;

        /**
         * Stores the wire number, which here is one less than the list position passed as the
         * first argument.
         */
        private UserStateType(int index, int value) {
          this.value = value;
        }
      }
      

   
   }
