/*
 * Keeps one trip plan: a start Position and up to three destination Positions in a fixed array, of
 * which the first mDestCount slots are in use, plus a backup array of the same size. A candidate
 * can be checked with CheckDest or CheckStart before it is set, and destinations can be added,
 * inserted, replaced, removed, swapped or sorted. A pointID of zero marks an empty destination
 * slot, and only a positive ID marks the start as set. BackupDestList, CheckChange and
 * RestoreBackupDestList let an edited list be compared with the saved one or rolled back to it.
 * Every slot object is created once in the constructor and after that is only overwritten by copy
 * or cleared.
 */
package com.tortafen.navi;

import android.content.Context;

//行程資訊
public class TargetManager {
    //最多3個Dest point
    public static final int MAX_DESTINATION_NUM = 3;

    //SetDest
    public static final int DUPLICATE_DEST = 0;
    /**
     * Result codes shared by CheckDest, AddDest and SetStart, each with a distinct int;
     * SET_START_OK is 3 and SET_ERROR_PARAM is 5.
     */
    public static final int DUPLICATE_START = 1;
    public static final int DEST_FULL = 2;
    public static final int SET_DEST_OK = 4;

    //SetStart
    public static final int SET_START_OK = 3;

    //AddDest
    public static final int SET_ERROR_PARAM = 5;

    /**
     * Number of leading mDestPoints slots in use, from 0 to MAX_DESTINATION_NUM.
     */
    private int mDestCount;
    private String strDestRegionName = null;

    private Position mStartPoint = new Position();
    /**
     * Slots are never replaced, so a reference returned by DestData keeps showing whatever later
     * lands in that slot.
     */
    private Position[] mDestPoints = new Position[MAX_DESTINATION_NUM];
    /**
     * Written by BackupDestList and read by CheckChange and RestoreBackupDestList; a slot with a
     * zero pointID ends the saved list.
     */
    private Position[] mBackupDestPoints = new Position[MAX_DESTINATION_NUM];
	
	/**
	 * Both arrays are filled before Clear runs, because Clear calls methods on every slot; the
	 * context argument is not used.
	 */
	public TargetManager(Context context) {
		for(int iX = 0;iX<MAX_DESTINATION_NUM;iX++) { 
			mDestPoints[iX] = new Position();
			mBackupDestPoints[iX] = new Position();
		}
        Clear();
	}

    public boolean StartAvailable(){
        if( mStartPoint.pointID > 0 )
            return true;
        else
            return false;
    }

    /**
     * The checks run in order: an optional clash with a destination, then the same ID as the
     * current start; the start is overwritten only if both pass. Example: with start ID 7, a point
     * with ID 7 returns DUPLICATE_START and leaves the start unchanged.
     */
    public int SetStart(Position point, boolean bCheckDest)
    {
        int ret = SET_START_OK;

        if( bCheckDest )
        {
            // Only DUPLICATE_DEST stops here; DEST_FULL and DUPLICATE_START from CheckDest are
            // ignored, so a start can still be set when the destination list is full.
            if (CheckDest(point) == DUPLICATE_DEST){
                return  DUPLICATE_DEST;
            }
        }

        if( mStartPoint.pointID == point.pointID )
        {
            return DUPLICATE_START;
        }

        mStartPoint.clear();
        mStartPoint.copy(point);
        return ret;
    }

    /**
     * Returns false when any in-use destination has the same pointID, and true otherwise,
     * including when no destinations are set.
     */
    public boolean CheckStart(Position pos)
    {
        for (int iX = 0;iX < mDestCount;iX++)
        {
            if (mDestPoints[iX].pointID == pos.pointID)
                return false;
        }

        return true;
    }

    public boolean DestAvailable(){
    	if( mDestCount > 0 )
    		return true;
    	else
    		return false;    		
    }

    public int GetDestCount(){
    	return mDestCount;
    }

    /**
     * Because of the check order, a point that matches a destination reports DUPLICATE_DEST even
     * when the list is also full. Only a new point, with fewer than three destinations set, gets
     * SET_DEST_OK.
     */
    public int CheckDest(Position position)
    {
        if (mDestCount>0) {
            // 比對已設終點
            for (int destIndex = 0; destIndex < mDestCount; destIndex++) {
                if (mDestPoints[destIndex].pointID == position.pointID)
                    return DUPLICATE_DEST;
            }
        }

        if (mStartPoint.pointID == position.pointID)
            return DUPLICATE_START;

        if (mDestCount == 3)
            return DEST_FULL;

        return SET_DEST_OK;
    }

    /**
     * With bChechPoint false, duplicates are accepted and only capacity is tested, which returns
     * SET_ERROR_PARAM when three destinations are set. On success the point is copied into the
     * first free slot.
     */
    public int AddDest(Position position, boolean bChechPoint)
    {
        if (bChechPoint) {
            int ret = CheckDest(position);

            if (ret != SET_DEST_OK)
                return ret;
        }

        if(mDestCount < MAX_DESTINATION_NUM)
        {
            mDestPoints[mDestCount].copy(position);
            mDestCount++;
        }
        else
        {
            return SET_ERROR_PARAM;
        }

        return SET_DEST_OK;
    }

    /**
     * Inserts before index and moves later destinations back one slot. It needs a free slot, an
     * index below mDestCount and a nonzero ID, or else nothing changes. Example: [A,B] with index
     * 0 and point C becomes [C,A,B] with a count of 3.
     */
    public boolean InsertDest(int index, Position point)
    {
        boolean ret = false;

        if (mDestCount < MAX_DESTINATION_NUM && index<mDestCount && point.pointID!=0 ) {
            // shift from the back so no destination is overwritten
            for(int iX = mDestCount-1;iX>=index;iX--) {
                mDestPoints[iX+1].copy(mDestPoints[iX]);
            }

            // The earlier test already ensured index < mDestCount and a nonzero ID, so SetDest
            // copies the point into the slot the shift freed.
            if ( SetDest(index, point) ) {
                mDestCount++;
                ret = true;
            }
        }

        return ret;
    }

    /**
     * Overwrites an in-use slot and refuses a zero ID with false. An index at or above mDestCount
     * copies nothing but still returns true.
     */
    public boolean SetDest(int index, Position point)
    {
        if(index < mDestCount)
        {
            if (point.pointID == 0)
                return false;

            mDestPoints[index].copy(point);
        }

        return true;
    }

    /**
     * The backup array is left untouched.
     */
    public boolean Clear()
    {
        strDestRegionName = null;
        ClearStart();
        ClearDest();

        return true;
    }

    public boolean ClearStart()
    {
        mStartPoint.Clear();

        return true;
    }

    public boolean ClearDest()
    {
        for(int iX=0;iX<MAX_DESTINATION_NUM;iX++)
            mDestPoints[iX].Clear();
            
        mDestCount = 0;

        return true;
    }

    public Position StartData()
    {
        return mStartPoint;
    }

    /**
     * An index outside 0..mDestCount-1 falls back to slot 0, which is a cleared Position when the
     * list is empty.
     */
    public Position DestData(int index)
    {
        if(index < mDestCount && index>=0)
            return mDestPoints[index];
        else
            return mDestPoints[0];
    }

    public boolean IsDestFull()
    {
        if(mDestCount == MAX_DESTINATION_NUM)
            return true;
        else
            return false;
    }

    /**
     * Copies slots from the front up to the first empty one; backup slots after that keep their
     * earlier contents.
     */
    public boolean BackupDestList()
    {
        for(int iX=0;iX<MAX_DESTINATION_NUM;iX++)
        {
            if (mDestPoints[iX].pointID!=0)
                mBackupDestPoints[iX].copy(mDestPoints[iX]);
            else
                break;
        }
        return true;
    }

    /**
     * Rebuilds the list from the non-empty backup slots without duplicate checks, then clears each
     * backup slot it used. A second restore without a new backup therefore leaves the list empty.
     */
    public boolean RestoreBackupDestList()
    {
        ClearDest();

        for(int iX=0; iX<MAX_DESTINATION_NUM;iX++)
        {
            if( mBackupDestPoints[iX].pointID!=0 )
            {
                AddDest(mBackupDestPoints[iX], false);
                mBackupDestPoints[iX].Clear();
            }
        }

        return true;
    }

    /**
     * Compares slot by slot until the first empty backup slot and returns true on the first ID
     * that differs. An empty backup always gives false.
     */
    public boolean CheckChange()
    {
        boolean ret = false;

        for(int iX=0; iX<MAX_DESTINATION_NUM && mBackupDestPoints[iX].pointID !=0 ;iX++)
        {
            if(mBackupDestPoints[iX].pointID != mDestPoints[iX].pointID)
            {
                ret = true;
                break;
            }
        }

        return ret;
    }

    public boolean ClearBackupDest()
    {
        for(int iX=0; iX<MAX_DESTINATION_NUM;iX++)
        {
            mBackupDestPoints[iX].Clear();
        }

        return true;
    }

    /**
     * Only the first destination with a matching ID is removed.
     */
    public boolean RemoveDestID(int pointID)
    {
        if (mDestCount>0) {
            for (int i=0; i<mDestCount; i++) {
                if (mDestPoints[i].pointID==pointID) {
                    RemoveDest(i);
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Later entries move forward over the removed one, and the freed last slot is cleared.
     * Example: [A,B,C] with index 0 becomes [B,C] with a count of 2.
     */
    public boolean RemoveDest(int index)
    {
        if(index < mDestCount)
        {
            mDestPoints[index].clear();

            for(int iX=index;iX<mDestCount-1;iX++)
            {
                mDestPoints[iX].copy(mDestPoints[iX+1]);
            }

            mDestPoints[mDestCount-1].clear();
            mDestCount--;

            return true;
        }

        return false;
    }

    /**
     * The swap goes through a temporary copy so that neither entry is lost. It is refused when the
     * indexes are equal or either one is not in use.
     */
    public boolean ExchangeDest(int sIndex, int eIndex)
    {
        boolean ret = false;

        if(sIndex!=eIndex && sIndex<mDestCount && eIndex<mDestCount)
        {
            Position pBack = new Position();

            pBack.copy(mDestPoints[sIndex]);

            mDestPoints[sIndex].copy(mDestPoints[eIndex]);
            mDestPoints[eIndex].copy(pBack);

            pBack.Clear();
            ret = true;
        }

        return ret;
    }

    /**
     * Bubble-sorts the in-use destinations by ascending distance and stops after a pass with no
     * swap. Example: distances 5,2,8 become 2,5,8 after one swap, the second pass finds nothing to
     * swap, and the method returns true. With 0 or 1 destinations the loop never runs and it
     * returns false.
     */
    public boolean OptimalDest()
    {
        boolean sorted = false;
        boolean bChange = false;
        int i, j;

        for(i=0; (i<=mDestCount-2) && !sorted ; i++){
            sorted = true;
            for(j=0; j<= mDestCount-i-2; j++){
                if (mDestPoints[j].distance > mDestPoints[j+1].distance) {
                    ExchangeDest(j, j+1);
                    sorted = false;
                    bChange = true;
                }
            }
        }

        return bChange;
    }
    
    public void setDestRegion(String source) {
    	strDestRegionName = source;
    }
    
    public String getDestRegion() {
    	return strDestRegionName;
    }
}
