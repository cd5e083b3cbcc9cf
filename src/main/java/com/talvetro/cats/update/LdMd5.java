/*
 * Runs on its own thread to compute the MD5 of a downloaded update file and check it against the
 * digest expected for that item. The file is streamed in 4 KB chunks, with progress reported to
 * the listener along the way. The run ends by calling onEnd with the result of the match, or
 * onUnknownError if any step throws.
 */
package com.talvetro.cats.update;

import android.util.Log;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

public class LdMd5 extends Thread
{

    interface LdListener
    {
        void onProgress(int downloadSize, int fileSize);

        void onUnknownError();

        void onEnd(boolean md5Success);
    }

    private static final char[] DIGITS_LOWER = {'0', '1', '2', '3', '4', '5',
            '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    private LdUpdateCfg.UpdateItem mItem;
    private LdListener mListener;

    public LdMd5(LdUpdateCfg.UpdateItem item, LdListener listener)
    {
        mItem = item;
        mListener = listener;
    }

    /**
     * Turns each byte into two lowercase hex digits, high nibble first. Masking after the byte
     * widens to int keeps negative bytes in range: byte -1 masks to 0xF0, which shifts to 15, so
     * it gives "ff".
     */
    protected static String encodeHex(byte[] data)
    {
        int l = data.length;
        char[] out = new char[l << 1];

        for(int i = 0, j = 0; i < l; ++i)
        {
            out[j++] = DIGITS_LOWER[(0xF0 & data[i]) >>> 4];
            out[j++] = DIGITS_LOWER[0x0F & data[i]];
        }

        return new String(out);
    }

    public void run()
    {
        InputStream fis = null;
        int bufferSize = 4096;
        try
        {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            String filename = LdUpdateUtils.getAbsDownloadPath(mItem);
            Log.d("dev.up", "begin md5=" + filename);
            fis = new FileInputStream(filename);
            // This size only scales the progress reports; reading always runs to the end of the
            // stream, whatever the size says.
            int fileSize = (int)LdUpdateUtils.getFileSize(mItem);

            byte[] buf = new byte[bufferSize];
            int cnt;
            int downloadSize = 0;

            // report progress roughly every 2% of the file
            int cbCount = fileSize / 50;

            while ((cnt=fis.read(buf))!= -1)
            {
                md5.update(buf,0,cnt);

                downloadSize += cnt;

                // With fileSize 1,000,000 the step is 20,000 bytes, so about every fifth 4096-byte
                // read reports progress. A file under 50 bytes gives a step of 0, so every read
                // reports.
                cbCount -= cnt;
                if(cbCount <= 0)
                {
                    mListener.onProgress(downloadSize, fileSize);
                    cbCount = fileSize / 50;
                }
            }

            fis.close();
            String md5Str = encodeHex(md5.digest());

            // The comparison is case-sensitive, so the expected md5 must be lowercase hex to
            // match.
            if(md5Str.equals(mItem.md5))
            {
                Log.d("dev.up", "item id5 success =" + mItem.md5 + " download md5="  + md5Str);
                mListener.onEnd( true);
            }
            else
            {
                Log.d("dev.up", "item id5 err =" + mItem.md5 + " download md5="  + md5Str);
                mListener.onEnd( false);
            }
        }
        catch (Exception e)
        {
            // On failure the stream is closed and only onUnknownError is sent; onEnd is not called
            // from this path.
            if(fis != null)
            {
                try
                {
                    fis.close();
                }
                catch (Exception e1)
                {
                }
            }

            mListener.onUnknownError();
        }
    }
}
