/*
 * Reads a whole stream or file into memory, as bytes or as a string. The string readers close the
 * stream they are given, while getBytesFromStream leaves closing to its caller.
 */
package com.galvotor.api.util;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class IOUtils
{
    /**
     * Copies in 1024-byte chunks until read returns -1. An empty stream gives an empty array, and
     * an IOException is printed and gives null.
     */
    public static byte[] getBytesFromStream(BufferedInputStream inputStream)
    {
        byte[] data = null;

        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

        try
        {
            byte[] buffer = new byte[1024];
            int bytesRead;

            while ((bytesRead = inputStream.read(buffer)) != -1)
            {
                byteArrayOutputStream.write(buffer, 0, bytesRead);
            }

            data = byteArrayOutputStream.toByteArray();
        }
        catch (IOException error)
        {
            error.printStackTrace();
        }

        return data;
    }

    public static String readFileToString(String filePath) throws java.io.IOException
    {
        File file = new File(filePath);
        FileInputStream fileInputStream = new FileInputStream(file);
        return readStreamToString(new BufferedInputStream(fileInputStream));
    }

    /**
     * Reads one byte at a time and decodes with the platform default charset. A read error is
     * swallowed and leaves the empty string, but close always runs in finally and can still throw.
     */
    public static String readStreamToString(BufferedInputStream inputStream) throws java.io.IOException
    {
        String streamString = "";

        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

        try
        {
            int bufferedByte;
            while ((bufferedByte = inputStream.read()) != -1)
                outputStream.write(bufferedByte);

            streamString = outputStream.toString();
        }
        catch (IOException exception) {}
        finally
        {
            inputStream.close();
        }

        return streamString;
    }

    public static String readStreamToString(InputStream inputStream) throws java.io.IOException
    {
        BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream);
        return readStreamToString(bufferedInputStream);
    }
}
