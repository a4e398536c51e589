/*
 * Reads SIM and cell data from the system TelephonyManager. Each call is guarded by null,
 * permission and exception checks, so a failure comes back as null or 0. getCellInfo combines the
 * SIM state, the operator code and the cell location into one CellInfo, and returns it only when
 * no step throws.
 */
package com.iflytek.statssdk.device;

import android.content.Context;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

/**
 * Telephony Utils
 */

public final class TelephonyUtils {

    /**
     * Returns null if the service lookup throws. Callers use the result inside their own try, so a
     * null manager ends in their fallback value.
     */
    private static TelephonyManager getTelephonyManager(Context context) {
        TelephonyManager mgr = null;
        try {
            mgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        } catch (Throwable ignore) {
        }
        return mgr;
    }

    public static String getSubscriberId(Context context) {
        // Without a context, or without READ_PHONE_STATE granted, no call is made and null is
        // returned.
        if (context == null || !PermissionUtils.hasPermission(context, android.Manifest.permission.READ_PHONE_STATE))
            return null;

        try {
            return getTelephonyManager(context).getSubscriberId();
        } catch (Exception e) {
            return null;
        }
    }

    public static CellInfo getCellInfo(Context context) {
        CellInfo cell = null;
        // getSimState yields 0 on any failure, so cell info is built only for a SIM reported as
        // ready. Otherwise the result is null.
        if (getSimState(context) == TelephonyManager.SIM_STATE_READY) {
            try {
                cell = new CellInfo();

                String simOperator = getSimOperator(context);
                // The operator code is split by position, so "12345" gives mcc 123 and mnc 45. A
                // null or shorter code throws, and the catch returns null. A sixth digit is never
                // read.
                cell.mcc = Integer.parseInt(simOperator.substring(0, 3));
                cell.mnc = Integer.parseInt(simOperator.substring(3, 5));

                CellLocation location = getCellLocation(context);
                // When there is no location, for example because coarse location permission is
                // missing, mcc and mnc are still set, and lac, cellId and radioType stay 0.
                if (location != null) {
                    if (location instanceof GsmCellLocation) {
                        GsmCellLocation gsmLocation = (GsmCellLocation) location;
                        cell.lac = gsmLocation.getLac();
                        cell.cellId = gsmLocation.getCid();
                        cell.radioType = 0;
                    } else {
                        // Every non-GSM location is cast to CDMA. Any other type throws
                        // ClassCastException, caught below. For CDMA, lac holds the network id and
                        // cellId the base station id, sid the system id that a non-GSM radio type reports.
                        CdmaCellLocation cdmaLocation = (CdmaCellLocation) location;
                        cell.lac = cdmaLocation.getNetworkId();
                        cell.cellId = cdmaLocation.getBaseStationId();
                        cell.sid = cdmaLocation.getSystemId();
                        cell.radioType = 1;
                    }
                }

            } catch (Exception e) {
                cell = null;
            }
        }
        return cell;
    }

    private static String getSimOperator(Context context) {
        String operator = null;
        if (context != null) {
            try {
                operator = getTelephonyManager(context).getSimOperator();
            } catch (Exception ignore) {
            }
        }
        return operator;
    }

    private static int getSimState(Context context) {
        int state = 0;
        if (context != null) {
            try {
                state = getTelephonyManager(context).getSimState();
            } catch (Exception ignore) {
            }
        }
        return state;
    }

    private static CellLocation getCellLocation(Context context) {
        CellLocation location = null;
        // The call is made only with ACCESS_COARSE_LOCATION granted. Otherwise the result is null,
        // which getCellInfo treats as no location.
        if (context != null && PermissionUtils.hasPermission(context, android.Manifest.permission.ACCESS_COARSE_LOCATION)) {
            try {
                location = getTelephonyManager(context).getCellLocation();
            } catch (Exception ignore) {
            }
        }
        return location;
    }

    /**
     * Plain holder filled by getCellInfo. radioType is 0 for GSM and 1 for CDMA, and sid is set
     * only for CDMA.
     */
    public static final class CellInfo {
        public int mcc;
        public int mnc;
        public int lac;
        public int signalStrength;
        public int cellId;
        public int radioType;
        public int sid;
    }
}
