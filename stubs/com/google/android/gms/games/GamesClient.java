// Plain stand-in for the Play Games client. The stand-in shows no popups, so where and how they
// would be shown is ignored.
package com.google.android.gms.games;

import android.view.View;

public class GamesClient {

    GamesClient() {
    }

    public void setViewForPopups(View view) {
    }

    public void setGravityForPopups(int gravity) {
    }
}
