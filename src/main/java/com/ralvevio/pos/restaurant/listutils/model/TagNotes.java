package com.ralvevio.pos.restaurant.listutils.model;

/**
 * One predefined note of a tag group, and whether it is chosen.
 */
public class TagNotes {

    private String name;
    private String group;
    private boolean selectedNote;

    public TagNotes(String name, String group) {
        this.name = name;
        this.group = group;
    }

    public String getName() {
        return name;
    }

    public boolean isSelectedNote() {
        return selectedNote;
    }

    public void setSelectedNote(boolean selectedNote) {
        this.selectedNote = selectedNote;
    }
}
