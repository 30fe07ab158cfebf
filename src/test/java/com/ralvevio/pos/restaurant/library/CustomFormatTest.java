package com.ralvevio.pos.restaurant.library;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.ralvevio.pos.restaurant.activities.UserSessionManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class CustomFormatTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final Locale locale = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(locale);
    }

    @Test
    public void defaultDecimalsFollowTheShopSetting() {
        CustomFormat format = new CustomFormat(context);
        assertEquals("12.50", format.getNoWithDecimal(12.5));
        new UserSessionManager(context).setKeyDefaultRound(3);
        assertEquals("12.500", format.getNoWithDecimal(12.5));
        new UserSessionManager(context).setKeyDefaultRound(0);
        assertEquals("13", format.getNoWithDecimal(12.5));
    }

    @Test
    public void explicitDecimalsRoundHalfUpOnTheWrittenValue() {
        CustomFormat format = new CustomFormat(context);
        assertEquals("1.500", format.getNoWithDecimal(3, 1.5));
        assertEquals("2", format.getNoWithDecimal(0, 2.0));
        assertEquals("2.68", format.getNoWithDecimal(2, 2.675));
        assertEquals("1.01", format.getNoWithDecimal(2, 1.005));
        assertEquals("0.00", format.getNoWithDecimal(2, -0.001));
    }

    @Test
    public void usesAPointAndNoGroupingInAnyLocale() {
        Locale.setDefault(Locale.GERMANY);
        String text = new CustomFormat(context).getNoWithDecimal(1234567.5);
        assertEquals("1234567.50", text);
        assertEquals(1234567.5, Double.parseDouble(text), 0);
    }
}
