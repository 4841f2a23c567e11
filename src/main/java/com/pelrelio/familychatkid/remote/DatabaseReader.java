/*
 * Provides static readers that pull typed values out of DataSnapshots and fall back to a
 * caller-supplied default when the snapshot or child is absent or the value cannot be converted;
 * every exception is swallowed. init stores the application context and creates the shared items
 * vector once.
 */
package com.pelrelio.familychatkid.remote;

import android.content.Context;

import com.google.firebase.database.DataSnapshot;

import java.util.Vector;

public class DatabaseReader {
    protected static Context appContext;
    protected static Vector<Object> items;

    public static boolean init(Context ctx) {
        if (appContext == null) appContext = ctx.getApplicationContext();
        if (items==null) {
            items = new Vector<>();
        }
        return true;
    }

    /**
     * A value that is not a Boolean makes the cast throw, and def is returned.
     */
    public static boolean getChildBoolean(DataSnapshot objeto,String path,boolean def) {
        boolean res=def;
        try {
            if (objeto.exists()) {
                DataSnapshot child=objeto.child(path);
                if (child.exists()) {
                    return (Boolean)child.getValue();
                }
            }
        } catch (Exception ex) {
        }
        return res;
    }

    /**
     * Numbers go through toString and Integer.parseInt: a stored 42 reads as 42, while 4.5 or a
     * value beyond int range fails to parse and returns def.
     */
    public static int getValueInt(DataSnapshot objeto,int def) {
        int res=def;
        try {
            if (objeto.exists()) {
                Object valor = objeto.getValue();
                String sinteiro = valor.toString();
                res = Integer.parseInt(sinteiro);
            }
        } catch (Exception ex) { }
        return res;
    }

    public static int getChildInt(DataSnapshot objeto,String path,int def) {
        int res=def;
        try {
            if (objeto.exists()) {
                DataSnapshot child=objeto.child(path);
                if (child.exists()) {
                    Object valor = child.getValue();
                    String sinteiro = valor.toString();
                    res = Integer.parseInt(sinteiro);
                }
            }
        } catch (Exception ex) {
        }
        return res;
    }

    /**
     * Same parsing as getChildInt but with Long.parseLong, so values beyond int range are kept.
     */
    public static long getChildLong(DataSnapshot objeto,String path,long def) {
        long res=def;
        try {
            if (objeto.exists()) {
                DataSnapshot child=objeto.child(path);
                if (child.exists()) {
                    Object valor = child.getValue();
                    String sinteiro = valor.toString();
                    res = Long.parseLong(sinteiro);
                }
            }
        } catch (Exception ex) {
        }
        return res;
    }

    /**
     * Any present value is returned as its toString, so a number 7 comes back as "7".
     */
    public static String getChildString(DataSnapshot objeto,String path,String def) {
        String res=def;
        try {
            if (objeto.exists()) {
                DataSnapshot child=objeto.child(path);
                if (child.exists()) {
                    Object valor = child.getValue();
                    res = valor.toString();
                }
            }
        } catch (Exception ex) {
        }
        return res;
    }
}
