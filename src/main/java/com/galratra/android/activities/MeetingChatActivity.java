/*
 * Runs the in-meeting chat screen. It exits unless MeetingHomeActivity is initialized, then binds
 * the views, takes the chat target from the intent's userId, and shows the application's
 * recentItems list in a RecyclerView. Messages sent from the input box and chat received through
 * handleMessage2 code 260 are appended to that shared list. When AppState.getState() is 1, each
 * one is mirrored through SocketHelper together with a list position. The target changes through
 * ChooseAttendeePopup or member events, and every label update goes through buildTargetLabel,
 * which also stores the target. A global layout listener measures the soft keyboard and scrolls
 * the list to stay above it.
 */
package com.galratra.android.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.galratra.adapter.delegate.RecyclerClickListener;
import com.galratra.android.AppEntry;
import com.galratra.android.AppState;
import com.galratra.android.R;
import com.galratra.android.adapter.RoomChatRecyclerAdapter;
import com.galratra.android.bean.UserInfoBase;
import com.galratra.android.custom.ChooseAttendeePopup;
import com.galratra.android.custom.MeetingBaseActivity;
import com.galratra.android.e.MessageCallback;
import com.galratra.android.nativeclass.ChatAction;
import com.galratra.android.nativeclass.UserManager;
import com.galratra.android.socketclient.SocketHelper;
import com.galratra.android.span.DateFormatManager;
import com.galratra.android.utils.AppUtils;
import com.galratra.android.utils.LogUtil;
import com.galratra.android.utils.NetworkUtils;
import com.galratra.android.utils.ScreenUtils;
import com.google.firebase.perf.metrics.AppStartTrace;

import java.util.ArrayList;
import java.util.Date;

/**
 * Description: 会议聊天界面
 */
public class MeetingChatActivity extends MeetingBaseActivity
		implements SwipeRefreshLayout.OnRefreshListener, ChooseAttendeePopup.OnAttendeeSelectedListener, MessageCallback {

	private final static String TAG = "MeetingChatActivity";

	/**
	 * Set true in onCreate and false in onDestroy; being static, it is shared by all instances and
	 * readable without one.
	 */
	public static boolean isActive = false;
	@BindView(R.id.id_activity_roomchat_toolbar_button) ImageButton toolbarRightButton;
	@BindView(R.id.id_activity_roomchat_toolbar_text) TextView singleText;
	@BindView(R.id.id_activity_roomchat_toolbar_status) TextView singleStatus;
	@BindView(R.id.id_activity_roomchat_title_singlechat) LinearLayout singleLayout;
	@BindView(R.id.id_activity_roomchat_toolbar) Toolbar toolbar;
	@BindView(R.id.id_roomchat_bottom_send_text) EditText sendEditText;
	@BindView(R.id.id_roomchat_bottom_button_send) ImageButton sendButton;
	@BindView(R.id.id_activity_roomchat_send_layout) LinearLayout sendLayout;
	@BindView(R.id.chatmeeting_layout) LinearLayout activityLayout;
	@BindView(R.id.id_activity_roomchat_recyclerview) RecyclerView recyclerView;
	@BindView(R.id.id_activity_roomchat_swipeRefreshLayout) SwipeRefreshLayout swipeRefreshLayout;
	@BindView(R.id.id_activity_roomchat_select_tv) Button selectButton;
	@BindView(R.id.id_activity_roomchat_select_layout) LinearLayout selectLayout;
	private RoomChatRecyclerAdapter adapter;
	/**
	 * Same list object as appEntry.recentItems, assigned in stopRefresh, so every message appended
	 * here is also visible through appEntry.
	 */
	private ArrayList< UserInfoBase > messages;
	private AppEntry appEntry;
	/**
	 * Last positive keyboard height measured by KeyboardLayoutListener. The focus listener scrolls
	 * the list back by this amount when the input loses focus.
	 */
	private int keyboardHeight;
	private boolean scrollPending;
	private boolean needsScroll;
	/**
	 * localUserId filters incoming chat. targetUserId is the intent's userId, 0 when absent, and
	 * is the fallback target when the current target leaves.
	 */
	private long localUserId;
	private long targetUserId;
	/**
	 * Separate counters for sent and received messages. A message is flagged with
	 * setSelected(true) when its counter is a multiple of 10 before the increment.
	 */
	private int sentCount = 0;
	private int receivedCount = 0;
	/**
	 * Current recipient; userId 0 sends as group chat. Every change of target outside
	 * getMobileIcon goes through buildTargetLabel.
	 */
	private ChooseAttendeePopup.Attendee chatTarget;
	/**
	 * Null until the select button is first tapped. Member events update it only while it is
	 * showing.
	 */
	private ChooseAttendeePopup selectDialog;
	private KeyboardLayoutListener layoutListener;
	private static Activity currentActivity;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		AppStartTrace.setLauncherActivityOnCreateTime("com.galratra.android.activities.MeetingChatActivity");
		super.onCreate(savedInstanceState);

		// Returns before setContentView, so the views stay unbound and layoutListener stays null.
		// onDestroy's null check then keeps it off the unbound recyclerView.
		if ( !MeetingHomeActivity.isInitialized ) {
			finish();
			return;
		}
		setContentView( R.layout.activity_chat );
		// Binding must come before the calls below, since they all use the injected views.
		// getMobileIcon must also run before startRefresh, which labels chatTarget and reads
		// appEntry.
		ButterKnife.bind( this );

		// Initialize the data
		getMobileIcon();
		// Initialize the views
		startRefresh();
		// Registered after stopRefresh because the listener reads adapter, which stopRefresh
		// creates.
		setupKeyboardListeners();
		isActive = true;
		currentActivity = this;
	}

	/**
	 * Builds chatTarget from the intent. A missing or 0 userId gives id 0 named by EZ00800; any
	 * other id gets its name from UserManager.native_getUserNameById.
	 */
	private void getMobileIcon() {
		isActive = true;
		Intent intent = getIntent();
		targetUserId = intent.getLongExtra( "userId", 0 );
		if (targetUserId == 0) {
			chatTarget = new ChooseAttendeePopup.Attendee( targetUserId, 0, 0, getString( R.string.EZ00800 ) );
		} else {
			chatTarget = new ChooseAttendeePopup.Attendee( targetUserId, 0, 0, UserManager.native_getUserNameById( targetUserId ) );
		}
		localUserId = UserManager.native_getLocalUserId();

		// Registers this activity in the home activity's eventItems; onDestroy removes it.
		MeetingHomeActivity.eventItems.add( this );

		appEntry = (AppEntry) getApplication();
	}

	/**
	 * Initialize the views
	 */
	public void startRefresh() {
		setupToolbar();
		loadStatusIcons();
		stopRefresh();
	}
	/**
	 * Set up the input box and the chat target selection
	 */
	private void loadStatusIcons() {

		//click the sending button
		sendButton.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick( View v ) {
				sendMessage();
			}
		} );
		sendEditText.addTextChangedListener( new TextWatcher() {
			@Override
			public void beforeTextChanged( CharSequence s, int start, int count, int after ) {
			}
			@Override
			public void onTextChanged( CharSequence s, int start, int before, int count ) {
			}
			@Override
			public void afterTextChanged( Editable s ) {
				// Whitespace-only text disables send, because trim leaves it empty.
				if (TextUtils.isEmpty( s.toString().trim() )) {
					sendButton.setEnabled( false );
				} else {
					sendButton.setEnabled( true );
				}

				// Caps the box at 5000 characters. Deleting inside afterTextChanged runs this
				// watcher again, and that second pass sees length 5000 and stops. sendMessage
				// still rejects anything over 3000, so 4000 typed characters stay in the box but
				// only raise the EZ00155 toast.
				if ( s.length() > 5000 ) {
					s.delete( 5000, s.length() );
				}
			}
		} );
		// The watcher fires only on changes, so the starting enabled state is set here from the
		// current text.
		if (TextUtils.isEmpty( sendEditText.getText().toString() )) {
			sendButton.setEnabled( false );
		} else {
			sendButton.setEnabled(true);
		}

		selectButton.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick( View v ) {
				// A new popup is built on each tap, and the choice returns through
				// onAttendeeSelected.
				selectDialog = new ChooseAttendeePopup(MeetingChatActivity.this);
				selectDialog.setOnAttendeeSelectedListener(MeetingChatActivity.this);
				selectDialog.showAtLocation( v, Gravity.NO_GRAVITY, 0, 0 );
			}
		} );
		// Show the current chat target
		SpannableStringBuilder spannableStringBuilder = buildTargetLabel(chatTarget);
		// buildTargetLabel also stores chatTarget, here the one read from the intent.
		selectButton.setText( spannableStringBuilder );
	}
	public void stopRefresh() {
		messages = appEntry.recentItems;

		adapter = new RoomChatRecyclerAdapter(messages);
		swipeRefreshLayout.setOnRefreshListener(this);

		// Set the color of the refresh circle
		swipeRefreshLayout.setColorSchemeResources( android.R.color.holo_blue_bright,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light );
		recyclerView.setAdapter( adapter);
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager( linearLayoutManager );
		recyclerView.setItemAnimator( new DefaultItemAnimator());

		// Sync the chat window position whenever the scroll state changes
		recyclerView.addOnScrollListener( new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled( RecyclerView recyclerView, int dx, int dy ) {
			}

			@Override
			public void onScrollStateChanged( RecyclerView recyclerView, int newState ) {
				// findFirstVisibleItemPosition gives -1 when nothing is visible, and getSignalIcon
				// ignores negative indexes.
				final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager ();
				int firstVisibleItemIndex = layoutManager.findFirstVisibleItemPosition ();
				getSignalIcon( firstVisibleItemIndex );
			}
		} );

		// Opens at the newest message and reports that position. An empty list reports nothing.
		if (adapter.getItemCount() > 0) {
			recyclerView.scrollToPosition( adapter.getItemCount() - 1 );
			getSignalIcon( adapter.getItemCount() - 1 );
		}

		// Touching the list hides the keyboard
		recyclerView.addOnItemTouchListener( new RecyclerClickListener( recyclerView ) {
			@Override
			public void onItemDown( RecyclerView.ViewHolder vh ) {
				selectStatusIcons();
			}
			@Override
			public void onOutsideDown() {
				selectStatusIcons();
			}
		} );
	}
	/**
	 * Hides the soft keyboard and clears the input focus
	 */
	private void selectStatusIcons() {
		InputMethodManager imm = (InputMethodManager) getSystemService( Context.INPUT_METHOD_SERVICE );
		imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
		// Clearing focus fires the focus listener from setupKeyboardListeners, which scrolls the
		// list by -keyboardHeight to reverse the scroll made while typing.
		sendEditText.clearFocus();
	}

	@Override
	protected void onStart() {
		AppStartTrace.setLauncherActivityOnStartTime("com.galratra.android.activities.MeetingChatActivity");
		super.onStart();
		// Each time the screen becomes visible, the application's per-user unread counts and
		// pendingCount are reset.
		appEntry.unreadCountByUser.clear();
		appEntry.pendingCount = 0;
	}
	/**
	 * send a message
	 */
	private void sendMessage() {
		// Checked first, so while offline nothing is appended or sent and the box keeps its text.
		if (!NetworkUtils.isNetworkAvailable(this)) {
			Toast.makeText(this, getString(R.string.EZ00154), Toast.LENGTH_SHORT).show();
			return;
		}
		String textMsg = sendEditText.getText().toString();
		if (!TextUtils.isEmpty(textMsg)) {

			// The maximum number of chat words is 3000, characters.
			if (textMsg.length() > 3000) {
				Toast.makeText( this, getString( R.string.EZ00155 ), Toast.LENGTH_SHORT ).show();
			} else {
				UserInfoBase userInfoBase = new UserInfoBase();
				userInfoBase.setAvatarUrl( updateNetworkStatus() );
				userInfoBase.setUserId( localUserId );
				userInfoBase.setEnabled( false );
				userInfoBase.setEmail( textMsg );
				userInfoBase.setTimestamp( System.currentTimeMillis() );
				// Flags the 1st, 11th, 21st and later sent messages: sentCount is 0, 10 or 20 at
				// the test and is incremented only after the add.
				if (sentCount % 10 == 0) {
					userInfoBase.setSelected( true );
				} else {
					userInfoBase.setSelected( false );
				}
				// The message joins the shared list and is shown before the native send below. The
				// box is then cleared.
				messages.add( userInfoBase );
				sentCount++;
				adapter.notifyDataSetChanged();
				sendEditText.setText( "" );

				if (adapter.getItemCount() > 0) {
					recyclerView.scrollToPosition( adapter.getItemCount() - 1 );
				}

				// Target with userId 0 goes to native_sendChatMsg with first argument 0. A target
				// whose userType and liveUserId are both non-zero uses native_sendChatMsgEx. Any
				// other target uses native_sendChatMsg with first argument 1.
				if (chatTarget.userId == 0) {
					//Group chat
					ChatAction chatAction = new ChatAction();
					chatAction.native_sendChatMsg( 0, 0, textMsg );
				} else {
					// Private chat
					if (chatTarget.userType != 0 && chatTarget.liveUserId != 0) {
						ChatAction chatAction = new ChatAction();
						chatAction.native_sendChatMsgEx( 1, chatTarget.userId, chatTarget.userType, chatTarget.liveUserId, textMsg );
					} else {
						ChatAction chatAction = new ChatAction();
						chatAction.native_sendChatMsg( 1, chatTarget.userId, textMsg );
					}
				}

				// Recipient fields are filled in after the list notification. setJoinTime and
				// setLeaveTime carry the target's userType and liveUserId, the same roles the
				// received path gives the destination fields.
				userInfoBase.setLoginIdWithName( chatTarget.userId, getString( R.string.EZ00800 ) );
				userInfoBase.setDisplayName( chatTarget.name );
				userInfoBase.setJoinTime( chatTarget.userType );
				userInfoBase.setLeaveTime( chatTarget.liveUserId );


				// Only in state 1 is the message mirrored through SocketHelper. On success, and
				// only while isActive() holds, the list jumps to the newest item and that position
				// is synced.
				if (AppState.getState() == 1) {
					String toUserDisplayName = chatTarget.name;
					SocketHelper.getInstance().syncChatMessage( userInfoBase.getTimestamp(), userInfoBase.getEmail(), getString( R.string.EZ00153 ), toUserDisplayName, new SocketHelper.Callback2< Boolean >() {
						@Override
						public void onResult( int error, Boolean success ) {
							if (error == 0 && isActive()) {
								if (adapter.getItemCount() > 0) {
									recyclerView.scrollToPosition( adapter.getItemCount() - 1 );
									getSignalIcon( adapter.getItemCount() - 1 );
								}
							}
						}
					} );
				}
			}
		} else {
			Toast.makeText( this, getString( R.string.EZ00152 ), Toast.LENGTH_SHORT ).show();
		}
	}

	@Override
	public boolean handleMessage2( Message msg ) {
		switch (msg.what) {
			case 200:

				/**
				 * 200
				 *  add members
				 */
				int userId = (int) msg.arg1;
				// Only an open popup is updated; a closed one is rebuilt with current members on
				// the next tap.
				if (selectDialog != null && selectDialog.isShowing()) {
					selectDialog.addAttendee( userId );
				}
				break;
			case 260:

				/**
				 * 260
				 * receive chat
				 */

				Bundle chatData = msg.getData();
				if (chatData != null) {
					long srcUserId = chatData.getLong( "srcUserId" );
					long srcUserType = chatData.getLong( "srcUserType" );
					long srcLiveUserId = chatData.getLong( "srcLiveUserId" );
					String srcLiveUserName = chatData.getString( "srcLiveUserName", "" );
					long dstUserId = chatData.getLong( "dstUserId" );
					long dstUserType = chatData.getLong( "dstUserType" );
					long dstLiveUserId = chatData.getLong( "dstLiveUserId" );
					long dwColor = chatData.getLong( "dwColor" );
					String chatMsg = chatData.getString( "chatMsg", "" );

					LogUtil.logDebug( TAG, "filterMsg-- srcUserId = " + srcUserId + " srcUserType = " + srcUserType + " srcLiveUserId = " + srcLiveUserId + " srcLiveUserName =" + srcLiveUserName );

					LogUtil.logDebug( TAG, "filterMsg-- desUserId = " + dstUserId + " dstUserType = " + dstUserType + " dstLiveUserId = " + dstLiveUserId );

					// Accepts chat sent to everyone (dstUserId 0) or to the local user; private
					// chat for others is dropped.
					if ((dstUserId == 0 || dstUserId == localUserId)) {
						UserInfoBase userInfoBase = new UserInfoBase();
						userInfoBase.setAvatarUrl( updateNetworkStatus() );
						// For srcUserType 7 the sender id is stored together with srcLiveUserName;
						// other types store the id alone.
						if (srcUserType == 7) {
							userInfoBase.setUserIdWithName( srcUserId, srcLiveUserName );
						} else {
							userInfoBase.setUserId( srcUserId );
						}
						userInfoBase.setParentId( srcUserType );
						userInfoBase.setLastSeenTime( srcLiveUserId );
						userInfoBase.setJoinTime( dstUserType );
						userInfoBase.setLeaveTime( dstLiveUserId );

						userInfoBase.setLoginIdWithName( dstUserId, getString( R.string.EZ00800 ) );
						userInfoBase.setEnabled( true );
						userInfoBase.setEmail( chatMsg );
						userInfoBase.setTimestamp( System.currentTimeMillis() );
						// The same every-tenth flag as in sendMessage, counted separately:
						// receivedCount values 0, 10 and 20 set it.
						if (receivedCount % 10 == 0) {
							userInfoBase.setSelected( true );
						} else {
							userInfoBase.setSelected( false );
						}
						messages.add( userInfoBase );
						receivedCount++;
						adapter.notifyDataSetChanged();
						if (adapter.getItemCount() > 0) {
							recyclerView.scrollToPosition( adapter.getItemCount() - 1 );
						}

						// In state 1 the received message is mirrored too. The callback only
						// re-syncs the last position, without scrolling again.
						if (AppState.getState() == 1) {
							LogUtil.logDefault( "toSyncChatMessage ,getFromUser:" + userInfoBase.getUserName() + ",toUser:" + userInfoBase.getDisplayName() + "，:" + userInfoBase.getEmail() );
							SocketHelper.getInstance().syncChatMessage( userInfoBase.getTimestamp(), userInfoBase.getEmail(), userInfoBase.getUserName(), userInfoBase.getDisplayName(), new SocketHelper.Callback2< Boolean >() {
								@Override
								public void onResult( int error, Boolean success ) {
									LogUtil.logDefault( "toSyncChatMessage status = " + error );
									if (error == 0 && isActive()) {
										if (adapter.getItemCount() > 0) {
											getSignalIcon( adapter.getItemCount() - 1 );
										}
									}
								}
							} );
						}
					}
				}
				break;
			case 202:

				/**
				 * 202
				 * Remove members
				 */
				int exitUserId = (int) msg.arg1;
				if (selectDialog != null && selectDialog.isShowing()) {
					selectDialog.removeAttendee(exitUserId);
				}
				// Falls back only when the leaving user is the current target. For example, with
				// intent userId 42 and the target switched to 55 through the popup, 55 leaving
				// restores 42. If 42 itself leaves, or the intent id was 0, the target becomes id
				// 0 with EZ00800.
				if ( chatTarget.userId == exitUserId ) {
					if ( exitUserId != targetUserId && targetUserId != 0 ) {
						chatTarget = new ChooseAttendeePopup.Attendee(targetUserId, 0, 0, UserManager.native_getUserNameById( targetUserId ));
					} else {
						chatTarget = new ChooseAttendeePopup.Attendee(0, 0, 0, getString(R.string.EZ00800));
					}
					SpannableStringBuilder spannableStringBuilder = buildTargetLabel(chatTarget);
					selectButton.setText(spannableStringBuilder);
				}
				break;
			case 205:

				/**
				 * 205
				 * Updates the current members
				 */
				if (selectDialog != null && selectDialog.isShowing()) {
					selectDialog.refreshAttendees();
				}
				break;
			case 212:

				/**
				 * 212
				 * Reset the chat target to group chat unless it is the chair or the main speaker
				 */

				long sharingUserId = msg.arg1;
				int sharedType = msg.arg2;
				// Applies only when the local user is the sharer and arg2 is 1. A chair or
				// main-speaker target is kept; any other target becomes id 0.
				if (sharingUserId == localUserId && sharedType == 1) {
					if (chatTarget.userId == UserManager.native_getChiarUserId() || chatTarget.userId == UserManager.native_getMainSpeakerUserId()) {
						//A private chat
					} else {
						chatTarget = new ChooseAttendeePopup.Attendee( 0, 0, 0, getString( R.string.EZ00800 ) );
						SpannableStringBuilder spannableStringBuilder = buildTargetLabel(chatTarget);
						selectButton.setText(spannableStringBuilder);
					}
				}
				break;
		}
		// True is returned for every what value, including ones with no case.
		return true;
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		isActive = false;
		// Guarded the same way onCreate exits early, so an activity that never registered does not
		// touch eventItems.
		if (MeetingHomeActivity.isInitialized) {
			if (MeetingHomeActivity.eventItems != null) {
				if (MeetingHomeActivity.eventItems.size() > 0) {
					MeetingHomeActivity.eventItems.remove(this);
				}
			}
		}
		// layoutListener is null when onCreate exited early, so the unbound recyclerView is not
		// dereferenced.
		if (layoutListener != null) {
			recyclerView.getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
		}
		currentActivity = null;
	}

	@Override
	protected void onResume() {
		AppStartTrace.setLauncherActivityOnResumeTime("com.galratra.android.activities.MeetingChatActivity");
		// The video surface is attached before super.onResume only when the home camera is on.
		// onPause removes it in every case.
		if (MeetingHomeActivity.cameraOn) {
			AppUtils.addVideoSurface( this, activityLayout, AppState.getState() == 1 );
		}
		super.onResume();
	}
	@Override
	protected void onPause() {
		AppUtils.removeVideoSurface( activityLayout, AppState.getState() == 1 );
		super.onPause();
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Replaces the default exit animation with a fade-in and the tran_lr_out animation.
		overridePendingTransition(android.R.anim.fade_in, R.anim.tran_lr_out);
	}

	/**
	 * Returns the current time in DateFormatManager's short format. Both message paths store this
	 * string through setAvatarUrl.
	 */
	public static String updateNetworkStatus() {
		return DateFormatManager.getInstance().getShortTime().format(new Date());
	}
	/**
	 * Syncs the chat window position of the item at the given index
	 */
	private void getSignalIcon(final int firstVisibleItemIndex)
	{
		// Runs only in AppState 1 with a non-negative index. It sends the timestamp of the item at
		// that index through syncChatWindow and ignores the result.
		if(AppState.getState() == 1 && firstVisibleItemIndex >= 0 ) {
			UserInfoBase baseData = (UserInfoBase) adapter.getItem( firstVisibleItemIndex );
			SocketHelper.getInstance().syncChatWindow( baseData.getTimestamp(), new SocketHelper.Callback2<Boolean>() {
				@Override
				public void onResult( int error, Boolean status ) {
				}
			} );
		}
	}
	/**
	 * Keyboard listener
	 */
	private void setupKeyboardListeners()
	{
		sendEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				LogUtil.logDebug(TAG, "setOnFocusChangeListener ,hasFocus = " + hasFocus);
				// On focus loss the list scrolls by -keyboardHeight, undoing the
				// scrollBy(keyboardHeight) that KeyboardLayoutListener applies while the box is
				// focused.
				if(!hasFocus) {
					recyclerView.scrollBy(0, -keyboardHeight);
				}
			}
		});
		// Kept in a field so onDestroy can remove it from the same view tree observer.
		layoutListener = new KeyboardLayoutListener(this);
		recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
	}
	/**
	 * Initialize the title
	 */
	private void setupToolbar() {
		setSupportActionBar( toolbar );
		toolbar.setNavigationOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick( View v ) {
				onBackPressed();
			}
		} );
	}
	/**
	 * Pull-to-refresh loads nothing; the spinner is switched off as soon as it starts.
	 */
	@Override
	public void onRefresh() {
		// Disable loading animations
		swipeRefreshLayout.setRefreshing(false);
	}



	/**
	 * The popup's choice becomes the new chatTarget through buildTargetLabel's assignment.
	 */
	@Override
	public void onAttendeeSelected(ChooseAttendeePopup.Attendee selected) {
		SpannableStringBuilder spannableStringBuilder = buildTargetLabel(selected);
		selectButton.setText(spannableStringBuilder);
	}

	/**
	 * Stores its argument as chatTarget, so every label update also changes where messages go. The
	 * label is EZ00801, a space, then the name, with only the name colored bluetxt. For a
	 * three-letter name the span covers 0–3, shifts to 1–4 after the space is inserted, then to
	 * p+1–p+4 after a prefix of length p.
	 */
	private SpannableStringBuilder buildTargetLabel(ChooseAttendeePopup.Attendee chatTarget) {
		this.chatTarget = chatTarget;
		String test = chatTarget.name;
		LogUtil.logDebug(TAG, "text = " + test);
		SpannableStringBuilder builder = new SpannableStringBuilder( test );
		builder.setSpan( new ForegroundColorSpan( ContextCompat.getColor( this, R.color.bluetxt ) ), 0, test.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );
		builder.insert(0, " ");
		builder.insert(0, getString( R.string.EZ00801 ));
		return builder;
	}

	/**
	 * Keyboard listener
	 */
	private class KeyboardLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
		/**
		 * Current and previous height hidden at the bottom, measured as screenHeight minus the
		 * visible frame's bottom.
		 */
		private int keyboardOffset;
		private int previousKeyboardOffset;
		private Rect visibleFrame;
		private View rootView;
		private int screenHeight;

		public KeyboardLayoutListener(Activity activity) {
			visibleFrame = new Rect();
			screenHeight = ScreenUtils.getScreenSize(activity).y;
			rootView = activity.getWindow().getDecorView().getRootView();
			int rootHeightDiff = rootView.getHeight() - screenHeight;
		}

		@Override
		public void onGlobalLayout() {
			rootView.getWindowVisibleDisplayFrame(visibleFrame);
			previousKeyboardOffset = keyboardOffset;
			// Example: a screen height of 1920 with a visible bottom of 1200 gives an offset of
			// 720, which becomes keyboardHeight below.
			keyboardOffset = screenHeight - visibleFrame.bottom;
			// One-shot scroll to the newest item while needsScroll is set. It is cleared
			// afterwards and scrollPending is set.
			if (needsScroll ) {
				if ( adapter.getItemCount() > 0 ) {
					if ( scrollPending ) {
						recyclerView.smoothScrollToPosition( adapter.getItemCount() - 1 );
					} else {
						recyclerView.smoothScrollToPosition( adapter.getItemCount() - 1 );
					}
					needsScroll = false;
					scrollPending = true;
				}
			}
			// While the box is focused, each layout pass with a positive offset pushes the list up
			// by the keyboard height.
			if (keyboardOffset > 0) {
				keyboardHeight = keyboardOffset;
				// Keep the list content above the keyboard while typing
				if(sendEditText.isFocused()) {
					recyclerView.scrollBy(0, keyboardHeight);
				}
			}else{
				// A zero offset right after a pass equal to the stored height means the keyboard
				// just closed. Clearing focus then fires the focus listener, which scrolls back,
				// for example by -720.
				if(previousKeyboardOffset == keyboardHeight){
					sendEditText.clearFocus();
				}
			}
		}
	}
}
