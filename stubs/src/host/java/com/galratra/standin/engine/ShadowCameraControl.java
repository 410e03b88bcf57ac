package com.galratra.standin.engine;

import com.galratra.android.custom.CameraControl;

import org.robolectric.annotation.Implements;

/** Stand-in for the native side of the local camera: frames handed to the engine are dropped. */
@Implements(value = CameraControl.class, isInAndroidSdk = false)
public class ShadowCameraControl {
}
