/*
 * Exposes a native character recognizer to Java as integer constants and five static methods. Each
 * method passes its arguments straight to the matching HZRecogNatives method and returns that
 * result, with no checks or state of its own. The int constants are compile-time constants, so
 * reading them does not run the static initializer that loads the library; the first method call
 * or array access does. The short arrays are public sample data of the same type
 * HZCharacterRecognize takes.
 */
package com.tortafen.velvalia.jni;

import com.tortafen.jni.natives.HZRecogNatives;

/**
 * Static entry points into the native recognizer in library "nuro". Its entry points hand on to
 * the recognizer stand-in, so they answer even when the library is not there.
 */
public class HZRecogJniLib 
{  
	public static final int DP_NOCHANGE = 0;
	public static final int DP_TOSIMPLIFIED = 1;
	public static final int DP_TOTRADITIONAL = 2;

	public static final int RECOG_RANGE_NUMBER = 0x0001;
	public static final int RECOG_RANGE_UPPERCASE = 0x0002;
	public static final int RECOG_RANGE_LOWERCASE = 0x0004;
	/**
	 * 0x0006 has the same bits as UPPERCASE | LOWERCASE, so a mask holding both case flags also
	 * tests true for SYMBOL, and the reverse.
	 */
	public static final int RECOG_RANGE_SYMBOL = 0x0006;
	public static final int RECOG_RANGE_INTERPUNCTION = 0x0008;
	public static final int RECOG_RANGE_GESTURE = 0x0010;
	public static final int RECOG_RANGE_GB1_ONLY = 0x0100;
	public static final int RECOG_RANGE_GB1_BIG51 = 0x0200;
	public static final int RECOG_RANGE_GB1_BIG52 = 0x0400;
	public static final int RECOG_RANGE_GB2_ONLY = 0x0800;
	public static final int RECOG_RANGE_GB2_BIG51 = 0x1000;
	public static final int RECOG_RANGE_GB2_BIG52 = 0x2000;
	public static final int RECOG_RANGE_BIG51_ONLY = 0x4000;
	public static final int RECOG_RANGE_BIG52_ONLY = 0x8000;
	public static final int RECOG_RANGE_GBK_ONLY = 0x10000;
	public static final int RECOG_RANGE_GB2_RADICAL = 0x20000;
	/**
	 * Group masks are ORs of single bits: GB1 = 0x0700, GB2 = 0x3800, BIG51 = 0x5200, BIG52 =
	 * 0xA400, BIG5 = 0xF600 and GB = 0x3F00.
	 */
	public static final int RECOG_RANGE_GB1 = 
		(RECOG_RANGE_GB1_ONLY | RECOG_RANGE_GB1_BIG51 | RECOG_RANGE_GB1_BIG52);
	public static final int RECOG_RANGE_GB2 = 
		(RECOG_RANGE_GB2_ONLY | RECOG_RANGE_GB2_BIG51 | RECOG_RANGE_GB2_BIG52);
	public static final int RECOG_RANGE_BIG51 = 
		(RECOG_RANGE_GB1_BIG51 | RECOG_RANGE_GB2_BIG51 | RECOG_RANGE_BIG51_ONLY);
	public static final int RECOG_RANGE_BIG52 = 
		(RECOG_RANGE_GB1_BIG52 | RECOG_RANGE_GB2_BIG52 | RECOG_RANGE_BIG52_ONLY);
	public static final int RECOG_RANGE_BIG5 = (RECOG_RANGE_BIG51 | RECOG_RANGE_BIG52);
	public static final int RECOG_RANGE_GB = 
		(RECOG_RANGE_GB1 | RECOG_RANGE_GB2);
	/**
	 * 0x3F00 | 0xF600 | 0x10000 | 0x20000 = 0x3FF00, every bit from 0x0100 to 0x20000.
	 */
	public static final int RECOG_RANGE_GBK = 
		(RECOG_RANGE_GB | RECOG_RANGE_BIG5 | RECOG_RANGE_GBK_ONLY | RECOG_RANGE_GB2_RADICAL);
	/**
	 * 0x3FF00 | 0x1F = 0x3FF1F; the case flags are not named here but are included through
	 * SYMBOL's bits.
	 */
	public static final int RECOG_RANGE_ALL = 
		(RECOG_RANGE_GBK | RECOG_RANGE_NUMBER | RECOG_RANGE_SYMBOL | RECOG_RANGE_INTERPUNCTION | RECOG_RANGE_GESTURE);

	/**
	 * iParamType values for HZGetParam and HZSetParam; 4 is not defined.
	 */
	public static final int PARAM_CANDNUMB = 0;
	public static final int PARAM_RECORANG = 1;
	public static final int PARAM_DISPCODE = 2;
	public static final int PARAM_FULLHALF = 3;
	public static final int PARAM_SPEEDUP  = 5;
	public static final int PARAM_LANGUAGE = 6;
	public static final int PARAM_SLANTDEGREE = 7;

	public static final int SD_NONE = 0;
	public static final int SD_90DEGREE = 2;
	public static final int SD_180DEGREE = 4;
	public static final int SD_360DEGREE = 7;

	public static final int FH_FULL = 0;
	public static final int FH_HALF = 1;

	public static final int MAX_CANDIDATE_NUM = 50;

	public static final int DG_GESTURE_NUM = 47;

	public static final int DG_ZERO = 0;
	/**
	 * DG_BACKSPACE, DG_ENTER and DG_SPACE equal the ASCII codes for backspace, carriage return and
	 * space.
	 */
	public static final int DG_BACKSPACE = 8;
	public static final int DG_ENTER = 13;
	public static final int DG_SPACE = 32;
	public static final int DG_UNDO = 26;
	public static final int DG_COPY = 27;
	public static final int DG_PASTE = 28;
	public static final int DG_CUT = 29;
	public static final int DG_DELETE = 30;

	public static final boolean HZInitCharacterRecognition(String libpath) { return HZRecogNatives.HZInitCharacterRecognition(libpath); }
	public static final String HZCharacterRecognize(short[] psPointArray) { return HZRecogNatives.HZCharacterRecognize(psPointArray); }
	public static final int HZGetParam(int iParamType) { return HZRecogNatives.HZGetParam(iParamType); }
	public static final void HZSetParam(int iParamType,int iValue) { HZRecogNatives.HZSetParam(iParamType, iValue); }
	public static final boolean HZExitCharacterRecognition() { return HZRecogNatives.HZExitCharacterRecognition(); }
	
	static 
	{
		try
		{
			// Android resolves the name to libnuro.so. A load failure is only printed, so the
			// class still initializes.
			System.loadLibrary("nuro");
		}
		catch (UnsatisfiedLinkError ule)
		{
			System.out.println("NaviJNI Load Failed!");
		}
	}
	
	
/**
 * A public static array, so a change any caller makes to its elements is seen by every other user
 * of the class.
 */
public static  short[] pStroke1 =	
{10,	50,	50,		50,	100,	50, 	-1, 	0,		1,
	100, 	50,	100,	120, 	100, 	-1, 	0,	 	-1,
	-1};




public  static short[] pStroke2 = 
{241,	449,	320,	165,	381,	55, 	385,	50, 	392,49, 	392,  	70,
	375,	186,	369,	235,	366,	287,	361,	339, 	351,450,	349, 	493,
	348,	538,	344,	575,	345,	592,	347,	606, 	347,607,	348, 	619,
	349,	622,	351,	622,	357,	598,	374,	527,	389,475,	409, 	425,
	427,	371,	446,	323,	483,	240,	499,	206, 	515,185,	522, 	175, 
	527,	170,	529,	168,	532,	169,	529,	192, 	513,255, 	500, 	304, 
	473,	407,	461,	461,	450,	516,	435,	617, 	433,664,	432, 	702, 
	446,	751,	444,	745, 	444,	745, 	-1,  	0,		-1,		-1};
	
	
	 public static  short[] iIntArray = 
	{
		13, 	0, 		0, 		8, 		0, 		0, 		0, 		0, 		0, 		0,
		32, 	0, 		0, 		0, 		0, 		0, 		0, 		0, 		0, 		0,
		0, 		0, 		0, 		0, 		0, 		0, 		0, 		0, 		0, 		0,
		0, 		0, 		0, 		0, 		0, 		0, 		0, 		0, 		0, 		0,
		0, 		0, 		0, 		0, 		0, 		0, 		0};
	


}
