package com.ralvevio.pos.restaurant.library;

import android.content.Context;

import com.ralvevio.pos.restaurant.activities.UserSessionManager;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Formats amounts and quantities as plain text with a point as decimal separator and no grouping,
 * rounding half up. The default number of decimals is the shop's setting (defaultround).
 */
public class CustomFormat {

    private UserSessionManager userSessionManager;

    public CustomFormat(Context context) {
        userSessionManager = new UserSessionManager(context);
    }

    public String getNoWithDecimal(double number) {
        return getNoWithDecimal(userSessionManager.getKeyDefaultRound(), number);
    }

    /**
     * For example 2 decimals give "12.50" for 12.5 and "2.68" for 2.675. A value that rounds to
     * zero shows no minus sign.
     */
    public String getNoWithDecimal(int decimals, double number) {
        return BigDecimal.valueOf(number).setScale(decimals, RoundingMode.HALF_UP).toPlainString();
    }

    /**
     * Whether two amounts are the same as shown, at the shop's number of decimals: a sum such as
     * 0.1 + 0.2 matches 0.3.
     */
    public boolean amountsMatch(double first, double second) {
        return getNoWithDecimal(first).equals(getNoWithDecimal(second));
    }
}
