/*
 * Carries polygon point arrays, their counts and drawing style values for NaviJniLib.DrawPolygon.
 */
package com.tortafen.navi.jni;

public class DrawPolygonData {

	public int InlineCount;
	public int[] aryInlinePT;
	public int OutlineCount;
	public int[] aryOutlinePT;
	public int Brush;
	public int LineBrush;
	public byte LineWidth;
	public short Transparent;
}
