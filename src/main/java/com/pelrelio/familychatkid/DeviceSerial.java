package com.pelrelio.familychatkid;

import android.content.Context;
import android.provider.Settings;

public class DeviceSerial {
    public static String roomId="roomid";

    /**
     *  getSerial -> Funcion para obtener el numero de serie del
     *               dispositivo ("ewserial"), primero de Secure y
     *               si no existe o esta vacio, de Global
     */
    public static String getSerial(Context ctx) {
        String id = Settings.Secure.getString(ctx.getApplicationContext(
                ).getContentResolver(), "ewserial");
        // A null or empty Secure value falls back to Global. The result can still be null when
        // neither table holds the key.
        if ((id == null) || ("".equals(id))) {
            id = Settings.Global.getString(ctx.getApplicationContext(
                    ).getContentResolver(), "ewserial");
        }
        return id;
    }

    // true when the device serial starts with "x"
    public static boolean hasXSerial(Context ctx) {
        String id = Settings.Secure.getString(ctx.getApplicationContext(
                ).getContentResolver(), "ewserial");
        if ((id == null) || ("".equals(id))) {
            id = Settings.Global.getString(ctx.getApplicationContext(
                    ).getContentResolver(), "ewserial");
        }
        // Null after both lookups counts as no serial. The prefix test is case-sensitive, so only
        // a lowercase "x" matches.
        if (id != null) {
            return id.startsWith("x");
        }
        return false;
    }

}
