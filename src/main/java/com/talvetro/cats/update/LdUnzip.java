/*
 * Runs on its own thread to extract a downloaded update archive into the unzip directory. It first
 * opens the archive once just to count its entries, which sets the progress step, then opens it
 * again and writes each entry. Any entry whose path resolves outside the target directory is
 * refused. The listener gets onProgress during extraction, then either onEnd or onUnknownError,
 * after which the thread stops.
 */
package com.talvetro.cats.update;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class LdUnzip extends Thread
{
    interface LdListener
    {
        void onProgress(int downloadSize, int fileSize);

        void onUnknownError();

        void onEnd();
    }

    private LdUpdateCfg.UpdateItem mItem;
    private LdListener mListener;

    public LdUnzip(LdUpdateCfg.UpdateItem item, LdListener listener)
    {
        mItem = item;
        mListener = listener;
    }

    /**
     * Counts every entry, directories included, by walking the archive headers. When the archive
     * cannot be read, it calls onUnknownError and returns -1, so run only needs to return.
     */
    private int getFileCount()
    {
        InputStream fis = null;
        ZipInputStream zis = null;
        int count = 0;
        try
        {
            String filename = LdUpdateUtils.getAbsDownloadPath(mItem);
            fis = new FileInputStream(filename);
            zis = new ZipInputStream(fis);

            while (zis.getNextEntry() != null)
            {
                count++;
            }

            // Nulling each stream after closing it lets the finally block skip streams that are
            // already closed.
            fis.close();
            fis = null;

            zis.close();
            zis = null;

            return count;
        }
        catch(Exception e)
        {
            Log.d("dev.up", "unzip3 error = " +  e.getMessage());
            mListener.onUnknownError();
        }
        finally
        {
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

            if(zis != null)
            {
                try
                {
                    zis.close();
                }
                catch (Exception e1)
                {
                }
            }
        }

        return -1;
    }

    /**
     * Copies the entry the stream is currently positioned on; read returns -1 at the end of that
     * entry, not at the end of the archive. closeEntry in finally readies the stream for
     * getNextEntry, and a failure while closing either stream gives false.
     */
    private boolean writeFile(ZipInputStream zis, String filename)
    {
        int bufferSize = 1024;
        FileOutputStream fos = null;
        try
        {
            fos = new FileOutputStream(new File(filename));
            byte[] buf = new byte[bufferSize];
            int cnt;
            while (-1 != (cnt = zis.read(buf)))
            {
                fos.write(buf,0,cnt);
            }
        }
        catch (Exception e)
        {
            Log.d("dev.up", "unzip2 error = " + e.getMessage());
            return false;
        }
        finally
        {
            try
            {
                if(fos != null)
                {
                    fos.close();
                }

                zis.closeEntry();
            }
            catch(IOException ex)
            {
                return false;
            }
        }

        return true;
    }

    /**
     * Compares canonical paths, so '..' parts and links are resolved first. The separator is
     * appended to the base so that a sibling such as /data/unzip2/a does not pass for base
     * /data/unzip. An entry ../x under /data/unzip resolves to /data/x and fails.
     */
    private static boolean isInsideDir(String baseDir, File file) throws IOException
    {
        String base = new File(baseDir).getCanonicalPath();
        String target = file.getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return target.equals(base) || target.startsWith(prefix);
    }

    public void run()
    {
        InputStream fis = null;
        ZipInputStream zis = null;
        try
        {
            // The total is needed before extraction because progress is reported against it.
            int fileCount = getFileCount();
            if(fileCount < 0)
            {
                return; // the count has reported the error
            }

            String filename = LdUpdateUtils.getAbsDownloadPath(mItem);
            fis = new FileInputStream(filename);
            zis = new ZipInputStream(fis);
            ZipEntry ze;

            int ecCount = 0;
            // report progress roughly every 2% of the entries
            int cbCount = fileCount / 50;

            String parent = LdUpdateUtils.getAbsUnzipPath();

            while ((ze = zis.getNextEntry())!= null)
            {
                String subFile = parent + "/" + ze.getName();
                File file = new File(subFile);
                // This check runs before anything is created, so no directory is ever made outside
                // parent.
                if(!isInsideDir(parent, file))
                {
                    Log.d("dev.up", "unzip4 error = entry outside unzip path: " + ze.getName());
                    fis.close();
                    zis.close();
                    mListener.onUnknownError();
                    return;
                }
                // For a file entry this also creates a directory named like the file, which the
                // delete below removes, leaving only its parent directories. For a directory entry
                // it creates the directory itself.
                file.mkdirs();

                if(!ze.isDirectory())
                {
                    // Removes that just-made directory, or an older file at the same path, before
                    // writing.
                    file.delete();

                    if(writeFile(zis, subFile))
                    {
                        ecCount++;

                        cbCount--;
                        if(cbCount <= 0)
                        {
                            mListener.onProgress(ecCount, fileCount);
                            cbCount = fileCount / 50;
                        }

                        continue;
                    }
                    else
                    {
                        // A failed entry stops the whole extraction, and files already written
                        // stay on disk.
                        fis.close();
                        zis.close();
                        mListener.onUnknownError();
                        return;
                    }
                }
            }

            fis.close();
            zis.close();

            mListener.onEnd();
        }
        catch(Exception e)
        {
            // Any other exception, including one from isInsideDir, closes both streams and reports
            // onUnknownError.
            Log.d("dev.up", "unzip1 error = " +  e.getMessage());
            try
            {
                if(zis != null)
                {
                    zis.close();
                }
                if(fis != null)
                {
                    fis.close();
                }
            }
            catch (Exception e1)
            {
            }
            mListener.onUnknownError();
        }
    }
}
