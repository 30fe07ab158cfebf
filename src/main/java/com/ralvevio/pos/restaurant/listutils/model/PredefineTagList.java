package com.ralvevio.pos.restaurant.listutils.model;

/**
 * Element type of the predefined-tag lists handed to ProductAddViewHolder.taglist, which does not
 * read them; predefined tags are built as TagHeading and TagNotes.
 */
public class PredefineTagList {
}
