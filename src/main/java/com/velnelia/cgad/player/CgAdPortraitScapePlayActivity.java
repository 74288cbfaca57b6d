/*
 * A portrait ad player that sets isLand to false before the base activity's onCreate runs.
 */
package com.velnelia.cgad.player;

import android.os.Bundle;

public class CgAdPortraitScapePlayActivity extends CgAdBasePlayActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        isLand = false;
        super.onCreate(savedInstanceState);
    }
}
