/*
 * A landscape ad player that sets isLand to true before the base activity's onCreate runs.
 */
package com.velnelia.cgad.player;

import android.os.Bundle;

/**
 * 视频广告播放界面
 */
public class CgAdLandScapePlayActivity extends CgAdBasePlayActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {

        isLand = true;
        super.onCreate(savedInstanceState);

    }


}
