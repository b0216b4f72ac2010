/*
 * Reads key-value settings from the app's assets/properties folder into one Properties object and
 * answers lookups from it. The no-argument constructor, which getInstance runs once, merges every
 * file in that folder, so a key defined in several files keeps the value from the file loaded last
 * in list order. The other constructor loads one named file. Load errors are swallowed, which
 * leaves an empty or partial set.
 */
package com.application.viprewards.util;

import com.application.viprewards.VipRewardsApplication;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.Set;

public class PropertyReader {

	private static PropertyReader mInstance;
	Properties writeStream;
	
	
	Properties prop = new Properties();
	String value=null;
	 
    public PropertyReader(){
    	try {
			this.prop=loadAllPropertiesFile();
		} catch (IOException e) {
			
		}
    }
    
    public PropertyReader(String Filename){
    	try {
			this.prop=loadSpecificPropertiesFile(Filename);
		} catch (IOException e) {
			
		}
    }
    
    public Set<Object> getAllKeys(){
    	return prop.keySet();
    }
    
    public void put(String name,String key) throws IOException{
    	if(writeStream!=null){
    		writeStream.setProperty(name, key);
    	}
    }
    
    public static synchronized PropertyReader getInstance() {
		if (mInstance == null) {
			mInstance = new PropertyReader();
		}

		return mInstance;
	}
    
    /**
     * Returns null for a key that no loaded file defines.
     */
    public String getProperties(String key){

		try {
			value=prop.getProperty(key);			
		} catch (Exception e) {
		}
		return value;
	}
    
	public Properties loadAllPropertiesFile() throws IOException{
		
		String[] fileList=VipRewardsApplication.getAppContext().getResources().getAssets().list("properties");
		// prop is replaced before loading. If an IO error escapes the loop, the constructor still
		// holds the keys read up to that point.
		prop=new Properties();
		for(int i=0;i<fileList.length;i++){
			String file=fileList[i];
			try {
				InputStream fileStream = com.application.viprewards.VipRewardsApplication.getAppContext().getResources().getAssets().open("properties/"+file);
				prop.load(fileStream);
		        fileStream.close();
			}catch (FileNotFoundException e) {
			}
		}
		return prop;
	}
	
	
	
	public Properties loadSpecificPropertiesFile(String Filename) throws IOException{
		prop=new Properties();
			try {
			InputStream fileStream = com.application.viprewards.VipRewardsApplication.getAppContext().getResources().getAssets().open("properties/"+Filename);
			prop.load(fileStream);
	        fileStream.close();
			}catch (FileNotFoundException e) {
			}
		return prop;
	}
	
	
	
}
