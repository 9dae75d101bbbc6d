/*
 * Turns free-form Taiwanese address text into a normalized "city + town + rest" search string.
 * extractAddress strips leading digits and country prefixes, lazily fills the static city and town
 * lists from Big5-encoded CSV assets, then finds the first city and town names contained in the
 * text. When no match is found it falls back to string-array resources for renamed cities,
 * two-character towns and old town names. It ends by cutting text after the house number and
 * removing digit runs that follow a region suffix.
 */
package com.tortafen.utility;

import android.content.Context;

import com.tortafen.naviking.std.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;

public class AddressParser2 {

    private static final boolean debugEnabled = DebugLog.isDebugEnabled();

    /**
     * Static lists shared by all callers; each is filled once by its loader, and extractAddress
     * reloads a list only while it is empty.
     */
    static ArrayList<CityInfo> cityList =new ArrayList<CityInfo>();
    static HashMap<Integer,AreaInfo> cityById = new HashMap<Integer, AreaInfo>();
    static ArrayList<AreaInfo > townList =new ArrayList<AreaInfo >();

    /**
     * Each asset line must hold four comma-separated fields: code, name, latitude, longitude. A
     * line with fewer fields or a non-numeric coordinate throws out of the method, because only
     * IOException is caught.
     */
    static void loadCities(Context ctx){
        // The guard tests cityById, not cityList, so this check alone decides whether the file is
        // read.
        if(cityById.size()==0){
            BufferedReader br=null;
            try{
                InputStream stream=ctx.getAssets().open("CITYLIST");
                br=new BufferedReader(new InputStreamReader(stream, "BIG5"));
            }catch(Exception e){
                e.printStackTrace();
                // If the asset cannot be opened, cityList stays empty, so the next extractAddress
                // call tries again.
                return;
            }

            String line;
            try {
                while ((line=br.readLine())!=null) {
                    String[] flds=line.split(",");
                    int code = 0, i;
                    char[] ch;

                    // 城市代碼：英文字母取字元值，數字取數值
                    ch = flds[0].toCharArray();
                    for (i = 0; i < ch.length; i++) {
                        // The code is built by multiplying by ten and adding each character's
                        // value: for "A1", 65 is added for 'A', then 65*10+1 gives 651.
                        code *= 10;
                        if (ch[i] >= 'A' && ch[i] <= 'Z') {
                            code += (ch[i]);
                        } else if (ch[i] >= '0' && ch[i] <= '9')
                            code += (ch[i] - '0');
                    }

                    CityInfo cd = new CityInfo(code, flds[1], Float.parseFloat(flds[2]), Float.parseFloat(flds[3]));
                    cityList.add(cd);
                }
                br.close();
            } catch (IOException e) {
                // Rows read before the error stay in cityList, so the list counts as loaded and is
                // not read again.
                e.printStackTrace();
            }


        }
    }

    private static void loadTowns(Context ctx){
        if(cityById.size()==0){
            BufferedReader br=null;
            try{
                InputStream stream=ctx.getAssets().open("TOWNLIST");
                br=new BufferedReader(new InputStreamReader(stream, "BIG5"));
            }catch(Exception e){
                e.printStackTrace();
                return;
            }

            String line;
            try {
                while ((line=br.readLine())!=null) {
                    String[] flds=line.split(",");
                    int i;
                    char[] ch;

                    // Field 2 becomes latitude and field 3 longitude, in the same order as for
                    // cities.
                    AreaInfo ad = new AreaInfo(flds[1], Float.parseFloat(flds[2]), Float.parseFloat(flds[3]));
                    ch = flds[0].toCharArray();
                    for (i = 0; i < ch.length; i++) {
                        if (ch[i] >= 'A' && ch[i] <= 'Z') {
                        } else if (ch[i] >= '0' && ch[i] <= '9')
                        ;
                    }

                    townList.add(ad);
                }
                br.close();
            } catch (IOException e) {
                e.printStackTrace();
            }


        }
    }

    public static class AreaInfo {
        public String name;
        public float latitude;
        public float longitude;

        public AreaInfo(){}

        public AreaInfo(String name, float lat, float lon){
            this.name=name;
            this.latitude=lat;
            this.longitude=lon;
        }
    }

    public static class CityInfo extends  AreaInfo{
        public int code;
        public CityInfo(int code,String name,float lat,float lon){
            super(name,lat,lon);
            this.code=code;
        }
    }

    /**
     * Grows the prefix one character at a time while Integer.parseInt accepts it. For "123中山路" the
     * prefixes "1", "12" and "123" parse, "123中" fails at count 3, and "中山路" is returned. A digit
     * run too large for an int stops where the prefix overflows, and an empty string returns "".
     */
    public static String stripLeadingNumbers( String address ){
        int len = address.length();
        int count;
        for( count = 0 ; count < len ; count++ ){
            String prefix = address.substring(0,count + 1 );
            try{
                Integer.parseInt(prefix );
            }catch ( NumberFormatException e ){
                break;
            }
        }
        return address.substring(count, len);
    }

    public static String extractAddress( Context context, String s){
        // Digits are stripped first, so a postal code in front of "台灣" does not stop the country
        // prefix from being removed.
        s = normalizeRegionName( stripLeadingNumbers(s) );
        String city = "";
        String town = "";
        boolean cityExist =  containsChinese(s);

        // Text with no ideograph cannot contain a city or town name, so it yields "" without
        // loading any asset.
        if(!cityExist){
            return "";
        }else{
            int cityIndex=-1,tmpIndex=-1,townIndex=-1 ;
            boolean hasShortTown=false;

            if(cityList.size()==0)
                loadCities(context);
            if(townList.size()==0)
                loadTowns(context);

            //找市或縣
            for(int i=0; i< cityList.size();i++) {
                // The first list entry found anywhere in the text wins, so asset order sets the
                // priority, not position in the address.
                tmpIndex = s.indexOf(cityList.get(i).name);
                if (-1 < tmpIndex){
                    cityIndex = tmpIndex;
                    city = cityList.get(i).name;
                    break;
                }
            }

            // 找舊的五都
            if(cityIndex==-1) {
                String[] oldCity = context.getResources().getStringArray(R.array.five_city_old);
                String[] newCity = context.getResources().getStringArray(R.array.five_city_new);
                for (int i = 0; i < oldCity.length; i++) {
                    tmpIndex = s.indexOf(oldCity[i]);
                    // cityIndex is still -1 here, so any match at index 0 or later is accepted.
                    // The old name is removed and the matching entry of the new-name array is
                    // used, which requires both arrays to be the same length and in the same
                    // order.
                    if (cityIndex < tmpIndex) {
                        cityIndex = tmpIndex;
                        city = newCity[i];
                        s=s.replaceAll(oldCity[i],"");  //將舊的五都字串移除
                        break;
                    }
                }
            }

            //只比對超過兩個字的鄉鎮名稱，兩個字的鄉鎮另外處理
            for(int i=0; i< townList.size();i++){
                // Names of two characters or fewer are skipped, because a short name is likely to
                // appear inside unrelated text; their presence only enables the resource lookup
                // below.
                if(townList.get(i).name.length()>2){
                    tmpIndex = s.indexOf(townList.get(i).name);
                    if(-1<tmpIndex){
                        townIndex=tmpIndex;
                        town=townList.get(i).name;
                        break;
                    }
                }else{
                    hasShortTown=true;
                }
            }

            //找簡短的鄉鎮名稱
            if(townIndex==-1 && hasShortTown){
                String[] tmpSaa = (context.getResources().getStringArray(R.array.addr_short_town));
                for(int i = 0; i< tmpSaa.length; i++){
                    tmpIndex = s.indexOf(tmpSaa[i]);
                    if (townIndex < tmpIndex) {
                        townIndex = tmpIndex;
                        town = tmpSaa[i];
                        break;
                    }
                }
            }


            //舊的鄉鎮名稱，改為區
            if(townIndex==-1){
                String[] oldTown = context.getResources().getStringArray(R.array.addr_areas_old_town);
                for (int i = 0; i < oldTown.length; i++) {
                    tmpIndex = s.indexOf(oldTown[i]);
                    if (townIndex < tmpIndex) {
                        townIndex = tmpIndex;
                        town = oldTown[i];
                        s=s.replaceAll(town,"");
                        // An old town name is replaced by the same name with its last character
                        // changed to 區, after its text has been removed from s.
                        town=town.substring(0,town.length()-1)+ "區";
                        break;
                    }
                }
            }

            //加入鄉或鎮或區 搜尋地址的轄區關鍵字串
            if(townIndex!=-1)
                s = town + s.replaceAll(town,"");
            //加入市或縣 搜尋地址的轄區關鍵字串
            if(cityIndex!=-1)
                s = city + s.replaceAll(city,"");

            s = trimAddressSuffix(s);
            return s;
        }
    }

    /**
     * Cuts everything after the last 號. Then, for the first occurrence of each of 鄉, 鎮, 區 and 市,
     * removes three digits and then two digits that follow it. Example: "信義區110市府路1號" keeps "…1號",
     * and the "110" after 區 is removed, giving "信義區市府路1號".
     */
    public static String trimAddressSuffix ( String address ) {
        StringBuilder s = new StringBuilder(address);

        // remove everything after the 號
        int index = s.lastIndexOf("號");
        if ( index >= 0 && ( index < s.length() - 1 ) ) {
            s = s.delete(index + 1, s.length());
        }

        // remove 3 or 2 digits right after 鄉, 鎮, 區 or 市
        String[] arrSearch = new String[]{ "鄉", "鎮", "區", "市" };

        for ( int i = 0 ; i < arrSearch.length ; i++ ) {
            // The strict < requires at least one character after the three digits, so digits that
            // end the string are left in place.
            if ( s.indexOf( arrSearch[i] ) > -1 && (s.indexOf(arrSearch[i] ) + 4) < s.length() ) {
                if ( isNumeric( s.substring( s.indexOf(arrSearch[i] ) + 1, s.indexOf(arrSearch[i]) + 4) ) ) {
                    s = s.replace(s.indexOf(arrSearch[i] ) + 1, s.indexOf(arrSearch[i] ) + 4, "");
                }
            }

            if (s.indexOf(arrSearch[i] ) > -1 && (s.indexOf(arrSearch[i]) + 3) < s.length() ) {
                if ( isNumeric (s.substring(s.indexOf(arrSearch[i]) + 1, s.indexOf(arrSearch[i]) + 3) ) ) {
                    s = s.replace(s.indexOf(arrSearch[i]) + 1, s.indexOf(arrSearch[i]) + 3, "");
                }
            }
        }


        return s.toString();
    }

    /**
     * Accepts only ASCII digits; an empty string yields true.
     */
    public static Boolean isNumeric( String s ){
        Boolean isNum = true;
        for ( int i  = 0 ; i < s.length() ; i++ ){
            if ( s.charAt(i) < '0' || s.charAt(i) > '9' ) {
                isNum = false;
                break;
            }
        }

        return isNum;
    }


    public static boolean containsChinese(String text) {

        if(text==null)
            return false;

        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            // 19968 to 40891 is U+4E00 to U+9FBB, inside the CJK Unified Ideographs block.
            if(19968<=ch && ch<=40891)
                return true;
        }

        return false;
    }

    public static String normalizeRegionName(String s) {

        // The country name is dropped only when it leads the string, and only once; the English
        // forms are removed wherever they appear.
        if(s.startsWith("台灣"))
            s = s.replaceFirst("台灣", "");
        else if(s.startsWith("臺灣"))
            s = s.replaceFirst("臺灣", "");
        s=s.replaceAll("Taiwan", "");
        s=s.replaceAll("taiwan", "");

        // Rewrites the old county-plus-city form to the new city-plus-district form, so the city
        // and town lookups see the new names.
        s=s.replaceAll("桃園縣桃園市", "桃園市桃園區");

        return s;
    }


}
