/*
 * Binds DeviceDetailNewActivity's view fields and click handling to its layout through Butter
 * Knife's Finder, and returns an unbinder that undoes the binding. bind looks up each required
 * view by id and casts it into the matching field. For the six clickable views it also attaches a
 * debouncing listener that forwards every tap to the activity's single onClick, and stores the
 * view in the unbinder so its listener can be cleared later. unbind runs once: it nulls the fields
 * and detaches the listeners, and a second call throws.
 */
package com.galratra.android.activities;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.galratra.android.R;

public class DeviceDetailNewActivity$$ViewBinder<T extends DeviceDetailNewActivity> implements ViewBinder<T>
{
    @Override
    public Unbinder bind(Finder finder, T target, Object source)
    {
        // The unbinder is created first so each clickable view can be recorded in it as soon as it
        // is bound; subclasses can override createUnbinder to supply their own.
        ActivityUnbinder<T> unbinder = createUnbinder( target );
        // findRequiredView fails with the description string if the id is absent from the source,
        // so every listed id must exist in the layout; castView then fits the view to the field's
        // declared type.
        target.mRoomsNameTv = finder.castView( ( View )finder.findRequiredView( source, R.id.tv_rooms_name, "field 'mRoomsNameTv'" ), R.id.tv_rooms_name, "field 'mRoomsNameTv'" );
        target.mRoomsStateTv = finder.castView( ( View )finder.findRequiredView( source, R.id.tv_rooms_state, "field 'mRoomsStateTv'" ), R.id.tv_rooms_state, "field 'mRoomsStateTv'" );
        target.mRoomsIdTv = finder.castView( ( View )finder.findRequiredView( source, R.id.tv_rooms_id, "field 'mRoomsIdTv'" ), R.id.tv_rooms_id, "field 'mRoomsIdTv'" );
        // For a clickable view, one View object serves as the field, the unbinder slot and the
        // listener owner. Its description names both the field and onClick, so a lookup failure
        // points at either binding.
        View view = ( View )finder.findRequiredView( source, R.id.tv_rooms_carlendar, "field 'mRoomsCarlendarTv' and method 'onClick'" );
        target.mRoomsCarlendarTv = finder.castView( view, R.id.tv_rooms_carlendar, "field 'mRoomsCarlendarTv'" );
        unbinder.calendarView = view;
        // The debouncing listener drops taps that arrive too quickly after an accepted one, then
        // calls doClick, which hands the view to the activity so its id selects the action.
        view.setOnClickListener( new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View p0)
            {
                target.onClick( p0 );
            }
        } );
        target.mRoomsAdminTv = finder.castView( ( View )finder.findRequiredView( source, R.id.tv_rooms_admin, "field 'mRoomsAdminTv'" ), R.id.tv_rooms_admin, "field 'mRoomsAdminTv'" );
        target.mRoomsAdminEmailTv = finder.castView( ( View )finder.findRequiredView( source, R.id.tv_rooms_admin_email, "field 'mRoomsAdminEmailTv'" ), R.id.tv_rooms_admin_email, "field 'mRoomsAdminEmailTv'" );
        view = ( View )finder.findRequiredView( source, R.id.tv_set_network, "field 'mRoomsSetNetworkTv' and method 'onClick'" );
        target.mRoomsSetNetworkTv = finder.castView( view, R.id.tv_set_network, "field 'mRoomsSetNetworkTv'" );
        unbinder.setNetworkView = view;
        view.setOnClickListener( new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View p0)
            {
                target.onClick( p0 );
            }
        } );
        view = ( View )finder.findRequiredView( source, R.id.tv_reset_network, "field 'mRoomsRetsetNetworkTv' and method 'onClick'" );
        target.mRoomsRetsetNetworkTv = finder.castView( view, R.id.tv_reset_network, "field 'mRoomsRetsetNetworkTv'" );
        unbinder.resetNetworkView = view;
        view.setOnClickListener( new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View p0)
            {
                target.onClick( p0 );
            }
        } );
        view = ( View )finder.findRequiredView( source, R.id.tv_remove, "field 'mRoomsRemoveTv' and method 'onClick'" );
        target.mRoomsRemoveTv = finder.castView( view, R.id.tv_remove, "field 'mRoomsRemoveTv'" );
        unbinder.removeView = view;
        view.setOnClickListener( new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View p0)
            {
                target.onClick( p0 );
            }
        } );
        // btn_back is bound to an ImageButton field, so this cast checks against ImageButton
        // rather than TextView.
        view = ( View )finder.findRequiredView( source, R.id.btn_back, "field 'mRoomsStateBtn' and method 'onClick'" );
        target.mRoomsStateBtn = finder.castView( view, R.id.btn_back, "field 'mRoomsStateBtn'" );
        unbinder.backView = view;
        view.setOnClickListener( new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View p0)
            {
                target.onClick( p0 );
            }
        } );
        view = ( View )finder.findRequiredView( source, R.id.tv_call, "field 'mRoomsCallTv' and method 'onClick'" );
        target.mRoomsCallTv = finder.castView( view, R.id.tv_call, "field 'mRoomsCallTv'" );
        unbinder.callView = view;
        view.setOnClickListener( new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View p0)
            {
                target.onClick( p0 );
            }
        } );
        return unbinder;
    }

    protected ActivityUnbinder<T> createUnbinder(T target)
    {
        return new ActivityUnbinder<T>( target );
    }

    /**
     * Keeps the target and the six clickable views so teardown can reach them after bind has
     * returned.
     */
    protected static class ActivityUnbinder<T extends DeviceDetailNewActivity> implements Unbinder
    {
        /**
         * Stays non-null until unbind; null marks the bindings as already cleared.
         */
        private T target;

        View calendarView;

        View setNetworkView;

        View resetNetworkView;

        View removeView;

        View backView;

        View callView;

        protected ActivityUnbinder(T target)
        {
            this.target = target;
        }

        @Override
        public final void unbind()
        {
            // A second unbind finds target null and throws, so each unbinder can be used only
            // once.
            if( target == null )
                throw new IllegalStateException( "Bindings already cleared." );
            unbindViews( target );
            target = null;
        }

        /**
         * bind sets all six view slots before it returns, so after a completed bind none of these
         * setOnClickListener calls sees null. Listeners are detached so the views no longer call
         * back into the activity.
         */
        protected void unbindViews(T target)
        {
            target.mRoomsNameTv = null;
            target.mRoomsStateTv = null;
            target.mRoomsIdTv = null;
            calendarView.setOnClickListener( null );
            target.mRoomsCarlendarTv = null;
            target.mRoomsAdminTv = null;
            target.mRoomsAdminEmailTv = null;
            setNetworkView.setOnClickListener( null );
            target.mRoomsSetNetworkTv = null;
            resetNetworkView.setOnClickListener( null );
            target.mRoomsRetsetNetworkTv = null;
            removeView.setOnClickListener( null );
            target.mRoomsRemoveTv = null;
            backView.setOnClickListener( null );
            target.mRoomsStateBtn = null;
            callView.setOnClickListener( null );
            target.mRoomsCallTv = null;
        }
    }
}
