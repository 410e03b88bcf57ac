package com.galratra.android.jobs.meeting;

import static com.galratra.android.testing.TestSupport.open;
import static com.galratra.android.testing.TestSupport.settle;
import static com.galratra.android.testing.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.galratra.android.R;
import com.galratra.android.activities.MeetingHomeActivity;
import com.galratra.android.activities.MeetingVoteActivity;
import com.galratra.android.activities.MeetingVoteDetailActivity;
import com.galratra.android.activities.MeetingVoteDialogActivity;
import com.galratra.android.activities.MeetingVoteListActivity;
import com.galratra.android.constants.MessageDef;
import com.galratra.android.manager.MeetingManager;
import com.galratra.standin.engine.StandInEngine;
import com.galratra.standin.server.Store;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** C5: the chair creates a vote and the others get it; a participant answers from the pop-up and sees the results. */
@RunWith(RobolectricTestRunner.class)
public class MeetingVoteTest {

    @Test
    public void chairCreatesAVoteTheRoomIsToldOfIt() {
        InMeeting.login("Alice");
        MeetingHomeActivity home = InMeeting.startInstant();
        StandInEngine.Client bob = InMeeting.join(77, "Bob");
        InMeeting.menu(home, R.id.btn_vote);
        MeetingVoteListActivity list = open(MeetingVoteListActivity.class, shadowOf(home).getNextStartedActivity()).get();
        waitFor("vote list", () -> list.findViewById(R.id.tv_empty_tip).getVisibility() == View.VISIBLE);

        list.findViewById(R.id.btn_vote).performClick();
        MeetingVoteActivity create = open(MeetingVoteActivity.class, shadowOf(list).getNextStartedActivity()).get();
        ((EditText) create.findViewById(R.id.et_desc)).setText("Lunch?");
        RecyclerView choices = create.findViewById(R.id.rv_chioces);
        ((EditText) choices.getChildAt(0).findViewById(R.id.et_choice_desc)).setText("Pizza");
        ((EditText) choices.getChildAt(1).findViewById(R.id.et_choice_desc)).setText("Salad");
        create.findViewById(R.id.btn_send).performClick();
        waitFor("vote sent", () -> shadowOf(create).peekNextStartedActivity() != null);

        Intent detail = shadowOf(create).getNextStartedActivity();
        assertEquals(MeetingVoteDetailActivity.class.getName(), detail.getComponent().getClassName());
        Message told = bob.received.get(bob.received.size() - 1);
        assertEquals(MessageDef.STARTVOTE, told.what);
        assertEquals(StandInEngine.app().self.id, told.arg1);
        JsonObject votes = InMeeting.web("cumeetingApi/api/uc/voting/list", "", "{\"room_id\":"
                + MeetingManager.getInstance().getCurrentRoomId() + ",\"user_id\":77,\"login_status\":1}");
        assertTrue(votes.toString(), votes.toString().contains("\"voting_topic_id\":" + told.arg2 + ",") && votes.toString().contains("Lunch?"));
    }

    @Test
    public void participantAnswersFromThePopupAndSeesTheResult() {
        Store.User alice = InMeeting.login("Alice");
        InMeeting.OtherApp bob = InMeeting.startOnOtherApp("Bob");
        InMeeting.joinRoom(bob.roomNumber);
        long topic = bob.web("cumeetingApi/api/uc/voting/add", "{\"room_id\":" + bob.roomId + ",\"voting_topic_name\":\"Lunch?\",\"create_username\":\"Bob\","
                + "\"option_count\":1,\"voting_options\":[{\"option_content\":\"Pizza\"},{\"option_content\":\"Salad\"}]}")
                .get("voting_topic_id").getAsLong();
        bob.engine.startVote(topic);
        waitFor("vote pop-up", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);

        Intent popup = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MeetingVoteDialogActivity.class.getName(), popup.getComponent().getClassName());
        MeetingVoteDialogActivity dialog = open(MeetingVoteDialogActivity.class, popup).get();
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(((TextView) prompt.findViewById(android.R.id.message)).getText().toString().contains("Bob"));
        InMeeting.press(prompt, DialogInterface.BUTTON_POSITIVE);
        MeetingVoteDetailActivity detail = open(MeetingVoteDetailActivity.class, shadowOf(dialog).getNextStartedActivity()).get();
        RecyclerView options = detail.findViewById(R.id.rv_vote_choices);
        waitFor("vote detail", () -> options.getChildCount() == 2);
        assertEquals("Lunch?", ((TextView) detail.findViewById(R.id.tv_vote_subject)).getText().toString());

        ((CheckBox) options.getChildAt(1).findViewById(R.id.cb_choice)).setChecked(true);
        settle(100);
        detail.findViewById(R.id.btn_ok).performClick();
        waitFor("result", () -> options.getChildCount() == 2
                && options.getChildAt(1).findViewById(R.id.tv_choice_score).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, options.getChildAt(1).findViewById(R.id.tv_choice_selected).getVisibility());
        assertEquals(View.GONE, options.getChildAt(0).findViewById(R.id.tv_choice_selected).getVisibility());
        JsonObject stored = InMeeting.web("cumeetingApi/api/uc/voting/detail", "", "{\"voting_topic_id\":" + topic + ",\"user_id\":" + alice.id + ",\"login_status\":1}");
        assertTrue(stored.toString(), stored.toString().contains("Salad"));
    }
}
