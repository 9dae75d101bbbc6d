/*
 * Estimates a fee for the highway stretches of a guided route. calculateSurcharge reloads entry
 * and exit points from two text files on every call. It walks the guide steps, pairs an entry with
 * a later exit on the same road, and adds a distance fee for each qualifying pair. It then
 * subtracts a fee charged on the part of the summed distance beyond 200000. isPeriodValid
 * separately gates on the stored map version.
 */
package com.tortafen.utility;

import android.content.Context;
import android.util.Log;

import com.tortafen.guidance.GuideDetail;
import com.tortafen.guidance.SpotRecord;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class RouteFeeCalculator {

    /**
     * start and guideNo hold an open segment and its road number; finish is set when a matching
     * exit on that road is found, and the difference of the two records' extra values is the
     * segment length.
     */
    public static int calculateSurcharge(Context context, ArrayList<GuideDetail> guides, int carType) {
        int distanceKilo = 0;
        float tollFee = 0;
        SpotRecord start = null;
        SpotRecord finish = null;
        int guideNo = 0;
        boolean continuing = false;

        ArrayList<SpotRecord> listEnter = loadEntries(context);
        ArrayList<SpotRecord> listLeave = loadExits(context);

        for (int i = 0; i < guides.size(); i++) {

            GuideDetail guide = guides.get(i);

            // Inside an open segment, a step with road number 0 or with a kind and state outside
            // the accepted ones closes the segment and is skipped; a step on another road closes
            // it but may still open a new one below.
            if (start != null && finish == null) {
                if (guide.kwt_RoadNo != 0) {
                    if (guide.kwt_kind == 0 || guide.kwt_state == 14 || guide.kwt_state == 15) {
                        if (guide.kwt_RoadNo == guideNo) {
                        } else {
                            start = null;
                        }
                    } else {
                        start = null;
                        continue;
                    }
                } else {
                    start = null;
                    continue;
                }
            }

            if (start == null) {
                if (guide.getRoadNo() != 0) {
                    for (int k = 0; k < listEnter.size(); k++) {

                        // Road ids are compared by absolute value, and the first matching record
                        // in file order wins.
                        if (Math.abs(guide.kwt_RoadId) == listEnter.get(k).getCode()) {
                            start = listEnter.get(k);
                            guideNo = guide.getRoadNo();
                            break;
                        }
                    }
                }
            }
            // This also runs on the step that just opened a segment. An exit record without extra
            // data is dropped and the search goes on; continuing is true only on roads 1, 3 and 5.
            if (start != null && finish == null) {
                if (guide.getRoadNo() != 0) {
                    if (guide.getRoadNo() == guideNo) {
                        for (int i3 = 0; i3 < listLeave.size(); i3++) {

                            if (Math.abs(guide.kwt_RoadId) == listLeave.get(i3).getCode()) {
                                finish = listLeave.get(i3);
                                if (finish.hasExtra()) {
                                    if (guide.kwt_RoadNo == 1 || guide.kwt_RoadNo == 3
                                            || guide.kwt_RoadNo == 5) {
                                        continuing = true;
                                    } else {
                                        continuing = false;
                                    }
                                    break;
                                } else {
                                    finish = null;
                                }
                            }
                        }
                    } else {
                        start = null;
                        finish = null;
                    }

                } else {
                    start = null;
                    finish = null;
                }
            }
            if (start != null && finish != null) {
                int interval = Math.abs(finish.getExtra() - start.getExtra());
                // Only continuing pairs longer than 1000 count: extras 5000 and 12000 with carType
                // 1 give interval 7000 and a fee of floor(7000*1.2/100)/10 = 8.4. The exit then
                // becomes the next entry, chaining segments.
                if (continuing == true && interval > 1000) {
                    distanceKilo += interval;
                    tollFee += distanceFee(interval, carType);
                }
                start = finish;

                finish = null;
                continuing = false;
            }
        }
        // For example, segment fees of 300.0 over a total of 250000 with carType 1 give 300 - 15.0
        // = 285.
        return Math.round(tollFee - tollFee(distanceKilo, carType));
    }

    public static ArrayList<SpotRecord> loadEntries(Context context) {

        String path = DataDirectoryHelper.getCctvEntryPath(context);

        ArrayList<SpotRecord> arraylist = new ArrayList<SpotRecord>();


        try {

            BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(path),
                    "UTF-8"));
            String data = in.readLine();

            // One record per line.
            while (data != null) {

                arraylist.add(new SpotRecord(data));

                data = in.readLine();
            }
            in.close();


        } catch (IOException ex) {
            // A missing or unreadable file yields an empty list, so no segment opens and
            // calculateSurcharge returns 0.
            if(DebugHelper.isDebugEnabled()) Log.d("ETagHelper", "cant find 'ENTRY.txt' file");
        }
        return arraylist;
    }

    public static ArrayList<SpotRecord> loadExits(Context context) {

        String path = DataDirectoryHelper.getCctvExitPath(context);

        ArrayList<SpotRecord> arraylist = new ArrayList<SpotRecord>();


        try {
                BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(
                        path), "UTF-8"));
                String data = in.readLine();

                // One record per line.
                while (data != null) {

                    arraylist.add(new SpotRecord(data));

                    data = in.readLine();
                }

                in.close();
            

        } catch (IOException ex) {
            if(DebugHelper.isDebugEnabled()) Log.d("ETagHelper", "cant find 'EXIT.txt' file");
        }

        return arraylist;
    }

    private static float distanceFee(int metric, int carType) {
        if (metric == 0) {
            return 0;
        }
        // carType 4 uses rate 1.5 and any other type 1.2; the result is floored to a tenth.
        return (float) Math
                .floor(metric * (carType == 4 ? 1.5F : 1.2F) / 100)/10;
    }

    private static float tollFee(int metric, int carType) {
        if (metric <= 200000) {
            return 0;
        }



        // Only the excess over 200000 is charged, at the rate difference 0.38 for carType 4 and
        // 0.3 otherwise, then floored to a tenth.
        float result = (float) Math.floor(((carType == 4) ? (metric - 200000)
                * (1.50f - 1.12f) / 100.0f : (metric - 200000) * (1.2f - 0.9f)
                / 100.0f));
        return result/10f;
    }

    public static boolean isPeriodValid(Context context) {
        // Debug mode skips the check; a missing version gives false and a non-numeric one throws
        // NumberFormatException.
        if(DebugHelper.isDebugEnabled()) return true;

        boolean ok = false;
        String ver = MapState.readMapVersion(context);
        if(ver != null) {
            long longVer = Long.parseLong(ver);
            if(longVer >= 20141017) {
                ok = true;
            }
        }

        return ok;
    }
}
