/*
 * A heading that groups a list of TagNotes under a name, with a selected flag and a color code.
 * getColorCode falls back to "#ffffff" when no color is set. The class depends on Android's
 * TextUtils for that check.
 */
package com.ralvevio.pos.restaurant.listutils.model;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class TagHeading {
    private String headingTagName;
    private List<TagNotes> tagNotesList;
    private boolean selected = false;
    private String colorCode;

    /**
     * The given list is stored as-is and may be null. The no-arg constructor starts with an empty
     * ArrayList instead.
     */
    public TagHeading( String headingTagName, List<TagNotes> tagNotesList, boolean selected ) {
        this.headingTagName = headingTagName;
        this.tagNotesList = tagNotesList;
        this.selected = selected;
    }

    public TagHeading() {
        tagNotesList = new ArrayList<>();
    }

    public String getColorCode() {
        // TextUtils.isEmpty treats both null and "" as empty, so either gives "#ffffff". Any other
        // string is returned unchanged, without validation.
        if ( TextUtils.isEmpty( colorCode ) ) {
            return "#ffffff";
        }
        return colorCode;
    }

    public void setColorCode( String colorCode ) {
        this.colorCode = colorCode;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected( boolean selected ) {
        this.selected = selected;
    }

    public String getHeadingTagName() {
        return headingTagName;
    }

    public void setHeadingTagName( String headingTagName ) {
        this.headingTagName = headingTagName;
    }

    public List<TagNotes> getTagNotesList() {
        return tagNotesList;
    }

    public void setTagNotesList( List<TagNotes> tagNotesList ) {
        this.tagNotesList = tagNotesList;
    }
}
