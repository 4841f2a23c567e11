package com.pelrelio.familychatkid.remote;

import android.content.Context;

import com.google.firebase.database.b_2;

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

    public static boolean getChildBoolean(b_2 objeto,String path,boolean def) {
        boolean res=def;
        try {
            if (objeto.c()) {
                b_2 child=objeto.b(path);
                if (child.c()) {
                    return (Boolean)child.g();
                }
            }
        } catch (Exception ex) {
        }
        return res;
    }

    public static int getValueInt(b_2 objeto,int def) {
        int res=def;
        try {
            if (objeto.c()) {
                Object valor = objeto.g();
                String sinteiro = valor.toString();
                res = Integer.parseInt(sinteiro);
            }
        } catch (Exception ex) { }
        return res;
    }

    public static int getChildInt(b_2 objeto,String path,int def) {
        int res=def;
        try {
            if (objeto.c()) {
                b_2 child=objeto.b(path);
                if (child.c()) {
                    Object valor = child.g();
                    String sinteiro = valor.toString();
                    res = Integer.parseInt(sinteiro);
                }
            }
        } catch (Exception ex) {
        }
        return res;
    }

    public static long getChildLong(b_2 objeto,String path,long def) {
        long res=def;
        try {
            if (objeto.c()) {
                b_2 child=objeto.b(path);
                if (child.c()) {
                    Object valor = child.g();
                    String sinteiro = valor.toString();
                    res = Long.parseLong(sinteiro);
                }
            }
        } catch (Exception ex) {
        }
        return res;
    }

    public static String getChildString(b_2 objeto,String path,String def) {
        String res=def;
        try {
            if (objeto.c()) {
                b_2 child=objeto.b(path);
                if (child.c()) {
                    Object valor = child.g();
                    res = valor.toString();
                }
            }
        } catch (Exception ex) {
        }
        return res;
    }
}
