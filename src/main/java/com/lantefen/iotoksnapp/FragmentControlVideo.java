/*
 * Plays a live camera stream in a fragment. onCreateView gets a player from HikVideoPlayerFactory
 * and calls refreshVideo. refreshVideo reads the qysbType and qysbJc arguments and stops any
 * running stream. It starts an RTSP stream only when the type is "4". Player status comes back
 * through onPlayerStatus and is shown in videoStatus, and onDestroyView stops playback.
 */
package com.lantefen.iotoksnapp;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hikvision.open.hikvideoplayer.HikVideoPlayer;
import com.hikvision.open.hikvideoplayer.HikVideoPlayerCallback;
import com.hikvision.open.hikvideoplayer.HikVideoPlayerFactory;
import com.lantefen.iotoksnapp.utils.LoginSupport;

/**
 * 视频监控：播放所选摄像头设备（qysbType 为 4）的实时画面
 */
public class FragmentControlVideo extends Fragment implements HikVideoPlayerCallback {

    private TextView videoStatus;
    private HikVideoPlayer mPlayer;
    private String qysbJc;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pagevideo, container, false);
        videoStatus = (TextView) view.findViewById(R.id.video_status);
        mPlayer = HikVideoPlayerFactory.provideHikVideoPlayer();
        refreshVideo();
        return view;
    }

    /**
     * 按参数 qysbJc、qysbType 重新播放
     */
    public void refreshVideo() {
        Bundle bundle = getArguments();
        String qysbType = bundle == null ? null : bundle.getString("qysbType");
        qysbJc = bundle == null ? null : bundle.getString("qysbJc");
        // Stopping first means a call with a non-camera type also ends the previous stream, so
        // nothing keeps playing behind the hint text.
        mPlayer.stopPlay();
        if (!"4".equals(qysbType)) {
            videoStatus.setText("请先在区域选择中选择摄像头设备");
            return;
        }
        videoStatus.setText("正在连接 " + qysbJc);
        mPlayer.startRealPlay("rtsp://" + LoginSupport.ServerIp + ":554/" + qysbJc, this);
    }

    @Override
    public void onPlayerStatus(final Status status, final int errorCode) {
        // The callback is moved onto the UI thread before it touches videoStatus. Once the
        // fragment is detached there is no activity to post to, so the update is dropped. Any
        // status other than SUCCESS or FAILED leaves the text unchanged.
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (status == Status.SUCCESS) {
                    videoStatus.setText("正在播放 " + qysbJc);
                } else if (status == Status.FAILED) {
                    videoStatus.setText("播放失败，错误码 " + errorCode);
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        mPlayer.stopPlay();
        super.onDestroyView();
    }
}
