package com.cysafen.wateraidemojicreator;

import android.view.View;

/**
 * The donate page as opened from the menu and from Share: back returns to where it came from.
 */
public class MenuDonate extends Donate {
    @Override
    public void back(View view) {
        finish();
    }
}
