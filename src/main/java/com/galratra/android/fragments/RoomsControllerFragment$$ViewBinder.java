/*
 * Connects a RoomsControllerFragment to the views of its layout and later disconnects them. bind
 * looks up each required view by resource id through the Butterknife Finder, casts it into a field
 * of the fragment, and for clickable views records the view in a FragmentUnbinder and attaches a
 * debouncing listener. Every listener forwards to the fragment's single onClick(View). The
 * returned unbinder reuses those recorded views: its unbind removes the listeners and nulls the
 * fragment's fields, and it may run only once per bind.
 */
package com.galratra.android.fragments;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.galratra.android.R;

/**
 * The type parameter is bounded by RoomsControllerFragment so bind can assign the fragment's view
 * fields and call its onClick directly, while a subclass of the fragment can still be bound with
 * the same code.
 */
public class RoomsControllerFragment$$ViewBinder<T extends RoomsControllerFragment> implements ViewBinder<T> {
  /**
   * Runs every lookup in a fixed order and returns the unbinder holding each view that got a
   * listener. source is whatever the Finder knows how to search. findRequiredView throws when an
   * id is absent, and the quoted description becomes part of that error message. If a lookup
   * throws part way through, the exception leaves bind before any unbinder is returned, and views
   * bound earlier keep their listeners.
   */
  @Override public Unbinder bind(Finder finder, final T target, Object source) {
    // The unbinder is created before any lookup so each clickable view can be stored in it as soon
    // as it is found. Because createUnbinder is protected, a subclass of this binder can supply a
    // subclass of FragmentUnbinder.
    FragmentUnbinder unbinder = createUnbinder(target);
    // One local is reused for every lookup. Each found view is stored in the fragment or the
    // unbinder before the next assignment replaces it.
    View view;
    // The description names both the field and the method, so a missing tv_back reports both of
    // its uses.
    view = finder.findRequiredView(source, R.id.tv_back, "field 'mBackTv' and method 'onClick'");
    // castView converts the found view to the declared type of mBackTv and uses the description to
    // report a type mismatch.
    target.mBackTv = finder.castView(view, R.id.tv_back, "field 'mBackTv'");
    // The unbinder keeps its own reference, independent of the fragment's field, so the listener
    // can still be removed later even if the fragment has reassigned mBackTv.
    unbinder.backView = view;
    // The debouncing base class collapses rapid repeated taps into a single doClick call before
    // the click reaches the fragment.
    view.setOnClickListener(new DebouncingOnClickListener() {
      // target is captured here, so this listener keeps the fragment reachable for as long as the
      // view holds it; releaseViews removes it.
      @Override public void doClick(View v) {
        // Every listener in this method calls the same onClick, so the fragment has to tell the
        // buttons apart by the clicked view, for example by its id.
        target.onClick(v);
      }
    });
    // Display-only views such as the title and the tip get no listener and are not recorded in the
    // unbinder; releaseViews only nulls their fields.
    view = finder.findRequiredView(source, R.id.tv_title, "field 'mTitleTv'");
    target.mTitleTv = finder.castView(view, R.id.tv_title, "field 'mTitleTv'");
    view = finder.findRequiredView(source, R.id.tv_tip, "field 'mTipTv'");
    target.mTipTv = finder.castView(view, R.id.tv_tip, "field 'mTipTv'");
    // The share group has five ids. The unsuffixed tv_share maps to index 0, and tv_share1 to
    // tv_share4 map to indices 1 to 4.
    view = finder.findRequiredView(source, R.id.tv_share, "field 'mShareTv0' and method 'onClick'");
    target.mShareTv0 = finder.castView(view, R.id.tv_share, "field 'mShareTv0'");
    unbinder.share0View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_share1, "field 'mShareTv1' and method 'onClick'");
    target.mShareTv1 = finder.castView(view, R.id.tv_share1, "field 'mShareTv1'");
    unbinder.share1View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_share2, "field 'mShareTv2' and method 'onClick'");
    target.mShareTv2 = finder.castView(view, R.id.tv_share2, "field 'mShareTv2'");
    unbinder.share2View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_share3, "field 'mShareTv3' and method 'onClick'");
    target.mShareTv3 = finder.castView(view, R.id.tv_share3, "field 'mShareTv3'");
    unbinder.share3View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_share4, "field 'mShareTv4' and method 'onClick'");
    target.mShareTv4 = finder.castView(view, R.id.tv_share4, "field 'mShareTv4'");
    unbinder.share4View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClick(v);
      }
    });
    // The change-view group follows the same scheme with six ids: unsuffixed tv_change_view is
    // index 0, then indices 1 to 5.
    view = finder.findRequiredView(source, R.id.tv_change_view, "field 'mChangeViewTv0' and method 'onClick'");
    target.mChangeViewTv0 = finder.castView(view, R.id.tv_change_view, "field 'mChangeViewTv0'");
    unbinder.changeView0View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_change_view1, "field 'mChangeViewTv1' and method 'onClick'");
    target.mChangeViewTv1 = finder.castView(view, R.id.tv_change_view1, "field 'mChangeViewTv1'");
    unbinder.changeView1View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_change_view2, "field 'mChangeViewTv2' and method 'onClick'");
    target.mChangeViewTv2 = finder.castView(view, R.id.tv_change_view2, "field 'mChangeViewTv2'");
    unbinder.changeView2View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_change_view3, "field 'mChangeViewTv3' and method 'onClick'");
    target.mChangeViewTv3 = finder.castView(view, R.id.tv_change_view3, "field 'mChangeViewTv3'");
    unbinder.changeView3View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_change_view4, "field 'mChangeViewTv4' and method 'onClick'");
    target.mChangeViewTv4 = finder.castView(view, R.id.tv_change_view4, "field 'mChangeViewTv4'");
    unbinder.changeView4View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_change_view5, "field 'mChangeViewTv5' and method 'onClick'");
    target.mChangeViewTv5 = finder.castView(view, R.id.tv_change_view5, "field 'mChangeViewTv5'");
    unbinder.changeView5View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClick(v);
      }
    });
    // Only two cloud-record ids are bound, the unsuffixed one as index 0 and tv_cloud_record2 as
    // index 2. The unbinder therefore has matching fields for just those two.
    view = finder.findRequiredView(source, R.id.tv_cloud_record, "field 'mCloudRecordTv0' and method 'onClick'");
    target.mCloudRecordTv0 = finder.castView(view, R.id.tv_cloud_record, "field 'mCloudRecordTv0'");
    unbinder.cloudRecord0View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_cloud_record2, "field 'mCloudRecordTv2' and method 'onClick'");
    target.mCloudRecordTv2 = finder.castView(view, R.id.tv_cloud_record2, "field 'mCloudRecordTv2'");
    unbinder.cloudRecord2View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClick(v);
      }
    });
    // The video and audio views are both stored on the fragment and clickable, so they follow the
    // same field, record and listener pattern as the back view.
    view = finder.findRequiredView(source, R.id.tv_video, "field 'mVideoTv' and method 'onClick'");
    target.mVideoTv = finder.castView(view, R.id.tv_video, "field 'mVideoTv'");
    unbinder.videoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_audio, "field 'mAudioTv' and method 'onClick'");
    target.mAudioTv = finder.castView(view, R.id.tv_audio, "field 'mAudioTv'");
    unbinder.audioView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClick(v);
      }
    });
    // Six message-count labels (0 to 5) and five participant-count labels (0 to 4) are
    // display-only, so they are bound to fields without listeners.
    view = finder.findRequiredView(source, R.id.tv_messages_count, "field 'mMessagesCountTv0'");
    target.mMessagesCountTv0 = finder.castView(view, R.id.tv_messages_count, "field 'mMessagesCountTv0'");
    view = finder.findRequiredView(source, R.id.tv_messages_count1, "field 'mMessagesCountTv1'");
    target.mMessagesCountTv1 = finder.castView(view, R.id.tv_messages_count1, "field 'mMessagesCountTv1'");
    view = finder.findRequiredView(source, R.id.tv_messages_count2, "field 'mMessagesCountTv2'");
    target.mMessagesCountTv2 = finder.castView(view, R.id.tv_messages_count2, "field 'mMessagesCountTv2'");
    view = finder.findRequiredView(source, R.id.tv_messages_count3, "field 'mMessagesCountTv3'");
    target.mMessagesCountTv3 = finder.castView(view, R.id.tv_messages_count3, "field 'mMessagesCountTv3'");
    view = finder.findRequiredView(source, R.id.tv_messages_count4, "field 'mMessagesCountTv4'");
    target.mMessagesCountTv4 = finder.castView(view, R.id.tv_messages_count4, "field 'mMessagesCountTv4'");
    view = finder.findRequiredView(source, R.id.tv_messages_count5, "field 'mMessagesCountTv5'");
    target.mMessagesCountTv5 = finder.castView(view, R.id.tv_messages_count5, "field 'mMessagesCountTv5'");
    view = finder.findRequiredView(source, R.id.tv_participants_count, "field 'mParticipantsCountTv0'");
    target.mParticipantsCountTv0 = finder.castView(view, R.id.tv_participants_count, "field 'mParticipantsCountTv0'");
    view = finder.findRequiredView(source, R.id.tv_participants_count1, "field 'mParticipantsCountTv1'");
    target.mParticipantsCountTv1 = finder.castView(view, R.id.tv_participants_count1, "field 'mParticipantsCountTv1'");
    view = finder.findRequiredView(source, R.id.tv_participants_count2, "field 'mParticipantsCountTv2'");
    target.mParticipantsCountTv2 = finder.castView(view, R.id.tv_participants_count2, "field 'mParticipantsCountTv2'");
    view = finder.findRequiredView(source, R.id.tv_participants_count3, "field 'mParticipantsCountTv3'");
    target.mParticipantsCountTv3 = finder.castView(view, R.id.tv_participants_count3, "field 'mParticipantsCountTv3'");
    view = finder.findRequiredView(source, R.id.tv_participants_count4, "field 'mParticipantsCountTv4'");
    target.mParticipantsCountTv4 = finder.castView(view, R.id.tv_participants_count4, "field 'mParticipantsCountTv4'");
    // The option layouts are cast to whatever container types the fragment declares for them.
    // Binding all six here means every one of them must exist in the searched layout, even though
    // they cover different meeting and webinar cases.
    view = finder.findRequiredView(source, R.id.layout_meeting_host_opt, "field 'mMeetingHostLayout'");
    target.mMeetingHostLayout = finder.castView(view, R.id.layout_meeting_host_opt, "field 'mMeetingHostLayout'");
    view = finder.findRequiredView(source, R.id.layout_meeting_participant_opt, "field 'mMeetingParticipantLayout'");
    target.mMeetingParticipantLayout = finder.castView(view, R.id.layout_meeting_participant_opt, "field 'mMeetingParticipantLayout'");
    view = finder.findRequiredView(source, R.id.layout_webinar_host_opt, "field 'mWebinarHostLayout'");
    target.mWebinarHostLayout = finder.castView(view, R.id.layout_webinar_host_opt, "field 'mWebinarHostLayout'");
    view = finder.findRequiredView(source, R.id.layout_webinar_maispeaker_opt, "field 'mWebinarMainspeakerLayout'");
    target.mWebinarMainspeakerLayout = finder.castView(view, R.id.layout_webinar_maispeaker_opt, "field 'mWebinarMainspeakerLayout'");
    view = finder.findRequiredView(source, R.id.layout_webinar_participant_opt, "field 'mWebinarParticipantLayout'");
    target.mWebinarParticipantLayout = finder.castView(view, R.id.layout_webinar_participant_opt, "field 'mWebinarParticipantLayout'");
    view = finder.findRequiredView(source, R.id.layout_webinar_visitor_opt, "field 'mWebinarVisitorLayout'");
    target.mWebinarVisitorLayout = finder.castView(view, R.id.layout_webinar_visitor_opt, "field 'mWebinarVisitorLayout'");
    // The volume bar, the speaker image, the volume label and the media settings layout are bound
    // without a click listener, so unbinding only clears their fields.
    view = finder.findRequiredView(source, R.id.sb_volume, "field 'mVolumeSb'");
    target.mVolumeSb = finder.castView(view, R.id.sb_volume, "field 'mVolumeSb'");
    view = finder.findRequiredView(source, R.id.iv_speaker, "field 'mSpeakerIv'");
    target.mSpeakerIv = finder.castView(view, R.id.iv_speaker, "field 'mSpeakerIv'");
    view = finder.findRequiredView(source, R.id.tv_volume, "field 'mVolumeTv'");
    target.mVolumeTv = finder.castView(view, R.id.tv_volume, "field 'mVolumeTv'");
    view = finder.findRequiredView(source, R.id.layout_media_setting, "field 'mMediaSetLayout'");
    target.mMediaSetLayout = finder.castView(view, R.id.layout_media_setting, "field 'mMediaSetLayout'");
    // From here on the bindings are method-only: no fragment field is assigned. The unbinder's
    // reference is therefore the only one kept to clear the listener later.
    view = finder.findRequiredView(source, R.id.tv_close, "method 'onClick'");
    unbinder.closeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClick(v);
      }
    });
    // The more button follows the same method-only pattern: it is recorded only in the unbinder
    // and forwards to onClick.
    view = finder.findRequiredView(source, R.id.tv_more, "method 'onClick'");
    unbinder.moreView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_invite, "method 'onClick'");
    unbinder.inviteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_messages, "method 'onClick'");
    unbinder.messagesView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_participants, "method 'onClick'");
    unbinder.participantsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClick(v);
      }
    });
    // The two more-icons beside video and audio are image views, but they go through the same
    // generic View listener path as the text buttons.
    view = finder.findRequiredView(source, R.id.iv_video_more, "method 'onClick'");
    unbinder.videoMoreView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.iv_audio_more, "method 'onClick'");
    unbinder.audioMoreView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClick(v);
      }
    });
    // The suffixed invite, messages and participants ids are separate buttons in the layout. Each
    // one gets its own recorded view and listener, yet all of them call the same onClick.
    view = finder.findRequiredView(source, R.id.tv_invite1, "method 'onClick'");
    unbinder.invite1View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClick(v);
      }
    });
    // The messages buttons run from messages1 to messages5, five more alongside the unsuffixed
    // one.
    view = finder.findRequiredView(source, R.id.tv_messages1, "method 'onClick'");
    unbinder.messages1View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_messages2, "method 'onClick'");
    unbinder.messages2View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_messages3, "method 'onClick'");
    unbinder.messages3View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_messages4, "method 'onClick'");
    unbinder.messages4View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_messages5, "method 'onClick'");
    unbinder.messages5View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClick(v);
      }
    });
    // The participants buttons run from participants1 to participants4, four more alongside the
    // unsuffixed one.
    view = finder.findRequiredView(source, R.id.tv_participants1, "method 'onClick'");
    unbinder.participants1View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_participants2, "method 'onClick'");
    unbinder.participants2View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_participants3, "method 'onClick'");
    unbinder.participants3View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_participants4, "method 'onClick'");
    unbinder.participants4View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClick(v);
      }
    });
    // At this point all 33 recorded view fields of the unbinder are set. releaseViews relies on
    // that, because it dereferences every one of them.
    return unbinder;
  }

  /**
   * Overridable factory. A subclass that binds extra views can return an unbinder subclass whose
   * releaseViews also clears those views.
   */
  protected FragmentUnbinder<T> createUnbinder(T target) {
    return new FragmentUnbinder<>(target);
  }

  /**
   * Holds the fragment and each view that received a listener in bind. bind assigns the view
   * fields directly, since they are package-private.
   */
  protected static class FragmentUnbinder<T extends RoomsControllerFragment> implements Unbinder {
    /**
     * A null target marks bindings that have already been cleared. unbind checks it before doing
     * anything.
     */
    private T target;

    /**
     * Each View field mirrors one clickable lookup in bind and is used only to detach that view's
     * listener.
     */
    View backView;

    View share0View;

    View share1View;

    View share2View;

    View share3View;

    View share4View;

    View changeView0View;

    View changeView1View;

    View changeView2View;

    View changeView3View;

    View changeView4View;

    View changeView5View;

    View cloudRecord0View;

    View cloudRecord2View;

    View videoView;

    View audioView;

    View closeView;

    View moreView;

    View inviteView;

    View messagesView;

    View participantsView;

    View videoMoreView;

    View audioMoreView;

    View invite1View;

    View messages1View;

    View messages2View;

    View messages3View;

    View messages4View;

    View messages5View;

    View participants1View;

    View participants2View;

    View participants3View;

    View participants4View;

    /**
     * Takes the fragment that bind will populate. The view fields stay null until bind assigns
     * them.
     */
    protected FragmentUnbinder(T target) {
      this.target = target;
    }

    /**
     * Final, so the single-use check cannot be bypassed: a second call throws
     * IllegalStateException. target is nulled only after releaseViews returns, so if releasing
     * throws, the unbinder still holds the fragment and a retry is not rejected. Nulling it
     * afterwards also stops this unbinder from keeping the fragment reachable.
     */
    @Override public final void unbind() {
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      releaseViews(target);
      this.target = null;
    }

    /**
     * Undoes bind in the same order: it removes listeners from the recorded views and nulls the
     * fragment's fields. The recorded View fields are not nulled themselves. It is called only
     * from unbind after the null check, and it needs every recorded view to be non-null.
     */
    protected void releaseViews(T target) {
      // Removing the listener drops the anonymous listener that captured the fragment, so the view
      // no longer references it.
      backView.setOnClickListener(null);
      target.mBackTv = null;
      target.mTitleTv = null;
      target.mTipTv = null;
      share0View.setOnClickListener(null);
      target.mShareTv0 = null;
      share1View.setOnClickListener(null);
      target.mShareTv1 = null;
      share2View.setOnClickListener(null);
      target.mShareTv2 = null;
      share3View.setOnClickListener(null);
      target.mShareTv3 = null;
      share4View.setOnClickListener(null);
      target.mShareTv4 = null;
      changeView0View.setOnClickListener(null);
      target.mChangeViewTv0 = null;
      changeView1View.setOnClickListener(null);
      target.mChangeViewTv1 = null;
      changeView2View.setOnClickListener(null);
      target.mChangeViewTv2 = null;
      changeView3View.setOnClickListener(null);
      target.mChangeViewTv3 = null;
      changeView4View.setOnClickListener(null);
      target.mChangeViewTv4 = null;
      changeView5View.setOnClickListener(null);
      target.mChangeViewTv5 = null;
      cloudRecord0View.setOnClickListener(null);
      target.mCloudRecordTv0 = null;
      cloudRecord2View.setOnClickListener(null);
      target.mCloudRecordTv2 = null;
      videoView.setOnClickListener(null);
      target.mVideoTv = null;
      audioView.setOnClickListener(null);
      target.mAudioTv = null;
      // The count labels, option layouts and volume controls had no listener in bind, so clearing
      // their fields is all that is needed.
      target.mMessagesCountTv0 = null;
      target.mMessagesCountTv1 = null;
      target.mMessagesCountTv2 = null;
      target.mMessagesCountTv3 = null;
      target.mMessagesCountTv4 = null;
      target.mMessagesCountTv5 = null;
      target.mParticipantsCountTv0 = null;
      target.mParticipantsCountTv1 = null;
      target.mParticipantsCountTv2 = null;
      target.mParticipantsCountTv3 = null;
      target.mParticipantsCountTv4 = null;
      target.mMeetingHostLayout = null;
      target.mMeetingParticipantLayout = null;
      target.mWebinarHostLayout = null;
      target.mWebinarMainspeakerLayout = null;
      target.mWebinarParticipantLayout = null;
      target.mWebinarVisitorLayout = null;
      target.mVolumeSb = null;
      target.mSpeakerIv = null;
      target.mVolumeTv = null;
      target.mMediaSetLayout = null;
      // The method-only views have no fragment field to clear, so removing their listeners
      // finishes the release.
      closeView.setOnClickListener(null);
      moreView.setOnClickListener(null);
      inviteView.setOnClickListener(null);
      messagesView.setOnClickListener(null);
      participantsView.setOnClickListener(null);
      videoMoreView.setOnClickListener(null);
      audioMoreView.setOnClickListener(null);
      invite1View.setOnClickListener(null);
      messages1View.setOnClickListener(null);
      messages2View.setOnClickListener(null);
      messages3View.setOnClickListener(null);
      messages4View.setOnClickListener(null);
      messages5View.setOnClickListener(null);
      participants1View.setOnClickListener(null);
      participants2View.setOnClickListener(null);
      participants3View.setOnClickListener(null);
      participants4View.setOnClickListener(null);
    }
  }
}
