/*
 * Subclass of BitmapLoadTask that reshapes each downloaded bitmap before display and keeps its
 * cache in the app cache directory. transformBitmap applies one transform, checking flags in
 * order: screen-width scaling, circle crop, then margin scaling, so an earlier flag hides later
 * ones. With no flag set, the bitmap passes through unchanged. Each BitmapScaler routine catches
 * its own exceptions and returns null instead.
 */
package com.tortafen.utility;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Shader;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import com.tortafen.api.task.BitmapLoadTask;

public class ImageLoadTask extends BitmapLoadTask {

	boolean scaleToScreenWidth = false;
	boolean scaleToHalfWidth = false;
	boolean circleCrop = false;
	boolean cropEnabled = false;
	
	public ImageLoadTask(Context context, ImageView imageview, String url) {
		super(context, imageview, url);
	}
	public void showCachedImage(){
		scaleToScreenWidth = true;	
	}
	public void enableCircleCrop(){
		circleCrop = true;
	}
	
	@Override
	public Bitmap transformBitmap(Bitmap image){
		
		Bitmap output = null;
		if(scaleToScreenWidth)
		{
			output = BitmapScaler.scaleToScreenWidth(context, image); //Scale img with width of screen		
		}
		else if(circleCrop)
		{
			output = BitmapScaler.makeCircular(image); //Crop to Circle
		}
		else if(scaleToHalfWidth){
			output = BitmapScaler.scaleWithMargin(context,image);
		}else 
			output = image;
		
		return output;
	}
	
	@Override
	public String getCachePath(Context context){
		return DataDirectoryHelper.AppCacheDir.getAppCacheDir(context).getAbsolutePath();		
	}
	
	 private static class BitmapScaler{
			private static Bitmap scaleToScreenWidth(Context context, Bitmap image){
				Bitmap output = null;
				try{
				// Load in the Bitmap 
			    int widthOfBitmap = image.getWidth();
			    // Height follows the width ratio; e.g. a 400x300 bitmap on a screen 1080 wide
			    // becomes 1080x810 (1080 / 400 * 300). A context that is not an Activity fails the
			    // cast and yields null.
			    int heightOfBitmap = image.getHeight();  
			    // Determine the screen size
			    Point screenSize = AppUtils.getDisplaySize((Activity)context);

			    // Scale to the screen width, keeping the aspect ratio
			    output = Bitmap.createScaledBitmap(image, screenSize.x, (int)((float)screenSize.x / widthOfBitmap * heightOfBitmap), false);
				}
				catch(Exception e){
		    	e.printStackTrace();
			    }
				return output;
			  
			}
			
			private static Bitmap scaleWithMargin(Context context, Bitmap image){
				Bitmap output = null;
				try{
				// Determine the screen size
			    Point screenSize = AppUtils.getDisplaySize((Activity)context);
			    
			    DisplayMetrics metrics = ((Activity)context).getResources().getDisplayMetrics();
			    int column = 1;
			    if(AppUtils.getOrientation((Activity)context) == Configuration.ORIENTATION_LANDSCAPE){
			    	column = 2; //橫向時兩個欄位
			    }
			    // Portrait uses one column and landscape two, minus 80 dp of margin; e.g. a
			    // 1920-pixel-wide landscape screen at density 3 gives 1920 / 2 - 240 = 720. A
			    // result of zero or less makes createScaledBitmap throw, which yields null.
			    int width = (int)((screenSize.x/column)- metrics.density * 80);
			    // Height keeps the ratio of MAX_ROUTE_COUNT to PAGE_SIZE from TripManager, using
			    // integer division after the multiply.
			    int height = width * TripManager.MAX_ROUTE_COUNT/TripManager.PAGE_SIZE;
			    
		    
			    output = Bitmap.createScaledBitmap(image,width,height,false);
				}
				catch(Exception e){
		    	e.printStackTrace();
			    }
				return output;		  
			}
			
			
		  
			public static Bitmap makeCircular(Bitmap bitmap){
				Bitmap output = null;
				try{
					Bitmap scaledBitmap = null;
					if (bitmap != null) {
						// A null input leaves scaledBitmap null, so the next line throws and the
						// method returns null.
						scaledBitmap = scaleBitmap(bitmap, 300, 300);
					}
				    output = Bitmap.createBitmap(scaledBitmap.getWidth(), scaledBitmap.getHeight(), Bitmap.Config.ARGB_8888);
				    BitmapShader shader = new BitmapShader(scaledBitmap,  Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
				    Paint paint = new Paint();
				    paint.setShader(shader);		  
				    Canvas c = new Canvas(output);
				    // The circle has radius 150 and is centred at (150, 150) in the 300x300 image;
				    // the shader paints the bitmap only inside it, so the corners stay transparent
				    // in the ARGB_8888 output.
				    c.drawCircle(scaledBitmap.getWidth() / 2, scaledBitmap.getHeight() / 2, scaledBitmap.getWidth() / 2, paint);
				}catch(Exception e){
					e.printStackTrace();
				}
			    return output;
			  
			}
		    /**
		     * 產生符合所需高和寬的圖片
		     * 
		     * @param scaleHeight
		     * 產生的圖片高
		     * @param scaleWidth
		     * 產生的圖片寬
		     * @return 符合所需高和寬的圖片
		     */	  
			public static Bitmap scaleBitmap(Bitmap bm, int scaleHeight,
						int scaleWidth) {
					int width = bm.getWidth();
					int height = bm.getHeight();
					Matrix m = new Matrix();
					// Height comes before width in the parameters, and each axis is scaled on its
					// own, so aspect ratio is not kept; e.g. 600x400 to 300x300 uses factors 0.5
					// and 0.75.
					float scaleW = ((float) scaleWidth) / width;
					float scaleH = ((float) scaleHeight) / height;
					m.postScale(scaleW, scaleH);
					return Bitmap.createBitmap(bm, 0, 0, width, height, m, true);
			}
	  }
}
