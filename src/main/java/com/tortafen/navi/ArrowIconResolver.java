/*
 * Maps a segment type code and an arrow code to a drawable resource id for a turn icon.
 * getArrowIcon first reduces the arrow code to a side and an alternate flag, then picks a
 * segment-specific icon when segType is positive, and otherwise falls back to getBasicArrowIcon,
 * which looks only at the arrow code. Both methods are static and keep no state.
 */
package com.tortafen.navi;

import com.tortafen.naviking.std.R;

public class ArrowIconResolver {
	public static int getArrowIcon(int segType, int arrow) {
		int retValue = 0;

		// side of the turn: 1, -1 or 0 (none); alternate selects the second icon variant
		int side;
		boolean alternate;
		// Arrow codes not listed here, including 0 and negatives, give side 0, so side-dependent
		// segment icons use their neutral variant; for example arrow 7 with segType 3 yields
		// arrow_underpass_00.
		switch (arrow) {

		case 1:
		case 2:
		case 12:
		case 27:
			side = 1;
			alternate = false;
			break;

		case 3:
		case 9:
		case 13:
		case 14:
			side = 1;
			alternate = true;
			break;

		case 4:
		case 5:
		case 15:
		case 26:
			side = -1;
			alternate = false;
			break;

		case 6:
		case 10:
		case 16:
		case 17:
			side = -1;
			alternate = true;
			break;

		default:
			side = 0;
			alternate = false;
			break;
		}

		// A segType of zero or below skips every segment icon and leaves retValue at 0, so the
		// fallback below decides the result.
		if (segType > 0) {
			switch (segType) {
			case 9:
				retValue = R.drawable.arrow_tunnel; // Tunnel
				break;

			case 7:
				retValue = R.drawable.arrow_waypoint; // Waypoint
				break;

			case 8:
				retValue = R.drawable.arrow_goal; // Goal
				break;

			case 3:
				if (side == -1) {
					retValue = R.drawable.arrow_underpass_01;
				} else if (side == 1) {
					retValue = R.drawable.arrow_underpass_02;
				} else {
					retValue = R.drawable.arrow_underpass_00; // Underpass
				}
				break;

			// Any side other than 1, including 0, gives the _01 icon here, unlike segType 28,
			// which has its own neutral icon.
			case 1:
				if (side == 1) {
					retValue = R.drawable.arrow_overpass_02;
				} else {
					retValue = R.drawable.arrow_overpass_01; // Overpass
				}
				break;

			case 28:
				if (side == -1) {
					retValue = R.drawable.arrow_overpass_01; // Overpass
				} else if (side == 1) {
					retValue = R.drawable.arrow_overpass_02;
				} else {
					retValue = R.drawable.arrow_overpass_00; // Overpass
				}
				break;

			case 6:
			case 27:
				// The side -1 tests come first, so the last two branches only ever see side 1;
				// arrow 9 gives side 1 with alternate true, hence arrow_exit_hi_04.
				if (side == -1 && alternate == true) {

					retValue = R.drawable.arrow_exit_hi_05;

				} else if (side == -1 && alternate == false) {

					retValue = R.drawable.arrow_exit_hi_02;

				} else if (side == 0) {

					retValue = R.drawable.arrow_exit_hi_00;

				} else if (alternate == true) {

					retValue = R.drawable.arrow_exit_hi_04;

				} else {
					retValue = R.drawable.arrow_exit_hi_01;
				}
				break;

			case 5:
			case 26:
			case 29:
			case 30:
				if (side == -1 && alternate == true) {
					retValue = R.drawable.arrow_enter_hi_05;
				} else if (side == -1 && alternate == false) {
					retValue = R.drawable.arrow_enter_hi_02;
				} else if (side == 0) {
					retValue = R.drawable.arrow_enter_hi_00;
				} else if (alternate == true) {
					retValue = R.drawable.arrow_enter_hi_04;
				} else {
					retValue = R.drawable.arrow_enter_hi_01;
				}
				break;

			case 12:
			case 13:
				retValue = R.drawable.arrow01_01;
				break;

			case 14:

				// This icon depends on the raw arrow code, not on side: codes 19 to 25 map in
				// order to circle icons 02 to 08.
				switch (arrow) {

				case 19:
					retValue = R.drawable.arrow_circle_02;
					break;
				case 20:
					retValue = R.drawable.arrow_circle_03;
					break;
				case 21:
					retValue = R.drawable.arrow_circle_04;
					break;
				case 22:
					retValue = R.drawable.arrow_circle_05;
					break;
				case 23:
					retValue = R.drawable.arrow_circle_06;
					break;
				case 24:
					retValue = R.drawable.arrow_circle_07;
					break;
				case 25:
					retValue = R.drawable.arrow_circle_08;
					break;
				default:
					retValue = R.drawable.arrow_circle_01; //Start of Roundabout
					break;

				}

				break;

			// Only side 1 yields arrow01_10, and side 0 gets arrow01_11, whereas segType 25 below
			// sends side 0 to arrow01_10.
			case 24:
				if (side == 1) {
					retValue = R.drawable.arrow01_10; // U-Turn
				} else {
					retValue = R.drawable.arrow01_11;
				}
				break;

			case 25:
				if (side == -1) {
					retValue = R.drawable.arrow01_11;
				} else {
					retValue = R.drawable.arrow01_10; // U-Turn
				}
				break;

			default:
				retValue = R.drawable.arrow01_00;

			}
		}
		
		/*
		 * fall back to the basic arrow icon when no segment icon was chosen
		 */
		if( (retValue ==0) && (arrow > 0))
		{
			// Example: segType 0 with arrow 3 gives getBasicArrowIcon(3), which is arrow01_03; an
			// arrow of zero or below goes to the branch below instead.
			retValue = getBasicArrowIcon(arrow);
		} else if( retValue ==0)
		{
			retValue = R.drawable.arrow01_00;
		}


		return retValue;
	}

	/**
	 * Chooses an icon from the arrow code alone and also accepts codes such as 7, 8 and 31 to 36
	 * that get no side in getArrowIcon.
	 */
	public static int getBasicArrowIcon(int enDispTextID) {
		switch (enDispTextID) 
		{  
		   case 9:
		   case 13:
		   case 31:
		   case 33:
		   case 34:
			   return R.drawable.arrow01_02;
		   	   
		   case 3:
		   case 14:
			   return R.drawable.arrow01_03;
		   	   	   
		   case 1:
		   case 2:
		   case 8:
		   case 12:
		   case 27:
			   return R.drawable.arrow01_01;
		   
		   case 7:
			   return R.drawable.arrow01_07;	   
		   
		   case 4:
		   case 5:
		   case 15:
		   case 26:
			   return R.drawable.arrow01_04;

		   case 10:
		   case 16:
		   case 32:
		   case 35:
		   case 36:
			   return R.drawable.arrow01_05;

		   case 6:
		   case 17:
			   return R.drawable.arrow01_06;
			   
		   case 0:
		   case 11:
		   default:
				return R.drawable.arrow01_00;
		   
		}			
      } 
	
}
