package com.ralvevio.pos.restaurant.activities;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class NumToWordsTest {

    private final NumToWords words = new NumToWords(null);

    @Test
    public void writesIndianGroupingWithALeadingSpacePerWord() {
        assertEquals(" One Hundred Twenty Five", words.convert(125));
        assertEquals(" Nineteen", words.convert(19));
        assertEquals(" One Thousand Five", words.convert(1005));
        assertEquals(" Twelve Lakh Fifty Thousand Seventy Five", words.convert(1250075));
        // The printers append the unit and the fraction straight after the words.
        assertEquals(" One Hundred Rupees Fifty Paise",
                words.convert(100) + " Rupees" + words.convert(50) + " Paise");
    }

    @Test
    public void coversZeroNegativesAndTheWholeIntRange() {
        assertEquals(" Zero", words.convert(0));
        assertEquals(" Minus Five", words.convert(-5));
        assertEquals(" Two Hundred Fourteen Crore Seventy Four Lakh Eighty Three Thousand Six Hundred Forty Seven",
                words.convert(Integer.MAX_VALUE));
        assertEquals(" Minus Two Hundred Fourteen Crore Seventy Four Lakh Eighty Three Thousand Six Hundred Forty Eight",
                words.convert(Integer.MIN_VALUE));
    }
}
