package com.galratra.android.fragments;

class NetworkSettingsEthernetFragment$1 implements Runnable {
    NetworkSettingsEthernetFragment fragment;

    @Override
    public void run() {
        // Reports the finished connection only while attached. pendingConnect is reset either way.
        if (this.fragment.callback != null) {
            this.fragment.callback.stopRefresh();
            this.fragment.callback.onConnectFinished(this.fragment.pendingConnect);
        }
        this.fragment.pendingConnect = false;
    }
}
