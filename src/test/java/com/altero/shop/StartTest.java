/*
 * Signs in as seeded user 10001, starts the main screen, and checks that it stays open and that
 * its tab bar has exactly five children.
 */
package com.altero.shop;

import android.view.ViewGroup;

import com.altero.shop.activity.common.MainActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class StartTest extends ShopTestBase {

    @Test
    public void signedInStartShowsMainWithItsTabs() {
        signIn("10001");
        MainActivity main = start(MainActivity.class);
        assertFalse(main.isFinishing());
        assertEquals(5, ((ViewGroup) main.findViewById(R.id.main_tabs)).getChildCount());
    }
}
