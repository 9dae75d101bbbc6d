package com.tortafen.utility;

public class ClassLoaderUtil {

	/**
	 * Load class by name; returns null if it cannot be found.
	 */
	public static Class loadClass(String className){
		
		Class loadedClass = null;
		try{
			if(className !=null )
				loadedClass = Class.forName(className);
		}catch(ClassNotFoundException e){
			e.printStackTrace();	
		}	
		return loadedClass;
	}
}
