/*
 * Manual test screen for a remote box reached through SocketHelper. On create it asks the box for
 * its info and keeps the reported resolution and volume. Buttons step the zoom level or volume
 * within fixed ranges and send each new value, or select audio input and output devices and log
 * the device lists the box returns. Dragging on the touch view turns the finger position into
 * coordinates scaled 0 to 10000 across the view and sends them as the zoom centre. The zoom
 * buttons resend that same centre, so the touch listener and the buttons share touchX, touchY and
 * zoomLevel.
 */
package com.galratra.android.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.galratra.android.R;
import com.galratra.android.socketclient.SocketHelper;
import com.galratra.android.socketclient.protocolbuffers.A2Base;
import com.galratra.android.socketclient.protocolbuffers.A2User;
import com.galratra.android.utils.LogUtil;
import com.google.firebase.perf.metrics.AppStartTrace;

import java.util.List;

public class AanTestZoomActivity extends Activity {
	/**
	 * Parsed from the resolution string in the info reply; both stay 0 until a reply with a
	 * resolution arrives.
	 */
	private int resolutionWidth = 0;
	private int resolutionHeight = 0;
	/**
	 * Last zoom centre sent, in units of 1/10000 of the touch view's width and height; it stays
	 * 0,0 until a drag first leaves the starting bucket.
	 */
	private int touchX = 0;
	private int touchY = 0;
	/**
	 * Zoom level passed to setZoomCamera; the buttons keep it between 100 and 200 in steps of 10.
	 */
	private int zoomLevel = 100;
	/**
	 * Holds -1 until the info reply supplies the box volume. If a button is pressed before then,
	 * volume-up sends 9 and volume-down is clamped to 0.
	 */
	private int volume = -1;

	private TextView zoomText;
	private int viewX;
	private int viewY;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		//Firebase性能监控
		AppStartTrace.setLauncherActivityOnCreateTime("com.galratra.android.activities.AanTestZoomActivity");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.content_aan_test_zoom);
		zoomText = (TextView) findViewById(R.id.zoom_text_view);
		zoomText.setText("1.0 X");
		View touchView = findViewById(R.id.touch_view);
		touchView.setOnTouchListener(new TouchZoomListener());

		viewX = (int)touchView.getX();
		viewY = (int)touchView.getY();
		// The reply comes later through the callback, so the fields it sets keep their initial
		// values until then; a null reply leaves them unchanged.
		SocketHelper.getInstance().getA2Info(SocketHelper.getInstance().a2Id, new SocketHelper.Callback2<A2User.GetA2InfoRsp>() {
			@Override
			public void onResult(int i, A2User.GetA2InfoRsp getA2InfoRsp) {
				if (getA2InfoRsp != null) {
					String resolution = getA2InfoRsp.getResolution();
					if (resolution != null) {
						// The box reports "W,H" (as ResolutionManager reads it), older ones "W*H".
						resolutionWidth = Integer.valueOf(resolution.split("[*,]")[0]);
						resolutionHeight = Integer.valueOf(resolution.split("[*,]")[1]);
					}
					volume = getA2InfoRsp.getVolume();
				}

			}
		});
	}

	// onclick 事件接口
	public void buttonClick(View view){
		// Each case handles one button id; any other id does nothing.
		switch (view.getId()){
			case R.id.zoom_up:
				LogUtil.logInfo("AanTestZoomActivity", "buttonClick zoom_up ");
				// Example: 190 becomes 200, and a further press stays at 200 but still resends the
				// command.
				zoomLevel += 10;
				if (zoomLevel > 200){
					zoomLevel = 200;
				}
				// The ".00" pattern prints two decimals, so zoomLevel 110 is shown as "110.00 X".
				java.text.DecimalFormat df =new java.text.DecimalFormat(".00");
				zoomText.setText(df.format(zoomLevel) + " X");
				// Sends the new level together with the last centre that the touch listener
				// recorded in touchX and touchY; the two trailing arguments are always 0 here.
				SocketHelper.getInstance().setZoomCamera(zoomLevel, touchX, touchY,0, 0,new SocketHelper.Callback2<Boolean>() {
					@Override
					public void onResult(int i, Boolean aBoolean) {
						// The log treats a null result as false.
						LogUtil.logError("AanTestZoomActivity", "设置ZoomUp返回 status = " + i +
								", aBoolean = " + (aBoolean == null ? "false" : (aBoolean.booleanValue() ? "true" : "false")));
					}
				});
				break;
			case R.id.zoom_down:
				LogUtil.logInfo("AanTestZoomActivity", "buttonClick zoom_down ");
				// Clamped at 100, the starting level, so zoom-down at the start sends 100 again.
				zoomLevel -= 10;
				if (zoomLevel < 100){
					zoomLevel = 100;
				}
				java.text.DecimalFormat df1 =new java.text.DecimalFormat(".00");
				zoomText.setText(df1.format(zoomLevel) + " X");
				SocketHelper.getInstance().setZoomCamera(zoomLevel, touchX, touchY,0, 0, new SocketHelper.Callback2<Boolean>() {
					@Override
					public void onResult(int i, Boolean aBoolean) {
						LogUtil.logError("AanTestZoomActivity", "设置ZoomDown返回 status = " + i +
								", aBoolean = " + (aBoolean == null ? "false" : (aBoolean.booleanValue() ? "true" : "false")));
					}
				});
				break;
			case R.id.volumeup:
				LogUtil.logInfo("AanTestZoomActivity", "buttonClick volumeup ");
				// The box volume is not range-checked on arrival; for example, 95 becomes 105 and
				// is then clamped to 100.
				volume += 10;
				if (volume > 100){
					volume = 100;
				}
				SocketHelper.getInstance().setVolume(volume, new SocketHelper.Callback2<Boolean>() {
					@Override
					public void onResult(int i, Boolean aBoolean) {
						// volume is read when the reply arrives, so a later press may already have
						// changed the value that is logged.
						LogUtil.logError("AanTestZoomActivity", "设置音量 " + volume +
								", boolean = " + (aBoolean == null ? "false" : (aBoolean.booleanValue() ? "true" : "false")));
					}
				});
				break;
			case R.id.volumedown:
				LogUtil.logInfo("AanTestZoomActivity", "buttonClick volumedown ");
				volume -= 10;
				if (volume < 0){
					volume = 0;
				}
				SocketHelper.getInstance().setVolume(volume, new SocketHelper.Callback2<Boolean>() {
					@Override
					public void onResult(int i, Boolean aBoolean) {
						LogUtil.logError("AanTestZoomActivity", "设置音量 " + volume +
								", boolean = " + (aBoolean == null ? "false" : (aBoolean.booleanValue() ? "true" : "false")));
					}
				});
				break;
			case R.id.test_output:
				// Asks the box to test the sound media type; the result is only logged.
				SocketHelper.getInstance().testDevice(A2Base.A2MediaType.A2MT_SOUND, new SocketHelper.Callback2<Boolean>() {
					@Override
					public void onResult(int i, Boolean aBoolean) {
						LogUtil.logError("AanTestZoomActivity", "测试扬声器, boolean = " + (aBoolean == null ? "false" : (aBoolean ? "true" : "false")));
					}
				});
				break;
			case R.id.mic_onion:
				LogUtil.logInfo("AanTestZoomActivity", "buttonClick mic_onion ");
				// The first argument carries the microphone choice and the second is null; the
				// output cases below pass them the other way round. Every audio case logs the
				// returned microphone and sound lists and the current input and output, turning
				// each int back into an A2AudioType name.
				SocketHelper.getInstance().setAudioDevices(A2Base.A2AudioType.A2AT_ONION, null, new SocketHelper.Callback2<A2User.A2DeviceInfoList>() {
					@Override
					public void onResult(int i, A2User.A2DeviceInfoList a2DeviceInfoList) {
						LogUtil.logError("AanTestZoomActivity","设置麦克风为Onion");
						if (a2DeviceInfoList != null) {
							//打印列表
							List<Integer> mList = a2DeviceInfoList.getMicrophoneList();
							for (int m = 0; m < mList.size(); m++) {
								LogUtil.logInfo("AanTestZoomActivity","micList > " + A2Base.A2AudioType.valueOf(mList.get(m)).toString());
							}
							List<Integer> mSoundList = a2DeviceInfoList.getSoundList();
							for (int s = 0; s < mSoundList.size(); s++) {
								LogUtil.logInfo("AanTestZoomActivity","mSoundList > " + A2Base.A2AudioType.valueOf(mSoundList.get(s)).toString());
							}

							LogUtil.logError("AanTestZoomActivity","audioInput = " + A2Base.A2AudioType.valueOf(a2DeviceInfoList.getAudioinput()).toString());

							LogUtil.logError("AanTestZoomActivity","audioOutPut = " + A2Base.A2AudioType.valueOf(a2DeviceInfoList.getAudiooutput()).toString());
						}
					}
				});
				break;
			case R.id.mic_usb:
				LogUtil.logInfo("AanTestZoomActivity", "buttonClick mic_usb ");
				SocketHelper.getInstance().setAudioDevices(A2Base.A2AudioType.A2AT_USB0, null, new SocketHelper.Callback2<A2User.A2DeviceInfoList>() {
					@Override
					public void onResult(int i, A2User.A2DeviceInfoList a2DeviceInfoList) {
						LogUtil.logError("AanTestZoomActivity","设置麦克风为USB");
						if (a2DeviceInfoList != null) {
							//打印列表
							List<Integer> mList = a2DeviceInfoList.getMicrophoneList();
							for (int m = 0; m < mList.size(); m++) {
								LogUtil.logInfo("AanTestZoomActivity","micList > " + A2Base.A2AudioType.valueOf(mList.get(m)).toString());
							}
							List<Integer> mSoundList = a2DeviceInfoList.getSoundList();
							for (int s = 0; s < mSoundList.size(); s++) {
								LogUtil.logInfo("AanTestZoomActivity","mSoundList > " + A2Base.A2AudioType.valueOf(mSoundList.get(s)).toString());
							}

							LogUtil.logError("AanTestZoomActivity","audioInput = " + A2Base.A2AudioType.valueOf(a2DeviceInfoList.getAudioinput()).toString());

							LogUtil.logError("AanTestZoomActivity","audioOutPut = " + A2Base.A2AudioType.valueOf(a2DeviceInfoList.getAudiooutput()).toString());
						}
					}
				});
				break;
			case R.id.out_onion:
				LogUtil.logInfo("AanTestZoomActivity", "buttonClick out_onion ");
				// Only the output slot is set here; the input slot is null.
				SocketHelper.getInstance().setAudioDevices(null, A2Base.A2AudioType.A2AT_ONION, new SocketHelper.Callback2<A2User.A2DeviceInfoList>() {
					@Override
					public void onResult(int i, A2User.A2DeviceInfoList a2DeviceInfoList) {
						LogUtil.logError("AanTestZoomActivity","设置输出为 Onion");
						if (a2DeviceInfoList != null) {
							//打印列表
							List<Integer> mList = a2DeviceInfoList.getMicrophoneList();
							for (int m = 0; m < mList.size(); m++) {
								LogUtil.logInfo("AanTestZoomActivity","micList > " + A2Base.A2AudioType.valueOf(mList.get(m)).toString());
							}
							List<Integer> mSoundList = a2DeviceInfoList.getSoundList();
							for (int s = 0; s < mSoundList.size(); s++) {
								LogUtil.logInfo("AanTestZoomActivity","mSoundList > " + A2Base.A2AudioType.valueOf(mSoundList.get(s)).toString());
							}

							LogUtil.logError("AanTestZoomActivity","audioInput = " + A2Base.A2AudioType.valueOf(a2DeviceInfoList.getAudioinput()).toString());

							LogUtil.logError("AanTestZoomActivity","audioOutPut = " + A2Base.A2AudioType.valueOf(a2DeviceInfoList.getAudiooutput()).toString());
						}
					}
				});
				break;
			case R.id.out_usb:
				LogUtil.logInfo("AanTestZoomActivity", "buttonClick out_usb ");
				SocketHelper.getInstance().setAudioDevices(null, A2Base.A2AudioType.A2AT_USB0, new SocketHelper.Callback2<A2User.A2DeviceInfoList>() {
					@Override
					public void onResult(int i, A2User.A2DeviceInfoList a2DeviceInfoList) {
						LogUtil.logError("AanTestZoomActivity","设置输出为 USB");
						if (a2DeviceInfoList != null) {
							//打印列表
							List<Integer> mList = a2DeviceInfoList.getMicrophoneList();
							for (int m = 0; m < mList.size(); m++) {
								LogUtil.logInfo("AanTestZoomActivity","micList > " + A2Base.A2AudioType.valueOf(mList.get(m)).toString());
							}
							List<Integer> mSoundList = a2DeviceInfoList.getSoundList();
							for (int s = 0; s < mSoundList.size(); s++) {
								LogUtil.logInfo("AanTestZoomActivity","mSoundList > " + A2Base.A2AudioType.valueOf(mSoundList.get(s)).toString());
							}

							LogUtil.logError("AanTestZoomActivity","audioInput = " + A2Base.A2AudioType.valueOf(a2DeviceInfoList.getAudioinput()).toString());

							LogUtil.logError("AanTestZoomActivity","audioOutPut = " + A2Base.A2AudioType.valueOf(a2DeviceInfoList.getAudiooutput()).toString());
						}
					}
				});
				break;
			case R.id.out_hdmi:
				LogUtil.logInfo("AanTestZoomActivity", "buttonClick out_hdmi ");
				SocketHelper.getInstance().setAudioDevices(null, A2Base.A2AudioType.A2AT_HDMI, new SocketHelper.Callback2<A2User.A2DeviceInfoList>() {
					@Override
					public void onResult(int i, A2User.A2DeviceInfoList a2DeviceInfoList) {
						LogUtil.logError("AanTestZoomActivity","设置输出为 HDMI");
						if (a2DeviceInfoList != null) {
							//打印列表
							List<Integer> mList = a2DeviceInfoList.getMicrophoneList();
							for (int m = 0; m < mList.size(); m++) {
								LogUtil.logInfo("AanTestZoomActivity","micList > " + A2Base.A2AudioType.valueOf(mList.get(m)).toString());
							}
							List<Integer> mSoundList = a2DeviceInfoList.getSoundList();
							for (int s = 0; s < mSoundList.size(); s++) {
								LogUtil.logInfo("AanTestZoomActivity","mSoundList > " + A2Base.A2AudioType.valueOf(mSoundList.get(s)).toString());
							}

							LogUtil.logError("AanTestZoomActivity","audioInput = " + A2Base.A2AudioType.valueOf(a2DeviceInfoList.getAudioinput()).toString());

							LogUtil.logError("AanTestZoomActivity","audioOutPut = " + A2Base.A2AudioType.valueOf(a2DeviceInfoList.getAudiooutput()).toString());
						}
					}
				});
				break;
		}
	}

	@Override
	protected void onStart() {
		//Firebase性能监控
		AppStartTrace.setLauncherActivityOnStartTime("com.galratra.android.activities.AanTestZoomActivity");
		super.onStart();
	}

	@Override
	protected void onResume() {
		//Firebase性能监控
		AppStartTrace.setLauncherActivityOnResumeTime("com.galratra.android.activities.AanTestZoomActivity");
		super.onResume();
	}

	/**
	 * An inner, non-static class, because it writes the activity's touchX and touchY and reads
	 * zoomLevel.
	 */
	private class TouchZoomListener implements View.OnTouchListener{

		float downX;
		float downY;

		@Override
		public boolean onTouch(View v, MotionEvent event) {

			switch (event.getAction()){
                case MotionEvent.ACTION_DOWN:
					downX = event.getX();
					downY = event.getY();
					break;
				case MotionEvent.ACTION_MOVE:
					int viewWidth = v.getWidth();
					int viewHeight = v.getHeight();
					float maxX = event.getX();
					float maxY = event.getY();

					// Scales the position to 0..10000 of the view size, with integer truncation.
					// Example: x = 200 on an 800-px-wide view gives 200*10000/800 = 2500. A finger
					// dragged past the view edge gives values below 0 or above 10000, and these
					// are used as they are.
					int dx = (int)(maxX * 10000/viewWidth);
					int dy = (int)(maxY * 10000/viewHeight);
					LogUtil.logInfo("AanTestZoomActivity", "dx,dy = (" + dx + ", " + dy+ ")");
					// A command is sent only when either axis moves into a new 50-unit bucket (0.5%
					// of the view). This limits how many commands a drag sends.
					if (dx/50 != touchX/50 || dy/50 != touchY/50){
						// touchX and touchY change only when a command is sent, so each move is
						// compared with the last centre sent. Example: with touchX 2500 (bucket
						// 50), dx 2549 is still bucket 50 and sends nothing, while dx 2550 is
						// bucket 51 and sends.
						touchX = dx;
						touchY = dy;
						// The reply to drag updates is ignored.
						SocketHelper.getInstance().setZoomCamera(zoomLevel, touchX, touchY,0, 0, new SocketHelper.Callback2<Boolean>() {
							@Override
							public void onResult(int i, Boolean aBoolean) {
							}
						});
					}
					break;
			}

			// Returning true consumes ACTION_DOWN, which Android requires before it delivers the
			// ACTION_MOVE events handled above.
			return true;
		}
	}
}
