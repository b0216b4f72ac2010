/*
 * Downloads a URL into the app's private files directory as <fname>.jpg, and decodes such a file
 * back into a Bitmap. Both methods build the same path from getFilesDir(), so a name given to
 * downloadBitmapImage reads back with readBitmapImage.
 */
package com.application.viprewards.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

public class DownloadAndReadImage {
	private final Context context;
	Bitmap bitmap = null;
	String strURL;
	private String fname;

	public DownloadAndReadImage(Context context) {
		this.context = context;
	}

	public void downloadBitmapImage(String strURL,String fname){
		this.strURL = strURL;
		this.fname = fname;

		File myDir = context.getFilesDir();
		if(!myDir.exists()){
			System.out.println("No external card");
		}else{
			try 
			{
				String path = myDir.getPath()+"/"+fname+".jpg";
				File check = new File(path);
				// Any earlier copy is deleted before the download. Once this line runs, the old
				// image is gone even if the fetch then fails.
				check.delete();
				URL url = new URL(strURL);
				InputStream input = url.openStream();
				byte[] buffer = new byte[1500];
				int bytesRead = 0;
				OutputStream output = new FileOutputStream (path);
				try 
				{
					// read returns -1 at end of stream, which ends the loop. A read of 0 bytes
					// writes nothing.
					while ((bytesRead = input.read(buffer, 0, buffer.length)) >= 0) 
					{
						output.write(buffer, 0, bytesRead);
					}
				}
				finally {
			          output.close();
			          input.close();
			        }

			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	
	public Bitmap readBitmapImage(String image){
		File myDir = context.getFilesDir();
		String imageInSD = myDir.getPath()+"/"+image+".jpg";
		BitmapFactory.Options bOptions = new BitmapFactory.Options();
		bOptions.inTempStorage = new byte[1024];
		// decodeFile returns null when the file is missing or cannot be decoded. That null is also
		// left in the bitmap field.
		bitmap = BitmapFactory.decodeFile(imageInSD,
                bOptions);
		
		return bitmap;
	}


}
