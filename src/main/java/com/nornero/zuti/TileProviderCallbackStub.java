/*
 * Binder-side receiver for tile loader callbacks: onTransact unpacks each incoming transaction and
 * forwards it to onStatus or onBitmapReady, which subclasses implement.
 */
package com.nornero.zuti;

import android.graphics.Bitmap;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder stub that receives tile status messages (errors, etc)
 * as well as callbacks for when the bitmap for an image tile is ready.
 */
public abstract class TileProviderCallbackStub extends Binder implements TileCallback
{
	public TileProviderCallbackStub()
	{
		// Registers this object under the descriptor, so a caller in the same process can get it
		// back from queryLocalInterface without parcelling.
		attachInterface(this, "com.nornero.zuti.IZutiMapTileProviderCallback");
	}
	
	@Override
	public IBinder asBinder()
	{
		return this;
	}
	
	@Override
	public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
		boolean result = false;
		switch (code)
		{
   		case INTERFACE_TRANSACTION:
   			reply.writeString("com.nornero.zuti.IZutiMapTileProviderCallback");
   			result = true;
   			break;
   		case TRANSACTION_onStatus:
   			data.enforceInterface("com.nornero.zuti.IZutiMapTileProviderCallback");
   			onStatus(data.readInt());
   			reply.writeNoException();
   			result = true;
   			break;
   		case TRANSACTION_onBitmapReady:
   			data.enforceInterface("com.nornero.zuti.IZutiMapTileProviderCallback");
    		// Arguments are read in the order the sender wrote them: scale percent, x, y, scale,
    		// then an int flag. A non-zero flag means a Bitmap follows, and zero passes null.
    		onBitmapReady(data.readInt(), data.readInt(), data.readInt(), data.readFloat(),
    				(0 != data.readInt()) ? Bitmap.CREATOR.createFromParcel(data) : null);
    		reply.writeNoException();
    		result = true;
    		break;
		}
		
		return result ? result : super.onTransact(code, data, reply, flags);
 	}

    /**
     * These codes must stay in step with the caller's numbering of the two calls.
     */
    static final int TRANSACTION_onBitmapReady = (FIRST_CALL_TRANSACTION + 0);
    static final int TRANSACTION_onStatus = (FIRST_CALL_TRANSACTION + 1);

}
