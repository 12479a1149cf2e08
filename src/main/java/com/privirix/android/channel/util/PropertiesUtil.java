package com.privirix.android.channel.util;

import android.content.Context;
import android.util.Log;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class PropertiesUtil{

    private static String TAG = "PropUtil";
    /*
        Get a property value from input properties instance
        @param properties The properties instance pointer
                propKey The property key
        @return The read value, null if failed to read
    */
    public static String getPropValue(Properties properties, String propKey)
    {
        if(null == properties)
        {
            Log.w(TAG, "getPropValue from null Properties");
            return null;
        }
        if(null == propKey)
        {
            Log.w(TAG, "getPropValue from null key");
            return null;
        }
        return properties.getProperty(propKey, null);
    }

    /*
        Get properties from specified file
        @param ctx current context
               strFileName path to properties file in Assets
        @return Properties instance if success, null for fail to load
     */
    public static Properties loadAssetsPropFile(Context ctx, String strFileName)
    {
        Properties prop = null;
        InputStream propInput = null;
        try
        {
            // Opening the asset first means a missing file returns null before any Properties is
            // built; the finally block closes the stream whether load succeeds or fails.
            propInput = ctx.getAssets().open(strFileName);
            prop = new Properties();
            prop.load(propInput);
            return prop;
        }
        catch (IOException ioError)
        {
            //failed to read properties file...
            Log.w(TAG, (null == ioError.getLocalizedMessage()?
                    "Fail to load asset properties file" : ioError.getLocalizedMessage()));
            return null;
        }
        finally
        {
            if(propInput != null)
            {
                try{propInput.close();}catch(IOException e){e.printStackTrace();}
            }
        }
    }

    /**
     * Reads from the app's private file storage, not assets. Returns null for a missing file, any
     * read error or a key that is absent.
     */
    public static String getPropertyValue(Context ctx, String fileName, String propName)
    {
        Properties prop = new Properties();
        try (FileInputStream in = ctx.openFileInput(fileName))
        {
            prop.load(in);
            return prop.getProperty(propName);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Copies an asset properties file into private storage under the same name, so later
     * getPropertyValue and setPropertyValue calls can read and edit it.
     */
    public static boolean initProperties(Context ctx, String preloadPropFile)
    {
        Properties prop = new Properties();
        try (InputStream in = ctx.getAssets().open(preloadPropFile))
        {
            prop.load(in);

            // MODE_PRIVATE replaces any existing file, so earlier edits are lost.
            try (FileOutputStream out = ctx.openFileOutput(preloadPropFile, Context.MODE_PRIVATE))
            {
                prop.store(out, null);
            }
            return true;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * The file must already exist, for example after initProperties; otherwise this returns false.
     * The whole file is rewritten with the one key changed.
     */
    public static boolean setPropertyValue(Context ctx, String fileName, String propName, String propValue)
    {
        Properties prop = new Properties();
        try (FileInputStream in = ctx.openFileInput(fileName))
        {
            prop.load(in);
            prop.setProperty(propName, propValue);
            try (FileOutputStream out = ctx.openFileOutput(fileName, Context.MODE_PRIVATE))
            {
                prop.store(out, null);
            }
            return true;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Log.e("setPropertiesError", e.toString());
            return false;
        }
    }
}
