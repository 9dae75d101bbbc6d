/*
 * Wraps the engine's NDB calls. Three methods list kind entries, leaving out any the engine marks
 * unused, and searchPois/searchPoisWithLimit run a kind search around a point and copy out its
 * results. Each public method opens the database before querying: 6 for kind listing and 8 for
 * searching. startKindSearch has to run before results are read, since it sets the search
 * parameters and starts the search whose count NDB_Result_GetCount reports.
 */
package com.tortafen.navi;

import com.tortafen.navi.jni.EngineApi;

import java.util.ArrayList;

import kr.co.evvovo.engine.struct.IPOINT;
import kr.co.evvovo.engine.struct.NDB_KIND_INFO;
import kr.co.evvovo.engine.struct.NDB_RESULT;

public class NdbSearch 
{
	public static ArrayList<NDB_KIND_INFO> getUsedKinds()
	{
		EngineApi.Search.NDB_Open(6);
		
		// -1 is passed as the parent, and entries are then read by position through
		// NDB_Kind_GetInfo.
		int count = EngineApi.Search.NDB_Kind_GetChildNum(-1);
		
		ArrayList<NDB_KIND_INFO> result = new ArrayList<NDB_KIND_INFO>();
		for(int i = 0; i < count; i++)
		{
			NDB_KIND_INFO _info = new NDB_KIND_INFO();
			EngineApi.Search.NDB_Kind_GetInfo( i, _info );
			
			if(EngineApi.Search.NDB_Kind_IsNotUsed(_info.kind_code) == false)
			{
				result.add(_info);
			}
		}
		
		return result;
	}
	
	public static ArrayList<NDB_KIND_INFO> getChildKinds(int kindCode)
	{
		EngineApi.Search.NDB_Open(6);
		
		// The code is turned into a kind index, and its children are read at positions 0 to count
		// - 1.
		int kIndex = EngineApi.Search.NDB_Kind_FindByCode(kindCode);
		
		int count = EngineApi.Search.NDB_Kind_GetChildNum(kIndex);
		ArrayList<NDB_KIND_INFO> result = new ArrayList<NDB_KIND_INFO>();
		for(int i = 1; i <= count; i++)
		{
			NDB_KIND_INFO _info = new NDB_KIND_INFO();
			EngineApi.Search.NDB_Kind_GetChildInfo(kIndex, i - 1, _info);
		
			if(EngineApi.Search.NDB_Kind_IsNotUsed(_info.kind_code) == false)
			{
				result.add(_info);		
			}
		}
		
		return result;
	}
	
	public static ArrayList<NDB_KIND_INFO> listChildKinds(int kindCode)
	{
		// Same steps as getChildKinds, so both give the same list for the same code.
		EngineApi.Search.NDB_Open(6);
		
		int kIndex = EngineApi.Search.NDB_Kind_FindByCode(kindCode);
		int size = EngineApi.Search.NDB_Kind_GetChildNum(kIndex);
		ArrayList<NDB_KIND_INFO> result = new ArrayList<NDB_KIND_INFO>();
		for(int i = 1; i <= size; i++)
		{
			NDB_KIND_INFO _info = new NDB_KIND_INFO();
			EngineApi.Search.NDB_Kind_GetChildInfo(kIndex, i - 1, _info);
			if(EngineApi.Search.NDB_Kind_IsNotUsed(_info.kind_code) == false)
			{
				result.add(_info);
			}			
		}
		
		return result;
	}
	
	static void startKindSearch(int[] kindCodes, int ipoint_x, int ipoint_y)
	{
		// Only ipoint_x is tested for -1; if the car position is null, the given values are passed
		// on as the center.
		boolean isUseCarPos = ( ipoint_x == -1 )? true: false;

		IPOINT carExist = EngineApi.Search.SYS_GetCarPos_ForSearch();

		if( (isUseCarPos == true) && carExist != null )
		{
			//no position given:
			//use car position for search center as default
			ipoint_x = carExist.x;
			ipoint_y = carExist.y;
		}
		
		EngineApi.Search.NDB_Open( 8 );
		EngineApi.Search.NDB_Param_Reset();
		// The search radius is fixed at 20000 around the center.
		EngineApi.Search.NDB_Param_SetRadius(ipoint_x, ipoint_y, 20000);

		// At most the first 200 codes are used; -1 entries and codes with no kind index are
		// skipped.
		int limit = Math.min(kindCodes.length, 200);
		for(int i = 0; i < limit; i++) {
			if(kindCodes[i] != -1) {
				int KIndex = EngineApi.Search.NDB_Kind_FindByCode( kindCodes[i] );
				if ( KIndex != -1) {
					EngineApi.Search.NDB_Param_AddKind( KIndex );
				}
			}
		}
		
		EngineApi.Search.NDB_SearchStart( 8, 200, 1);
		EngineApi.Search.NDB_Result_SetType( 0 );
	}
	
	public static ArrayList<NDB_RESULT> searchPois(int[] kindCodes, int ipoint_x, int ipoint_y)
	{
		return searchPoisWithLimit(kindCodes, ipoint_x, ipoint_y, 200);
	}
	
	public static ArrayList<NDB_RESULT> searchPoisWithLimit(int[] kindCodes, int ipoint_x, int ipoint_y, int Limit)
	{
		startKindSearch(kindCodes,ipoint_x,ipoint_y);
		ArrayList<NDB_RESULT> results = new ArrayList<NDB_RESULT>();
		
		int size = EngineApi.Search.NDB_Result_GetCount();
		// Reads min(result count, Limit) items, so a Limit of zero or less returns an empty list;
		// each item's db_type is overwritten with 7.
		for(int i = 0; i < size && i < Limit; i++) {
			NDB_RESULT item = new NDB_RESULT();
			EngineApi.Search.NDB_Result_GetItem( i , item );
			item.db_type = 7;
			results.add(item);
		}
				
		return results;
	
	}


}
