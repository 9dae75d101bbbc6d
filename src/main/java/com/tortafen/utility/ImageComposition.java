/*
 * Builds horizontally or fully stretched bitmaps from drawable resources by working on a raw
 * ARGB_8888 pixel array. CombineImage joins left, center and right pieces into a strip of a given
 * width, filling the gap by repeating one column. TileMatrixImage treats one image like a
 * nine-patch: it keeps the four corners unscaled and stretches the middle row and column to fill
 * Width by Height. Each method decodes with the app's resources, recycles its sources and returns
 * a new bitmap.
 */
package com.tortafen.utility;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.tortafen.NaviKing;
import com.tortafen.ui.newBitmapOption;

public class ImageComposition {
	
	/**
	 * Output height is taken from the left image, and Width must be at least the left and right
	 * widths combined.
	 */
	public static Bitmap CombineImage(int LeftID, int CenterID, int RightID, int Width)
	{
		BitmapFactory.Options bmOpt;
		if (NaviKing.SDKVersion >= android.os.Build.VERSION_CODES.DONUT)
		{
			bmOpt = newBitmapOption.getDecodeBitmapOption();
		}
		else
		{
			bmOpt = new BitmapFactory.Options();
		}
		
		Bitmap bmLeft = NaviKingUtils.readBitmap(NaviKing.getInstance()
				.getResources(), LeftID, bmOpt);

		Bitmap bmCenter = NaviKingUtils.readBitmap(NaviKing.getInstance()
				.getResources(), CenterID, bmOpt);
		
		Bitmap bmRight = NaviKingUtils.readBitmap(NaviKing.getInstance()
				.getResources(), RightID, bmOpt);
		
		int Height = bmLeft.getHeight();
		
		int []colors = new int[Width * Height];
		
		bmLeft.getPixels(colors, 0, Width, 0, 0, bmLeft.getWidth(), bmLeft.getHeight());
		
		// The center piece starts right after the left piece, and the right piece is right-aligned
		// at Width minus its own width.
		bmCenter.getPixels(colors, bmLeft.getWidth(), Width, 0, 0, bmCenter.getWidth(), bmCenter.getHeight());
		
		bmRight.getPixels(colors, Width - bmRight.getWidth(), Width, 0, 0, bmRight.getWidth(), bmRight.getHeight());
		int offset, colorValue;
		// For each row, the first center column is repeated across the gap. With Width 100 and
		// both ends 10 wide, column 10 is copied to columns 11 through 89, and the right piece
		// occupies 90 through 99.
		for (int i = 0; i < Height; i++)
		{
			offset = i * Width + bmLeft.getWidth();
			colorValue = colors[offset];
			for (int j = 1; j < Width - bmLeft.getWidth() - bmRight.getWidth(); j++)
			{
				colors[offset + j] = colorValue;
			}
		}
		
		// The sources are recycled only after their pixels are copied, since recycled bitmaps
		// can't be read.
		bmLeft.recycle();
		bmCenter.recycle();
		bmRight.recycle();
		
		Bitmap bmRet = Bitmap.createBitmap(colors, Width, Height, Bitmap.Config.ARGB_8888);
		return bmRet;
	}
	
	public static Bitmap TileMatrixImage(int SrcImgID, int Width, int Height)
	{
		Bitmap bmRet = null;
		BitmapFactory.Options bmOpt;
		
		if (NaviKing.SDKVersion >= android.os.Build.VERSION_CODES.DONUT)
		{
			bmOpt = newBitmapOption.getDecodeBitmapOption();
		}
		else
		{
			bmOpt = new BitmapFactory.Options();
		}
		Bitmap bmSrc = NaviKingUtils.readBitmap(NaviKing.getInstance()
				.getResources(), SrcImgID, bmOpt);
		
		// Returns null when the resource can't be decoded.
		if (bmSrc == null)	return bmRet;
		
		int []colors = new int[Width * Height];
		
		//四個轉角圖塊不許放大
		int MarginWidth = (bmSrc.getWidth() - 1) >> 1;
		// For a source 9 pixels wide, MarginWidth is 4: columns 0 to 4 form the left part,
		// including the middle column, and 5 to 8 form the right part. With Width 20, CenterLength
		// is 12, so the right corner lands at columns 16 to 19.
		int MarginHeight = (bmSrc.getHeight() - 1) >> 1;
		int CenterLength = Width - (MarginWidth << 1);
		
		
		bmSrc.getPixels(colors, 0 ,Width,  0, 0,	MarginWidth + 1,	MarginHeight + 1); 							//左上角
		bmSrc.getPixels(colors, MarginWidth + CenterLength, Width,  MarginWidth + 1, 0,	MarginWidth, 	MarginHeight + 1);	//右上角		
		bmSrc.getPixels(colors, (Height - MarginHeight) * Width ,Width,  0, MarginHeight + 1,	MarginWidth + 1,	MarginHeight); 				//左下角
		bmSrc.getPixels(colors, (Height - MarginHeight) * Width + MarginWidth + CenterLength, Width,  MarginWidth + 1, MarginHeight + 1,	MarginWidth,	MarginHeight); 	//右下角


		int i,j;
		// Rows between the corners copy their edge columns from output row MarginHeight, the
		// source's middle row, which stretches the sides vertically.
		int offset = (MarginHeight) * Width;
		for (i = MarginHeight + 1; i < Height - MarginHeight; i++)
		{
			int offdest = i * Width;
			
			for (j = 0; j <  MarginWidth + 1; j++)
			{
				colors[ offdest + j] = colors[offset + j];
			}
			
			for (j = MarginWidth + CenterLength; j < Width; j++)
			{
				colors[ offdest + j] = colors[offset + j];
			}
			
		}
		
		int colorValue;
		// In every row, column MarginWidth is repeated over the next CenterLength - 1 pixels, up
		// to just left of the right part.
		for (i = 0; i < Height; i++)
		{
			offset = i * Width + MarginWidth;
			colorValue = colors[offset];
			int Length = CenterLength - 1;
			for (offset++; Length > 0; Length--, offset++)
			{
				colors[offset] = colorValue;
			}
		}
		
		bmSrc.recycle();
		bmRet = Bitmap.createBitmap(colors, Width, Height, Bitmap.Config.ARGB_8888);
		return bmRet;
	}
}
