/*
 * Returns the raw, unparsed text of the portals.json asset, loaded through JsonUtils.
 */
package com.renvavo.w.a.v.e.id;

import android.content.Context;

public class PortalRepository {

    public static String getportals(Context context) {

        String json = JsonUtils.loadJSONFromAsset(context,"portals.json"); // load from assets

        return json;


    }

}
