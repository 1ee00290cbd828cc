/*
 * Shares one in-memory PNG with other apps through content URIs under AUTHORITY_FREE. The system
 * creates the provider, and onCreate stores it for getInstance. App code then passes bytes to
 * setImageData, which also sets the shared file name. GetContentUri builds a URI ending in that
 * name, so setImageData must run first for the URI to carry the current name. A receiver reads the
 * name and size through query and the bytes through openFile, which copies them into a MemoryFile
 * and returns a duplicate of its descriptor; insert, update and delete throw.
 */
package com.ixberio.dstfree.provder;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.MemoryFile;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.util.Log;

import java.io.FileDescriptor;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class NativeShareProvider extends ContentProvider 
{
	private static final String TAG 		= "nativeshare";
	
    public static final String IMAGES 		= "images";
	private static final int MATCH_IMAGES 	= 1;
	
	public static final String AUTHORITY_FREE = "com.ixberio.dstfree.provder.NativeShareProvider";
	
	private static NativeShareProvider sInstance;
	
	/**
	 * Holds the bytes last passed to setImageData; while this is null or empty, openFile returns
	 * null.
	 */
	private byte[] mImageData = null;
	/**
	 * Kept from the latest openFile call so the next call can close it.
	 */
	private MemoryFile mMemoryFile = null;
	/**
	 * Static, so GetContentUri and any instance share one name; until setImageData runs, URIs end
	 * in this default.
	 */
	public static String mFileName = "DrawSomething.png"; 
	
	/**
	 * Resolved once when the class loads; if the lookup fails it stays null, and openFile's invoke
	 * then throws inside its own try and returns null.
	 */
	private static final Method sMethodGetFileDescriptor = getMemoryFileMethod("getFileDescriptor");
	
	/**
	 * Looks up a no-argument method of this name declared on MemoryFile itself, logging any
	 * failure and returning null.
	 */
	@SuppressWarnings("rawtypes")
	private static Method getMemoryFileMethod(String name) 
	{
		Method method = null;
		try 
		{
			method = MemoryFile.class.getDeclaredMethod(name, new Class[0]);
		} 
		catch (Exception e) 
		{
			Log.e(TAG, "NativeShareProvider.getMemoryFileMethod : " + name + " " + e.toString());
		}
		return method;
	}
	
	private static UriMatcher sUriMatcher	= new UriMatcher(UriMatcher.NO_MATCH);
	static
	{
		// The wildcard matches any single segment after images/, so the name in a URI is never
		// compared with mFileName; other paths give NO_MATCH.
		sUriMatcher.addURI(AUTHORITY_FREE, IMAGES + "/*", MATCH_IMAGES);
		sInstance = null;
	}
	
	public static Uri GetContentUri()
	{
		return Uri.parse("content://" + AUTHORITY_FREE + "/" + IMAGES + "/" + mFileName);
	}
	
	public static NativeShareProvider getInstance()
	{
		// Null until the system has run onCreate, so callers must check it before calling
		// setImageData.
		return sInstance;
	}
	
	public void setImageData(byte[] imageData)
	{
		// The array reference is stored without copying, so later changes to the caller's array
		// reach query sizes and the next openFile copy.
		mImageData = imageData;
		
		// Give each new image a timestamped file name.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
		// Two calls within the same second produce the same name.
		mFileName = "DS_" + sdf.format(new Date()) + ".png";
	}
	
	@Override
	public boolean onCreate() 
	{
		sInstance = this;
		return true;
	}

	@Override
	public Uri insert(Uri uri, ContentValues contentvalues) 
	{
		throw new UnsupportedOperationException("Not supported by this provider: insert");
	}

	@Override
	public Cursor query(Uri uri, String[] projection,
			String selection, String[] selectionArgs, String sortOrder) 
	{
		String[] COLUMNS = null;
		try
		{
			ArrayList<String> columns = new ArrayList<String>();
			ArrayList<Object> values = new ArrayList<Object>();
			switch(sUriMatcher.match(uri))
			{
			case MATCH_IMAGES:
		        // The caller's projection is kept in order, including unknown names; without one,
		        // DISPLAY_NAME and SIZE are used.
		        if (projection != null) 
		        {
		            for (String col : projection) 
		            {
		                columns.add(col);
		            }
		        } 
		        else 
		        {
		            columns.add(MediaStore.Images.Media.DISPLAY_NAME);
		            columns.add(MediaStore.Images.Media.SIZE);
		        }
				break;
			default:
				return null;
			}
			
			for (String col : columns) 
			{
	            // One value per column: for projection {_id, title} the single row is (0, null).
	            if (col.equals(MediaStore.Images.Media._ID)) 
	            {
	                values.add(Integer.valueOf(0));
	            }
	            else if (col.equals(MediaStore.Images.ImageColumns.DISPLAY_NAME)) 
	            {
	                values.add(mFileName);
	            } 
	            else if (col.equals(MediaStore.Images.ImageColumns.SIZE)) 
	            {
	                // Before any image is set this throws; the catch logs it and query returns
	                // null.
	                values.add(Integer.valueOf(mImageData.length));
	            } 
	            else 
	            {
	                values.add(null);
	            }
	        }
			
			COLUMNS = columns.toArray(new String[columns.size()]);
	        Object[] VALUES = values.toArray(new Object[values.size()]);
	        MatrixCursor cursor = new MatrixCursor(COLUMNS);
	        cursor.addRow(VALUES);
	        return cursor;
		}
		catch(Exception e)
		{
			Log.e(TAG, "NativeShareProvider.query " + e.toString());
		}
			
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) 
	{
		throw new UnsupportedOperationException("Not supported by this provider: delete");
	}

	@Override
	public int update(Uri uri, ContentValues contentvalues, String s,
			String[] as) 
	{
		throw new UnsupportedOperationException("Not supported by this provider: update");
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) 
	{

		ParcelFileDescriptor pfd = null;
		try
		{	
			switch (sUriMatcher.match(uri)) 
			{
	
			case MATCH_IMAGES:
				// No data or a zero-length array leaves pfd null.
				if(mImageData != null && mImageData.length > 0)
				{
					// Every open builds a fresh MemoryFile from the current bytes and closes and
					// replaces the previous one; the mode argument is ignored.
					if (mMemoryFile != null)
						mMemoryFile.close();
					mMemoryFile = new MemoryFile(mFileName, mImageData.length);
					// Lets the system reclaim these pages under memory pressure.
					mMemoryFile.allowPurging(true);
					mMemoryFile.writeBytes(mImageData, 0, 0, mImageData.length);
					
					final FileDescriptor desc = (FileDescriptor) sMethodGetFileDescriptor.invoke(mMemoryFile);
					// dup gives the caller its own descriptor, separate from the one mMemoryFile
					// holds and later closes.
					pfd = desc != null ? ParcelFileDescriptor.dup(desc) : null;
				}
			    break;
			    
			default:
			    // Caught by the catch below, so an unknown URI is logged and null returned.
			    throw new IllegalArgumentException("Invalid URI");
			} 			
		}
		catch (Exception e) 
		{
			Log.e(TAG, "NativeShareProvider.openFile : " + uri.toString() + " " + e.toString());
		}
		
		return pfd;	
	}

	@Override
	public String getType(Uri uri) 
	{
		// Fallback for URIs that do not match, which are also logged.
		String type = "*/*";
		
		switch(sUriMatcher.match(uri)) 
		{

		case MATCH_IMAGES:
			type = "image/png";
		    break;
			
		default:
			Log.e(TAG, "NativeShareProvider.getType : " + uri.toString());
		}
		return type;
	}
}
