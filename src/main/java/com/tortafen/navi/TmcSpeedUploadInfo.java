/*
 * Request body for a traffic speed upload: it holds the record string and a device ID and
 * serialises them into JSON, together with the mPassCode inherited from WebPostImpl.
 */
package com.tortafen.navi;

import com.tortafen.model.json.WebPostImpl;

import org.json.JSONException;
import org.json.JSONStringer;

public class TmcSpeedUploadInfo extends WebPostImpl{
    String mStrArray;
    String mDid;

    public TmcSpeedUploadInfo( String strArray, String did ) {
        mStrArray = strArray;
        mDid = did;
    }

    @Override
    public String getJSONResult() {

        String jsonText = null;
        try {
            // Builds {"input_code":mPassCode,"input_datas":[{"str_Array":mStrArray,"did":mDid}]},
            // with the single record object wrapped in an array. Returns null if JSONStringer
            // throws.
            JSONStringer stringer = new JSONStringer();
            stringer.object();
            stringer.key( "input_code" );
            stringer.value( mPassCode );

            stringer.key( "input_datas" );
            stringer.array();
            {
                stringer.object();

                stringer.key( "str_Array" );
                stringer.value( mStrArray );
                stringer.key( "did" );
                stringer.value( mDid );
                stringer.endObject();
            }
            stringer.endArray();
            stringer.endObject();

            jsonText = stringer.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonText;
    }
}
