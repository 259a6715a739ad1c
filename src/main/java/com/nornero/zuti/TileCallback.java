/*
 * Remote callback interface that receives a ready bitmap with its scale percent, x, y and scale,
 * plus integer status updates.
 */
package com.nornero.zuti;

import android.graphics.Bitmap;
import android.os.IInterface;
import android.os.RemoteException;

public interface TileCallback extends IInterface
{
    public void onBitmapReady( int scalePercent, int x, int y, float scale, Bitmap bitmap ) throws RemoteException;
    public void onStatus( int status ) throws RemoteException;
}
