/*
 * Tracks, for three sync kinds, whether a local sync table file needs refreshing, and edits that
 * file. Each kind has a flag and a timestamp in the "Sync_Table_Record" preferences: init resets
 * both, UpdateSyncTableRecord marks a kind fresh, and IsNeedUpdateSyncTable reports stale when the
 * flag is 0 or more than a day has passed. UpdateSyncTable applies a list of entries to the kind's
 * file by appending or removing "id date" lines, and GetLatestTime returns the newest date in that
 * file. init must run first, because every preference access goes through the stored Context.
 */
package com.tortafen.utility;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class SyncTableManager {
	public static final String PREFS_SYNC_TABLE_RECORD = "Sync_Table_Record";
	public static int PARK_SYNC = 1;
	public static int AIRPORT_SYNC = 2;
	public static int MOVIE_SYNC = 3;
	/**
	 * Set only by init; getSharedPreferences dereferences it, so any preference call made before
	 * init throws a NullPointerException.
	 */
	private static Context context;
	
	/**
	 * Zeroing every flag and timestamp makes each kind report as needing an update on the next
	 * IsNeedUpdateSyncTable call.
	 */
	public static void init(Context con){
		context = con;		
		SharedPreferences.Editor editor = SyncTableManager.getSharedPreferences(PREFS_SYNC_TABLE_RECORD).edit();
		editor.putInt("AirPort_Sync", 0);
		editor.putInt("Park_Sync", 0);	
		editor.putInt("Movie_Sync", 0);		
		editor.putLong("AirPort_Sync_Update_Time", 0L);
		editor.putLong("Park_Sync_Update_Time", 0L);
		editor.putLong("Movie_Sync_Update_Time", 0L);
		editor.commit();	
	}
	
	public static SharedPreferences getSharedPreferences(String prefName) {
		return context.getSharedPreferences(prefName,
				context.MODE_PRIVATE);
	}
	
	/**
	 * Unknown kind values fall through to false. Example: a timestamp written 90000 s ago gives
	 * 90000 > 86400, so true; after init the 0 flag returns true before the time is read.
	 */
	public static boolean IsNeedUpdateSyncTable(int kind){
		SharedPreferences sp = getSharedPreferences("Sync_Table_Record");
		if(kind==PARK_SYNC){
			if(sp.getInt("Park_Sync", 0)==0){
				return true;
			}
			long time = sp.getLong("Park_Sync_Update_Time", 0);			
			// Integer division truncates, so an elapsed 86400999 ms counts as 86400 s and is not
			// yet stale.
			if((System.currentTimeMillis()-time)/1000>86400){//Sync table is over a day we need update sync table
				return true;
			}			
		}
		else if(kind==AIRPORT_SYNC){
			if(sp.getInt("AirPort_Sync", 0)==0){
				return true;
			}
			long time = sp.getLong("AirPort_Sync_Update_Time", 0);		
			if((System.currentTimeMillis()-time)/1000>86400){//Sync table is over a day we need update sync table				
				return true;
			}			
		}
		else if(kind==MOVIE_SYNC){
			if(sp.getInt("Movie_Sync", 0)==0){
				return true;
			}
			long time = sp.getLong("Movie_Sync_Update_Time", 0);			
			if((System.currentTimeMillis()-time)/1000>86400){//Sync table is over a day we need update sync table
				return true;
			}			
		}
		return false;
	}
	
	/**
	 * Stamping the current time makes IsNeedUpdateSyncTable return false for this kind for the
	 * next day; an unknown kind commits an empty edit.
	 */
	public static void UpdateSyncTableRecord(int kind){
		SharedPreferences.Editor editor = getSharedPreferences(PREFS_SYNC_TABLE_RECORD).edit();		
		if(kind==PARK_SYNC){
			editor.putInt("Park_Sync", 1);
			editor.putLong("Park_Sync_Update_Time", System.currentTimeMillis());
		}
		else if(kind==AIRPORT_SYNC){
			editor.putInt("AirPort_Sync", 1);
			editor.putLong("AirPort_Sync_Update_Time", System.currentTimeMillis());
		}
		else if(kind==MOVIE_SYNC){
			editor.putInt("Movie_Sync", 1);
			editor.putLong("Movie_Sync_Update_Time", System.currentTimeMillis());			
		}
		editor.commit();
	}
	
	/**
	 * Entries are separated by ";" and fields by ",": field 1 "0" deletes the id, "1" appends the
	 * id with field 2 as its date, and any other value is ignored. Example: "12,1,13/05/01;7,0"
	 * appends "12 13/05/01" and removes lines whose id is 7. An entry with too few fields,
	 * including an empty syncInfo, throws ArrayIndexOutOfBoundsException uncaught here.
	 */
	public static void UpdateSyncTable(int kind,String syncInfo){
		String[] syncList = syncInfo.split(";");
		for(int i=0;i<syncList.length;i++){
			String[] syncData = syncList[i].split(",");
			if(syncData[1].compareTo("0")==0){
				deleteListData(kind,syncData[0]);
			}
			else if(syncData[1].compareTo("1")==0){
				addListData(kind,syncData[0],syncData[2]);
			}
		}
	}	
	
	/**
	 * Appends only when the file already exists and never creates it; the "id date" line uses the
	 * space separator that deleteListData and GetLatestTime split on.
	 */
	private static void addListData(int kind,String id,String date){
		try{
			String fileName = "";
			if(kind==PARK_SYNC){
				fileName = DataDirectoryHelper.GetNaviKingDataPath()+"Table_Park_Sync";
			}
			else if(kind==AIRPORT_SYNC){
				fileName = DataDirectoryHelper.GetNaviKingDataPath()+"Table_Air_Sync";
			}
			else if(kind==MOVIE_SYNC){
				fileName = DataDirectoryHelper.GetNaviKingDataPath()+"Table_Movie_Sync";
			}
			File f = new File(fileName);
			if(f.exists()){
				// The true argument opens the file in append mode instead of truncating it.
				FileWriter fw = new FileWriter(f,true);
				BufferedWriter out = new BufferedWriter(fw);
				out.append("\r\n"+id+" "+date);
				out.close();
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();			
		}
	}
	
	private static void deleteListData(int kind,String id){
		try{
			String fileName = "";
			if(kind==PARK_SYNC){
				fileName = DataDirectoryHelper.GetNaviKingDataPath()+"Table_Park_Sync";
			}
			else if(kind==AIRPORT_SYNC){
				fileName = DataDirectoryHelper.GetNaviKingDataPath()+"Table_Air_Sync";
			}
			else if(kind==MOVIE_SYNC){
				fileName = DataDirectoryHelper.GetNaviKingDataPath()+"Table_Movie_Sync";
			}
			File f = new File(fileName);
			if(f.exists()){
				InputStreamReader read = new InputStreamReader(new FileInputStream(f), "BIG5");
				BufferedReader reader = new BufferedReader(read);				
				String category = "";
				String line = "";
				// Kept lines are rejoined with CRLF and no trailing break, and then the whole file
				// is overwritten with them.
				while((line=reader.readLine())!=null){
					// A line is dropped only when its id field equals the id.
					if (!line.split(" ")[0].equals(id))
					{
						if (category.length() != 0) {
							category += "\r\n";
						}
						category += line;						
					}
				}
				reader.close();
				//create a FileWriter instance
				FileWriter fw = new FileWriter(f);
				//create buffered writer to write to the file.
				BufferedWriter out = new BufferedWriter(fw);
				out.write(category);
				out.close();
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();			
		}
	}
	
	/**
	 * Parses the second space-separated field of every line as yy/MM/dd. Returns null when the
	 * file is missing or on any exception, such as an empty file, a line without a space (an empty
	 * line too), or an unparsable date.
	 */
	public static String GetLatestTime(int kind){
		try{
			String fileName = "";
			if(kind==PARK_SYNC){
				fileName = DataDirectoryHelper.GetNaviKingDataPath()+"Table_Park_Sync";
			}
			else if(kind==AIRPORT_SYNC){
				fileName = DataDirectoryHelper.GetNaviKingDataPath()+"Table_Air_Sync";
			}
			else if(kind==MOVIE_SYNC){
				fileName = DataDirectoryHelper.GetNaviKingDataPath()+"Table_Movie_Sync";
			}
			File f = new File(fileName);
			ArrayList<String> strID = new ArrayList<String>();
			ArrayList<String> strDate = new ArrayList<String>();
			if(f.exists()){
				InputStreamReader read = new InputStreamReader(new FileInputStream(f), "BIG5");
				try{
				BufferedReader reader = new BufferedReader(read);				
				String line = "";
				while((line=reader.readLine())!=null){					
					String[] category = line.split(" ");
					strID.add(category[0]);
					strDate.add(category[1]);
				}				
				SimpleDateFormat sdfSource = new SimpleDateFormat("yy/MM/dd"); 
				Date date = sdfSource.parse(strDate.get(0));  
				for(int i=0;i<strDate.size();i++){
					Date tmpDate = sdfSource.parse(strDate.get(i));		    		
					// Only strictly later dates replace the current one. Example: "13/05/01" and
					// "13/06/01" yield "13/06/01".
					if(tmpDate.compareTo(date)>0){
						date = tmpDate;
					}
				}
				return sdfSource.format(date);
				}finally{
					// Closes the reader even when parsing throws, before the outer catch logs the
					// exception.
					read.close();
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();			
		}
		return null;
	}
}
