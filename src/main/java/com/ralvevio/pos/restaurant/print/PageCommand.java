/*
 * Supplies fixed command byte sequences for the print code. Every method builds a new array on
 * each call, so a caller may change the returned bytes without affecting later calls.
 */
package com.ralvevio.pos.restaurant.print;

public class PageCommand {
    public static byte[] left() {
        return new byte[]{0x1b, 0x61, 0x00};}

    public static byte[] center() {
        return new byte[]{0x1b, 0x61, 0x01};}

    public static byte[] Right() {
        return new byte[]{0x1b, 0x61, 0x02};}
	
    public static byte[] boldOn() {
return new byte[]{0x1b, 0x45, 0x0F};} 

    public static byte[] boldOff() {
        return new byte[]{0x1b, 0x45, 0x00};}
	
    /**
     * The third byte is chosen from num: 1 gives 0x11, 2 gives 0x10 and 3 gives 0x01, and any
     * other value, including 0 or a negative number, gives 0x00.
     */
    public static byte[] fontSizeSetBig(int num) {
        return new byte[]{0x1d, 0x21, num == 1 ? (byte) 0x11 : num == 2 ? (byte) 0x10 : num == 3 ? (byte) 0x01 : (byte) 0x00};}

    public static byte[] fontSizeSetSmall() {
        return new byte[]{0x1b, 0x21, 0x00};}
	
    public static byte[] cancel() {
        return new byte[]{0x1b, 0x00, 0x00};}
	
    public static byte[] cut() {
        return new byte[]{0x1D, 0x56, 48, 0x00};}
	
    public static byte[] opendrawer() {
return new byte[]{0x1b, 0x070, 48, 0x37, 0x79};}	
public static byte[] bluetoothDrawer() {
return new byte[]{0x10, 0x14, 0x00, 0x00};}	
	
}
