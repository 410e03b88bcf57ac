/*
 * Adapts the whiteboard to webinars: the share user counts as the main speaker, and message 212
 * for the local user switches whiteboard input on or off.
 */
package com.galratra.android.fragments;

import android.os.Message;

import com.galratra.android.nativeclass.RoomUserInfo;
import com.galratra.android.nativeclass.UserManager;
import com.galratra.android.nativeclass.WhiteBoardImpl;

public class WebinarWhiteBoardFragment extends WhiteBoardFragment {
  @Override
  public boolean handleMessage2(Message msg) {
    switch (msg.what) {
      case 212:
        // Message 212 matters only for the local user. arg2 1 disables whiteboard input and any
        // other value enables it; both paths refresh mark visibility, and nothing happens while
        // detached from the activity.
        if (msg.arg1 == UserManager.native_getLocalUserId()) {
          if (msg.arg2 == 1) {
            if (activity != null) {
              deactivateWbInput();
              updateMarkVisibility2();
            }
          } else {
            if (activity != null) {
              activateWbInput();
              updateMarkVisibility2();
            }
          }
        }
        break;
    }

    return super.handleMessage2(msg);
  }

  @Override
  protected boolean isLocalWbMarkOn() {
    // A user right of 1 forces marks off, whatever the whiteboard's stored state is.
    if (UserManager.native_getUserRightById(UserManager.native_getLocalUserId()) == 1) return false;
    return WhiteBoardImpl.getLocalWBMarkState();
  }

  protected boolean isCurrentUserAllowed() {
    return isSpeakerUser(UserManager.native_getLocalUserId());
  }

  @Override
  protected boolean isMainSpeaker(long id) {
    return RoomUserInfo.isShareUser(id);
  }

  @Override
  protected long getSpeakerUserId() {
    return RoomUserInfo.getShareUserId();
  }
}
