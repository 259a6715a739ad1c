/*
 * Returns an identifier for this installation: a random UUID written once to a file in the app's
 * private files directory, then read back whole. The result is cached in a static field, so later
 * calls skip the disk.
 */
package com.nornero.zuti;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.util.UUID;

public final class InstallationId {
    private static String cachedId = null;

    public synchronized static String getInstallationId(Context context) {
        if (cachedId != null)
            return cachedId;

        File installation = new File(context.getFilesDir(), "INSTALLATION");

        try {
            if (!installation.exists()) {
                FileOutputStream fileOut = new FileOutputStream(installation);
                fileOut.write(UUID.randomUUID().toString().getBytes());
                fileOut.close();
            }
            RandomAccessFile fileIn = new RandomAccessFile(installation, "r");
            byte[] buff = new byte[(int) fileIn.length()];
            fileIn.readFully(buff);
            fileIn.close();
            cachedId = new String(buff);

        } catch (Exception e) {
            // Any I/O failure becomes an unchecked exception, so a null id is never returned.
            throw new RuntimeException(e);
        }

        return cachedId;
    }
}
