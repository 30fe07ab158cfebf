/*
 * A Comparator that orders TableInfoList entries by the number their names start with, then by the
 * full name. So "2" sorts before "10", where plain string order puts "10" first.
 */
package com.ralvevio.pos.restaurant.listutils.model;

import java.util.Comparator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SortByName implements Comparator<TableInfoList> {

    final Pattern p = Pattern.compile("^\\d+");

    @Override
    public int compare(TableInfoList object1, TableInfoList object2)
    {
        String name = object1.getName();
        String oName = object2.getName();

        Matcher matcher = p.matcher(name);

        // If either name lacks leading digits, plain String order decides.
        if (!matcher.find()) {
            return name.compareTo(oName);
        }

        // A leading digit run too large for an int throws NumberFormatException.
        Integer x = Integer.parseInt(matcher.group());

        matcher = p.matcher(oName);

        if (!matcher.find()) {
            return name.compareTo(oName);
        }

        Integer y = Integer.parseInt(matcher.group());

        int xComp = x.compareTo(y);
        if (xComp != 0) {
            return xComp;
        } else {
            return name.compareTo(oName);
        }
    }
}
